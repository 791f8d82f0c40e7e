/*
 * Stand-in for the app's content server (api.cf8.example and the fixed *.example hosts the code names), which
 * can't be had here. The app reaches it through the JVM proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>); it answers proxy-form requests for any host, by host and path, and plain ones too.
 * Every reply is computed per request from the data files in its data folder (stubs/contentserver/data):
 * ads.tsv, articles.tsv, columns.tsv, plans.tsv, course.properties, version.properties and sites/<host>/<path>.
 * Feedback is stored in <store>/feedback.tsv, uploads in <store>/uploads/ (one line each in <store>/uploads.tsv).
 * Start: java -cp target/classes contentserver.ContentServer [port] [data folder] [store folder]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String ARTICLE_HOST = "http://news.cf8.example/article/";
    static final int PAGE_SIZE = 10;
    static final int FEEDBACK_PER_DAY = 5;

    final File data;
    final File store;
    /** the plan a client last asked videos for (by its imei header): COURSE_URL carries no plan id */
    final Map<String, String> lastPlan = new ConcurrentHashMap<>();

    ContentServer(File data, File store) {
        this.data = data;
        this.store = store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File data = new File(args.length > 1 ? args[1] : "stubs/contentserver/data");
        File store = new File(args.length > 2 ? args[2] : "target/contentserver");
        start(port, data, store);
        System.out.println("content server on 127.0.0.1:" + port + ", data " + data.getAbsolutePath());
    }

    /** Starts the server once per JVM (tests in several class loaders share it); the data folder can be changed later. */
    public static synchronized void start(int port, File data, File store) throws IOException {
        System.setProperty("contentserver.data", data.getAbsolutePath());
        if (System.getProperty("contentserver.port") != null) {
            return;
        }
        ContentServer server = new ContentServer(data, store);
        HttpServer running = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        running.createContext("/", server::handle);
        running.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        running.start();
        System.setProperty("contentserver.port", String.valueOf(port));
    }

    File data() {
        String dir = System.getProperty("contentserver.data");
        return dir != null ? new File(dir) : data;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            Map<String, String> q = parseForm(uri.getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    text(ex, 200, upload(type, body, host + path, ex.getRequestHeaders().getFirst("Cookie")));
                    return;
                }
                q.putAll(parseForm(new String(body, UTF8)));
            }
            String imei = ex.getRequestHeaders().getFirst("imei");
            switch (path) {
                case "/pub.php": text(ex, 200, ads(q.get("id"))); return;
                case "/pub06.php": text(ex, 200, pageAds()); return;
                case "/recommend.php": text(ex, 200, recommend(intOf(q.get("page"), 1))); return;
                case "/columns.php": text(ex, 200, columns()); return;
                case "/titles.php": text(ex, 200, titles(q.get("cid"), intOf(q.get("page"), 1))); return;
                case "/tips.php": text(ex, 200, titles("11", intOf(q.get("page"), 1))); return;
                case "/columns_update.php": text(ex, 200, columnCounts()); return;
                // no charset: the app's HTTP client then decodes it as GBK, which its callers undo (MainActivity, SetActivity)
                case "/apk_update.php": send(ex, 200, "text/plain", apkUpdate(q.get("ver")).getBytes(UTF8)); return;
                case "/feedback.php": text(ex, 200, feedback(q.get("contents"), q.get("qq"))); return;
                case "/plan_videos.php": lastPlan.put(String.valueOf(imei), String.valueOf(q.get("id")));
                    text(ex, 200, planVideos(q.get("id"))); return;
                case "/course.php": text(ex, 200, course(q.get("type"), q.get("pwd"), lastPlan.get(String.valueOf(imei)))); return;
                case "/android/xt.txt": text(ex, 200, version().getProperty("xt", "0")); return;
                case "/articledown.php": offlineZip(ex, q.get("cid")); return;
                default:
            }
            if (path.startsWith("/article/") && host.startsWith("news.")) {
                String html = article(path.substring("/article/".length()).replace(".html", ""));
                if (html != null) {
                    send(ex, 200, "text/html; charset=UTF-8", html.getBytes(UTF8));
                    return;
                }
            }
            if (path.startsWith("/video/") && host.startsWith("video.")) {
                file(ex, new File(data(), "sites/video.cf8.example/lesson.mp4"));
                return;
            }
            File f = new File(new File(data(), "sites/" + host), URLDecoder.decode(path, "UTF-8"));
            if (f.isDirectory()) {
                f = new File(f, "index.html");
            }
            if (!f.getCanonicalPath().startsWith(new File(data(), "sites").getCanonicalPath()) || !f.isFile()) {
                text(ex, 404, "not found");
                return;
            }
            file(ex, f);
        } catch (RuntimeException e) {
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    /** PUB_URL: 1<|>msg<|>records of the slot (<~> between records, <^> between the five fields), or payload 0 */
    String ads(String slot) throws IOException {
        List<String> records = new ArrayList<>();
        for (String[] row : tsv("ads.tsv")) {
            if (row[0].equals(slot)) {
                records.add(join("<^>", row, 1, 6));
            }
        }
        return "1<|>ok<|>" + (records.isEmpty() ? "0" : String.join("<~>", records));
    }

    /** PUB_06_URL: 1<|>msg<|>top record<|>bottom record */
    String pageAds() throws IOException {
        String top = null;
        String bottom = null;
        for (String[] row : tsv("ads.tsv")) {
            if (row[0].equals("top") && top == null) {
                top = join("<^>", row, 1, 6);
            } else if (row[0].equals("bottom") && bottom == null) {
                bottom = join("<^>", row, 1, 6);
            }
        }
        return top == null ? "1<|>ok<|>0" : "1<|>ok<|>" + top + "<|>" + (bottom == null ? "" : bottom);
    }

    /** RECOMMEND_ARTICLE_URL: id~cid~title~summary~thumb~column~time~url rows, newest first */
    String recommend(int page) throws IOException {
        Map<String, String> names = columnNames();
        List<String> rows = new ArrayList<>();
        for (String[] a : tsv("articles.tsv")) {
            rows.add(a[0] + "~" + a[1] + "~" + a[2] + "~" + a[3] + "~" + a[4] + "~" + names.getOrDefault(a[1], "") + "~" + a[5] + "~" + articleUrl(a));
        }
        return page(rows, page);
    }

    /** COLUMN_LIST_URL: title~new rows of the skill columns 1..10 (row order is the cid) */
    String columns() throws IOException {
        List<String> rows = new ArrayList<>();
        for (String[] c : tsv("columns.tsv")) {
            if (!c[0].equals("11")) {
                rows.add(c[1] + "~" + c[2]);
            }
        }
        rows.add("#end#");
        return String.join("|", rows);
    }

    /** TITLE_LIST_URL / INVESTMENT_TIPS_URL: id~title~new~url rows of one column */
    String titles(String cid, int page) throws IOException {
        List<String> rows = new ArrayList<>();
        for (String[] a : tsv("articles.tsv")) {
            if (a[1].equals(cid)) {
                rows.add(a[0] + "~" + a[2] + "~" + (a.length > 7 ? a[7] : "0") + "~" + articleUrl(a));
            }
        }
        return page(rows, page);
    }

    /** UPDATE_COLUMNS_URL: cid~count for the columns 1..11 */
    String columnCounts() throws IOException {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String[] c : tsv("columns.tsv")) {
            counts.put(c[0], 0);
        }
        for (String[] a : tsv("articles.tsv")) {
            counts.computeIfPresent(a[1], (k, v) -> v + 1);
        }
        List<String> rows = new ArrayList<>();
        counts.forEach((k, v) -> rows.add(k + "~" + v));
        rows.add("#end#");
        return String.join("|", rows);
    }

    /** APK_UPDATE_URL + ver: 1~message~apk url when the stored version is newer, else 0~message~ */
    String apkUpdate(String ver) throws IOException {
        Properties v = version();
        String latest = v.getProperty("latest", "0");
        if (compareVersions(latest, ver == null ? "0" : ver) > 0) {
            return "1~" + v.getProperty("message", "") + "~" + v.getProperty("apk", "");
        }
        return "0~" + v.getProperty("current", "") + "~";
    }

    /** FEEDBACK_URL: 1 stored; -1 too short; -2 too many today; -3 repeated; -4 not stored */
    String feedback(String contents, String qq) {
        String text = contents == null ? "" : contents.trim();
        if (text.length() < 2) {
            return "-1";
        }
        String contact = qq == null ? "" : qq.trim();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File file = new File(store, "feedback.tsv");
        int todayCount = 0;
        try {
            if (file.isFile()) {
                for (String line : Files.readAllLines(file.toPath(), UTF8)) {
                    String[] f = line.split("\t", -1);
                    if (f.length >= 3 && f[1].equals(contact)) {
                        if (f[2].equals(clean(text))) {
                            return "-3";
                        }
                        if (f[0].equals(today)) {
                            todayCount++;
                        }
                    }
                }
            }
            if (todayCount >= FEEDBACK_PER_DAY) {
                return "-2";
            }
            store.mkdirs();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), UTF8)) {
                w.write(today + "\t" + contact + "\t" + clean(text) + "\n");
            }
            return "1";
        } catch (IOException e) {
            return "-4";
        }
    }

    /** PLAN_VIDEOS_URL (POST id): 1<|> and the plan's lesson video urls joined by <~> */
    String planVideos(String id) throws IOException {
        for (String[] p : tsv("plans.tsv")) {
            if (p[0].equals(id)) {
                List<String> urls = new ArrayList<>();
                for (int i = 1; i <= Integer.parseInt(p[1]); i++) {
                    urls.add("http://video.cf8.example/video/" + id + "/" + i + ".mp4");
                }
                return "1<|>" + String.join("<~>", urls);
            }
        }
        return "0<|>没有这个计划";
    }

    /** COURSE_URL: type 3 asks the state (the dialog's texts), type 2 checks the password of the client's plan */
    String course(String type, String password, String planId) throws IOException {
        Properties c = properties("course.properties");
        if ("2".equals(type)) {
            String expected = null;
            for (String[] p : tsv("plans.tsv")) {
                if (p.length > 2 && !p[2].isEmpty() && (expected == null || p[0].equals(planId))) {
                    expected = p[2];
                }
            }
            return "1<|>ok<|>2<|>" + (expected != null && expected.equals(password) ? "1" : "0");
        }
        if ("3".equals(type)) {
            return "1<|>ok<|>3<|>" + c.getProperty("wechat", "") + "<|>" + c.getProperty("icon", "") + "<|>"
                    + c.getProperty("desc1", "") + "<|>" + c.getProperty("desc2", "") + "<|>"
                    + c.getProperty("desc3", "") + "<|>" + c.getProperty("wxdesc", "");
        }
        return "0<|>未知的请求";
    }

    /** An article page made from its row of articles.tsv */
    String article(String id) throws IOException {
        for (String[] a : tsv("articles.tsv")) {
            if (a[0].equals(id)) {
                return "<html><head><meta charset=\"utf-8\"><title>" + a[2] + "</title></head><body><h3>" + a[2]
                        + "</h3><p>" + a[5] + "</p><p>" + a[3] + "</p></body></html>";
            }
        }
        return null;
    }

    /**
     * articledown.php?cid=N.zip: column N's articles as DownActivity unpacks them: entries start with "/",
     * html/<id>.html pages and txt/N.txt, a GBK JSON object of file name to title.
     */
    void offlineZip(HttpExchange ex, String cid) throws IOException {
        String n = cid == null ? "" : cid.replace(".zip", "");
        String base = "/home/web/web/v6-old/school/templets/";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder titles = new StringBuilder("{");
        int count = 0;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] a : tsv("articles.tsv")) {
                if (!a[1].equals(n)) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(base + "html/" + a[0] + ".html"));
                zip.write(article(a[0]).replace("utf-8", "gbk").getBytes("GBK"));
                zip.closeEntry();
                titles.append(count++ == 0 ? "" : ",").append('"').append(a[0]).append(".html\":\"").append(a[2]).append('"');
                }
            zip.putNextEntry(new ZipEntry(base + "txt/" + n + ".txt"));
            zip.write(titles.append('}').toString().getBytes("GBK"));
            zip.closeEntry();
        }
        if (count == 0) {
            text(ex, 404, "no such column");
            return;
        }
        range(ex, bytes.toByteArray(), "application/zip");
    }

    /**
     * A multipart upload (the account-opening module's photos, videos and logs): stored, answered with JSON; each
     * request adds a line to <store>/uploads.tsv: host and path, stored files, Cookie header, form fields (name=value, by tabs)
     */
    String upload(String type, byte[] body, String where, String cookie) throws IOException {
        File dir = new File(store, "uploads");
        dir.mkdirs();
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, "ISO-8859-1");
        List<String> names = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head >= 0 && !part.contains("filename=\"") && part.contains("name=\"")) {
                fields.add(part.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1") + "="
                        + new String(part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1"), UTF8));
            }
            if (head < 0 || !part.contains("filename=\"")) {
                continue;
            }
            String name = part.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll("[^A-Za-z0-9._-]", "_");
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
            String stored = System.currentTimeMillis() + "_" + name;
            Files.write(new File(dir, stored).toPath(), content);
            names.add("\"" + stored + "\"");
        }
        String line = where + "\t" + String.join(",", names).replace("\"", "") + "\t" + cookie + "\t"
                + String.join("\t", fields) + "\n";
        Files.write(new File(store, "uploads.tsv").toPath(), line.getBytes(UTF8), java.nio.file.StandardOpenOption.CREATE,
                java.nio.file.StandardOpenOption.APPEND);
        return names.isEmpty() ? "{\"error_no\":\"-1\",\"error_info\":\"no file\"}"
                : "{\"error_no\":\"0\",\"error_info\":\"\",\"files\":[" + String.join(",", names) + "]}";
    }

    // ---- helpers ----

    String articleUrl(String[] a) {
        return a.length > 6 && !a[6].isEmpty() ? a[6] : ARTICLE_HOST + a[0] + ".html";
    }

    Map<String, String> columnNames() throws IOException {
        Map<String, String> names = new HashMap<>();
        for (String[] c : tsv("columns.tsv")) {
            names.put(c[0], c[1]);
        }
        return names;
    }

    static String page(List<String> rows, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        List<String> out = new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size())));
        if (from + PAGE_SIZE >= rows.size()) {
            out.add("#end#");
        }
        return String.join("|", out);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? intOf(x[i], 0) : 0, i < y.length ? intOf(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    List<String[]> tsv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data(), name).toPath(), UTF8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    Properties version() throws IOException {
        return properties("version.properties");
    }

    Properties properties(String name) throws IOException {
        Properties p = new Properties();
        try (java.io.Reader r = new java.io.InputStreamReader(new FileInputStream(new File(data(), name)), UTF8)) {
            p.load(r);
        }
        return p;
    }

    static String join(String sep, String[] row, int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            b.append(i > from ? sep : "").append(i < row.length ? row[i] : "");
        }
        return b.toString();
    }

    static String clean(String s) {
        return s.replaceAll("[\t\r\n]", " ");
    }

    static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", body.getBytes(UTF8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, "HEAD".equals(ex.getRequestMethod()) ? -1 : body.length);
        if (!"HEAD".equals(ex.getRequestMethod())) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            } catch (IOException e) {
                // the client may close early (DownActivity only reads the length)
            }
        }
    }

    static void file(HttpExchange ex, File f) throws IOException {
        range(ex, Files.readAllBytes(f.toPath()), typeOf(f.getName()));
    }

    /** Sends the bytes whole, or the one range asked for with 206 */
    static void range(HttpExchange ex, byte[] body, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            int start = r[0].isEmpty() ? Math.max(0, body.length - intOf(r[1], 0)) : intOf(r[0], 0);
            int end = r[0].isEmpty() || r[1].isEmpty() ? body.length - 1 : Math.min(intOf(r[1], 0), body.length - 1);
            if (start <= end && start < body.length) {
                byte[] part = java.util.Arrays.copyOfRange(body, start, end + 1);
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
                ex.getResponseHeaders().set("Accept-Ranges", "bytes");
                send(ex, 206, type, part);
                return;
            }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, 200, type, body);
    }

    static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm") || n.endsWith(".php")) return "text/html; charset=UTF-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        return "application/octet-stream";
    }
}

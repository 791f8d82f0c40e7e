/*
 * Maps a name, through the first line of the raw contents JSON, to an asset under day/ or night/.
 * It then reads the whole file as bytes and decodes it with the charset the file declares. A
 * missing entry, an unreadable asset or an unsupported charset gives an empty string.
 */
package cn.com.cf8.scan;

import android.content.Context;

import cn.com.cf8.school.R;
import cn.com.cf8.util.SpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按名字取一个股票术语页面的 HTML。
 * 名字在 R.raw.contents 的 "html" 表里查到 "类别~目录~页面名"；股票术语的页面在 rmHtml/ 下
 * （与 SearchAllActivity 打开术语页相同），其它条目在"目录"下。页面取自
 * assets/{day|night}/<目录>/<页面名>.html（夜间模式看 "theme"），按页面声明的编码解码，
 * 没有声明时按 GBK（与 ShowHTML 的 WebView 默认编码相同）。查不到返回空串。
 */
public class TermHtmlProvider {

    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([A-Za-z0-9_\\-]+)",
            Pattern.CASE_INSENSITIVE);

    private final Context context;

    public TermHtmlProvider(Context context) {
        this.context = context;
    }

    public String getHtml(String name) {
        String[] config = findConfig(name);
        // Fewer than three parts, or no entry, gives an empty page.
        if (config == null || config.length < 3) {
            return "";
        }
        // Example: "股票术语~a~b" reads rmHtml/b.html, while "other~a~b" reads a/b.html.
        String folder = "股票术语".equals(config[0]) ? "rmHtml" : config[1];
        boolean night = SpUtils.getInstance(context).getPreferences().getBoolean("theme", false);
        String path = (night ? "night/" : "day/") + folder + "/" + config[2] + ".html";
        try {
            InputStream is = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            byte[] data = out.toByteArray();
            // 编码声明在文件头部，先按 ASCII 看前 1024 个字节
            String head = new String(data, 0, Math.min(data.length, 1024), "ISO-8859-1");
            Matcher m = CHARSET.matcher(head);
            String charset = m.find() ? m.group(1) : "GBK";
            // An unsupported charset name throws UnsupportedEncodingException, which is an
            // IOException, so the catch below returns an empty string.
            return new String(data, charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** contents.html[name] 按 "~" 拆开；整个 JSON 在第一行 */
    private String[] findConfig(String name) {
        try {
            InputStream is = context.getResources().openRawResource(R.raw.contents);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // Only the first line is read; JSON split over several lines fails to parse and gives
            // null.
            String line = br.readLine();
            br.close();
            if (line == null) {
                return null;
            }
            JSONObject html = new JSONObject(line).getJSONObject("html");
            // optString returns the null fallback when the key is absent; a missing "html" object
            // throws instead and also ends in null.
            String value = html.optString(name, null);
            return value == null ? null : value.split("~");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

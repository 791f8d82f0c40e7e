/*
 * Stand-in for the small in-house HTTP client library (not served; the app calls it under five package
 * names, all pointed here): runs each HttpRequest asynchronously with HttpURLConnection (the JVM's /
 * system proxy settings apply) and hands the raw bytes and the decoded text to the request's listener.
 * GET; POST sends params as an application/x-www-form-urlencoded body (UTF-8).
 * Text is decoded with the charset of the Content-Type header, or GBK when it names none (the callers
 * that re-decode the text, SetActivity and MainActivity's version check, assume GBK).
 * Failure: onResponse(request, null, status or -1, null).
 */
package com.lib.net.http.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpClient {

    private static final int TIMEOUT = 15000;
    private static final String DEFAULT_CHARSET = "GBK";
    private static final String FORM_CHARSET = "UTF-8";

    private static HttpClient instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpClient");
            t.setDaemon(true);
            return t;
        }
    });

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    // 异步执行，结果通过 request.listener 回调（工作线程）
    public void execute(final HttpRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private void perform(HttpRequest request) {
        int statusCode = -1;
        byte[] data = null;
        String text = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(request.cacheMode != CacheMode.DYNAMIC);
            if (request.method == HttpMethod.POST) {
                byte[] body = formBody(request.params).getBytes(FORM_CHARSET);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + FORM_CHARSET);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            statusCode = conn.getResponseCode();
            if (statusCode >= 200 && statusCode < 300) {
                data = readAll(conn.getInputStream());
                if (request.responseType == ResponseType.TEXT) {
                    text = new String(data, charsetOf(conn.getContentType()));
                }
            }
        } catch (Exception e) {
            data = null;
            text = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (request.listener != null) {
            request.listener.onResponse(request, data, statusCode, text);
        }
    }

    private static String formBody(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), FORM_CHARSET)).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), FORM_CHARSET));
                }
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // Content-Type 中的 charset，没有或不认识时用 GBK
    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    String name = part.substring(8).trim().replace("\"", "");
                    try {
                        return Charset.forName(name);
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName(DEFAULT_CHARSET);
    }
}

/*
 * Runs the SDK's network transfers off the main thread, each on a new thread of its own:
 * downloading a file, posting a photo and posting a log file. Downloads use a plain GET; uploads
 * go through postMultipart; both read the body with readAll and use fixed timeouts. Results reach
 * the UI through a handler on the main looper. A photo result is turned into a JavaScript call on
 * the MainFragment passed as listener, so any other listener only matters for downloads.
 */
package com.torvora.app.sjkh.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvora.app.sjkh.MainFragment;
import com.torvora.app.sjkh.common.SdkLog;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 开户模块的网络收发，都在后台线程里做:
 * <ul>
 * <li>startDownload: GET 远程配置文件，结果交给 OnDownloadListener(主线程)</li>
 * <li>uploadPicture: 以 multipart/form-data POST 证件/人像照片，带上页面的 cookie</li>
 * <li>uploadFile: 以 multipart/form-data POST 日志文件</li>
 * </ul>
 *
 * 图片上传结果交给页面的约定: MainFragment 把自己作为 listener 传进来，上传结束后经
 * fragment.callJSFunc 调用页面的
 * <pre>   &lt;callback&gt;('&lt;picType&gt;','&lt;answer&gt;')</pre>
 * callback 为 fragment.takeIdCardCallback(页面调用 takeIdCard 时给的回调名)，没有时为
 * {@link #DEFAULT_PICTURE_CALLBACK}；picType 为 front/back/face/police/futureSign；
 * answer 为服务器应答正文原样(其中的 \ ' 换行已转义)，上传失败时为 {@link #UPLOAD_FAILED_ANSWER}。
 * 请求字段: file(图片，image/jpeg)、picType、bizStr(有时才带)；cookie 放在 Cookie 请求头里。
 */
public class UploadManager {
    private static final String TAG = "CRH_UploadManager";

    /** 页面没有给回调名时，图片上传结果交给这个 JS 函数 */
    public static final String DEFAULT_PICTURE_CALLBACK = "uploadPictureCallback";
    /** 上传失败(网络错误或非 2xx 应答)时交给页面的 answer */
    public static final String UPLOAD_FAILED_ANSWER = "{\"error_no\":\"-1\",\"error_info\":\"图片上传失败\"}";

    /**
     * Connect timeout for every request; the read timeout of an upload comes from the readTimeout
     * argument instead.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final String LINE_END = "\r\n";

    public interface OnDownloadListener {
        void onDownloadCompletion(byte[] data, String fileName);

        void onDownError();
    }

    /**
     * Receives download results; when it is a MainFragment it is also the target for photo
     * results.
     */
    private final OnDownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only the listener is kept; the context is not stored.
     */
    public UploadManager(Context context, OnDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 后台 GET url，成功(2xx)时 onDownloadCompletion(正文, 文件名)，否则 onDownError；都在主线程回调
     */
    public void startDownload(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on a non-2xx code or an IOException, which is what later selects
                // onDownError.
                byte[] data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        data = readAll(conn.getInputStream());
                    } else {
                        SdkLog.log("下载失败 " + url + " code=" + code);
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    SdkLog.log("下载失败 " + url + " " + e);
                }
                final byte[] result = data;
                // The last path segment without the query, so .../conf/app.json?v=2 gives
                // app.json.
                final String fileName = Uri.parse(url).getLastPathSegment();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onDownloadCompletion(result, fileName);
                        } else {
                            listener.onDownError();
                        }
                    }
                });
            }
        }, "crh-download").start();
    }

    /**
     * 上传照片，结果按类注释中的约定交给页面
     */
    public void uploadPicture(final String url, final File file, final String picType,
                              final CookieStore cookieStore, final String bizStr) {
        // Any listener other than a MainFragment gets no progress dialog and no page callback; the
        // upload still runs.
        final MainFragment fragment = listener instanceof MainFragment ? (MainFragment) listener : null;
        // getActivity is null once the fragment is detached, so no dialog is shown then.
        if (fragment != null && fragment.getActivity() != null) {
            fragment.showProgressDialog("正在上传图片，请稍候...");
        }
        // Cookies are flattened on the calling thread, before the worker starts.
        final String cookieHeader = toCookieHeader(cookieStore);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    // bizStr is sent only when non-empty; otherwise the form carries picType
                    // alone.
                    String[][] fields = TextUtils.isEmpty(bizStr)
                            ? new String[][]{{"picType", picType}}
                            : new String[][]{{"picType", picType}, {"bizStr", bizStr}};
                    answer = postMultipart(url, fields, file, "image/jpeg", cookieHeader, READ_TIMEOUT);
                    SdkLog.log("图片上传完成 picType=" + picType);
                } catch (IOException e) {
                    SdkLog.log("图片上传失败 " + url + " " + e);
                }
                // answer is null only after an IOException, which includes an HttpError for a
                // non-2xx reply, so every failure reaches the page as the fixed failure JSON.
                final String result = answer == null ? UPLOAD_FAILED_ANSWER : answer;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment was detached in the meantime, nothing is called on it,
                        // including the dialog.
                        if (fragment == null || fragment.getActivity() == null) {
                            return;
                        }
                        fragment.dismissProgressDialog();
                        String callback = TextUtils.isEmpty(fragment.takeIdCardCallback)
                                ? DEFAULT_PICTURE_CALLBACK : fragment.takeIdCardCallback;
                        // For picType front, answer {"msg":"it's"} and no stored callback name,
                        // this runs uploadPictureCallback('front','{"msg":"it\'s"}').
                        fragment.callJSFunc(callback + "('" + picType + "','" + escapeJs(result) + "')");
                    }
                });
            }
        }, "crh-upload-picture").start();
    }

    /**
     * 上传文件(日志)，结果只记日志
     */
    public void uploadFile(final String url, final File file) {
        // A missing URL or file is only logged, and no thread is started.
        if (TextUtils.isEmpty(url) || file == null || !file.exists()) {
            SdkLog.log("没有可上传的文件或上传地址: " + file + " -> " + url);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // No extra form fields, so the body holds just the file part.
                    String answer = postMultipart(url, new String[0][], file, "text/plain", null, READ_TIMEOUT);
                    AppLog.info("文件上传完成 " + file.getName() + " : " + answer);
                } catch (IOException e) {
                    SdkLog.log("文件上传失败 " + url + " " + e);
                }
            }
        }, "crh-upload-file").start();
    }

    /** 服务器的非 2xx 应答 */
    public static class HttpError extends IOException {
        public final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /**
     * multipart/form-data POST (按长度流式发送，文件不整个读进内存)；返回 2xx 应答正文，其它应答码抛 HttpError。
     * 照片、日志和自拍视频 (SingleVideoActivity) 都由这里上传。
     */
    public static String postMultipart(String url, String[][] fields, File file, String fileType,
                                       String cookieHeader, int readTimeout) throws IOException {
        // A timestamp-based separator: ----crh followed by the current milliseconds.
        String boundary = "----crh" + System.currentTimeMillis();
        StringBuilder head = new StringBuilder();
        // Each field becomes its own text part in the order given; field[0] is the name and
        // field[1] the value.
        for (String[] field : fields) {
            head.append("--").append(boundary).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"").append(field[0]).append("\"").append(LINE_END)
                    .append("Content-Type: text/plain; charset=UTF-8").append(LINE_END).append(LINE_END)
                    .append(field[1]).append(LINE_END);
        }
        // The file part header ends with a blank line and no closing boundary; the raw file bytes
        // follow it directly in the stream.
        head.append("--").append(boundary).append(LINE_END)
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"")
                .append(LINE_END).append("Content-Type: ").append(fileType).append(LINE_END).append(LINE_END);
        // Head and tail are encoded once up front so their exact byte counts are known for the
        // Content-Length.
        byte[] headBytes = head.toString().getBytes("UTF-8");
        // The leading CRLF ends the file content, and the boundary with two trailing dashes closes
        // the body; with a 13-digit timestamp the boundary is 20 characters and the tail 28 bytes.
        byte[] tailBytes = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(readTimeout);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (!TextUtils.isEmpty(cookieHeader)) {
                conn.setRequestProperty("Cookie", cookieHeader);
            }
            // Fixed-length streaming sends the body without buffering all of it; the bytes written
            // below must add up exactly to this sum, for example 200 + 50000 + 28 = 50228.
            conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                out.write(headBytes);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.write(tailBytes);
                out.flush();
            } finally {
                in.close();
                out.close();
            }
            // Reading the status waits for the server's reply after the body is sent.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // HttpError is an IOException, so callers handle it in the same catch as network
                // errors.
                throw new HttpError(code);
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            // The connection is released on success and on every thrown error alike.
            conn.disconnect();
        }
    }

    private static String toCookieHeader(CookieStore cookieStore) {
        // Without a store no Cookie header is sent; an empty store gives an empty string, which
        // the isEmpty check in postMultipart also skips.
        if (cookieStore == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : cookieStore.getCookies()) {
            if (cookie.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            // Cookies sid=1 and lang=zh produce sid=1; lang=zh.
            sb.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return sb.toString();
    }

    /**
     * Reads to the end of the stream and always closes it, also on failure.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** 放进 JS 单引号字符串 */
    private static String escapeJs(String s) {
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled again; it's becomes it\'s, and a newline becomes \n.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }
}

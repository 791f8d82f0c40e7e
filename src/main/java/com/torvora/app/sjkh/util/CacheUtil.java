/*
 * Clears WebView state: cookies for one site or for all sites, a given cache directory plus the
 * webview.db and webviewCache.db databases, and any file tree through a recursive delete. Cookie
 * removal for one site works by overwriting each named cookie with an empty, already expired value
 * rather than by a per-site delete call. The cookie store is then flushed to storage on API 21 and
 * later.
 */
package com.torvora.app.sjkh.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.File;

/**
 * 清除 WebView 的 cookie、缓存和临时文件
 */
public class CacheUtil {

    /**
     * 清除某个站点的 cookie
     *
     * @param urlOrDomain 页面地址或域名；为空时清除全部 cookie
     */
    public static void clearCookies(Context context, String urlOrDomain) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (TextUtils.isEmpty(urlOrDomain)) {
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.removeAllCookies(null);
            } else {
                cookieManager.removeAllCookie();
            }
        } else {
            String url = urlOrDomain.contains("://") ? urlOrDomain : "http://" + urlOrDomain;
            String cookies = cookieManager.getCookie(url);
            if (!TextUtils.isEmpty(cookies)) {
                String host = Uri.parse(url).getHost();
                // getCookie returns name=value pairs joined by semicolons; for a=1; b=2 the names
                // a and b are each cleared, and a segment with no name is skipped.
                for (String cookie : cookies.split(";")) {
                    String name = cookie.split("=")[0].trim();
                    if (name.length() == 0) {
                        continue;
                    }
                    // 先把值清空，再设为已过期(WebView 收到过期的 cookie 即删除)；
                    // cookie 可能设在页面路径、根路径或域名上，都覆盖一遍
                    String[] scopes = host == null ? new String[]{"", "; Path=/"}
                            : new String[]{"", "; Path=/", "; Domain=" + host + "; Path=/"};
                    for (String scope : scopes) {
                        // When the host is known, each cookie gets six setCookie calls: two for
                        // each of the three scopes.
                        cookieManager.setCookie(url, name + "=" + scope);
                        cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT" + scope);
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        }
    }

    /**
     * 清除 WebView 缓存目录及缓存数据库
     */
    public static void clearWebCache(Context context, String cacheDir) {
        if (!TextUtils.isEmpty(cacheDir)) {
            deleteDir(new File(cacheDir));
        }
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    /**
     * 递归删除文件或目录
     */
    public static boolean deleteDir(File dir) {
        // A null or missing path counts as already deleted.
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }
}

/*
 * Shared setup for the account-opening WebView. Cookies are accepted, including third-party ones
 * where the platform allows it. Downloads leave the WebView for whatever app handles their URL,
 * and page requests are only logged.
 */
package com.torvora.app.sjkh.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.torvora.app.sjkh.common.SdkLog;

/**
 * 开户页 WebView 的公共设置
 */
public class WebViewUtil {

    /**
     * 允许页面(及其服务器 domain)的 cookie，上传图片、视频时会把这些 cookie 带给服务器
     */
    public static void init(WebView webView, String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        AppLog.debug("webview init, domain=" + domain);
    }

    /**
     * 页面里的下载交给系统(浏览器)处理
     */
    public static void initWithActivity(final Activity activity, WebView webView, String domain) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                try {
                    // The download URL goes out as ACTION_VIEW; with no app to handle it, the
                    // ActivityNotFoundException is logged and the download is dropped.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    SdkLog.log("无法打开下载: " + url);
                }
            }
        });
    }

    /**
     * 本地页面(localAppUrl)加载时，页面发出的每个请求都经过这里；只记日志，不改变请求
     */
    public static void handleRequest(Activity activity, WebView webView, String reqUrl, String pageUrl) {
        SdkLog.log("request " + reqUrl + " from " + pageUrl);
    }
}

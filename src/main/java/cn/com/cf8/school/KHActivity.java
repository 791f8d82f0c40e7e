/*
 * Hosts an account-opening web page in a WebView, choosing its address by install channel, and
 * lets page script start a native account screen through a bridge object. Cookies are wiped
 * whenever the current server uid differs from the one saved in onDestroy on the previous visit,
 * so a new user starts with a fresh web session. Back, from either the title bar or the hardware
 * key, first walks the WebView history and closes the activity only at its first page.
 */
package cn.com.cf8.school;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.cf8.action.AlertWebChromeClient;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.school.storage.ManagerHolder;
import cn.com.cf8.school.storage.SPUtils;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.LogUtil;

import com.talletra.reader.ChannelUtil;

/**
 * b.在线开户.
 */
public class KHActivity extends TitleBarActivity {
    private WebView webView = null;
    /**
     * An inner class, so the handler can start an activity from KHActivity; page script reaches it
     * under the name demoMncg once it is added below.
     */
    class OpenAccountBridge {
        /**
         * From API 17 on, only methods with this annotation are callable from JavaScript.
         */
        @JavascriptInterface
        public void openAccount() {
        // Runs on the WebView's bridge thread, not the UI thread, and starts the native screen
        // with type 0 and channel "gprm".
        Intent intent = new Intent(KHActivity.this,
                com.torvora.app.sjkh.MainActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("channel", "gprm");
        KHActivity.this.startActivity(intent);
        }
    }
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kh);
        // Only the "baidu" channel gets the first address; any other channel, including the
        // "school" fallback passed here, gets the second.
        String url = TextUtils.equals(ChannelUtil.getChannelOrDefault(this, "school"), "baidu") ?
          "http://s.broker.example/m/broker/openaccount.php"
          : "http://knowledge.broker.example/m/broker/openaccount.php";
        url = AppUtil.replaceUserPlaceholders(url);
        setTitleText("手机开户");

        // Compares, as strings, the uid stored on the last exit with the current one: with "42"
        // saved and a current uid of 57, "57" differs and all cookies are removed.
        String oldUid = SPUtils.getUserObject("previewUid", 1).toString();
        String uid = "" + ManagerHolder.getInstance().getUserManager().getServerUid();
        if (!oldUid.equals(uid)) {
            // CookieSyncManager.getInstance throws unless createInstance has run first, so this
            // call must stay ahead of the sync.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 每次进入不加载缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(new OpenAccountBridge(), "demoMncg");
        // WebView去掉滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // 适应手机屏幕大小
        webView.getSettings().setUseWideViewPort(true);
        // 设置图片缩放到适合WebView的大小
        webView.getSettings().setLoadWithOverviewMode(true);

        // setMixedContentMode exists only from API 21; NEVER_ALLOW blocks plain-http resources on
        // an https page.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置是否能获得焦点,
        webView.setFocusable(false);
        // Downloads are not saved here: the file address is handed to whatever app handles
        // ACTION_VIEW, and if none is installed nothing happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                LogUtil.logInfo(url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this address: the page stays as it is.
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The view starts out unfocusable and becomes focusable only once a page has
                // finished loading.
                webView.requestFocus();
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView rather than handing it to a
                // browser.
                return false;
            }

        });
        webView.setWebChromeClient(new AlertWebChromeClient());
        webView.loadUrl(url);
    }
    /**
     * Title-bar back: the null check covers a call made before onCreate has set the WebView.
     */
    @Override
    public void back(View v) {
        if (webView == null) {
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }
    /**
     * Consumes the back key only when a history step was taken; at the first page it finishes and,
     * like every other key, returns false without calling the parent handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() == false) {
                finish();
            }
        }

        return false;
    }
    @Override
    protected void onDestroy() {
        // The saved uid is what the comparison in onCreate reads next time, so a different user's
        // next visit clears the cookies.
        super.onDestroy();
        SPUtils.putUserObject("previewUid",
          ManagerHolder.getInstance().getUserManager().getServerUid());
    }

}

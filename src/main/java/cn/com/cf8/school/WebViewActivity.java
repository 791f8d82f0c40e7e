/*
 * Shows a help or web page in a WebView with JavaScript on, choosing the address from an intent
 * key, and lets the back key walk the page history before closing. onCreate maps the urlid extra
 * to a fixed help page or uses the value as the address itself. The WebViewClient keeps url
 * updated and restores focus once each page finishes.
 */
package cn.com.cf8.school;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.cf8.action.TitleBarActivity;

public class WebViewActivity extends TitleBarActivity {

	private String title;
	private String url = "";
	private WebView webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		String urlid = "all";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			urlid = bundle.getString("urlid");
			title = bundle.getString("title");
		}
		if (title != null) {
			setHeadTitle(title);
		} else {
			setHeadTitle("帮助");
		}
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true); // 开启js效果
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// Focus is turned off while a page loads and given back in onPageFinished.
		webView.setFocusable(false);

		// buy and sell open the same page, and any value other than the four keys is loaded as a
		// URL.
		if (urlid.equals("rate")) {
			url = "http://help.example/android/lx_rate.html";
		} else if (urlid.equals("buy")) {
			url = "http://help.example/android/bz/gn_2.html";
		} else if (urlid.equals("sell")) {
			url = "http://help.example/android/bz/gn_2.html";
		} else if (urlid.equals("all")) {
			url = "http://help.example/android/bz/";
		} else {
			url = urlid;
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				WebViewActivity.this.url = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public void onPageFinished(WebView view, String url) {
				webView.requestFocus();
				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);
				super.onPageFinished(view, url);
			}

		});

		webView.getSettings().setDefaultTextEncodingName("GBK");
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the previous page while there is one and otherwise closes the screen. The
		// method returns true only when it handles back by navigating, and false for every other
		// case.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
			finish();
		}
			
		return false;
	}

}

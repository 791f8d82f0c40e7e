/*
 * Drives the fragment's main WebView. It cancels loads on certificate errors and turns tel: links
 * into a dialer screen, first requesting CALL_PHONE when it is missing. It hides the fragment's
 * progress dialog when a page finishes or fails, and when enabled it forwards each requested URL
 * to WebViewUtil through the supplied Handler. failedView is shared state: onReceivedError stores
 * the failing WebView so that retryListener can later reload it. Most callbacks log and then defer
 * to WebViewClient's default behaviour.
 */
package com.torvora.app.sjkh.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvora.app.sjkh.MainFragment;
import com.torvora.app.sjkh.util.PermissionUtil;
import com.torvora.app.sjkh.util.WebViewUtil;
import com.torvora.app.sjkh.common.SdkLog;

/**
 * 
 * fragment中主webView的WebViewClient
 *
 */
public class PageWebClient extends WebViewClient  {

	private MainFragment fragment;
	private String pageUrl;
	private Handler handler;
	/**
	 * When false, shouldInterceptRequest only logs and posts nothing.
	 */
	private boolean interceptEnabled;

	
	/**
	 * The pageUrl given here is the page URL handed to WebViewUtil.handleRequest for every intercepted
	 * request, not the URL being loaded.
	 */
	public PageWebClient(MainFragment fragment,Handler handler,String pageUrl,boolean interceptEnabled){
		this.fragment=fragment;
		this.pageUrl		=	pageUrl;
		this.handler = handler;
		this.interceptEnabled = interceptEnabled;
	}
	@Override
	public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		super.onReceivedClientCertRequest(view, request);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
								   SslError error) {
		// 证书校验失败时不继续加载
		handler.cancel();
	}
	/**
	 * Set only in onReceivedError; the reload in retryListener targets this view.
	 */
	private WebView failedView;
	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
								String failingUrl) {
		Log.e("GenericWebClient", "ReceivedError ...");
		this.failedView=view;
		// The progress dialog is dismissed only while the fragment has a host activity that is not finishing.
		if(fragment!=null&&fragment.getActivity()!=null&&!fragment.getActivity().isFinishing()){
			fragment.dismissProgressDialog();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
		SdkLog.log("开始连接服务器。。。");
		SdkLog.log(">>>> errorCode  >>> "+errorCode);
		SdkLog.log(">>>> description >>> "+description);
		SdkLog.log(">>>> failingUrl    >>> "+failingUrl);
	}


	@Override
	public void onReceivedHttpAuthRequest(WebView view,
										  HttpAuthHandler handler, String host, String realm) {
		System.out.println(">>>>>>>>>>>>>>> host >>>>>>>>>>>>>>>>>> "+host);
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(url.startsWith("tel:")){
			// Everything after "tel:" is kept with dashes removed, e.g. "tel:400-123-4567" becomes
			// "4001234567".
			final String phone = url.substring(url.indexOf("tel:") + "tel:".length()).replace("-","");
			// Below Android 6 (API 23) permissions are granted at install, so the link is dialed at once.
			boolean hasCallPermission = Build.VERSION.SDK_INT < 23 || PermissionUtil.hasPermission(fragment.getActivity(), Manifest.permission.CALL_PHONE);
			// 如果未授权则申请授权
			if (!hasCallPermission) {
				// Request code 200; this branch only asks for the permission and dials nothing.
				fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 200);
			} else {
				// 如果授权了, 就调用逻辑
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:"+phone);
						intent.setData(data);
						fragment.startActivity(intent);
					}
				});
			}
			// Returning true in both branches keeps the WebView from loading the tel: URL itself.
			return true;
		}else{
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
		SdkLog.log(">>>>>>>>>>>>>>shouldInterceptRequest="+url);
		try {
			// WebView calls this off the main thread, so the handling is posted to the supplied
			// Handler rather than run inline.
			if (interceptEnabled) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The activity is checked again inside the Runnable because it may finish
						// between posting and running.
						if(fragment!=null&&fragment.getActivity()!=null&&!fragment.getActivity().isFinishing()){
							WebViewUtil.handleRequest(fragment.getActivity(), view, url, pageUrl);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The default response is returned on every path, so loading proceeds as it would without
		// this override.
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		System.out.println(" >>> page finished...");
		super.onPageFinished(view, url);
		fragment.dismissProgressDialog();
		view.requestFocus();
	}

	/**
	 * BUTTON_POSITIVE ends the fragment through superFinish. BUTTON_NEGATIVE shows the loading
	 * dialog and reloads the view that last failed.
	 */
	DialogInterface.OnClickListener retryListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					fragment.superFinish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
                     fragment.showProgressDialog("正在加载，请稍等...");
                     failedView.reload();
					break;
			}
		}
	};


}

/*
 * Shows the web page named by the "txUrl" extra, with a progress bar while pages load and a header
 * popup offering text size or share. The page client cancels loads that hit SSL errors and toggles
 * the progress bar on page start and finish. Text size is picked from a radio group inside a
 * layout that the popup reveals and any choice hides again. Choosing share replaces url with the
 * app's download link before building the share text. When launched with the "notify" flag, back()
 * starts MainActivity before closing.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.NetworkUtil;
import cn.com.cf8.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoticeWebActivity extends TitleBarActivity {

	private WebView webView = null;
	private ProgressBar progressBar;
	private RadioGroup radioGroup;
	private RadioButton radioNormal;
	private RadioButton radioLargest;
	private RadioButton radioLarger;
	private RadioButton radioSmaller;
	private RadioButton radioSmallest;
	private LinearLayout radioLayout;
	private Button headButton;
	private ImageView shareIcon2;
	/**
	 * Set from the "notify" extra in onCreate and read in back().
	 */
	private boolean fromNotify = false;
	/**
	 * Order matters: the popup treats position 0 as font size and any other position as share.
	 */
	private String[] popupItems = { "字体", "分享" };
	private PopupWindow popupWindow; // 字体与分享菜单

	private String url = null;
	private String pageTitle = null;
	private String htmlName = null;
	/**
	 * Filled in onCreate by splitting the "collectionStr" preference on commas.
	 */
	List<String> collectedList;
	private boolean pending = false;

	@Override
	public void back(View view) {
		// Started before super.back, so MainActivity is opened when this screen was reached from a
		// notification.
		if (fromNotify) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		super.back(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_web);
		fromNotify = getIntent().getBooleanExtra("notify", false);
		setHeadTitle("详细内容");

		// Requires the launching intent to carry extras, with "txUrl" holding the page to load.
		Bundle bundle = this.getIntent().getExtras();
		url = bundle.getString("txUrl");
		htmlName = bundle.getString("htmlname");
		pageTitle = bundle.getString("title");

		webView = (WebView) this.findViewById(R.id.knowledgeWeb);
		// 设置web属性
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Every load goes to the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Pages that declare no charset are decoded as GBK.
		webView.getSettings().setDefaultTextEncodingName("GBK");

		webView.loadUrl(url);
		webView.setWebViewClient(new PageLoadClient());

		progressBar = (ProgressBar) this
				.findViewById(R.id.show_request_progress_bar);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioLargest = (RadioButton) findViewById(R.id.radio0);
		radioLarger = (RadioButton) findViewById(R.id.radio1);
		radioNormal = (RadioButton) findViewById(R.id.radio2);
		radioSmaller = (RadioButton) findViewById(R.id.radio3);
		radioSmallest = (RadioButton) findViewById(R.id.radio4);

		radioLayout = (LinearLayout) findViewById(R.id.rg_ll);
		headButton = (Button) findViewById(R.id.head);

		collectedList = new ArrayList<String>();
		String str = SpUtils.getInstance(this).getPreferences()
				.getString("collectionStr", null);
		if (str != null) {
			String[] split = str.split(",");

			collectedList.addAll(Arrays.asList(split));
		}

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {

						// Each case sets the WebView text size, marks its own button checked, and
						// hides the picker. radio0 through radio4 map from LARGEST down to
						// SMALLEST.
						switch (checkId) {
						case R.id.radio0:
							webView.getSettings().setTextSize(
									WebSettings.TextSize.LARGEST);
							radioLargest.setChecked(true);
							radioLayout.setVisibility(android.view.View.GONE);
							break;
						case R.id.radio1:
							webView.getSettings().setTextSize(
									WebSettings.TextSize.LARGER);
							radioLarger.setChecked(true);
							radioLayout.setVisibility(android.view.View.GONE);
							break;
						case R.id.radio2:
							webView.getSettings().setTextSize(
									WebSettings.TextSize.NORMAL);
							radioNormal.setChecked(true);
							radioLayout.setVisibility(android.view.View.GONE);
							break;
						case R.id.radio3:
							webView.getSettings().setTextSize(
									WebSettings.TextSize.SMALLER);
							radioSmaller.setChecked(true);
							radioLayout.setVisibility(android.view.View.GONE);
							break;
						case R.id.radio4:
							webView.getSettings().setTextSize(
									WebSettings.TextSize.SMALLEST);
							radioSmallest.setChecked(true);
							radioLayout.setVisibility(android.view.View.GONE);
							break;

						default:
							break;
						}
					}
				});

	}

	public void setClick(View view) {
		showPopupMenu();
	}

	private void showPopupMenu() {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.popwindialog, null);
		ListView lv = (ListView) view.findViewById(R.id.pop_lv);
		lv.setAdapter(new ArrayAdapter(this, R.layout.item_pop, R.id.pop_tv,
				popupItems));
		// A new popup is built on every header tap.
		popupWindow = new PopupWindow(this);
		// One fifth of the display width, for example 216 px on a 1080 px screen.
		popupWindow.setWidth(getWindowManager()
				.getDefaultDisplay().getWidth() / 5);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		// The background drawable lets the outside-touchable popup dismiss on a tap outside it,
		// which older platform versions require.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
		popupWindow.showAsDropDown(headButton, 0, 0);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup is dismissed and dropped before the action runs.
				popupWindow.dismiss();
				popupWindow = null;
				if (position == 0) {
					showSizePicker();
				} else {
					// Overwrites the page url, so after sharing the field no longer holds the page
					// shown in the WebView.
					url = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.com.cf8.school";
					share();
				}
			}
		});
	}

	public void showSizePicker() {
		radioLayout.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * Builds the share text from a fixed recommendation followed by url, and passes the same url
	 * as the share link.
	 */
	public void share() {
		createTitleHelper()
				.setText("这个[股票入门]app很不错，炒股的朋友推荐下载\n"
						+ url).setUrl(url).show();
	}

	/**
	 * Hides the size picker and leaves the current text size unchanged.
	 */
	public void dismissRG(View v) {
		radioLayout.setVisibility(android.view.View.GONE);
	}

	@Override
	protected void onResume() {
		// Only warns when no network is available. Loading is not stopped.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}

		super.onResume();
	}

	private void showProgress() {
		/**
		 * 该方法可能在非UI线程被调用，故切换到UI线程执行
		 */
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}

		});
	}

	/**
	 * 隐藏进度条
	 * */
	private void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * Ties the progress bar to page loads: shown when a page starts and hidden when it finishes.
	 */
	class PageLoadClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();// 证书无效时不加载
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgress();
			super.onPageFinished(view, url);
		}

	}

}

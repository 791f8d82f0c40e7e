/*
 * Drives the home screen: a pull-to-refresh article list topped by a header of image shortcuts and
 * an ad banner. Startup network calls handle a version check, per-column update counts, a notice
 * ad and a splash ad. Some responses are handled in their own callbacks; others go through
 * postMessage into messageHandler, which switches on a message code (4098 list page, 4101 column
 * counts, 4103 version text) and updates shared lists, counters and cached preference strings.
 * Parsed article rows live in newsRows and feed NewsAdapter, while serverCounts and localCounts
 * are compared to drive the update badge and the extras passed to HomeActivity. onCreate must
 * build the header before the banner and list use it, and onResume loads the first list page only
 * once.
 */
package cn.com.cf8.school;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.action.ActionHelper;
import cn.com.cf8.action.ActivityRouter;
import cn.com.cf8.action.AdBanner;
import cn.com.cf8.action.NetworkHelper;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.action.UpdateChecker;
import cn.com.cf8.action.AppUpdater;
import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.scan.XListView;
import cn.com.cf8.school.bean.GGDate;
import cn.com.cf8.util.ImageUtils;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;
import cn.com.cf8.util.ad.AdDialog;

import cn.com.cf8.util.NetworkUtil;
import com.android.volley.VolleyError;
import com.talletra.reader.ChannelUtil;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TitleBarActivity {
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Counts list-page loads and is capped at 2 by loadListPage. onResume loads only while it is
	 * still 0, so the automatic load happens once and later loads come from pull-to-refresh.
	 */
	int requestCount = 0;
	private XListView listView;
	private View headerView;
	private NewsAdapter newsAdapter;
	private ImageView bannerImage;
	private ImageView xsImage, mnImage, khImage, jzImage, jsImage, gsImage, updateBadge;
	private LinearLayout uplinear, contentLinear, downlinear;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Header row size in pixels. After onCreate, the width equals the screen width and the height
	 * is a third of it.
	 */
	int layoutWidth;
	int layoutHeight;
	String packageName = "cn.com.cf8.school";
	private SharedPreferences prefs;
	private Context appContext;
	private AdBanner pageController;
	private List<String[]> newsRows = new ArrayList<String[]>();
	private List<String[]> skillRows = new ArrayList<String[]>();
	/**
	 * Per-column counts, one set from the server response and one from the cached copy. Indexes 0
	 * to 9 feed the skill flag and index 10 the experience flag in homeActivity, and any server
	 * value above its local one shows updateBadge.
	 */
	private int[] serverCounts = new int[11];
	private int[] localCounts = new int[11];
	List<String[]> topRows;
	List<String[]> recommendRows;
	private EditText searchInput, phoneInput, codeInput;
	private Button submitButton;
	/**
	 * Toggled between 0 and 1 by message code 1 before the list is redrawn.
	 */
	int flipState = 0;
	/**
	 * Used only to post refresh work from RefreshListener; it is created with the activity, so it
	 * is bound to the main thread.
	 */
	private Handler uiHandler = new Handler();
	private long lastBackPressTime = 0;// 上次按键时间
	private ProgressBar downloadProgress;
	private TextView statusText;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the banner's automatic paging so it does not keep running after the screen is
		// gone.
		pageController.stopAutoPlay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.appContext = this;
		new UpdateChecker(this).checkUpdate();
		listView = (XListView) findViewById(R.id.xlv);
		updateBadge = (ImageView) findViewById(R.id.update_badge);
		// Must run before the AdBanner is built and before addHeaderView, since both use
		// headerView and the row layouts this call looks up.
		initHeaderViews();

		pageController = new AdBanner(this, headerView, getNetworkHelper(), 1);

		// The header is added before setAdapter below, the order ListView requires on older
		// Android releases.
		listView.addHeaderView(headerView);
		progressView = LayoutInflater.from(this).inflate(R.layout.progressbar,
				null);
		downloadProgress = (ProgressBar) progressView
				.findViewById(R.id.downprogressbar);
		layoutWidth = (int) ScreenUtil.getScreenWidth(this);
		layoutHeight = layoutWidth / 34 * 9;
		layoutWidth = (int) ScreenUtil.getScreenWidth(this);
		// Sets the final header row size; for example, a 1080-pixel-wide screen gives rows 1080 by
		// 360.
		layoutHeight = layoutWidth / 3;
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) uplinear.getLayoutParams();
		llp.width = layoutWidth;
		llp.height = layoutHeight;
		uplinear.setLayoutParams(llp);

		// 设置每一行的内容
		LinearLayout.LayoutParams iParam = (LinearLayout.LayoutParams) downlinear
				.getLayoutParams();
		iParam.width = layoutWidth;
		iParam.height = layoutHeight;
		downlinear.setLayoutParams(iParam);

		topRows = new ArrayList<String[]>();
		recommendRows = new ArrayList<String[]>();
		// Needed before any 4101 message arrives, since the handler reads cached counts from these
		// preferences.
		this.prefs = SpUtils.getInstance(this).getPreferences();

		newsAdapter = new NewsAdapter(this);
		// Only pull-to-refresh is enabled; onLoadMore in RefreshListener posts an empty task.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new RefreshListener());
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Records an analytics event before opening the article.
					com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_remenyuedu");
					Intent intent = new Intent(MainActivity.this,
							ContentActivity.class);

					Bundle bundle = new Bundle();
					// The list position is offset by two before indexing newsRows. Column 7 of the
					// row is passed as the page address and column 2 as the title. Any failure,
					// such as an out-of-range row, is printed and no screen opens.
					bundle.putString("txUrl", newsRows.get(position - 2)[7]);
					bundle.putString("title", newsRows.get(position - 2)[2]);
					bundle.putString("htmlname", "internet");

					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// These four requests start together and may complete in any order; each handles its own
		// response.
		checkVersion();
		loadRecommendations();
		loadNoticeAd();
		loadSplashAd();
	}

	private void loadSplashAd() {
		getNetworkHelper().sendGet(String.format(ServerUrls.PUB_URL, 110), new NetworkHelper.ResultCallback() {
			@Override
			public void onSuccess(String res) {
				// The response is split on the literal <|> separator. A first field of 1 marks
				// success, and the third field holds the splash data, which is cached under
				// SplashGGData unless it is empty or 0.
				String[] arr = AppUtil.splitNonEmpty(res, "<\\|>");
				LogUtil.logSplitLines("resData==>>" + res);
				if (TextUtils.equals(arr[0], "1")) {
					if (TextUtils.equals(arr[2], "0") || TextUtils.isEmpty(arr[2])) {
						return;
					}
					SpUtils.getInstance(MainActivity.this).putCache("SplashGGData", arr[2]);
				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		});
	}

	private void loadNoticeAd() {
		getNetworkHelper().sendGet(String.format(ServerUrls.PUB_URL, 101), new NetworkHelper.ResultCallback() {
			@Override
			public void onSuccess(String res) {
				parseNotice(res);
			}

			@Override
			public void onError(VolleyError error) {
			}
		});
	}

	/**
	 * Notice ads parsed from the last response; only the first one is shown.
	 */
	private ArrayList<GGDate> ggList = new ArrayList<GGDate>();

	private void parseNotice(String res) {
		String[] arr = AppUtil.splitNonEmpty(res, "<\\|>");
		LogUtil.logSplitLines("resData==>>" + res);
		if (TextUtils.equals(arr[0], "1")) {
			// A success status with an empty or 0 payload returns before any dialog is shown.
			if (TextUtils.equals(arr[2], "0") || TextUtils.isEmpty(arr[2])) {
				return;
			}
			// Items are separated by <~> and their fields by <^>. An item needs at least five
			// fields (business id, image url, name, numeric type, target), or it is skipped.
			String[] items = AppUtil.splitNonEmpty(arr[2], "<~>");
			if (ggList.size() > 0) {
				ggList.clear();
			}
			for (int i = 0; i < items.length; i++) {
				String[] itemArr = AppUtil.splitText(items[i], "<\\^>");
				if (itemArr.length >= 5) {
					GGDate ggDate = new GGDate();
					ggDate.businessid = itemArr[0];
					ggDate.url = itemArr[1];
					ggDate.name = itemArr[2];
					ggDate.type = AppUtil.parseInt(itemArr[3]);
					ggDate.tourl = itemArr[4];
					ggList.add(ggDate);
				}
			}
		}
		// Also reached when the status is not 1, so a list kept from an earlier response is shown
		// again in that case.
		if (ggList.size() > 0) {
			GGDate g = ggList.get(0);
			final AdDialog dialog = new AdDialog(this, g);
			dialog.setCancelable(true).setOnAdClickListener(new AdDialog.AdClickListener() {
				@Override
				public void onAdClick(View view, GGDate g) {
					// 首页广告点击
					try {
						// Routes using the ad's business id, its type as text and its target; the
						// dialog closes only if routing does not throw.
						ActivityRouter.route(MainActivity.this, g.businessid, g.type + "", g.tourl);
						dialog.dismiss();
					} catch (Exception e) {
						LogUtil.logException(e);
					}
				}
			}).show(-11);
		}
	}

	/**
	 * 初始化头部视图
	 */

	private void initHeaderViews() {
		headerView = LayoutInflater.from(this).inflate(R.layout.header_main,
				null);
		uplinear = (LinearLayout) headerView.findViewById(R.id.uplinear);
		downlinear = (LinearLayout) headerView.findViewById(R.id.downlinear);

		xsImage = (ImageView) headerView.findViewById(R.id.xsImgView);
		xsImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_xsrm");
				Intent intent = new Intent(MainActivity.this,
						BeginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.this.startActivity(intent);
			}
		});

		mnImage = (ImageView) headerView.findViewById(R.id.mnImgView);
		mnImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_mncg");
				// The build channel defaults to cf8. A channel containing the matched substring
				// opens SimulationActivity inside this app; any other channel hands off through
				// ActionHelper.openApp.
				String channelId = ChannelUtil.getChannelOrDefault(getApplicationContext(), "cf8");
				if (channelId.contains("huawei")) {
					Intent intent =new Intent(MainActivity.this,SimulationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(intent);
				}else {
					ActionHelper.openApp(MainActivity.this);
				}
			}
		});

		khImage = (ImageView) headerView.findViewById(R.id.khImgView);
		khImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_spxx");
				Intent intent = new Intent(MainActivity.this,
						LearningPlanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.this.startActivity(intent);
			}
		});

		jzImage = (ImageView) headerView.findViewById(R.id.jzImgView);
		jzImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_jzfx");
				Intent intent = new Intent(MainActivity.this,
						TrainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.this.startActivity(intent);
			}
		});

		jsImage = (ImageView) headerView.findViewById(R.id.jsImgView);
		jsImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_jsfx");
				Intent intent = new Intent(MainActivity.this,
						TechnologyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.this.startActivity(intent);
			}
		});

		gsImage = (ImageView) headerView.findViewById(R.id.gsImgView);
		gsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_gszl");
				Intent intent = new Intent(MainActivity.this,
						MasterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.this.startActivity(intent);

			}
		});

	}

	public void homeActivity(View v) {
		updateBadge.setVisibility(View.GONE);
		Intent intent = new Intent(this, HomeActivity.class);
		Bundle bundle = new Bundle();
		// skill becomes 1 as soon as one of the first ten server counts exceeds its cached value.
		// For example, serverCounts[3]=5 against localCounts[3]=4 breaks out with 1; otherwise
		// each pass writes 0.
		for (int i = 0; i < 10; i++) {
			if (serverCounts[i] > localCounts[i]) {
				bundle.putInt("skill", 1);
				break;
			}
			bundle.putInt("skill", 0);
		}
		// Index 10 alone decides the experience flag.
		if (serverCounts[10] > localCounts[10]) {
			bundle.putInt("experience", 1);
		} else {
			bundle.putInt("experience", 0);
		}

		intent.putExtras(bundle);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainActivity.this.startActivity(intent);

	}

	public void otherApp(View v) {
		ActionHelper.openApp(this);
	}

	/***
	 * 推荐文章点击事件
	 * 
	 * @param v
	 *            buttonView
	 */
	public void tuiJian(View v) {
		Intent intent = new Intent(this, RecommendActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainActivity.this.startActivity(intent);
	}

	public void kaihu(View v) {
		com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_gg");
		Intent intent = new Intent(this, KHActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainActivity.this.startActivity(intent);
	}

	/**
	 * Created with the activity, so it runs on the main thread. Results sent through postMessage
	 * arrive here, and this is where those results update views and caches.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resData = (String) msg.obj;
			if (msg.what == 1) {
				if (flipState == 0) {
					flipState++;
				} else {
					flipState--;
				}
				newsAdapter.notifyDataSetChanged();
			}
			else if (msg.what == 4098) {
				// A list response replaces newsRows, is cached under listdata, and ends the
				// pull-to-refresh animation before the redraw.
				parseListData(resData);
				SpUtils.getInstance(MainActivity.this).putCache("listdata",
						resData);
				listView.stopRefresh();
				listView.stopLoadMore();
				newsAdapter.notifyDataSetChanged();
			} 

			else if (msg.what == 4104) {
			} else if(msg.what == 4101){
			
				try {
					// skillRows is parsed twice in a row. First, the server text fills
					// serverCounts from column 1 of the first eleven rows; then skillRows is
					// overwritten by the cached updata text.
					parseSkillData(resData);// 解析服务器

					for (int i = 0; i < 11; i++) {
						serverCounts[i] = Integer
								.parseInt(skillRows.get(i)[1]);
					}
					parseSkillData(prefs.getString("updata", "0"));// 解析本地
					// With nothing cached, the default 0 parses to a single row and this branch is
					// skipped. localCounts then keep their earlier values (zero on first run), so
					// any positive server count shows the badge.
					if (!prefs.getString("updata", "0").equals("0")) {// 如果本地存过
						for (int j = 0; j < 11; j++) {
							// Cached rows are stored per column under keys 1 to 11, then read back
							// into localCounts as integers.
							SpUtils.getInstance(MainActivity.this).putCache(
									j + 1 + "", skillRows.get(j)[1]);
						}

						for (int j = 0; j < 11; j++) {
							localCounts[j] = Integer.parseInt(prefs.getString(
									j + 1 + "", "0"));

						}

					}
					for (int j = 0; j < 11; j++) {
						if (serverCounts[j] > localCounts[j]) {
							updateBadge.setVisibility(View.VISIBLE);
							break;
						}
						updateBadge.setVisibility(View.GONE);
					}
					// The server text becomes the new cached copy, so the next response is
					// compared against it. Any parse error, such as fewer than eleven rows or a
					// non-numeric count, drops the whole update without a message.
					SpUtils.getInstance(MainActivity.this).putCache("updata",
							resData);
					newsAdapter.notifyDataSetChanged();

				} catch (Exception ex) {
				}

			}

			else if (msg.what == 4103) {
				if (TextUtils.isEmpty(resData)) {
					
				} else {
					// The version text is split on ~. Field 0 equal to 1 means a newer version
					// exists, field 1 is the dialog message, and field 2 is handed to AppUpdater.
					parseVersionInfo(resData);
					try {
						if (versionInfo[0].equals("1")) {
							LogUtil.logInfo("11111111111111111", "sdddddddddddd");
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MainActivity.this).setTitle("有新版本")
									.setMessage(versionInfo[1])
									.setPositiveButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {

												}
											});
							// The positive button above only closes the dialog; this negative
							// button starts the update.
							builder.setNegativeButton("升级",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {


											new AppUpdater(MainActivity.this,versionInfo[2])
											.startUpdate();
										}
									}).show();
						}
					} catch (Exception e) {
                      e.printStackTrace();
                      LogUtil.logInfo("======>>>>"+e.toString());
					}

				}
			}

		}

	};

	// 跳转到个人中心
	public void me(View v) {
		com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_wo");
		Intent intent = new Intent(this, MeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainActivity.this.startActivity(intent);
	}

	public void gpSearch(View view) {

		com.umeng.analytics.MobclickAgent.onEvent(appContext, "sy_sousuo");
		Intent intent = new Intent(this, SearchAllActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainActivity.this.startActivity(intent);
	}

	class OtherAppClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			ActionHelper.openApp(MainActivity.this);
		}

	}

	private void loadRecommendations() {
		// Fetches the per-column counts; the text response is posted as code 4101.
		com.lib.net.http.core.HttpRequest request = new com.lib.net.http.core.HttpRequest();
		request.params = null;
		request.method = com.lib.net.http.core.HttpMethod.GET;
		request.responseType = com.lib.net.http.core.ResponseType.TEXT;
		request.cacheMode = com.lib.net.http.core.CacheMode.DYNAMIC;
		request.url = ServerUrls.UPDATE_COLUMNS_URL;
		request.listener = new com.lib.net.http.core.HttpResponseListener() {
			@Override
			public void onResponse(com.lib.net.http.core.HttpRequest request, byte[] data, int statusCode, String response) {
				postMessage(4101, response);
			}
		};
		com.lib.net.http.core.HttpClient.getInstance().execute(request);
	}

	// 检测版本号

	private void checkVersion() {
		com.lib.net.http.core.HttpRequest request = new com.lib.net.http.core.HttpRequest();
		request.params = null;
		request.method = com.lib.net.http.core.HttpMethod.GET;
		request.responseType = com.lib.net.http.core.ResponseType.TEXT;
		request.cacheMode = com.lib.net.http.core.CacheMode.DYNAMIC;
		// If the package lookup fails, ver stays null and the URL ends in the text null, as Java
		// string concatenation produces.
		String ver = null;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		request.url = ServerUrls.APK_UPDATE_URL + ver;
		request.listener = new com.lib.net.http.core.HttpResponseListener() {

			@Override
			public void onResponse(com.lib.net.http.core.HttpRequest sender, byte[] responseBytes,
					int responseCode, String responseString) {
				String text = null;
				try {
					// Encodes the text as GBK bytes and decodes those bytes as UTF-8 before
					// posting it as code 4103.
					text = new String(responseString.getBytes("gbk"), "utf-8");
				} catch (Exception e) { // a failed request has no text; text stays null
					e.printStackTrace();
				}

				LogUtil.logInfo("++++++++++++++++++++++", text);

				postMessage(4103, text);
			}
		};

		com.lib.net.http.core.HttpClient.getInstance().execute(request);

	}

	private void loadListPage() {

		// For example, the first load sets it to 1, and every later refresh leaves it at 2.
		requestCount++;
		if (requestCount > 2) {
			requestCount = 2;
		}
		LogUtil.logInfo("number========" + requestCount);
		com.lib.net.http.core.HttpRequest request = new com.lib.net.http.core.HttpRequest();
		request.params = null;
		request.method = com.lib.net.http.core.HttpMethod.GET;
		request.responseType = com.lib.net.http.core.ResponseType.TEXT;
		request.cacheMode = com.lib.net.http.core.CacheMode.DYNAMIC;
		// The page number is formatted into the article URL; each refresh resets it to 1.
		request.url = String.format(ServerUrls.RECOMMEND_ARTICLE_URL, pageNumber);
		request.listener = new com.lib.net.http.core.HttpResponseListener() {
			@Override
			public void onResponse(com.lib.net.http.core.HttpRequest request, byte[] data, int statusCode, String response) {
				postMessage(4098, response);

			}
		};
		com.lib.net.http.core.HttpClient.getInstance().execute(request);
	}

	/**
	 * Rows are separated by | and columns by ~; empty rows are skipped, and parsing stops at a row
	 * whose first column is #end#. Every row goes to newsRows, rows 0 to 2 also to topRows and
	 * rows 3 to 5 to recommendRows. With fewer than six rows an exception is caught after newsRows
	 * is filled, and false is returned.
	 */
	private boolean parseListData(String resData) {
		boolean succeed = false;
		synchronized (new byte[0]) {
			try {
				if (resData == null || resData.length() == 0)
					return false;
				newsRows.clear();
				topRows.clear();
				recommendRows.clear();
				String[] rows = resData.split("\\|");
				for (int i = 0; i < rows.length; i++) {
					if (rows[i].length() == 0)
						continue;

					String[] cols = rows[i].split("\\~");
					if (cols[0].equals("#end#"))
						break;
					newsRows.add(cols);
				}
				if (newsRows.size() != 0) {
					for (int i = 0; i <= 2; i++) { // 前三是置顶文章
						topRows.add(newsRows.get(i));
					}
					for (int i = 3; i <= 5; i++) { // 四到六是推荐文章
						recommendRows.add(newsRows.get(i));
					}
				}
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return succeed;
		}
	}

	/**
	 * Uses the same row and column rules as parseListData but fills only skillRows. For example,
	 * 1~5|2~3|#end# gives the rows [1,5] and [2,3].
	 */
	private boolean parseSkillData(String resData) {
		boolean succeed = false;
		synchronized (new byte[0]) {
			try {
				if (resData == null || resData.length() == 0)
					return false;

				skillRows.clear();

				String[] rows = resData.split("\\|");
				for (int i = 0; i < rows.length; i++) {
					if (rows[i].length() == 0)
						continue;
					String[] cols = rows[i].split("\\~");
					if (cols[0].equals("#end#"))
						break;
					skillRows.add(cols);
				}
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return succeed;
		}
	}

	private String[] versionInfo;

	/**
	 * Keeps the split fields in versionInfo for the handler and for the upgrade button, which
	 * reads field 2 later.
	 */
	private boolean parseVersionInfo(String resData) {
		boolean succeed = false;
		synchronized (new byte[0]) {
			try {
				if (resData == null || resData.length() == 0)
					return false;
				versionInfo = resData.split("\\~");

				LogUtil.logInfo("resCon===>>>" + resData);

				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return succeed;
		}
	}

	/**
	 * Only logs whether the current time falls before a fixed end date; nothing else in the shown
	 * code reads the result.
	 */
	private void checkActivityDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		Date endDate = null;
		try {
			endDate = parseDate("2016-8-10");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (curDate.before(endDate)) {
			LogUtil.logInfo("活动之前", "111111");

		} else {
			LogUtil.logInfo("活动之后", "22222");
		}
	}

	/**
	 * Builds a new yyyy-MM-dd formatter on each call and throws when the text cannot be parsed.
	 */
	public static Date parseDate(String dateStr) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.parse(dateStr);
	}

	private class RefreshListener implements XListView.ListViewListener {
		@Override
		public void onRefresh() {
			// Posted with zero delay, so the reload runs after this callback returns. It resets to
			// page 1, reloads the banner ads, then requests the list.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageNumber = 1;
					pageController.fetchAds();
					loadListPage();

				}
			}, 0);
		}

		@Override
		public void onLoadMore() {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

				}
			}, 0);
		}
	}

	int pageNumber = 1;

	/**
	 * Adapter over newsRows; the header view sits above its rows in the list.
	 */
	class NewsAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		ViewHolder holder = null;

		public NewsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View myView = null;
			if (view == null) {
				holder = new ViewHolder();
				myView = LayoutInflater.from(MainActivity.this).inflate(R.layout.net_item, null);

				holder.titleText = (TextView) myView
						.findViewById(R.id.experience_title);
				holder.messageText = (TextView) myView
						.findViewById(R.id.experience_message);
				holder.photoImage = (ImageView) myView
						.findViewById(R.id.experience_photo);
				holder.columnText = (TextView) myView
						.findViewById(R.id.experience_column);
				holder.timeText = (TextView) myView
						.findViewById(R.id.experience_time);

				myView.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				myView = view;
			}
			try {
				String[] row = newsRows.get(i);
				holder.titleText.setText(row[2]);
				holder.messageText.setText(row[3]);
				if (row[4] == null || row[4].length() == 0) {
					holder.photoImage.setVisibility(View.GONE);
				} else {
					holder.photoImage.setVisibility(View.VISIBLE);
					ImageUtils.loadWithOptions(appContext,row[4],holder.photoImage, null,
							new int[] { ImageUtils.defaultImageRes });
				}
				holder.columnText.setText(row[5]);
				if (row[6] == null || row[6].length() == 0) {
					holder.timeText.setVisibility(View.GONE);
				} else {
					holder.timeText.setText(row[6]);
					holder.timeText.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return myView;
		}

		@Override
		public int getCount() {

			// Reports either zero rows or exactly ten, however many rows newsRows holds.
			if (newsRows.size() == 0)
				return 0;
			return 10;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		class ViewHolder {
			TextView titleText;
			TextView messageText;
			ImageView photoImage;
			TextView columnText;
			TextView timeText;
			TextView spareText;

		}
	}

	@Override
	protected void onResume() {
		// Without a network, only a toast is shown. Otherwise the list loads here only while
		// requestCount is still 0.
		final int netStatus = NetworkUtil.isNetworkAvailable(this) ? 1 : 0;
		if (0 == netStatus) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		} else if (requestCount < 1) {

			loadListPage();
		}

		checkActivityDate();

		super.onResume();
	}

	/**
	 * Splits one download into threadNum byte ranges fetched by PartDownloadThread workers, then
	 * polls their progress once a second.
	 */
	public class DownloadThread extends Thread {
		String url;
		String tag;
		private int threadNum = 5;
		private int remainder;
		private int threadLen;
		String filePath;

		public DownloadThread(String url, int threadNum, String filePath) {
			this.url = url;
			this.threadNum = threadNum;
			this.filePath = filePath;
		}

		@Override
		public void run() {
			PartDownloadThread[] downloadThreads = new PartDownloadThread[threadNum];
			try {

				URL fileUrl = new URL(url);
				// 获取连接对象
				URLConnection connection = fileUrl.openConnection();
				// 获取资源长度
				totalBytes = connection.getContentLength();
				// 设置每个线程需要下载的资源长度。
				threadLen = totalBytes / threadNum;

				// For example, 1003 bytes over 5 threads gives 200 bytes each and a remainder of
				// 3. Worker index covers bytes 200*index to 200*(index+1)-1, so 0-199 up to
				// 800-999.
				remainder = totalBytes % threadNum;

				File file = new File(filePath);
				for (int index = 0; index < threadNum; index++) {
					PartDownloadThread downloadThread = new PartDownloadThread(fileUrl, file,threadLen * index, threadLen* (index + 1) - 1);
					downloadThread.setName("Thread" + index);
					downloadThread.start();
					downloadThreads[index] = downloadThread;
				}
				boolean isFinished = false;
				while (!isFinished) {
					// Each pass restarts the total from the remainder and adds every worker's
					// count. The loop ends only when all workers report finished, posting code
					// 4104 once per second until then.
					downloadedBytes = remainder;

					isFinished = true;
					for (int index = 0; index < downloadThreads.length; index++) {
						downloadedBytes += downloadThreads[index].getDownloaded();
						if (downloadThreads[index].isFinished() == false) {
							isFinished = false;
						}

						System.out.println("5555555555555");

					}
					System.out.println("444444444444444444");
					postMessage(4104, "1");

					sleep(1000);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Wraps a result string in a Message so messageHandler processes it on the main thread.
	 */
	private void postMessage(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;

		this.messageHandler.sendMessage(msg);

	}

	/**
	 * Progress totals written by DownloadThread while it polls its workers.
	 */
	private int downloadedBytes = 0, totalBytes = 0;
	private View progressView;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rst = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentBackPressTime = System.currentTimeMillis();
			// A second back press within 2000 ms finishes the activity. For example, presses at 0
			// and 1500 ms exit, while presses at 0 and 2500 ms show the toast again. The back key
			// returns false without calling super.
			if (currentBackPressTime - lastBackPressTime > 2000) {
				Toast.makeText(this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = currentBackPressTime;
			} else {
				this.finish();
			}
		} else {
			rst = super.onKeyDown(keyCode, event);
		}
		return rst;
	}

}

/*
 * Hosts the WebView page of an account-opening flow and serves as the native side of its
 * JavaScript bridge. onCreateView takes parameters from the activity intent, then from fragment
 * arguments, picks the servers XML entry whose type matches, appends a shared query string and
 * loads that URL. Script calls reach the inner WebviewClick through SafeJtoJHandle; its handlers
 * mostly post to mHandler or myHandler and reply through callJSFunc. Camera, gallery, video and
 * permission results come back via onActivityResult and onRequestPermissionsResult, which read
 * pictureNo, file and callback names stored by the earlier bridge call. onCreateView must run
 * first, since it creates myHandler, the WebView and uploadUtil.
 */
package com.torvora.app.sjkh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torvora.app.sjkh.common.ChannelConfig;
import com.torvora.app.sjkh.common.JsChromeClient;
import com.torvora.app.sjkh.common.NetUtil;
import com.torvora.app.sjkh.common.ResourceHelper;
import com.torvora.app.sjkh.common.ScreenShotListenManager;
import com.torvora.app.sjkh.common.SdkLog;
import com.torvora.app.sjkh.handle.CertHandle;
import com.torvora.app.sjkh.handle.OpenAccountHandler;
import com.torvora.app.sjkh.handle.SafeJtoJHandle;
import com.torvora.app.sjkh.interf.BaseEventListener;
import com.torvora.app.sjkh.interf.CrhTextMsgEvent;
import com.torvora.app.sjkh.speed.NetSpeedListener;
import com.torvora.app.sjkh.speed.NetSpeedTimer;
import com.torvora.app.sjkh.speed.PingTask;
import com.torvora.app.sjkh.ui.PageWebClient;
import com.torvora.app.sjkh.ui.FZDoubleVideoActivity;
import com.torvora.app.sjkh.ui.FaceCamera2Activity;
import com.torvora.app.sjkh.ui.FaceCameraActivity;
import com.torvora.app.sjkh.ui.FaceCameraNewActivity;
import com.torvora.app.sjkh.ui.SingleVideo2Activity;
import com.torvora.app.sjkh.ui.SingleVideoActivity;
import com.torvora.app.sjkh.ui.TakePictureActivity;
import com.torvora.app.sjkh.ui.VideoActivity;
import com.torvora.app.sjkh.ui.VideoPreviewActivity;
import com.torvora.app.sjkh.util.AppLog;
import com.torvora.app.sjkh.util.CacheUtil;
import com.torvora.app.sjkh.util.CameraSizeHelper;
import com.torvora.app.sjkh.util.DeviceSupportUtil;
import com.torvora.app.sjkh.util.DeviceUtil;
import com.torvora.app.sjkh.util.NetworkTypeUtil;
import com.torvora.app.sjkh.util.PermissionUtil;
import com.torvora.app.sjkh.util.PreferenceUtil;
import com.torvora.app.sjkh.util.UploadManager;
import com.torvora.app.sjkh.util.UriPathUtil;
import com.torvora.app.sjkh.util.WebViewUtil;
import com.torvora.app.sjkh.widget.PassGuardPopup;
import com.torvora.app.sjkh.xml.config.ConfigBean;
import com.torvora.app.sjkh.xml.config.ConfigXmlHandle;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * sdk 跟应用交互处理场景类
 */
public class MainFragment extends Fragment implements View.OnClickListener, UploadManager.OnDownloadListener {
	private static final String TAG = "CRH_MainFragment";

	/**
	 * Keys for the values onCreateView reads, first from the hosting activity's intent extras and
	 * then from the fragment arguments; getName returns the string each constant was built with.
	 */
	public enum CRHParam {
		/*配置文件module节点type值*/
		TYPE("type"),
		/*配置文件module节点ext值*/
		EXT("ext"),
		/*调用源编码*/
		SOURCE_NO("sourceNo"),
		/*远程配置文件链接*/
		CONFIG_URL("configUrl"),
		/*应用的guid*/
		APP_GUID("appGuid"),
		/*手机号*/
		MOBILE_NO("mobileNo"),
		/*渠道号*/
		CHANNEL("channel"),
		/*用户名*/
		USERNAME("username"),
		/*密码*/
		PASSWORD("password"),
		/*账号类型*/
		ACCOUNT_TYPE("accountType"),
		/*接入方凭证*/
		ACCESS_KEY("accessKey"),
		/*待购买的产品代码*/
		PROD_CODE("prodCode"),
		APPID("appId"),
		LCS_UID("lcs_uid"),
		/*仅仅开启拍照模块*/
		IS_ONLY_SUPPORT_TAKE_PICTURE("isOnlySupportTakePicture"),
		/*是否开启关闭应用的提示*/
		IS_SHOW_CLOSE_TIP("isShowCloseTip"),
		/*访问地址*/
		INDEX_URL("indexUrl"),
		/*cookie名称*/
		COOKIE_NAME("cookieName"),
		/*cookie地址*/
		COOKIE_PATH("cookiePath"),
		/*上传地址*/
		UPLOAD_PICTURE_URL("uploadPicUrl"),
		OPEN_TYPE_FLAG("openTypeFlag"),
		/*是否隐藏下载按钮*/
		HIDE_DOWNLOAD("hideDownLoad"),
		/*Token参数*/
		TOKEN("token");
		
		/**
		 * The intent extra or bundle key wrapped by this constant, set once by the constructor.
		 */
		private String name;

		private CRHParam(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Dialog id handled by showDialog, which builds the camera-or-gallery chooser for a picture
	 * request.
	 */
	private static final int DIALOG = 12;
	protected static final int REQUEST_OPEN_MODULE = 153;

	// 设置按钮的回调id
	public String getUserCallback;
	public String takeIdCardCallback;

	// 二维码回调
	private String scanQRCodeCallBack;

	/**
	 * The credential fields are static, so every instance in the process shares them;
	 * constructors, onCreateView, saveUser and the setters write them, while reset and
	 * resetVariables empty them.
	 */
	private static String username = "";
	private static String password = "";
	private static String token = "";
	private static boolean isLogin = false;

	// 定位的回调id
	private String locationCallBack;
	/**
	 * Created in onCreateView; its click listener is the inner WebviewClick, which receives every
	 * page call.
	 */
	public SafeJtoJHandle jtoJHandle;
	/**
	 * Server URL from the matching config entry before params is appended; appUrl is derived from
	 * it in the remote-config and download paths.
	 */
	String appServerUrl = "";

	public CertHandle certHandle;

	/** 应用缓存位置 **/
	private String appCacheDir = "";

	public String getMobileNo() {
		return mobileNo;
	}

	/** 配置文件下载重试次数 **/
	private int configDownloadRetries = 0;
	/**
	 * Business flag set by bridge picture calls; the value "0" sends openCamera to
	 * TakePictureActivity for any picture number, and it is passed along with every picture
	 * upload. It starts empty so the equals check in openCamera has a string to compare.
	 */
	private String bizStr = "";

	public Class toPageClass;
	// 打电话
	private String telephoneNo;
	private String mobileNo = "";
	private String channel = "";
	/**
	 * Overwritten in onCreateView by the intent extra when non-empty, otherwise by the fragment
	 * argument whenever arguments exist; it becomes the first parameter of params.
	 */
	private String accessKey = "ACCESS_KEY_PLACEHOLDER";

	private String accountType = "";
	private String lcs_uid = "";
	private String ext;
	private String prodCode;
	private String appId;
	private String appGuid;
	private String appUrl;
	private String cookieDomain;
	private String cookiePath;
	/**
	 * Cookie text of the form "name=value;name=value" handed over by the page for picture uploads;
	 * parseCookie turns it into a cookie store.
	 */
	private String cookieStr;
	private String uploadUrl;
	private String serverDomain;
	/**
	 * Query string built once in onCreateView and appended to each config-derived URL;
	 * openInnerModule may add "&backZt=1" to it once.
	 */
	private String params;
	private String packageName;
	/**
	 * Base64-decoded start URL from the indexUrl constructors; when non-empty it takes precedence
	 * over appUrl in every load, reload and cookie-clearing method.
	 */
	private String localAppUrl;

	// 图片地址
	private String PARAM_NAME = "fileFullName";
	/**
	 * Raw captures and screenshot copies go under saveDir, compressed upload copies under
	 * uploadDir; both directories are deleted by the cookie-clearing paths.
	 */
	private String saveDir = Environment.getExternalStorageDirectory().getPath() + "/temp_image";
	private String uploadDir = Environment.getExternalStorageDirectory().getPath() + "/upload_image";
	/**
	 * Target of the current capture or gallery pick; openCamera or getRealFile sets it and
	 * onActivityResult reads it, so only one picture request can be pending at a time.
	 */
	private File file;

	// 定位
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	private String callAppScheme = "";
	private MyHandler myHandler;

	ImageView logoView;

	/**
	 * Handles a location fix: logs its details, picks the area, province and city to report,
	 * stores them in preferences, sends them to the page and stops the client. Values already
	 * saved in preferences win over the new fix, so once stored they are reported again until the
	 * preferences are cleared, as exit and clearSessionCookie do. Example: a first fix at
	 * 30.5,114.3 saves "30.5,114.3"; a later fix elsewhere still reports "30.5,114.3".
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			Log.v("", ">>>>>>>>>>>>>>>>MyLocationListener MyLocationListener MyLocationListener>>>>>>>>>>>>>>>>>>>>>111111");
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			// GPS fixes add speed, satellite count, address and direction to the log text; network
			// fixes add address and operator.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {

				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				// 运营商信息
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
			}
			// "locationa" holds "latitude,longitude" as built on the first fix, for example
			// "30.5,114.3".
			String areaStr = "";
			String savedArea = "" + PreferenceUtil.get(context, "locationa", "");
			if (TextUtils.isEmpty(savedArea)) {
				areaStr = location.getLatitude() + "," + location.getLongitude();
			} else {
				areaStr = "" + PreferenceUtil.get(context, "locationa", "");
			}
			String prov = "";
			String savedProvince = "" + PreferenceUtil.get(context, "province", "");
			if (TextUtils.isEmpty(savedProvince)) {
				prov = location.getProvince();
			} else {
				prov = "" + PreferenceUtil.get(context, "province", "");
			}
			String city = "";
			String savedCity = "" + PreferenceUtil.get(context, "city", "");
			if (TextUtils.isEmpty(savedCity)) {
				city = location.getCity();
			} else {
				city = "" + PreferenceUtil.get(context, "city", "");
			}
			// Written back every time, so the first stored values stay in place on later fixes.
			PreferenceUtil.put(context, "locationa", areaStr);
			PreferenceUtil.put(context, "province", prov);
			PreferenceUtil.put(context, "city", city);
			final String tempAreaStr = areaStr;
			final String tempProv = prov;
			final String tempCity = city;
			// callJSFunc posts to myHandler again itself; this outer post only orders the reply
			// after the preference writes.
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (locationCallBack == null || "".equals(locationCallBack)) {
						callJSFunc("selectNearby('" + tempAreaStr + "','" + tempProv + "','" + tempCity + "');");
					} else {
						callJSFunc(locationCallBack + "('" + tempAreaStr + "','" + tempProv + "','" + tempCity + "');");
					}
				}
			});
			// Stops after the first result, so each bridge location call yields one callback even
			// though the scan span is 5 seconds.
			mLocationClient.stop();

			Log.v("BaiduLocationApiDem", sb.toString());
			Log.v("BaiduLocationApiDem", "省：" + location.getProvince());
			Log.v("BaiduLocationApiDem", "市：" + location.getCity());

		}

	}

	/**
	 * isLoading and logoShowed gate the MSG_LOAD_FINISH reveal of the WebView; imgAlpha is the
	 * fade value stepped by updateAlpha.
	 */
	boolean isLoading = false;
	boolean logoShowed = false;
	int imgAlpha = 0;

	/**
	 * True when onCreateView loaded from a cached servers file; onDownloadCompletion then only
	 * refreshes the file and does not reload the page.
	 */
	private boolean isLocalHasServers = false;
	/**
	 * Set only on channel 2 when the start-up config lookup matches type 0, 1 or 2; closeSJKH uses
	 * them to choose between finishing and switching module.
	 */
	private boolean firstOpenStock = false;
	private boolean firstOpenZT = false;
	private boolean firstOpenXD = false;
	/**
	 * Selects the config entry by crh_app_type; 0 means no type came from a constructor, so
	 * onCreateView reads the TYPE extra or argument, with -1 when absent.
	 */
	private int type = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, plus the
	 * literal 546 for QR results.
	 */
	private static final int REQUEST_DOUBLE_VIDEO = 0x202;
	private static final int REQUEST_SINGLE_VIDEO = 0x200;
	private static final int REQUEST_SINGLE_VIDEO2 = 0x201;
	private static final int REQUEST_CODE_PICLIB = 10;
	private static final int REQUEST_CODE_CAMERA = 11;
	private static final int REQUEST_CODE_PICLIB_CRASH_REPORT = 12;
	private String exitMsg = "";
	public ProgressDialog progressDialog;
	private WebView webView;
	private ProgressBar mProgressBar;
	private PageWebClient viewClient;
	public Context context;
	private static final int MSG_LOAD_FINISH = 102;
	/**
	 * Main-looper handler for the load reveal, the logo fade, network speed reports and
	 * weak-network counting.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){// 处理界面刷新及网络状态消息
        public void handleMessage(Message msg) {
            switch (msg.what) {
				case MSG_LOAD_FINISH:{//正常刷新view
					// Re-polls every 200 ms until closeBg or refreshMainView has set isLoading and
					// updateAlpha has set logoShowed; only then is the WebView shown.
					if(!isLoading||!logoShowed){
						mHandler.sendEmptyMessageDelayed(MSG_LOAD_FINISH,200);
					}else{
						webView.setVisibility(View.VISIBLE);
					}
				}break;
				// One fade step; updateAlpha schedules the next -100 message until the alpha
				// reaches 255.
				case -100:{
					updateAlpha();
					logoView.setAlpha(imgAlpha);
					logoView.invalidate();
				}break;
				// Posted by NetSpeedTimer with the speed text in msg.obj and forwarded to the
				// function saved by getNetworkSpeed.
				case NetSpeedTimer.NET_SPEED_TIMER_DEFAULT:{
					String speed=(String)msg.obj;
					AppLog.info("current net speed  = "+speed);
					callJSFunc(getNetworkSpeedCallback+"('"+speed+"')");
				}break;
				
				// The dialog appears from the fourth weak report on: counts 1, 2 and 3 stay silent
				// and 4 shows it. onPause and onDestroy reset the count.
				case MSG_NETWORK_IS_WEAK:{//网络连接较慢，3次后提示
					weakNetworkCount++;
					if(weakNetworkCount>3){
						showTips("当前网络连接较慢，请更换网络后重试!");
					}
				}break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Adds 2 per step and reposts every 30 ms while below 255: after 127 steps the value is 254,
     * the 128th step gives 256, which is clamped to 255 and sets logoShowed, so the fade takes
     * about 3.8 seconds.
     */
    public void updateAlpha(){
    	imgAlpha+=2;
    	if(imgAlpha<255){
    		mHandler.sendEmptyMessageDelayed(-100,30);
    	}else{
    		imgAlpha=255;
    		logoShowed = true;
    	}
    }
    private static final int MSG_NETWORK_IS_WEAK = 120;
    private int weakNetworkCount = 0;
    AlertDialog tipsDialog=null;

	/**
	 * Used by newInstance; context, type and the server fields are then filled in onCreateView.
	 */
	public MainFragment() {
	}

	/**
	 * Constructors that take a context read the "servers.xml" asset right away through
	 * initTypeConfig, so serverDomain and the URLs exist before onCreateView, which may replace
	 * them.
	 */
	public MainFragment(Context context, int type) {
		this.context = context;
		this.type = type;
		initTypeConfig();
	}

	private boolean isOnlySupportTakePicture = false;
	/**
	 * indexUrl arrives Base64-encoded and is decoded into localAppUrl; onCreateView appends params
	 * to it and loads it instead of any config URL.
	 */
	public MainFragment(Context context, int type, String indexUrl) {
		this.context = context;
		this.type = type;
		initTypeConfig();
		localAppUrl = new String(android.util.Base64.decode(indexUrl, android.util.Base64.DEFAULT));
	}

	private String extraParam;
	/**
	 * extra is appended after params as raw query text, for example "&" plus "a=1".
	 */
	public MainFragment(Context context, int type, String extra, String indexUrl) {
		this.context = context;
		this.type = type;
		initTypeConfig();
		this.extraParam = extra;
		localAppUrl = new String(android.util.Base64.decode(indexUrl, android.util.Base64.DEFAULT));
	}

	/**
	 * @param context
	 * @param mobileNo
	 * @param type
	 * @param userName
	 */
	public MainFragment(Context context, String mobileNo, int type, String userName) {
		// mobileNo and username set here are cleared again by resetVariables at the start of
		// onCreateView, so only intent or argument values survive.
		this.context = context;
		this.mobileNo = mobileNo;
		this.type = type;
		username = userName;
		initTypeConfig();
	}

	/**
	 * @param context
	 * @param mobileNo
	 * @param channel
	 * @param type
	 *            接入类型
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param prodCode
	 *            产品代码
	 */
	public MainFragment(Context context, String mobileNo, String channel, int type, String username, String password,
			String prodCode) {
		// username and password go into the static fields shared by every instance; like mobileNo
		// they are reset in onCreateView before the intent is read.
		this.context = context;
		this.mobileNo = mobileNo;
		this.channel = channel;
		this.type = type;
		MainFragment.username = username;
		MainFragment.password = password;
		this.prodCode = prodCode;
		initTypeConfig();
	}

	/**
	 * Arguments supplied here are read in onCreateView only for keys whose intent extra is missing
	 * or empty.
	 */
	public static MainFragment newInstance(Bundle bundle) {
		MainFragment fragment = new MainFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Process-wide delegate told "quit" when the page asks to close.
	 */
	private static CrhTextMsgEvent crhTextMsgEventdelegate;

	public static void SetCrhTextMsgEvent(CrhTextMsgEvent _event) {
		crhTextMsgEventdelegate = _event;
	}

	/**
	 * Process-wide listener that receives openExtraModule and callOtherLogin requests from the
	 * page.
	 */
	private static BaseEventListener baseEventListener;

	/**
	 * 基础数据回调代理
	 * 
	 * @param baseEventListener
	 */
	public static void setBaseEventListener(BaseEventListener baseEventListener) {
		MainFragment.baseEventListener = baseEventListener;
	}
	
	/**
	 * On Android 6 and later, checks camera, microphone, storage and fine location; if any is
	 * missing, checkPermission rebuilds the same list and requests all missing ones with code 6.
	 * Earlier versions need no runtime request.
	 */
	private  void requestMissingPermissions(){
		List <String> permissionList = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) !=
					PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.CAMERA);
			}
			if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
					PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.RECORD_AUDIO);
			}
			if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}

			if(permissionList != null && permissionList.size()>0){
				checkPermission();
			}
		}
	}

	/**
	 * Reads the "servers.xml" asset, not DEFAULT_SERVER_CONFIG, and copies domain, cookie path,
	 * server URL, upload URL and exit message from the first entry whose type matches. On a parse
	 * error the fields keep their previous values.
	 */
	private void initTypeConfig() {
		try {
			ConfigXmlHandle xmlHandle = new ConfigXmlHandle(context);
			List<ConfigBean> list = xmlHandle.readXml("servers.xml");
			for (ConfigBean configBean : list) {
				if (configBean.getCrh_app_type() == type) {
					serverDomain = configBean.getCrh_server_domain();
					cookiePath = configBean.getCrh_cookie_path();
					appServerUrl = configBean.getCrh_server_url();
					uploadUrl = configBean.getCrh_upload_url();
					exitMsg = configBean.getCrh_exit_tip_msg();
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "配置文件解析错误");
			e.printStackTrace();
		}
		Log.d(TAG, ">>>>>>>>>>>>.initTypeConfig>>serverDomain=" + serverDomain + "  cookiePath=" + cookiePath);
	}

	private File serversFile;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ResourceHelper must be initialised before any getId lookup, including the layout
		// inflated next.
		ResourceHelper.init(getActivity().getApplicationContext());
		View view = LayoutInflater.from(getActivity()).inflate(ResourceHelper.getId("layout", "crh_main_activity"),
				null);
		// The activity replaces any constructor context from here on.
		context = getActivity();
		AppLog.info("Enter CRHSDK,current sdk version is " + AppLog.getSdkVersion(context));
		certHandle = new CertHandle(context);
		jtoJHandle = new SafeJtoJHandle();
		// myHandler is created here on the calling thread's looper; callJSFunc and most bridge
		// handlers post to it, so none of them may run before this line.
		myHandler = new MyHandler(this);
	     // DEFAULT_SERVER_CONFIG is static: once an instance falls back to "servers.xml", later
	     // instances in the process use that name without retrying "crh_servers.xml".
	     if(!NetUtil.isAssetExists(context, DEFAULT_SERVER_CONFIG)){
	    	 AppLog.debug("load assets servers.xml");
	    	 	DEFAULT_SERVER_CONFIG="servers.xml";
		 }else{
			 AppLog.debug("load assets crh_servers.xml");
		 }

		/** 1.初始化 **/
		resetVariables();
		uploadUtil = new UploadManager(getActivity(), this);

		/********* 定位相关 *********************/
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		mLocationClient.registerLocationListener(myListener);

		initLocation();
		registerScreenListener();

		//初始化日志组件，收集sdk相关运行日志
		SdkLog.init(getActivity());
		SdkLog.log("启动系统");

		/****** js和原生交互操作********/
		jtoJHandle.setWvClientClickListener(new WebviewClick());

		// Each value below comes from the intent extra when present, otherwise from the arguments
		// bundle if it exists; the bundle value is taken even when it is null.
		Bundle bundle = getArguments();

		/****** 获取参数信息 ************/
		String mnoStr = getActivity().getIntent().getStringExtra(CRHParam.MOBILE_NO.getName());
		// mobileNo only requires a non-null extra, so an empty extra still wins over the bundle.
		if (mnoStr != null) {
			mobileNo = mnoStr;
		} else if (bundle != null) {
			mobileNo = bundle.getString(CRHParam.MOBILE_NO.getName());
		}
		Log.v(TAG, ">>>>>传入 mobileNo=" + mobileNo);

		String channelStr = getActivity().getIntent().getStringExtra(CRHParam.CHANNEL.getName());
		if (channelStr != null && !"".equals(channelStr)) {
			channel = channelStr;
		} else if (bundle != null) {
			channel = bundle.getString(CRHParam.CHANNEL.getName());
		}
		Log.v(TAG, ">>>>>传入 channel=" + channel);

		String usernameStr = getActivity().getIntent().getStringExtra(CRHParam.USERNAME.getName());
		if (usernameStr != null && !"".equals(usernameStr)) {
			username = usernameStr;
		} else if (bundle != null) {
			username = bundle.getString(CRHParam.USERNAME.getName());
		}

		String passwordStr = getActivity().getIntent().getStringExtra(CRHParam.PASSWORD.getName());
		if (passwordStr != null && !"".equals(passwordStr)) {
			password = passwordStr;
		} else if (bundle != null) {
			password = bundle.getString(CRHParam.PASSWORD.getName());
		}
		String tokenStr = getActivity().getIntent().getStringExtra(CRHParam.TOKEN.getName());
		if (!TextUtils.isEmpty(tokenStr)) {
			token = tokenStr;
		} else if (bundle != null) {
			token = bundle.getString(CRHParam.TOKEN.getName());
		}
		String statusBarColor = getActivity().getIntent().getStringExtra(com.torvora.app.sjkh.sdk.CRHParam.STATUS_BAR_COLOR.getName());
		if (!TextUtils.isEmpty(statusBarColor)) {
			this.statusBarColor = statusBarColor;
		} else if (bundle != null) {
			this.statusBarColor = bundle.getString(com.torvora.app.sjkh.sdk.CRHParam.STATUS_BAR_COLOR.getName());
		}
		String accountTypeStr = getActivity().getIntent().getStringExtra(CRHParam.ACCOUNT_TYPE.getName());
		if (accountTypeStr != null && !"".equals(accountTypeStr)) {
			accountType = accountTypeStr;
		}else if(bundle != null){
			accountType = bundle.getString(CRHParam.ACCOUNT_TYPE.getName());
		}
		
		// Local variable with the same name as the field; this.accessKey is the one written.
		String accessKey = getActivity().getIntent().getStringExtra(CRHParam.ACCESS_KEY.getName());
		if (accessKey != null && !"".equals(accessKey)) {
			this.accessKey = accessKey;
		}else if(bundle != null){
			this.accessKey = bundle.getString(CRHParam.ACCESS_KEY.getName());
		}
		
		String prodCodeStr = getActivity().getIntent().getStringExtra(CRHParam.PROD_CODE.getName());
		if (prodCodeStr != null && !"".equals(prodCodeStr)) {
			prodCode = prodCodeStr;
		} else if (bundle != null) {
			prodCode = bundle.getString(CRHParam.PROD_CODE.getName());
		}

		appId = getActivity().getIntent().getStringExtra(CRHParam.APPID.getName());

		// appId falls back to "200" when neither the intent nor the bundle gives a non-blank
		// value.
		if ((appId == null || "".equals(appId.trim())) && bundle != null) {
			appId = bundle.getString(CRHParam.APPID.getName());
		}
		if (appId == null || "".equals(appId.trim())) {
			appId = "200";
		}

		// lcs_uid_temp holds whichever source supplied a value and is what goes into params; the
		// field lcs_uid is set only from the intent.
		String lcs_uid_temp = getActivity().getIntent().getStringExtra(CRHParam.LCS_UID.getName());
		if (lcs_uid_temp != null && !"".equals(lcs_uid_temp)) {
			lcs_uid = lcs_uid_temp;
		} else if (bundle != null) {
			lcs_uid_temp = bundle.getString(CRHParam.LCS_UID.getName());
		}

		String extStr = getActivity().getIntent().getStringExtra(CRHParam.EXT.getName());
		if(!TextUtils.isEmpty(extStr)){
			this.ext=extStr;
		}else if (bundle != null) {
			this.ext=bundle.getString(CRHParam.EXT.getName());
		}
		
		if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra(CRHParam.INDEX_URL.getName()))) {
			appUrl = getActivity().getIntent().getStringExtra(CRHParam.INDEX_URL.getName());
		} else if (bundle != null) {
			appUrl = bundle.getString(CRHParam.INDEX_URL.getName());
		}

		// The cookie-name value doubles as the server domain used for cookies and by initWebView.
		if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra(CRHParam.COOKIE_NAME.getName()))) {
			serverDomain = getActivity().getIntent().getStringExtra(CRHParam.COOKIE_NAME.getName());
			cookieDomain = serverDomain;
		} else if (bundle != null) {
			serverDomain = bundle.getString(CRHParam.COOKIE_NAME.getName());
			cookieDomain = serverDomain;
		}
		if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra(CRHParam.COOKIE_PATH.getName()))) {
			cookiePath = getActivity().getIntent().getStringExtra(CRHParam.COOKIE_PATH.getName());
		} else if (bundle != null) {
			cookiePath = bundle.getString(CRHParam.COOKIE_PATH.getName());
		}

		if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra(CRHParam.UPLOAD_PICTURE_URL.getName()))) {
			uploadUrl = getActivity().getIntent().getStringExtra(CRHParam.UPLOAD_PICTURE_URL.getName());
		} else if (bundle != null) {
			uploadUrl = bundle.getString(CRHParam.UPLOAD_PICTURE_URL.getName());
		}

		// Read only from the intent, defaulting to false.
		isShowCloseTip = getActivity().getIntent().getBooleanExtra(CRHParam.IS_SHOW_CLOSE_TIP.getName(), false);
		
		//仅仅支持拍照
		isOnlySupportTakePicture = getActivity().getIntent().getBooleanExtra(CRHParam.IS_ONLY_SUPPORT_TAKE_PICTURE.getName(), false);
		// An intent value of true wins; otherwise the bundle may still switch picture requests to
		// camera only.
		if(isOnlySupportTakePicture==false&&bundle!=null){
			isOnlySupportTakePicture = bundle.getBoolean(CRHParam.IS_ONLY_SUPPORT_TAKE_PICTURE.getName(),false);
		}

		String configUrl_temp = getActivity().getIntent().getStringExtra(CRHParam.CONFIG_URL.getName());
		if (!TextUtils.isEmpty(configUrl_temp)) {
			configUrl = configUrl_temp;
		} else if (bundle != null) {
			configUrl = bundle.getString(CRHParam.CONFIG_URL.getName());
		}
        Log.v(TAG, ">>>>>configUrl=" + configUrl);
		// A type set by a constructor is kept; otherwise the TYPE extra, then the argument, with
		// -1 meaning none was given.
		if(type==0){
			type = getActivity().getIntent().getIntExtra(CRHParam.TYPE.getName(), -1);
			if(type==-1 &&bundle!=null){
				type = bundle.getInt(CRHParam.TYPE.getName(),-1);
			}
		}
		Log.v(TAG, ">>>>>type=" + type);

		// Cached copy of the remote servers XML under the external servers directory.
		serversFile = new File(getServersDirPath(getActivity()), DEFAULT_SERVER_CONFIG);
		mProgressBar = (ProgressBar) view.findViewById(ResourceHelper.getId("id", "pb_loading"));
		mLoadingView =  view.findViewById(ResourceHelper.getId("id", "layout_loading"));
		mLoadingBack =  (ImageView)view.findViewById(ResourceHelper.getId("id", "iv_back"));
		webView =  (WebView)view.findViewById(ResourceHelper.getId("id", "webview"));
		// The loader and progress bar stay up and the WebView hidden until progress reaches 100 or
		// MSG_LOAD_FINISH reveals it.
		mLoadingView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		// initWebView runs before the config lookup below, so PageWebClient and WebViewUtil
		// receive the serverDomain known at this point, from a constructor or the cookie-name
		// parameter.
		initWebView();
		// Example result:
		// "accessKey=K&clientCode=1&clientId=<package>&appId=200&lcs_uid=...&sourceNo=...&ext=...&rnt=<millis>";
		// rnt makes each built URL differ from the last.
		params = "accessKey=" + accessKey + "&clientCode=1&clientId="+context.getPackageName()+"&appId="+appId+"&lcs_uid="+lcs_uid_temp+"&sourceNo="+sourceNo+"&ext="+ext+"&rnt="+new Date().getTime();

		// Entries of the "map" extra are appended as "&key=value", skipping the four keys that
		// already configure the page.
		HashMap <String,String> extMap = (HashMap<String,String>)getActivity().getIntent().getSerializableExtra("map");

		if(extMap!=null) {
			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, String> entry : extMap.entrySet()) {
				System.out.println(entry.getKey() + "\t" + entry.getValue());
				if(!entry.getKey().equals("indexUrl")
						&&!entry.getKey().equals("cookiePath")
						&&!entry.getKey().equals("cookiename")
						&&
						!entry.getKey().equals("uploadPicUrl")){
					sb.append("&" +entry.getKey()+"="+entry.getValue());
				}
			}
			this.params+=sb.toString();
		}

		AppLog.debug(this.params);
		if(!TextUtils.isEmpty(localAppUrl)){
			if(localAppUrl.contains("?")){
				localAppUrl = localAppUrl + "&"+ params;
			}else{
				localAppUrl = localAppUrl + "?"+ params;
			}
			if(!TextUtils.isEmpty(extraParam)){
				localAppUrl+="&"+extraParam;
			}
			Log.v(TAG, ">>>>>localAppUrl=" + localAppUrl);
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(localAppUrl);
				}
			});
		}else{
			// With no local URL, the page is built from config; cookies are cleared first on every
			// channel except 2.
			showProgressDialog("正在加载数据，请稍候...");
			if(ChannelConfig.currentChannel != 2){
				clearCookieHandle();
			}
				if (type >= 0) {
					// A configUrl containing "http" selects remote config: a cached file loads at
					// once and a fresh copy is downloaded in the background; without a cache,
					// onDownloadCompletion loads the page once the download ends.
					if (!TextUtils.isEmpty(configUrl) && configUrl.contains("http")) {
						if (serversFile.exists()) {// 存在配置文件，直接读取，否则下载
							try {
								List<ConfigBean> list = new ConfigXmlHandle(context).readLocalXml(serversFile);
								for (ConfigBean configBean : list) {
									Log.v(TAG, ">>>>>>comfig=" + configBean.toString());
									if (configBean.getCrh_app_type() == type) {
										if (ChannelConfig.currentChannel == 2) {
											if (type== 0) {
												firstOpenStock = true;
											}else if(type == 1){
												firstOpenZT = true;
											}else if(type == 2){
												firstOpenXD = true;
											}
										}
										serverDomain = configBean.getCrh_server_domain();
										cookiePath = configBean.getCrh_cookie_path();
										appServerUrl = configBean.getCrh_server_url();
										uploadUrl = configBean.getCrh_upload_url();
										exitMsg = configBean.getCrh_exit_tip_msg();
										break;
									}
								}
							} catch (Exception e) {
								Log.v(TAG, "配置文件解析错误");
								e.printStackTrace();
							}

							isLocalHasServers = true;
							if (!TextUtils.isEmpty(appServerUrl)) {
								if (appServerUrl.contains("?")) {
									appUrl = appServerUrl + "&" + params;
								} else {
									appUrl = appServerUrl + "?" + params;
								}
							}
							Log.v(TAG, ">>>>>appurl=" + appUrl);
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl(appUrl);
								}
							});
							uploadUtil.startDownload(configUrl);
						} else {
							uploadUtil.startDownload(configUrl);// 开启线程下载配置文件,下载完成，本地读取一次文件
							isLocalHasServers = false;
						}
				} else {
					// Without a remote URL, the bundled asset named by DEFAULT_SERVER_CONFIG
					// supplies the entry.
					Log.v(TAG, ">>>>>>走本地读取.....");
					try {
						ConfigXmlHandle xmlHandle = new ConfigXmlHandle(context);
						List<ConfigBean> list = xmlHandle.readXml(DEFAULT_SERVER_CONFIG);
						System.out.println(list.toString());
						for (ConfigBean configBean : list) {
							if (configBean.getCrh_app_type() == type) {
								if (ChannelConfig.currentChannel == 2) {
									if (type== 0) {
										firstOpenStock = true;
									}else if(type == 1){
										firstOpenZT = true;
									}else if(type == 2){
										firstOpenXD = true;
									}
								}
								serverDomain = configBean.getCrh_server_domain();
								cookiePath = configBean.getCrh_cookie_path();
								appUrl = configBean.getCrh_server_url();
								uploadUrl = configBean.getCrh_upload_url();
								exitMsg = configBean.getCrh_exit_tip_msg();
								break;
							}
						}
						// When no entry matches, appUrl keeps the INDEX_URL value read earlier and
						// params is appended to it.
						if (appUrl.contains("?")) {
							appUrl = appUrl + "&" + params;
						} else {
							appUrl = appUrl + "?" + params;
						}
						Log.v(TAG, ">>>>>appurl=" + appUrl);
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(appUrl);
							}
						});
					} catch (Exception e) {
						Log.v(TAG, "配置文件解析错误");
						e.printStackTrace();
					}
				}
			}else{
            	showProgressDialog("配置type节点错误,无法加载对应的服务！");
            }
        }
        // 启动页背景色
		if (TextUtils.isEmpty(this.statusBarColor)) {
			this.statusBarColor = "#ff3b30";
		}
		mLoadingView.setBackgroundColor(Color.parseColor(this.statusBarColor));
		requestMissingPermissions();
		return view;
	}

	/**
	 * On each screenshot, copies a compressed image into saveDir under a timestamped name,
	 * Base64-encodes it and passes {"imageJsonStr":"..."} to the page's screenCaptureCallback.
	 * Listening runs between onResume and onStop.
	 */
	private void registerScreenListener(){
		screenShotListenManager = ScreenShotListenManager.getInstance(context);
		screenShotListenManager.setListener(new ScreenShotListenManager.ScreenShotListener() {
			@Override
			public void onShot(final String imagePath) {
				Log.e("info", ">>>>>.snapshot path " + imagePath);
				if(mHandler != null){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try{
								File dir=new File(saveDir);
								if(!dir.exists()){
									dir.mkdirs();
								}
								File targetFile = new File(dir,"screen_snapshot_"+System.currentTimeMillis()+".jpg");
								if(targetFile.exists()){
									targetFile.delete();
								}
								targetFile.createNewFile();
								CameraSizeHelper.compressImage(imagePath, targetFile);
								Bitmap bm = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
								String result = String.format("{\"imageJsonStr\":\"%s\"}",CameraSizeHelper.toBase64(bm));
								callJSFunc("screenCaptureCallback('" + result + "')");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}

	private ScreenShotListenManager screenShotListenManager;
	@Override
	public void onResume() {
		super.onResume();
		if(screenShotListenManager != null) {
			screenShotListenManager.startListening();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(screenShotListenManager != null) {
			screenShotListenManager.stopListening();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		//当前页面不可见，重置提示计数
		weakNetworkCount=0;
	}

	/**
	 * Allows the reveal poll to finish once the logo fade is done.
	 */
	public void refreshMainView() {
		isLoading = true;
		mHandler.sendEmptyMessage(MSG_LOAD_FINISH);
	}
	
	/**
	 * Reads the version from the "crh_app_version_code" string resource and sends "1" plus that
	 * version to the named callback, or to checkVersion when none is given. A missing resource is
	 * caught and only logged.
	 */
	public void checkVersion(final String callbackFunc) {
		try {
			final String  version = getString(ResourceHelper.getId("string", "crh_app_version_code"));
			Log.v(TAG, ""+version);
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if(callbackFunc != null && !"".equals(callbackFunc))
						callJSFunc(callbackFunc+"('"+"1"+"','"+version+"')" );
					else
						callJSFunc("checkVersion('"+"1"+"','"+version+"')" );
				}
			});

		} catch (Exception e) {
			Log.w(TAG, "未找到包名：'com.torvora.app.sjkh'，手机开户不管理该客户端版本...");
			e.printStackTrace();
		}
	}

	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	public void initWebView() {
		if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		WebSettings settings = webView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		String userAgent = settings.getUserAgentString();
		settings.setUserAgentString(userAgent + " crhsdk");
		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(5242880L);
		appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCacheDir);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setSavePassword(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setSaveFormData(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowFileAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// PageWebClient is told whether a local start URL is in use.
		viewClient = new PageWebClient(this, mHandler, serverDomain, !TextUtils.isEmpty(localAppUrl));
		webView.setWebViewClient(viewClient);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// JsChromeClient is bound under the name "jtoJHandle" to SafeJtoJHandle, the path by which
		// script calls reach WebviewClick.
		webView.setWebChromeClient(new JsChromeClient("jtoJHandle", SafeJtoJHandle.class) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				AppLog.info(">>>>onProgressChanged>>newProgress=" + newProgress);
				// At 100 the loader is hidden and the page shown; any later progress below 100
				// brings the loader and back button back, so each new navigation shows the loading
				// screen again.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				} else {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					if (mLoadingView.getVisibility() == View.GONE) {
						mLoadingView.setVisibility(View.VISIBLE);
					}
					if (mLoadingBack.getVisibility() == View.GONE) {
						mLoadingBack.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		WebViewUtil.init(webView, serverDomain);
		WebViewUtil.initWithActivity(getActivity(), webView, serverDomain);
	}

	// 刷新webview
	public void refreshWebview() {
		if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * Passes the values to the payment listener in the order body, order number, amount. The
	 * bridge method passes amount second, and this method swaps the order back, so the listener
	 * sees the page's original order.
	 */
	private void aliPay(final String body, final String totalFee,final String outTradeNO){
		if(onAliPayListener != null){
			onAliPayListener.openAliPay(body, outTradeNO, totalFee);
		}
	}
	
	private void wechatPay(final String body, final String totalFee,final String outTradeNO){
		if(onWechatPayListener != null){
			onWechatPayListener.openWechatPay(body, outTradeNO, totalFee);
		}
	}
	
	// 通过产品代码跳转webview 中页面加载
	public void loadPageByProdCode(String prodCode) {
		showProgressDialog("正在努力加载...");
		if (webView != null) {
			if(!TextUtils.isEmpty(localAppUrl)){
				webView.loadUrl(localAppUrl + "&prodCode="+prodCode);
			}else{
				webView.loadUrl(appUrl + "&prodCode="+prodCode);
			}
		}
	}

	// 通过产品代码跳转webview 中页面加载
	public void loadPageByProdCode(String prodCode, String prodType) {
		showProgressDialog("正在努力加载...");
		if (webView != null) {
			if(!TextUtils.isEmpty(localAppUrl)){
				webView.loadUrl(localAppUrl + "&prodType="+prodType+"&prodCode="+prodCode);
			}else{
				webView.loadUrl(appUrl + "&prodType="+prodType+"&prodCode="+prodCode);
			}
		}
	}
	// 通过产品代码跳转webview 中页面加载
	public void loadShuByProdCode(String prodCode) {
		showProgressDialog("正在努力加载...");
		if (webView != null) {
			if(prodCode.equals("myOrder")){
				if(!TextUtils.isEmpty(localAppUrl)){
					webView.loadUrl(localAppUrl + "&myOrder="+prodCode);
				}else{
					webView.loadUrl(appUrl + "&myOrder="+prodCode);
				}
			}else {
				if(!TextUtils.isEmpty(localAppUrl)){
					webView.loadUrl(localAppUrl + "&url=shu&prodCode="+prodCode);
				}else{
					webView.loadUrl(appUrl + "&url=shu&prodCode="+prodCode);
				}
			}
		}
	}

	/**
	 * Loads the product list through the "url=goMore" parameter.
	 */
	public void loadProductsList() {
		showProgressDialog("正在努力加载...");
		if (webView != null) {
			if(!TextUtils.isEmpty(localAppUrl)){
				webView.loadUrl(localAppUrl + "&url=goMore");
			}else{
				webView.loadUrl(appUrl + "&url=goMore");
			}

		}
	}
	// *******************************************//
	// CRH 控件事件回调
	// *******************************************//
	public interface CRHCloseSJKHListener {
		void closeSJKH();
	}

	public interface CRHLoginListener {
		void login();
	}

	public interface CRHLoginOutTimeListener {
		void crhLoginOutTime();
	}

	public interface CRHLoginOutListener {
		void loginOut();
	}

	public interface FindClientIdListener {
		void notify(String clientId);
	}

	public interface OnAliPayListener{
		void openAliPay(String productName,String productOrderId ,String money);
	}

	public interface OnOpenSDUrlListener{
		void onLoad(String url);
	}

	public interface OnWechatPayListener{
		void openWechatPay(String productName,String productOrderId ,String money);
	}
	
	/**
	 * 设置token
	 * @param _token
	 */
	public  static void setToken(String _token){
		token = _token;
	}
	public static String  getToken(){
		return token;
	}

	/**
	 * 调用登录的方法(方式一)
	 * @param token
	 */
	public void setCRHLoginToken(final String token){
	    System.out.println("<<<<<<<<<<<<<<<<<token"+token);
        callJSFunc("tokenLogin('"+token+"')");
	}
	
	/**
	 * 调用登录的方法(方式二)，将密码和用户名返回用于登录
	 * @param userName
	 * @param password
	 */
	public void callCRHLogin(final String userName,final String password){
		 System.out.println("<<<<<<<<<<<<<<<<<username"+userName+">>>>password "+"******");
		callJSFunc(getUserCallback+"('"+userName+"','"+password+"','"+""+"')");
	}
	
	private CRHLoginListener crhLoginListener;
	public CRHLoginListener getCrhLoginListener() {
		return crhLoginListener;
	}

	public void setCrhLoginListener(CRHLoginListener _crhLoginListener) {
		this.crhLoginListener = _crhLoginListener;
	}

	/**
	 * Clears cookies, caches and the picture directories through a post to myHandler, then wipes
	 * all stored preferences, including the saved location.
	 */
	public void exit(){
		System.out.println("<<<<<<<<<<<<<<<<<do exit");
		clearCookieHandle();
		if(context!=null){
			PreferenceUtil.clear(context);
		}
	}
	
	private CRHLoginOutListener crhLoginOutListener;
	public CRHLoginOutListener getCrhLoginOutListener() {
		return crhLoginOutListener;
	}

	public void setCrhLoginOutListener(CRHLoginOutListener _crhLoginOutListener) {
		this.crhLoginOutListener = _crhLoginOutListener;
	}

	private CRHLoginOutTimeListener crhLoginOutTimeListener;
	public CRHLoginOutTimeListener getCrhLoginOutTimeListener() {
		return crhLoginOutTimeListener;
	}

	public void setCrhLoginOutTimeListener(CRHLoginOutTimeListener _crhLoginOutTimeListener) {
		this.crhLoginOutTimeListener = _crhLoginOutTimeListener;
	}

	CRHCloseSJKHListener closeSJKHListener;
	public CRHCloseSJKHListener getCloseSJKHListener() {
		return closeSJKHListener;
	}

	public void setCloseSJKHListener(CRHCloseSJKHListener _closeSJKHListener) {
		this.closeSJKHListener = _closeSJKHListener;
	}
	
	private OnAliPayListener onAliPayListener;
	public void setOnAliPayListener(OnAliPayListener onAliPayListener){
		this.onAliPayListener = onAliPayListener;
	}
	
	/**
	 * Returns the payment result text to the page's aliPayResult function.
	 */
	public void aliPayResult(String result){
		callJSFunc("aliPayResult('" + result + "');");
	}
	
	private OnWechatPayListener onWechatPayListener;
	public void setOnWechatPayListener(OnWechatPayListener onWechatPayListener){
		this.onWechatPayListener = onWechatPayListener;
	}
	
	public void wechatPayResult(String result){
		callJSFunc("wechatPayResult('" + result + "');");
	}
	

	// 根据需要加载的url参数进入跳转界面
	public void loadPage(String url) {
		showProgressDialog("正在努力加载...");
		String appLoadUrl = "";
		if (!TextUtils.isEmpty(url)) {
			if(url.startsWith("?")){
				url=url.substring(1);
				appLoadUrl+="&"+url;
			}else if(url.startsWith("&")){
				appLoadUrl+=url;
			}else{
				appLoadUrl += "&" + url;
			}
		}
		if (webView != null) {
			if(!TextUtils.isEmpty(localAppUrl)){
				webView.loadUrl(localAppUrl + appLoadUrl);
			}else{
				webView.loadUrl(appUrl + appLoadUrl);
			}
		}
	}

	private OnOpenSDUrlListener onOpenSDUrlListener;
	public OnOpenSDUrlListener getOnOpenSDUrlListener() {
		return onOpenSDUrlListener;
	}

	public void setOnOpenSDUrlListener(OnOpenSDUrlListener mOnLoadListener) {
		this.onOpenSDUrlListener= mOnLoadListener;
	}

	private FindClientIdListener findClientIdListener;
	public void setFindClientIdListener(FindClientIdListener findClientIdListener) {
		this.findClientIdListener = findClientIdListener;
	}

	private OpenAccountHandler openAccountResponseHandler;

	/**
	 * On Android 6 and later, requests storage and then camera access one at a time and returns
	 * after each request, so the page has to ask again after granting; otherwise shows the
	 * camera-or-gallery chooser.
	 */
	private void switchPicture(int picNo) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 权限判断
			if (!PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				PermissionUtil.requestPermission(getActivity(), myHandler, 1);
				return;
			} else if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
				PermissionUtil.requestPermission(getActivity(), myHandler, 3);
				return;
			}
		}
		showDialog(DIALOG);
	}

	/**
	 * Needs mounted external storage. Creates an empty saveDir/temp<picNo>.jpg, deleting any
	 * earlier one, then chooses the capture screen: bizStr "0" uses TakePictureActivity; otherwise
	 * picture numbers 0, 1 and 3 use TakePictureActivity, 2 uses a channel-specific face camera
	 * when supported, and anything else, for example 99, falls to the system camera writing into
	 * the same file.
	 */
	private void openCamera(final int picNo) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 权限判断
			if (!PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				PermissionUtil.requestPermission(getActivity(), myHandler, 1);
				return;
			} else if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
				PermissionUtil.requestPermission(getActivity(), myHandler, 3);
				return;
			}
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer picName = new StringBuffer("temp");
			picName.append(picNo).append(".jpg");
			this.file = new File(saveDir, picName.toString());
			file.delete();
			if (!file.exists()) {
				try {
					File parentFile = new File(saveDir);
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "照片创建失败!", Toast.LENGTH_LONG).show();
					SdkLog.log("目录[saveDir]创建失败...");
					return;
				}
			}
			// Compared as a string, so bizStr must be non-null when a picture is requested.
			if (bizStr.equals("0")) {
				Intent i = new Intent(getActivity(), TakePictureActivity.class);
				i.putExtra("picNo", picNo);
				i.putExtra("bizStr", bizStr);
				i.putExtra(PARAM_NAME, file.getPath());
				MainFragment.this.startActivityForResult(i, REQUEST_CODE_CAMERA);
			} else {
				// Build.VERSION.SDK is the API level as text; above 10, picture numbers 0, 1 and 3
				// take the in-app camera.
				if (Integer.parseInt(Build.VERSION.SDK) > 10 && (picNo < 2 || picNo == 3)) {
					Intent i = new Intent(getActivity(), TakePictureActivity.class);
					i.putExtra(PARAM_NAME, file.getPath());
					i.putExtra("picNo", picNo);
					MainFragment.this.startActivityForResult(i, REQUEST_CODE_CAMERA);
				} else if (DeviceSupportUtil.isFaceCameraSupported() && picNo == 2) {
					Intent i;
					 if(ChannelConfig.currentChannel == ChannelConfig.ChannelType.ZHESHANG.getCode()){
						 i = new Intent(getActivity(), FaceCamera2Activity.class);
					 }else if(ChannelConfig.currentChannel == ChannelConfig.ChannelType.HUACHUANG.getCode()){
						 i = new Intent(getActivity(), FaceCameraNewActivity.class);
					 }else{
						 i = new Intent(getActivity(), FaceCameraActivity.class);
					 }
					i.putExtra(PARAM_NAME, file.getPath());
					MainFragment.this.startActivityForResult(i, REQUEST_CODE_CAMERA);
				} else {
					// The system camera writes straight into file through EXTRA_OUTPUT; the extra
					// hints ask for the front camera.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri photoUri = Uri.fromFile(file);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
					intent.putExtra("camerasensortype", 2);
					startActivityForResult(intent, REQUEST_CODE_CAMERA);
				}
			}
		} else {
			Toast.makeText(getActivity(), "sdcard无效或没有插入", Toast.LENGTH_SHORT).show();
			SdkLog.log("sdcard无效或未插入");
		}
	}

	@SuppressLint("InlinedApi")
	private void openPictureLib() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_CODE_PICLIB);
	}

	@SuppressLint("InlinedApi")
	private void openPictureLib(int reqcode) {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, reqcode);
	}

	/**
	 * Finishes the hosting activity; calling it while detached would give a null activity.
	 */
	public void superFinish() {
		getActivity().finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if(myHandler!=null){
			myHandler.removeCallbacksAndMessages(null);
		}
		if(netSpeedTimer!=null){
			netSpeedTimer.stop();
		}
		if(pingAsyncTask!=null){
			pingAsyncTask.cancel(true);
			pingAsyncTask =null;
		}
		context = null;
		weakNetworkCount = 0;
	}

	/**
	 * Prefixes "javascript:" and loads it on myHandler's thread. Example: callJSFunc("f('1')")
	 * loads "javascript:f('1')". Any exception, such as a WebView already destroyed, is printed
	 * and swallowed.
	 */
	public void callJSFunc(String script) {
		final StringBuffer sb = new StringBuffer("javascript:");
		sb.append(script);
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					System.out.println("运行" + sb.toString() + "方法");
					System.out.println(">>>thread=>" + Thread.currentThread().getName() + " and webview hashcode=" + webView.hashCode());
					webView.loadUrl(sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Picture number stored by the last bridge picture call; it selects the upload type in
	 * onActivityResult and the file name in openCamera.
	 */
	private int pictureNo;

	// 在activity调用的时候回传值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, ">>>>>>>requestCode=" + requestCode + "   resultCode=" + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCEL"));
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_PICLIB || requestCode==REQUEST_CODE_PICLIB_CRASH_REPORT) {
				// Gallery image for getPicture: compressed into saveDir, Base64-encoded and passed
				// to getPictureCallback as {"imageJsonStr":"..."}; this path never uploads.
				if(requestCode==REQUEST_CODE_PICLIB_CRASH_REPORT){
					try {
						String path = UriPathUtil.getPath(context, data.getData());
						if(!TextUtils.isEmpty(getPictureCallback)){
							try{
								File dir=new File(saveDir);
								if(!dir.exists()){
									dir.mkdirs();
								}
								File targetFile = new File(dir,"screen_snapshot_"+System.currentTimeMillis()+".jpg");
								if(targetFile.exists()){
									targetFile.delete();
								}
								targetFile.createNewFile();
								CameraSizeHelper.compressImage(path, targetFile);
								Bitmap bm = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
								String result = String.format("{\"imageJsonStr\":\"%s\"}",CameraSizeHelper.toBase64(bm));
								callJSFunc(getPictureCallback+"('"+result+"')");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("您的手机无法选择相册,请拍照上传")
								.setPositiveButton("确定", null)
								.show();
					}
					return;
				}else if (requestCode == REQUEST_CODE_PICLIB) {
					try {
						file = getRealFile(data);
					} catch (Exception e) {
						Log.v(TAG, "选择相册操作异常" + e.getMessage());
						e.printStackTrace();
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("您的手机无法选择相册,请拍照上传")
								.setPositiveButton("确定", null)
								.show();
						return;
					}
				}
				// A missing or empty file, for example after an aborted capture, ends the flow
				// silently.
				if (file == null || !file.exists() || file.length() <=0) {
					return;
				}
				final String fileName = file.getPath();
				Log.v(TAG, ">>>>>>>>获取到从相册或者是拍照图片的地址：" + file.getAbsolutePath());
				// 创建缓存目录存用于上传
					File uploadFile = new File(uploadDir, file.getName());
					if (!uploadFile.exists()) {
						try {
							File parentFile = new File(uploadDir);
							if (!parentFile.exists()) {
								parentFile.mkdirs();
							}
							uploadFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
							SdkLog.log("目录["+uploadFile.getPath()+"]创建失败...");
							uploadFile = file;
						}
					}
				Log.v(TAG, ">>>>>>压缩图片....");
				CameraSizeHelper.compressImage(fileName, uploadFile);
				String picType = null;
				// Maps the picture number to the upload type: 0 front, 1 back, 2 face, 3 police,
				// 99 futureSign, anything else front.
				switch (pictureNo) {
				case 0:
					picType = PIC_TYPE_FRONT;
					break;
				case 1:
					picType = PIC_TYPE_BACK;
					break;
				case 2:
					picType = PIC_TYPE_FACE;
					break;
				case 3:
					picType = PIC_TYPE_POLICE;
					break;
				case 99:
					picType = PIC_TYPE_SIGN_PIC;
					break;
				default:
					picType = PIC_TYPE_FRONT;
					break;
				}
				Log.v(TAG, ">>>>>>开始上传图片：picType=" + picType + "\n " + " cookieStr=" + cookieStr + "\n  bizStr="
						+ bizStr + "\n  uploadPicUrl=" + uploadUrl);
				// Uploads with cookies rebuilt from cookieStr and the current bizStr; results
				// reach this fragment through the UploadManager listener.
				uploadUtil.uploadPicture(uploadUrl, uploadFile, picType, parseCookie(cookieStr), bizStr);
			}else if (requestCode == 546) {
				final String result = data.getExtras().getString("result");
				Log.i(TAG, "二维码内容：" + result);
				if (scanQRCodeCallBack == null || "".equals(scanQRCodeCallBack.trim())) {
					scanQRCodeCallBack = "scanQRCodeCallback";
				}
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						callJSFunc(scanQRCodeCallBack + "('" + result + "')");
					}
				});
			}else if (requestCode == REQUEST_DOUBLE_VIDEO) {
				if(data != null){
					int status=data.getIntExtra(VideoActivity.TAG_STATUS, 3);
					String errorMsg=data.getStringExtra("message");
					String json=data.getStringExtra("json");
					if(status==5){
						callJSFunc("getSerialNo('" + json + "')");
					}else{
						if(TextUtils.isEmpty(errorMsg)){
							callJSFunc("APP_video.finishVideo('" + status + "')");
						}else{
							callJSFunc("APP_video.finishVideo('" + status + "','" + errorMsg + "')");
						}
					}
				}
			}else if (requestCode == REQUEST_SINGLE_VIDEO || requestCode == REQUEST_SINGLE_VIDEO2) {
				if(data!=null){
					int status = data.getIntExtra("status", 0);
					if(status==0){
						String json = data.getStringExtra("json");
						callJSFunc("finishSVideo('" + json +"')");
					}else{
						int errorNo = -1;
						if(data.hasExtra("errorNo")){
							errorNo = data.getIntExtra("errorNo",-1);
						}
						String errorInfo = "";
						if(data.hasExtra("errorInfo")){
							errorInfo = data.getStringExtra("errorInfo");
						}
						String filePath = "";
						if(data.hasExtra("videoFilePath")){
							filePath = data.getStringExtra("videoFilePath");
						}
						String json ="";
						callJSFunc("finishSVideo(" + errorNo +",'"+errorInfo+"','"+filePath+"','"+json+"')");
					}
				}
			}
		}
	}

	/**
	 * Splits on ";" and then "=", making a cookie from each pair with at least two parts; each
	 * gets serverDomain, cookiePath, version 0 and an expiry five minutes from now. Example:
	 * "a=1;b=2" yields cookies a and b, while a piece with no "=" is skipped. A null string
	 * returns an empty store.
	 */
	private CookieStore parseCookie(String cookieStr) {
		Log.v(TAG, ">>>>>>解析cookies....");
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		if (cookieStr != null) {
			String cookies[] = cookieStr.split(";");
			if (cookies != null) {
				for (String pair : cookies) {
					if (pair != null) {
						String cookieEntity[] = pair.split("=");
						if (cookieEntity != null && cookieEntity.length > 1) {
							BasicClientCookie cookie = new BasicClientCookie(cookieEntity[0], cookieEntity[1]);
							cookie.setDomain(serverDomain);
							cookie.setPath(cookiePath);
							Calendar calendar = Calendar.getInstance();
							calendar.add(Calendar.MINUTE, 5);
							cookie.setExpiryDate(calendar.getTime());
							cookie.setVersion(0);
							cookieStore.addCookie(cookie);
						}
					}
				}
			}
			Log.v(TAG, ">>>>>>cookies解析结束....");
		}
		return cookieStore;
	}

	/**
	 * Creates the dialog on first use; the message is updated even when the dialog is already
	 * showing, and it is only shown while the activity is not finishing.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			createProgressDialog();
		}
		progressDialog.setMessage(message);
		if (!getActivity().isFinishing() && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Back press may cancel the dialog but touching outside may not.
	 */
	protected void createProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Skips the dismiss while the activity is finishing.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			if (!getActivity().isFinishing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Item 0 opens the camera and item 1 the gallery, both for the current pictureNo; the items
	 * come from the "crh_img_source" array resource.
	 */
	protected void showDialog(int id) {
		switch (id) {
		case DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("请选择照片");
			builder.setItems(ResourceHelper.getId("array", "crh_img_source"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						openCamera(pictureNo);
						break;
					case 1:
						openPictureLib();
						break;
					default:
						break;
					}
				}
			});
			builder.create().show();
		}
	}

	@SuppressLint("NewApi")
	private File getRealFile(Intent data) {
		File file = null;
		if (data != null) {
			String filePath;
			Uri uri = data.getData();
			if (uri.getAuthority() != null && !"".equals(uri.getAuthority())) {
				String columns[] = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(uri, columns, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(columns[0]));
				cursor.close();
				filePath = path;
			} else {
				filePath = uri.getPath();
			}
			file = new File(filePath);
		}
		return file;
	}

	// uploadPicture
	public static final String PIC_TYPE_FRONT = "front";
	public static final String PIC_TYPE_BACK = "back";
	public static final String PIC_TYPE_FACE = "face";
	public static final String PIC_TYPE_POLICE = "police";
	public static final String PIC_TYPE_SIGN_PIC = "futureSign";
	public static final String PIC_TYPE_ID = "id";
	public static final String PIC_PREVIEW = "_preview";

	//视频录制
	private int userId;
	private String roomId;
	private int empNo;
	private String videoServer;
	private String videoPort;

	// 定位

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		option.setScanSpan(5 * 1000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Requests every missing permission of the four in one call with code 6, whose result only
	 * shows a settings dialog on denial.
	 */
	private void checkPermission() {
		List <String> permissionList = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) !=
					PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.CAMERA);
			}
			if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
					PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.RECORD_AUDIO);
			}
			if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (permissionList.size()==0) {//已全部授权
				return;
			} else {
				//请求权限方法
				String[] permissionStrings = permissionList.toArray(new String[permissionList.size()]);//将List转为数组
				requestPermissions(permissionStrings, 6);

			}
		}else{
			return;
		}
	}
	public void schemeCallBack() {
		if (!callAppScheme.equals("")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(callAppScheme + "://"));
			startActivity(i);
		}
	}

	private UploadManager uploadUtil;

	private View mLoadingView;
	private ImageView mLoadingBack;

	/**
	 * Created lazily by getNetworkSpeed and reused; stopGetNetwork and onDestroy stop it.
	 */
	private NetSpeedTimer netSpeedTimer;
	private String getNetworkSpeedCallback;
	private PingTask pingAsyncTask;

	private String statusBarColor;

	/**
	 * Not read anywhere in this class.
	 */
	private CountDownTimer touchDownTimer;
	
	private boolean isShowCloseTip=true;
	
	/**
	 * The check...Callback fields hold the page function awaiting the result of the matching
	 * runtime request codes 124 to 129.
	 */
	protected String checkAccessFineLocationCallback;
	
	protected String checkCallPhonePermissionCallback;
	
	protected String checkReadExternalStoragePermissionCallback;
	
	protected String checkWriteExternalStoragePermissionCallback;
	
	protected String checkRecordAudioPermissionCallback;
	
	protected String checkCameraPermissionCallback;
	
	/**
	 * Builds the dialog once and reuses it, so the message is set only on the first call; every
	 * current caller passes the same text. A showing dialog is dismissed and shown again.
	 */
	private void showTips(String msg) {
		if(tipsDialog==null){
			tipsDialog = new AlertDialog.Builder(context).create();
			tipsDialog.setMessage(msg);
			tipsDialog.setTitle("温馨提示");
			tipsDialog.setButton(DialogInterface.BUTTON_POSITIVE, "点击设置", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					NetUtil.openNetworkSettings(context);
				}
			});
			tipsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			tipsDialog.setCancelable(false);
			tipsDialog.setCanceledOnTouchOutside(false);
		}
		if (tipsDialog.isShowing()) {
			tipsDialog.dismiss();
		}
		if(!getActivity().isFinishing()){
			tipsDialog.show();
		}
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		MainFragment.username = username;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		MainFragment.password = password;
	}

	/**
	 * Clears the static credentials without touching mobileNo or the first-open flags.
	 */
	public static void reset() {
		username="";
		password="";
		token="";
	}
	/**
	 * Clears the phone number, static credentials, login flag and first-open flags; called at the
	 * start of onCreateView and by the page's clearCookie.
	 */
	public void resetVariables() {
		mobileNo = "";
		username = "";
		password = "";
		token="";
		isLogin=false;
		firstOpenStock=false;
		firstOpenXD=false;
		firstOpenZT=false;
	}

	/**
	 * Posted to myHandler, it clears cookies for localAppUrl when set or otherwise appUrl, then
	 * the web cache and both picture directories. Errors are printed and ignored.
	 */
	public void clearCookieHandle(){
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try{
					if(!TextUtils.isEmpty(localAppUrl)){
						CacheUtil.clearCookies(context,localAppUrl);
					}else{
						CacheUtil.clearCookies(context,appUrl);
					}
					CacheUtil.clearWebCache(context,appCacheDir);
					CacheUtil.deleteDir(new File(saveDir));
					CacheUtil.deleteDir(new File(uploadDir));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDownloadCompletion(byte[] data,String fileName) {
		serversFile = new File(getServersDirPath(context),DEFAULT_SERVER_CONFIG);
		if (serversFile.exists()) {
			serversFile.delete();
			try {
				serversFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(serversFile);
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		//初始化完成前下载完成
		if (!isLocalHasServers) {
			Log.v(TAG, ">>>>>本地没有配置文件，走下载流程...");
			try {
				ConfigXmlHandle xmlHandle = new ConfigXmlHandle(context);
				List<ConfigBean> list = xmlHandle.readLocalXml(serversFile);
				for (ConfigBean configBean : list) {
					if (configBean.getCrh_app_type() == type) {
						if (ChannelConfig.currentChannel == 2) {
							if (type== 0) {
								firstOpenStock = true;
							}else if(type == 1){
								firstOpenZT = true;
							}else if(type == 2){
								firstOpenXD = true;
							}
						}
						serverDomain = configBean.getCrh_server_domain();
						cookiePath = configBean.getCrh_cookie_path();
						appServerUrl = configBean.getCrh_server_url();
						uploadUrl = configBean.getCrh_upload_url();
						exitMsg = configBean.getCrh_exit_tip_msg();
						break;
					}
				}
				if (!TextUtils.isEmpty(appServerUrl)) {
					if (appServerUrl.contains("?")) {
						appUrl = appServerUrl + "&" + params;
					} else {
						appUrl = appServerUrl + "?" + params;
					}
				}
				Log.v(TAG, ">>>>appUrl=" + appUrl);
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(appUrl);
					}
				});
			} catch (Exception e) {
				Log.v(TAG, "配置文件解析错误");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds <external storage>/Android/data/<package>/servers and creates the directory when
	 * missing.
	 */
	private String getServersDirPath(Context context) {
		String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/servers";
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
		return path;
	}

	// 配置文件下载失败时重试，最多3次
	@Override
	public void onDownError() {
		if (configDownloadRetries < 3) {
			configDownloadRetries++;
			uploadUtil.startDownload(configUrl);
		}
	}
	
	/**
	 * Not cancelable; its only button opens the app's settings screen through PermissionUtil.
	 */
	public void showInitPermissonsFail(String msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(msg);
		dialog.setTitle("温馨提示");
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v(TAG, ">>>>>>>>>初始化失败的提示框");
				PermissionUtil.openSettings(getActivity());
			}});
		dialog.create().show();
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 0:
			if (PermissionUtil.isGranted(grantResults)) {
				Log.v("info", ">>>>>ACCESS_FINE_LOCATION授权成功");
			} else {
				Log.v("info", ">>>>>ACCESS_FINE_LOCATION授权失败");
				showInitPermissonsFail("您未允许系统访问您的定位设备,定位操作无法正常进行，请到手机设置中打开相关设置进行定位");
			}
			break;
		case 1:
			if (PermissionUtil.isGranted(grantResults)) {
				Log.v("info", ">>>>>WRITE_EXTERNAL_STORAGE授权成功");
			} else {
				Log.v("info", ">>>>>WRITE_EXTERNAL_STORAGE授权失败");
				showInitPermissonsFail("您未允许系统访问您的存储设备，开户操作无法继续进行，请到手机设置中打开相关设置进行开户");
			}
			break;
		case 3:
			if (PermissionUtil.isGranted(grantResults)) {
				Log.v("info", ">>>>>CAMERA授权成功");
			} else {
				Log.v("info", ">>>>>CAMERA授权失败");
				showInitPermissonsFail("您未允许系统访问您的相机，视频操作无法继续进行，请到手机设置中打开相关设置进行视频");
			}
			break;
		case 4:
			if (PermissionUtil.isGranted(grantResults)) {
				Log.v("info", ">>>>>RECORD_AUDIO授权成功");
			} else {
				Log.v("info", ">>>>>RECORD_AUDIO授权失败");
				showInitPermissonsFail("您未允许系统访问您的麦克风，视频操作无法继续进行，请到手机设置中打开相关设置进行视频");
			}
			break;
		case 5:
			if (PermissionUtil.isGranted(grantResults)) {
				Log.v("info", ">>>>>CALL_PHONE授权成功");
				// Dials the number stored by quickDial before it asked for the permission.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + MainFragment.this.telephoneNo);
				intent.setData(data);
				startActivity(intent);
			} else {
				Log.v("info", ">>>>>CALL_PHONE授权失败");
				showInitPermissonsFail("打电话权限被禁止,请开启后使用！");
			}

			break;
		case 6:
			if (PermissionUtil.isGranted(grantResults)) {
				AppLog.verbose(">>>>>REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS授权成功");
			} else {
				AppLog.verbose(">>>>>REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS授权失败");
				showInitPermissonsFail("应用所需授权被禁止,请手动打开相应权限,否则无法进行开户操作。");
			}
			break;
		case 7:
			if (PermissionUtil.isGranted(grantResults)) {
				Log.v("info", ">>>>>VIBRATE授权成功");
			} else {
				Log.v("info", ">>>>>VIBRATE授权失败");
			}
			break;
		case REQUEST_PERMISSION_CAMERA:
			if (PermissionUtil.isGranted(grantResults)) {
				callJSFunc(checkCameraPermissionCallback + "('0')");
			} else {
				callJSFunc(checkCameraPermissionCallback + "('-1')");
			}
			break;
		case REQUEST_PERMISSION_RECORD_AUDIO:
			if (PermissionUtil.isGranted(grantResults)) {
				callJSFunc(checkRecordAudioPermissionCallback + "('0')");
			} else {
				callJSFunc(checkRecordAudioPermissionCallback + "('-1')");
			}
			break;
		case REQUEST_PERMISSION_WRITE_EXTRA_STORAGE:
			if (PermissionUtil.isGranted(grantResults)) {
				callJSFunc(checkWriteExternalStoragePermissionCallback + "('0')");
			} else {
				callJSFunc(checkWriteExternalStoragePermissionCallback + "('-1')");
			}
			break;
		case REQUEST_PERMISSION_READ_EXTAL_STORAGE:
			if (PermissionUtil.isGranted(grantResults)) {
				callJSFunc(checkReadExternalStoragePermissionCallback + "('0')");
			} else {
				callJSFunc(checkReadExternalStoragePermissionCallback + "('-1')");
			}
			break;
		case REQUEST_PERMISSION_CALL_PHOME:
			if (PermissionUtil.isGranted(grantResults)) {
				callJSFunc(checkCallPhonePermissionCallback + "('0')");
			} else {
				callJSFunc(checkCallPhonePermissionCallback + "('-1')");
			}
			break;
		case REQUEST_PERMISSION_FIND_LOCATION:
			if (PermissionUtil.isGranted(grantResults)) {
				callJSFunc(checkAccessFineLocationCallback + "('0')");
			} else {
				callJSFunc(checkAccessFineLocationCallback + "('-1')");
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Asset name for bundled config; onCreateView may switch it to "servers.xml" for the rest of
	 * the process.
	 */
	private static String  DEFAULT_SERVER_CONFIG="crh_servers.xml";
	
	/**
	 * Request codes for the page-driven permission checks; onRequestPermissionsResult answers each
	 * through its stored callback.
	 */
	private static final int REQUEST_PERMISSION_CAMERA = 124;
	private static final int REQUEST_PERMISSION_RECORD_AUDIO = 125;
	private static final int REQUEST_PERMISSION_WRITE_EXTRA_STORAGE = 126;
	private static final int REQUEST_PERMISSION_READ_EXTAL_STORAGE = 127;
	private static final int REQUEST_PERMISSION_CALL_PHOME = 128;
	private static final int REQUEST_PERMISSION_FIND_LOCATION = 129;

	private String sourceNo;

	/**
	 * Remote servers XML URL from the intent or arguments; only values containing "http" select
	 * the download path.
	 */
	private String configUrl;
    private String getPictureCallback;
    /**
     * Returns the Wi-Fi MAC with colons removed, or "" when unavailable. When the result equals
     * "020000000000" it falls back to the IMEI, and when that is null or "000000", to DeviceUtil's
     * device id with dashes removed.
     */
    public String getMacAddr() {
    	String macAddr = "";
    	try{
			WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if(info == null ||TextUtils.isEmpty(info.getMacAddress())){
				macAddr="";
			}else{
				macAddr = info.getMacAddress().replace(":","");
			}
		}catch (Exception e){
			e.printStackTrace();
			macAddr="";
		}
		if(macAddr.equals("020000000000")){
			macAddr = getImei(context);
			if(macAddr == null || macAddr.equals("000000")){
				macAddr= DeviceUtil.getDeviceId(context).replace("-","");
			}
		}
		return macAddr;
	}

	/**
	 * Returns "000000" when READ_PHONE_STATE is not granted on Android 6 and later; it then
	 * requests the permission with code 99, so only a later call can return the real value.
	 */
	public String getImei(Context context) {
		String imei = "000000";
		if (Build.VERSION.SDK_INT >= 23) {
			if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				Log.d("info", ">>>>>>>>>>"+imei);
			} else {
				Log.e("test", "no permission");
				requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 99);
			}
		} else {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		return imei;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Native side of the page bridge; SafeJtoJHandle calls these methods, most of which post to
	 * mHandler or myHandler before touching views, dialogs or activities.
	 */
	class WebviewClick implements SafeJtoJHandle.wvClientClickListener {
		@Override
		public void clearSessionCookie() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
                    try{
                    	PreferenceUtil.clear(MainFragment.this.getActivity());
						CacheUtil.clearCookies(MainFragment.this.getActivity(),serverDomain);
						CacheUtil.clearWebCache(MainFragment.this.getActivity(),appCacheDir);
						CacheUtil.deleteDir(new File(saveDir));
						CacheUtil.deleteDir(new File(uploadDir));
						refreshWebview();
                    }catch(Exception e){
                    	e.printStackTrace();
                    }
				}
			});
		}

		// 打开本地图片
		@Override
		public void takePictures(final int picNo, String strCookies, String bizStr) {
			MainFragment.this.bizStr = bizStr;
			MainFragment.this.pictureNo = picNo;
			MainFragment.this.cookieStr = strCookies;
			MainFragment.this.cookieDomain = serverDomain;
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if(isOnlySupportTakePicture){
						MainFragment.this.openCamera(MainFragment.this.pictureNo);
					}else {
						if (MainFragment.this.pictureNo == 2) {
							MainFragment.this.openCamera(MainFragment.this.pictureNo);
						} else {
							MainFragment.this.switchPicture(picNo);
						}
					}
				}
			});
		}
		
		@Override
		public void takePictures(final int picNo, String strCookies) {
			MainFragment.this.pictureNo = picNo;
			MainFragment.this.cookieStr = strCookies;
			MainFragment.this.cookieDomain = serverDomain;
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if(isOnlySupportTakePicture){
						MainFragment.this.openCamera(MainFragment.this.pictureNo);
					}else {
						if (MainFragment.this.pictureNo == 2) {
							MainFragment.this.openCamera(MainFragment.this.pictureNo);
						} else {
							MainFragment.this.switchPicture(picNo);
						}
					}
				}
			});
		}
		
		@Override
		public void takePictures(final int picNo, String uploadUrl, String strCookies,
				String cookieDomain, String cookiePath) {
			MainFragment.this.pictureNo = picNo;
			MainFragment.this.uploadUrl = uploadUrl;
			MainFragment.this.cookieStr = strCookies;
			MainFragment.this.cookieDomain = cookieDomain;
			MainFragment.this.cookiePath = cookiePath;
			myHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(isOnlySupportTakePicture){
						MainFragment.this.openCamera(MainFragment.this.pictureNo);
					}else {
						if (MainFragment.this.pictureNo == 2) {
							MainFragment.this.openCamera(MainFragment.this.pictureNo);
						} else {
							MainFragment.this.switchPicture(picNo);
						}
					}
				}
			});
		}

		@Override
		public void takePictures2(final int picNo, final String strCookies, final String bizStr) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MainFragment.this.pictureNo = picNo;
					MainFragment.this.cookieStr = strCookies;
					MainFragment.this.bizStr = bizStr;
					MainFragment.this.openCamera(picNo);
				}
			});
		}

		// 关闭当前页面
		@Override
		public void closeSJKH() {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG, "finishing...");
					AppLog.verbose(">>>current type is "+type);
					if(crhTextMsgEventdelegate != null){
						crhTextMsgEventdelegate.returnApp("quit");
					}
					if(ChannelConfig.currentChannel == 2){
						if(type==0){
							if(firstOpenStock){
								clearCookieHandle();
								superFinish();
								return;
							}
							MainFragment.this.openInnerModule(1,"开户");
							return;
						}
						if(type==2){
							if(firstOpenXD){
								clearCookieHandle();
								superFinish();
								return;
							}
							MainFragment.this.openInnerModule(1,"小贷");
							return;
						}
						clearCookieHandle();
					}
					superFinish();
				}
			});
		}
		
		@Override
		public void closeAndClearCookie() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					clearCookieHandle();
					superFinish();
				}
			});
		}
		
		@Override
		public void getType(final String arg) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callJSFunc(arg + "('" + type + "')");
				}
			});
		}

		// 数据日志上传
		@Override
		public void uploadLog() {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					uploadUtil.uploadFile(SdkLog.logUploadUrl, SdkLog.getLogFile());
				}
			});
		}

		@Override
		public void witeMobile(String mobileNo) {
		}

		// 快速拨号
		@Override
		public void quickDial(final String telephoneNo) {
			if (!TextUtils.isEmpty(telephoneNo)) {
				MainFragment.this.telephoneNo = telephoneNo.replace("-", "");
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						&& (!PermissionUtil.hasPermission(context, Manifest.permission.CALL_PHONE))) {
					PermissionUtil.requestPermission(getActivity(), myHandler, 5);
				} 
				else {
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_DIAL);
							Uri data = Uri.parse("tel:" + telephoneNo);
							intent.setData(data);
							startActivity(intent);
						}
					});
				}

			}
		}

		// web获得注册的手机号码
		@Override
		public void getRegistMobileNo() {
			if (mobileNo != null) {
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.v(TAG, "执行 getRegistMobileNoCallback('0','" + mobileNo
								+ "','"+channel+"')");
						callJSFunc("getRegistMobileNoCallback('0','" + mobileNo + "','"+channel+"')");
					}
				});
			} else {
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.v(TAG, "执行 getRegistMobileNoCallback('-1','','"+channel+"')");
						callJSFunc("getRegistMobileNoCallback('-1','','"+channel+"')");
					}
				});
			}
		}

		// 检查版本
		@Override
		public void checkAppVersion(final String callbackFunc) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					checkVersion(callbackFunc);
				}
			});
		}
		
		// 开通账户信息回调给第三方
		@Override
		public void syncOpenInfo(final String status,final String idno,final String userName,final String mobileNo,final String cpzh,final String sourceNo,final String openTime) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if(openAccountResponseHandler==null){
						SdkLog.log(">>> openAccountResponseHandler为null...");
					}else{
						HashMap<String,Object> contentMap = new HashMap<String,Object>();
						if("0".equals(status)){
							contentMap.put("idNo", idno);
							contentMap.put("clientName",userName);
							contentMap.put("mobiletelephone",mobileNo);
							contentMap.put("bankAccount",cpzh);
							contentMap.put("source",sourceNo);
							contentMap.put("timestamp",openTime);
							openAccountResponseHandler.onSuccess(getActivity(),contentMap);
						}else{
							openAccountResponseHandler.onFailure(getActivity(),contentMap);
						}
					}
				}
			});
		}
		// 定位
		@Override
		public void location(String arg) {
			locationCallBack = arg;
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					&& (!PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
				PermissionUtil.requestPermission(getActivity(), myHandler, 0);
			}
			else{
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						mLocationClient.start();
					}
				});
			}

		}

		// 获取网络状态
		@Override
		public void getNetInfo(final String funcName) {
			final Map map = NetUtil.getNetworkInfo(context);
			System.out.println(">>>>> 获得网络信息：" + map.toString());
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						callJSFunc(funcName + "('" + map.get("type") + "','" + map.get("typeName") + "','"
								+ map.get("state") + "','" + map.get("isConnectedOrConnecting") + "','"
								+ map.get("isAvailable") + "')");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		// 清除cookie
		@Override
		public void clearCookie() {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						resetVariables();
						CacheUtil.clearWebCache(context, appCacheDir);
						CacheUtil.deleteDir(new File(saveDir));
						CacheUtil.deleteDir(new File(uploadDir));
						webView.clearCache(true);
						if(!TextUtils.isEmpty(localAppUrl)){
							CacheUtil.clearCookies(context,localAppUrl);
							webView.loadUrl(localAppUrl);
						}else{
							CacheUtil.clearCookies(context,appUrl);
							webView.loadUrl(appUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		// 关闭启动背景
		@Override
		public void closeBg() {
			if (!isLoading) {
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							isLoading = true;
							mHandler.sendEmptyMessage(MSG_LOAD_FINISH);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		// 获得mac地址
		@Override
		public void getMacAddress() {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					String macAddrStr = getMacAddr();
					callJSFunc("getMacAddrCallBack('" + macAddrStr + "');");
				}
			});
		}

		// 第三方服务交易系统用户信息保存
		@Override
		public void saveUser(final String userName,final String userPassword) {

			myHandler.post(new Runnable() {
				@Override
				public void run() {
					username = userName;
					password = userPassword;
					token = "";
				}
			});
		}

		// 获取保存的用户名和密码
		@Override
		public void getUser(final String arg) {
			getUserCallback = arg;
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					System.out.println(">>>>>>>>>> getUser [ " + username + " ]");
					callJSFunc(arg + "('" + username + "','" + password + "','"+token+"')");
				}
			});
		}

		// 版本检测
		@Override
		public void checkSJKHSDKVersion(final String callbackFunc) {
			Log.v(TAG, ">>> sdk versionCode：5012210  callbackFunc: " + callbackFunc);
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if(callbackFunc != null && !"".equals(callbackFunc))
						callJSFunc(callbackFunc+"('"+"1"+"','"+5012210+"')" );
					else
						callJSFunc("checkSJKHSDKVersionCallBack('1','5012210')" );
				}
			});
		}

		@Override
		public void pushUploadAddr(final String _uploadUrl,
				final String _cookieDomain, final String _cookiePath, String bizStr) {
			myHandler.post(new Runnable() {
				
				@Override
				public void run() {
					MainFragment.this.uploadUrl = _uploadUrl;
					MainFragment.this.cookieDomain = _cookieDomain;
					MainFragment.this.cookiePath = _cookiePath;
				}
			});
		}

		@Override
		public void startSVideo(String title, int allTime, int duration,
				String userId, String userName, String domain,String cookieString, String videoUploadUrl, Object texts) {
			final Intent intent_video = new Intent();
			intent_video.putExtra("userId", userId);
			intent_video.putExtra("userName", userName);
			intent_video.putExtra("cookiestr", cookieString);
			intent_video.putExtra("cookieDomain", domain);
			intent_video.putExtra("videoUploadUrl", videoUploadUrl);
			intent_video.putExtra("texts", (texts+"").replace("[","").replace("\"","").replace("]","").split(","));
			if(ChannelConfig.currentChannel ==ChannelConfig.ChannelType.ZHESHANG.getCode()){
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						if(PermissionUtil.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
							if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
								requestPermissions(new String[]{Manifest.permission.CAMERA}, 91);
							}else{
								intent_video.setClass(getActivity(), SingleVideo2Activity.class);
								startActivityForResult(intent_video, REQUEST_SINGLE_VIDEO2);
							}
						}else{
							PermissionUtil.requestPermission(getActivity(), myHandler, 4);
						}
					}
				});
				
			}else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// 权限判断
					if (!PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						PermissionUtil.requestPermission(getActivity(), myHandler, 1);
						return;
					} else if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
						PermissionUtil.requestPermission(getActivity(), myHandler, 3);
						return;
					} else if (!PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
						PermissionUtil.requestPermission(getActivity(), myHandler, 4);
						return;
					}
				}
				
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						intent_video.setClass(getActivity(), SingleVideoActivity.class);
						startActivityForResult(intent_video, REQUEST_SINGLE_VIDEO);
					}
				});
			}
		}
		
		@Override
		public void getProd(final String arg) {

			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (prodCode != null) {
						callJSFunc(arg + "('" + prodCode + "')");
						prodCode=null;
					}
				}
			});
		}

		@Override
		public void openWebNatrue(String url) {
			final String newUrl = url;
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					Uri uri = Uri.parse(newUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
		}
		@Override
		public void getChnlExtInfo(String callback) {
		}

		@Override
		public void getAccountInfo(final String callbackFunc) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					System.out.println(">>>>>>>>>>>> accountType"+accountType);
					callJSFunc(callbackFunc + "('" + username + "','" + password + "','"+accountType+"')");
				}
			});
		}

		@Override
		public void reloadModelView(final int type) {

			myHandler.post(new Runnable() {
				@Override
				public void run() {
					ConfigXmlHandle xmlHandle = new ConfigXmlHandle(getActivity());
					List<ConfigBean> list = xmlHandle.readXml(DEFAULT_SERVER_CONFIG);
					System.out.println(list.toString());
					for (ConfigBean configBean : list) {
						if (configBean.getCrh_app_type() == type) {
							serverDomain = configBean.getCrh_server_domain();
							cookiePath = configBean.getCrh_cookie_path();
							appUrl = configBean.getCrh_server_url();
							uploadUrl = configBean.getCrh_upload_url();
							exitMsg = configBean.getCrh_exit_tip_msg();
							break;
						}
					}
					if (appUrl.contains("?")) {
						appUrl = appUrl + "&" + params;
					} else {
						appUrl = appUrl + "?" + params;
					}
					if(webView != null)
						webView.loadUrl(appUrl);
				}
			});
		}

		@Override
		public void toggle(final int type) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					ConfigXmlHandle xmlHandle = new ConfigXmlHandle(getActivity());
					List<ConfigBean> list = xmlHandle.readXml(DEFAULT_SERVER_CONFIG);
					System.out.println(list.toString());
					for (ConfigBean configBean : list) {
						if (configBean.getCrh_app_type() == type) {
							serverDomain = configBean.getCrh_server_domain();
							cookiePath = configBean.getCrh_cookie_path();
							appUrl = configBean.getCrh_server_url();
							uploadUrl = configBean.getCrh_upload_url();
							exitMsg = configBean.getCrh_exit_tip_msg();
							break;
						}
					}
					if (appUrl.contains("?")) {
						appUrl = appUrl + "&" + params;
					} else {
						appUrl = appUrl + "?" + params;
					}
					if(webView != null)
						webView.loadUrl(appUrl);
				}
			});
		}

		@Override
		public void openExtraModule(final String params) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(baseEventListener != null){
						baseEventListener.openExtraModule(params);
					}
				}
			});
		}

		/**
		 * 打开外部模块
		 */
		@Override
		public void openExtraModule(final String moduleClassName, final String startParamKey, final String startParamValue) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Class<?> moduleClass = Class.forName(moduleClassName);
						Intent intent = new Intent(getActivity(), moduleClass);
						intent.putExtra(startParamKey, startParamValue);
						startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void openPassGuard(final String callback,final String cipherKey,final String publicKey) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					PassGuardPopup popup = null;
					if (popup == null) {
						popup = new PassGuardPopup(context,cipherKey,publicKey){
							@Override
							protected void sureClick(String encryPass,String randomKey) {
								callJSFunc(callback+"('"+encryPass+"','"+randomKey+"')");
							}
						};
					} else {
						if (popup.isShowing()) {
							popup.dismiss();
						}
					}
					popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0); 
				}
			});
		}

		@Override
		public void openInnerModule(final int type) {
			MainFragment.this.openInnerModule(type,null);
		}

		@Override
		public void wvHasClickEnvent(int type) {
		}

		@Override
		public void openOwnPage(final int type,final String extParam) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra(CRHParam.TYPE.getName(), type);
					intent.putExtra(CRHParam.EXT.getName(), extParam);
					startActivity(intent);
				}
			});
		}

		@Override
		public void getDeviceInfo(final String callbackFun) {
			String netType = NetworkTypeUtil.getInstance(context).getNetType();
			String deviceid = "" + getImei(context);
			String model = Build.MODEL;
			final String json = "{\"deviceId\":\"" + deviceid + "\",\"apptype\":\"android\",\"appnettype\":\"" + netType + "\",\"mac\":\"" + getMacAddr() + "\",\"brand\":\"" + model + "\"}";
			AppLog.verbose(">>>>>>>>>getDeviceInfo callback=" + callbackFun + " and json=" + json);
			final String callback = TextUtils.isEmpty(callbackFun) ? "getDeviceInfoCallBack" : callbackFun;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callJSFunc(callback + "('" + json + "')");
				}
			});
		}

		@Override
		public void getPicture(final String callback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					getPictureCallback =callback;
					openPictureLib(REQUEST_CODE_PICLIB_CRASH_REPORT);
				}
			});
		}

		@Override
		public void getNetworkDelay(final String domain, final int allowMaxDelay, final String callback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(pingAsyncTask==null){
						pingAsyncTask = new PingTask(allowMaxDelay,new PingTask.PingListener() {
							@Override
							public void onNetworkWeak(int delay) {
								if(mHandler!=null){
									if(mHandler.hasMessages(MSG_NETWORK_IS_WEAK)){
										mHandler.removeMessages(MSG_NETWORK_IS_WEAK);
									}
									mHandler.sendEmptyMessage(MSG_NETWORK_IS_WEAK);
									callJSFunc(callback+"('"+delay+"ms"+"')");
								}
							}
							@Override
							public void onNetworkGood(int delay) {
								callJSFunc(callback+"('"+delay+"ms"+"')");
							}

						});
					}
					pingAsyncTask.execute(new String[]{domain});
					pingAsyncTask=null;
				}
			});
		}

		@Override
		public void getNetworkSpeed(final int delayMill, final String callback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					getNetworkSpeedCallback=callback;
					if(netSpeedTimer==null){
						netSpeedTimer=new NetSpeedTimer(context, new NetSpeedListener(),mHandler);
					}
					netSpeedTimer.setInterval(delayMill).setTimeout(delayMill);
					netSpeedTimer.start();
				}
			});
		}
		@Override
		public void stopGetNetwork(String extra) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(netSpeedTimer!=null){
						netSpeedTimer.stop();
						netSpeedTimer=null;
					}
					if(pingAsyncTask!=null){
						pingAsyncTask.cancel(true);
						pingAsyncTask =null;
					}
				}
			});
		}

		@Override
		public void copy(final String msg) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(msg);
					Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void getBrokerCode(final String callBack) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String code = "";
					String brokerInfo = SdkLog.getBrokerInfo();
					if(brokerInfo!=null){
						String[] brokerData = brokerInfo.split("#");
						if(brokerData!=null&&brokerData.length==2){
							String name = brokerData[0];
							code = brokerData[1];
						}
					}
					callJSFunc(callBack+"('"+code+"');");
				}
			});
		}

		@Override
		public void download(final String url) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
				}
			});
		}

		@Override
		public void updateApp(final String isCompelent, final String url) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
					if("1".equals(isCompelent)){
					}else if("2".equals(isCompelent)){
						superFinish();
					}
				}
			});
		}

		@Override
		public void findClientId(final String extra) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(findClientIdListener!=null){
						findClientIdListener.notify(extra);
					}
				}
			});
		}

		@Override
		public void getStatusBarColor(final String callBack) {
			callJSFunc(callBack+"('"+statusBarColor+"')");

		}

		@Override
		public void bankCardManagement() {
			Intent intent = new Intent("com.thinkive.huan.activate.fragmentactivity.comm");
			System.out.println("CRH_MainFragment>>>>>>>>>>>>do bankCardManagement");
			intent.putExtra("fragmentname", "mall");
			intent.putExtra("isCrhTOMall",true);
			startActivity(intent);
		}

		@Override
		public void openSDZKModule() {
			Intent intent = new Intent("com.thinkive.huan.activate.fragmentactivity.comm");
			intent.putExtra("fragmentname", "m/zk/index.html#!/business/index.html?ModuleName=ygt");
			intent.putExtra("isCrh",true);
			startActivity(intent);
		}

		@Override
		public void takeIdCard(final int picNo,final String takeIdCardCallback) {
			MainFragment.this.pictureNo = picNo;
			MainFragment.this.takeIdCardCallback = takeIdCardCallback;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (pictureNo == 2) {
						MainFragment.this.openCamera(pictureNo);
					} else {
						MainFragment.this.switchPicture(picNo);
					}
				}
			});
		}
		
		@Override
		public void callOtherLogin() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(baseEventListener != null){
						baseEventListener.callOtherLogin();
					}
				}
			});
		}

		@Override
		public void crhLogin() {
			System.out.println("CRH_MainFragment>>>>>>>>>>>>do crhLogin");
			if(crhLoginListener!=null){
				crhLoginListener.login();
				System.out.println("CRH_MainFragment>>>>>>>>>>>>done login");
			}else{
				System.out.println("CRH_MainFragment>>>>>>>>>>>>crhLoginListener is null");
			}
		}

		@Override
		public void crhLoginOut() {
			System.out.println("CRH_MainFragment>>>>>>>>>>>>do crhLoginOut");

			if(crhLoginOutListener!=null){
				crhLoginOutListener.loginOut();
				System.out.println("CRH_MainFragment>>>>>>>>>>>>done loginOut");
			}else{
				System.out.println("CRH_MainFragment>>>>>>>>>>>>crhLoginListener is null");
			}
		}

		@Override
		public void crhLoginOutTime() {
			System.out.println("CRH_MainFragment>>>>>>>>>>>>do crhLoginOutTimeListener");

			if(crhLoginOutTimeListener!=null){
				crhLoginOutTimeListener.crhLoginOutTime();
				System.out.println("CRH_MainFragment>>>>>>>>>>>>done crhLoginOutTimeListener");
			}else{
				System.out.println("CRH_MainFragment>>>>>>>>>>>>crhLoginOutTimeListener is null");
			}
		}
		
		@Override
		public void doEnter(String extra) {
		}

		@Override
		public void openSDURL(String url, String title) {
			Intent intent = new Intent("com.thinkive.huan.activate.commonwebactivity.comm");
			intent.putExtra("jumpurl", url);
			intent.putExtra("title", title);
			startActivity(intent);
		}

		@Override
		public void openSDURL(final String url) {
			if(!TextUtils.isEmpty(url)) {
				if(url.contains("sdkfrom=sd")){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(onOpenSDUrlListener != null)
								onOpenSDUrlListener.onLoad(url);
						}
					});
				}else if(url.contains("sdkfrom=crh")){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(url);
						}
					});
				}
			}
		}

		@Override
		public void share(String title, String desc, String contentUrl, String imageUrl) {
		}
		
		@Override
		public void closeLoading() {

			dismissProgressDialog();
		}

		@Override
		public void goServiceHall() {
			Intent intent = new Intent("com.thinkive.huan.activate.commonlocalwebactivity");
			intent.putExtra("url", "www/m/ygt/index.html?isDirectExit=true#!/me/serviceHall.html");
			startActivity(intent);
			
		}

		@Override
		public void wechatPay(final String body, final String outTradeNO, final String totalFee) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	MainFragment.this.wechatPay(body, totalFee, outTradeNO);
                }
            });

		}

		@Override
		public void aliPay(final String body, final String outTradeNO, final String totalFee) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MainFragment.this.aliPay(body, totalFee, outTradeNO);
				}
			});
			
		}

		@Override
		public void switchPicture(final int picNo, final String cookies, final String bizStr) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MainFragment.this.pictureNo=picNo;
					MainFragment.this.cookieStr=cookies;
					MainFragment.this.bizStr=bizStr;
					MainFragment.this.switchPicture(picNo);
				}
			});
			
		}

		@Override
		public void openCamera(final int picNo, final String cookies, final String bizStr) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MainFragment.this.pictureNo=picNo;
					MainFragment.this.cookieStr=cookies;
					MainFragment.this.bizStr=bizStr;
					MainFragment.this.openCamera(picNo);
				}
			});
			
		}

		@Override
		public void openPreviewVideo(final String localVideoPath) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent_toPage = new Intent();
					intent_toPage.setClass(getActivity(), VideoPreviewActivity.class);
					intent_toPage.putExtra("videoFilePath", localVideoPath);
					startActivity(intent_toPage);
				}
			});
		}

		@Override
		public void scanQRCode(String callBack) {
		}

		@Override
		public void checkCameraPermission(final String callback){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						checkCameraPermissionCallback = callback;
						if (PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
							callJSFunc(callback +  "('0')");
						} else {
							requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_PERMISSION_CAMERA);
						}
					}else{
						callJSFunc(callback +  "('0')");
					}
				}
			});
		}
		@Override
		public void checkRecordAudioPermission(final String callback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						checkRecordAudioPermissionCallback = callback;
						if (PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
							callJSFunc(callback +  "('0')");
						} else {
							requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},REQUEST_PERMISSION_RECORD_AUDIO);
						}
					}else{
						callJSFunc(callback +  "('0')");
					}
				}
			});
		}

		@Override
		public void checkWriteExternalStoragePermission(final String callback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						checkWriteExternalStoragePermissionCallback = callback;
						if (PermissionUtil.hasPermission(context,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							callJSFunc(callback +  "('0')");
						} else {
							requestPermissions(new String[]{
									Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION_WRITE_EXTRA_STORAGE);
						}
					}else{
						callJSFunc(callback +  "('0')");
					}
				}
			});
		}

		@Override
		public void checkReadExternalStoragePermission(final String callback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						checkReadExternalStoragePermissionCallback = callback;
						if (PermissionUtil.hasPermission(context,
								Manifest.permission.READ_EXTERNAL_STORAGE)) {
							callJSFunc(callback +  "('0')");
						} else {
							requestPermissions(new String[]{
									Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMISSION_READ_EXTAL_STORAGE);
						}
					}else{
						callJSFunc(callback +  "('0')");
					}
				}
			});
		}

		@Override
		public void checkAccessFineLocation(final String callback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						checkAccessFineLocationCallback = callback;
						if (PermissionUtil.hasPermission(context,
								Manifest.permission.ACCESS_FINE_LOCATION)) {
							callJSFunc(callback +  "('0')");
						} else {
							requestPermissions(new String[]{
									Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_PERMISSION_FIND_LOCATION);
						}
					}else{
						callJSFunc(callback +  "('0')");
					}
				}
			});
		}

		@Override
		public void checkCallPhonePermission(final String callback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						checkCallPhonePermissionCallback = callback;
						if (PermissionUtil.hasPermission(context,
								Manifest.permission.CALL_PHONE)) {
							callJSFunc(callback +  "('0')");
						} else {
							requestPermissions(new String[]{
									Manifest.permission.CALL_PHONE},REQUEST_PERMISSION_CALL_PHOME);
						}
					}else{
						callJSFunc(callback +  "('0')");
					}
				}
			});
		}

		@Override
		public void wvHasClickEnvent(Map<String, String> map) {
			int type = Integer.valueOf(map.get("type"));
			if (map.containsKey("userId")) {
				userId = Integer.valueOf(TextUtils.isEmpty(map.get("userId").toString()) ? "0" : map.get("userId").toString());
			}
			if (map.containsKey("empNo")) {
				empNo = Integer.valueOf(TextUtils.isEmpty(map.get("empNo").toString()) ? "0" : map.get("empNo").toString());
			}
			if (map.containsKey("videoServer")) {
				videoServer = TextUtils.isEmpty(map.get("videoServer")) ? "" : map.get("videoServer");
			}
			if (map.containsKey("videoPort")) {
				videoPort = TextUtils.isEmpty(map.get("videoPort")) ? "" : map.get("videoPort");
			}
			if (map.containsKey("roomId")) {
				roomId = TextUtils.isEmpty(map.get("roomId")) ? "" : map.get("roomId");
			}
			if (map.containsKey("appGuid")) {
				appGuid = TextUtils.isEmpty(map.get("appGuid")) ? "" : map.get("appGuid");
			}
			//视频录制
			Log.v(TAG, ">>>>>>type=" + type + " userId=" + userId + "  empNO=" + empNo + "  videoServer="
					+ videoServer + "  videoPort=" + videoPort + "  roomId=" + roomId);
			// Checks camera then audio, one request at a time, before launching the video screen
			// with code REQUEST_DOUBLE_VIDEO.
			if (type == 3) {
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// 权限判断
							if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
								PermissionUtil.requestPermission(getActivity(), myHandler, 3);
								return;
							} else if (!PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
								PermissionUtil.requestPermission(getActivity(), myHandler, 4);
								return;
							}
						}
						Intent intent = new Intent();
						intent.putExtra("userId", userId);
						intent.putExtra("appGuid", appGuid);
						intent.putExtra("empId", empNo);
						if (videoServer != null && !"".equals(videoServer))
							intent.putExtra("videoServer", videoServer);
						else
							intent.putExtra("videoServer", "");
						// Port and room id are parsed to integers, 0 when empty.
						if (videoPort != null && !"".equals(videoPort))
							intent.putExtra("videoPort", Integer.valueOf(videoPort));
						else
							intent.putExtra("videoPort", 0);
						if (roomId != null && !"".equals(roomId))
							intent.putExtra("roomId", Integer.valueOf(roomId));
						else
							intent.putExtra("roomId", 0);
						// One channel uses FZDoubleVideoActivity; all others use VideoActivity.
						if(ChannelConfig.currentChannel == ChannelConfig.ChannelType.FANGZHENGZQ.getCode()){
							intent.setClass(context, FZDoubleVideoActivity.class);
						}else{
							intent.setClass(context, VideoActivity.class);
						}
						startActivityForResult(intent, REQUEST_DOUBLE_VIDEO);
					}
				});
			}
			if (type == 6) {
				// The password is handed to CertHandle before posting and the returned CSR text is
				// sent with status 0.
				final String csr = certHandle.setPassword(map.get("pass"));
				SdkLog.log("MainFragment 设置证书密码操作 pass：******");
				final String callback = (map.get("callback") == null || "".equals(map.get("callback")))
						? "APP_cert.setPassCallBack" : map.get("callback");
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						callJSFunc(callback + "(0,'" + csr + "')");
					}
				});
			} else if (type == 7) {
				// The certificate is saved on myHandler's thread and success reported with 0; a
				// failure is printed and the page gets no reply.
				SdkLog.log("MainFragment 保存证书操作 sn："+map.get("sn"));
				final String sn = map.get("sn");
				final String cert = map.get("cert");
				final String callback = (map.get("callback") == null || "".equals(map.get("callback")))
						? "APP_cert.downInstalCertCallBack" : map.get("callback");
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							certHandle.saveCert(sn, cert);
							callJSFunc(callback + "(0)");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			// checkSn runs before posting; its text is returned to the callback, defaulting to
			// APP_cert.certSignCallBack.
			if(type==9){
				SdkLog.log("MainFragment 检测SN操作："+map.get("sn"));
				final String sn = map.get("sn");
				final String callback = (map.get("callback") == null || "".equals(map.get("callback")))
						? "APP_cert.certSignCallBack" : map.get("callback");
				final String signValue = certHandle.checkSn(sn);
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							callJSFunc(callback + "('" + signValue + "')");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			else if (type == 8) {
				// Signs the text with the key for the serial number and returns 0, an empty string
				// and the signature.
				SdkLog.log("MainFragment 私钥签名操作："+map.get("sn"));
				final String signText = map.get("text");
				final String sn = map.get("sn");
				final String callback = (map.get("callback") == null || "".equals(map.get("callback")))
						? "APP_cert.certSignCallBack" : map.get("callback");
				final String signValue = certHandle.sign(sn, signText);
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							SdkLog.log("MainFragment 生成签名 JS 方法："+callback + "(0,'','" + signValue + "')");
							callJSFunc(callback + "(0,'','" + signValue + "')");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
		}
	}
	
	/**
	 * Adds "&backZt=1" to params once when a back title is given, sets the module type, then
	 * re-reads the DEFAULT_SERVER_CONFIG asset and loads the matching URL with params. The load is
	 * posted twice, first to mHandler and then to myHandler, and nothing happens once webView is
	 * null.
	 */
	protected void openInnerModule(final int type,final String backtitle){
		if(!TextUtils.isEmpty(backtitle)&&!params.contains("backZt=1")){
			this.params+="&backZt=1";
		}
		this.type =  type;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				WebView wv = webView;
				try {
						if(wv!=null){
							ConfigXmlHandle xmlHandle = new ConfigXmlHandle(context);
							List<ConfigBean> list = xmlHandle.readXml(DEFAULT_SERVER_CONFIG);
							System.out.println(list.toString());
							for (ConfigBean configBean : list) {
								if (configBean.getCrh_app_type() == type) {
									serverDomain = configBean.getCrh_server_domain();
									cookiePath = configBean.getCrh_cookie_path();
									appUrl = configBean.getCrh_server_url();
									uploadUrl = configBean.getCrh_upload_url();
									exitMsg = configBean.getCrh_exit_tip_msg();
									break;
								}
							}
							if (appUrl.contains("?")) {
								appUrl = appUrl + "&"+params;
							} else {
								appUrl = appUrl + "?"+params;
							}
							Log.v(TAG, ">>>>>appurl=" + appUrl);
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl(appUrl);
								}
							});
						}
				} catch (Exception e) {
					Log.v(TAG, "配置文件解析错误");
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Turns permission messages into runtime requests on the fragment captured at construction;
	 * the message number is reused as the request code.
	 */
	static class MyHandler extends Handler {

		WeakReference<MainFragment> fragmentReference = null;

		MainFragment fragment;

		public MyHandler(MainFragment fragment) {
			fragmentReference = new WeakReference<MainFragment>(fragment);
			this.fragment = fragmentReference.get();
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			// Codes 0, 1, 3, 4, 5 and 7 each ask for one fixed permission; 6 takes the permission
			// array from msg.obj. Other codes go to the base Handler.
			switch (msg.what) {
			case 0:
				fragment.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
				break;
			case 1:
				fragment.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				break;
			case 3:
				fragment.requestPermissions(new String[] { Manifest.permission.CAMERA }, 3);
				break;
			case 4:
				fragment.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 4);
				break;
			case 5:
				fragment.requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 5);
				break;
			case 6:
				String[] permissions = (String[])msg.obj;
				//对权限请求进行回调
				fragment.requestPermissions(permissions, 6);
				break;
			case 7:
				fragment.requestPermissions(new String[] { Manifest.permission.VIBRATE }, 7);
				break;
			default:
				super.handleMessage(msg);
			}
		}

	}
}

/*
 * Shows one web page, passed in through the intent extras "txUrl", "htmlname" and "title", inside
 * a WebView, together with a title bar, a progress bar, a popup menu for text size and sharing,
 * and a bookmark toggle. onCreate reads the extras, configures the WebView and wires the
 * listeners. Bookmarks live in shared preferences under "collectionStr" as comma-joined entries of
 * the form url|htmlName|pageTitle; they are loaded into collectionList once, and onResume
 * re-checks them to set the collected flag and icon. PageWebViewClient tracks currentUrl and
 * progress and routes links by scheme, while CustomViewChromeClient swaps in full-screen custom
 * views and forces landscape, which onConfigurationChanged matches with window flags.
 */
package cn.com.cf8.school;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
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

import cn.com.cf8.action.ActionHelper;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.NetworkUtil;
import cn.com.cf8.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 详细内容页
 */
public class ContentActivity extends TitleBarActivity {
    /**
     * Package id used for the app-store link in JsBridge.downLoad; APK_URL is the fallback address
     * used when no app handles the market link.
     */
    public static final String PACKAGE_NAME = "com.winner.simulatetrade";
    public static final String APK_URL = "http://s.download.example/app.apk";
    private WebView webView = null;
    /**
     * Read from the "notify" extra in onCreate and checked only in back().
     */
    private boolean fromNotify = false; // 是否从通知栏进入

    /**
     * When the page was opened from a notification, MainActivity is started before the base class
     * handles back.
     */
    @Override
    public void back(View view) {
        // 推送 进入的话  直接调用推送的main
        if (fromNotify) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.back(view);
    }


    @SuppressWarnings("deprecation")
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web1);
        // Defaults to false when the intent carries no "notify" extra.
        fromNotify = getIntent().getBooleanExtra("notify", false);
        setHeadTitle("详细内容");
        getHeadTitle().setMaxEms(8);
        getHeadTitle().setEllipsize(TextUtils.TruncateAt.END);
        getHeadTitle().setSingleLine(true);
        // 获取从外部传进来的参数
        Bundle extras = getIntent().getExtras();
        // url may stay null; htmlName and pageTitle are set to "" when empty, so the bookmark key
        // built from them never contains the text "null" for those parts.
        url = extras.getString("txUrl");
        htmlName = extras.getString("htmlname");
        pageTitle = extras.getString("title");
        if (TextUtils.isEmpty(htmlName)) {
            htmlName = "";
        }
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = "";
        }
        // currentUrl keeps its "" default when no url is given; onPageStarted overwrites it on
        // every navigation.
        if (url != null) {
            currentUrl = url;
        }


        rootLayout = (LinearLayout) findViewById(R.id.lin_root);
        webLayout = (LinearLayout) findViewById(R.id.lin_web);

        webView = (WebView) findViewById(R.id.knowledgeWeb);
        // JavaScript must be on for the page to reach the JsBridge object registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // GBK is used only for pages that declare no charset of their own.
        webView.getSettings().setDefaultTextEncodingName("GBK");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, http sub-resources are blocked on https pages; older versions skip
            // this setting.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        // Overview mode together with the wide viewport scales the page to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setUseWideViewPort(true);
        // Exposes the JsBridge methods to page script as the global object demoMncg.
        webView.addJavascriptInterface(new JsBridge(), "demoMncg");
        webView.setWebChromeClient(new CustomViewChromeClient());

        LogUtil.logInfo(url);
        webView.loadUrl(url);

        // Any download the page starts is handed as an ACTION_VIEW intent to whatever app handles
        // that URL, not saved by this activity.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new PageWebViewClient());

        progressBar = (ProgressBar) findViewById(R.id.show_request_progress_bar);

        textSizeGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        largestRadio = (RadioButton) findViewById(R.id.radio0);
        largerRadio = (RadioButton) findViewById(R.id.radio1);
        normalRadio = (RadioButton) findViewById(R.id.radio2);
        smallerRadio = (RadioButton) findViewById(R.id.radio3);
        smallestRadio = (RadioButton) findViewById(R.id.radio4);

        radioGroupLayout = (LinearLayout) findViewById(R.id.rg_ll);

        headButton = (Button) findViewById(R.id.head);
        // 获取收藏集合
        // 读收藏操作,读取数据
        collectionList = new ArrayList<String>();
        // Entries are separated by commas; a missing key leaves the list empty.
        String listStr = SpUtils.getInstance(this).getPreferences().getString("collectionStr", null);
        if (listStr != null) {
            String[] split = listStr.split(",");
            collectionList.addAll(Arrays.asList(split));

        }

        collectionImage = (ImageView) findViewById(R.id.collectionimgview1);
        collectionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This key must be built the same way as the one in onResume, or stored bookmarks
                // won't be recognised.
                String splitStr = url + "|" + htmlName + "|" + pageTitle;
                // collected holds the state found by onResume, so a click toggles from what is
                // currently stored.
                if (collected) {
                    collectionImage.setImageResource(R.drawable.icon_sc);
                    // 删除数据
                    for (int i = 0; i < collectionList.size(); i++) {
                        String s = collectionList.get(i);
                        if (s.equals(splitStr)) {
                            collectionList.remove(i);
                        }
                    }

                    Toast toast = Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);// 控制toast显示的位置
                    // The toast's own view is cast to LinearLayout, and the icon is inserted at
                    // index 0 so it shows before the text.
                    LinearLayout toastView = (LinearLayout) toast.getView();
                    ImageView toastIcon = new ImageView(getApplicationContext());
                    toastIcon.setImageResource(R.drawable.icon_sc);
                    toastView.addView(toastIcon, 0);
                    toast.show();
                } else {
                    collectionImage.setImageResource(R.drawable.icon_sc_h);
                    // 加入数据
                    collectionList.add(splitStr);

                    Toast toast = Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);// 控制toast显示的位置
                    LinearLayout toastView = (LinearLayout) toast.getView();
                    ImageView toastIcon = new ImageView(getApplicationContext());
                    toastIcon.setImageResource(R.drawable.icon_sc_h);
                    toastView.addView(toastIcon, 0);
                    toast.show();
                }

                // The whole list is rewritten on each click. For example, ["a|b|c"] becomes
                // "a|b|c," and then, once the trailing comma is cut, "a|b|c". An empty list gives
                // "", which removes the key.
                StringBuffer sb = new StringBuffer();
                // 写收藏的操作,保存到本地
                for (String s : collectionList) {
                    sb.append(s).append(",");

                }
                String string = sb.toString();
                if (string.length() > 2) {
                    string = string.substring(0, string.length() - 1);
                    SpUtils.getInstance(ContentActivity.this).putCache("collectionStr", string);
                } else {
                    SpUtils.getInstance(ContentActivity.this).removeCache("collectionStr");
                }

                // Flipped only after the list has been persisted, so the next click takes the
                // opposite branch.
                collected = !collected;
            }
        });
        // 字体大小
        textSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case applies one WebView text size, re-checks the matching button and hides
                // the picker panel that showSizePicker opened.
                switch (checkedId) {
                    case R.id.radio0:
                        webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                        largestRadio.setChecked(true);
                        radioGroupLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio1:
                        webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                        largerRadio.setChecked(true);
                        radioGroupLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio2:
                        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                        normalRadio.setChecked(true);
                        radioGroupLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio3:
                        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                        smallerRadio.setChecked(true);
                        radioGroupLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio4:
                        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
                        smallestRadio.setChecked(true);
                        radioGroupLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * rootLayout receives the full-screen custom view; webLayout is hidden while that view is
     * shown.
     */
    private LinearLayout rootLayout;
    private LinearLayout webLayout;
    private ProgressBar progressBar;
    private RadioGroup textSizeGroup;
    private RadioButton largestRadio;
    private RadioButton largerRadio;
    private RadioButton normalRadio;
    private RadioButton smallerRadio;
    private RadioButton smallestRadio;
    private LinearLayout radioGroupLayout;

    private Button headButton;

    private ImageView collectionImage;
    /**
     * In-memory copy of the stored bookmarks, loaded once in onCreate and written back in full on
     * each toggle.
     */
    List<String> collectionList;
    // 是否收藏
    private boolean collected = false;


    private PopupWindow popupWindow; // 弹出菜单
    private String url = null;
    private String pageTitle = null;
    private String htmlName = null;
    /**
     * Compared against page titles in onReceivedTitle to catch titles that are just part of the
     * address.
     */
    private String currentUrl = "";


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles orientation changes itself. Portrait
        // clears full-screen and landscape sets it, matching the orientations requested in
        // CustomViewChromeClient.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            }
        }
    }


    /**
     * webView点击响应
     *
     * @param view
     */
    public void setClick(View view) {
        // Public and taking a View, so it can serve as a layout onClick handler; it opens the
        // popup menu.
        showPopupMenu();
    }

    /**
     * Position 0 opens the size picker and any other position shares, as decided in showPopupMenu.
     */
    private String[] menuItems = {"字体", "分享"};

    /**
     * A new PopupWindow is built on each call, one fifth of the display wide and anchored below
     * headButton. The transparent background, together with outside-touchable, lets a tap outside
     * close it.
     */
    private void showPopupMenu() {
        View conentView = LayoutInflater.from(this).inflate(R.layout.popwindialog, null);

        ListView lv = (ListView) conentView.findViewById(R.id.pop_lv);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_pop, R.id.pop_tv, menuItems);
        lv.setAdapter(adapter);

        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 5);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(conentView);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        popupWindow.showAsDropDown(headButton, 0, 0);

        // 各选项的响应
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed and released before the chosen action runs.
                popupWindow.dismiss();
                popupWindow = null;
                if (position == 0) {// 字体
                    showSizePicker();

                } else {
                    // 分享
                    share();
                }

            }
        });
    }


    /**
     * customView is non-null only while a full-screen view, such as a video, replaces the page.
     */
    private class CustomViewChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;

        public CustomViewChromeClient() {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (TextUtils.isEmpty(title.trim())) {
                setHeadTitle("详情内容");
            } else if (currentUrl.contains(title)) {
                setHeadTitle("详情内容");
            } else {
                setHeadTitle(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second request while one view is already shown is refused at once through its
            // callback.
            if (customView != null) {
                callback.onCustomViewHidden();
            } else {
                // The view is added to rootLayout, the page area is hidden and landscape is
                // forced, which triggers the full-screen flags in onConfigurationChanged.
                customView = view;
                rootLayout.addView(customView);
                customViewCallback = callback;
                webLayout.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            // The page area is restored in every case; the rest runs only if a custom view is
            // actually shown.
            webLayout.setVisibility(View.VISIBLE);
            if (customView != null) {
                customView.setVisibility(View.GONE);
                rootLayout.removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }
        }
    }

    /**
     * Only shows the radio panel; the chosen size is applied by the group listener set in
     * onCreate.
     */
    public void showSizePicker() {
        radioGroupLayout.setVisibility(View.VISIBLE);
    }

    public void share() {
        if (!TextUtils.isEmpty(url)) {
            String realUrl = url;
            if (url.contains("?")) {
                realUrl = url + "&share";
            } else {
                realUrl = url + "?share";
            }
            // The builder from the base class receives the title and the link on separate lines,
            // plus the link by itself.
            createTitleHelper().setText(pageTitle + "\n" + realUrl).setUrl(realUrl).show();
        }
    }

    /**
     * Hides the size panel without changing the text size.
     */
    public void dismissRG(View view) {
        radioGroupLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // A missing network only raises a toast; loading and the bookmark check go on.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
        }
        super.onResume();


        // The collected flag and icon are re-derived from preferences on every resume and override
        // the default false set in onCreate.
        String listStr = SpUtils.getInstance(this).getPreferences().getString("collectionStr", null);
        // 读收藏操作,读取数据
        if (listStr != null) {
            String[] split = listStr.split(",");
            // The loop stops at the first matching entry with collected true; each non-match sets
            // false, so the end state is false when no entry matches.
            for (int i = 0; i < split.length; i++) {
                String itemStr = url + "|" + htmlName + "|" + pageTitle;
                LogUtil.logInfo(itemStr, split[i]);

                if (split[i].equals(itemStr)) {
                    collected = true;
                    // 收藏
                    collectionImage.setImageResource(R.drawable.icon_sc_h);
                    LogUtil.logInfo("1111111111111", "收藏了");
                    break;
                } else {
                    collected = false;
                    // 未收藏
                    collectionImage.setImageResource(R.drawable.icon_sc);
                    LogUtil.logInfo("0000000000", "没收藏");
                }
            }

        } else {
            collected = false;
            // 未收藏
            collectionImage.setImageResource(R.drawable.icon_sc);
            LogUtil.logInfo("0000000000", "没收藏");
        }
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any SSL error the load is cancelled and the default heading is shown.
            handler.cancel();
            setHeadTitle("详细内容");
        }

        // 网页开始加载的时候
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Keeps currentUrl in step with each navigation for onReceivedTitle.
            currentUrl = url;
            showProgress();
            super.onPageStarted(view, url, favicon);
        }

        // 结束的时候
        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
            // Replaces whatever heading onReceivedTitle chose with the title the WebView reports
            // at the end of the load.
            setHeadTitle(webView.getTitle());
            super.onPageFinished(view, url);
        }

        // cf8 协议交给应用处理, http(s) 在本页面加载, 其余交给系统打开
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // cf8: links go to ActionHelper, http and https load in this WebView, and other
            // schemes go to an external app. Returning true in all cases means the WebView never
            // handles a link on its own.
            if (TextUtils.equals("cf8", Uri.parse(url).getScheme())) {
                ActionHelper.handleUrl(ContentActivity.this, url);
            } else if (url.startsWith("https://") || url.startsWith("http://")) {
                view.loadUrl(url);
            } else {
                // A scheme no installed app handles makes startActivity throw; the exception is
                // caught and logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }


    /**
     * runOnUiThread runs the change at once on the UI thread and posts it otherwise.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }


    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    class JsBridge {
        /**
         * 下载 跳转到应用商店
         */
        @JavascriptInterface
        public void downLoad() {
            // First tries the app-store details page. If no app handles the market: scheme,
            // startActivity throws and the APK_URL is opened instead.
            try {
                Uri uri = Uri.parse("market://details?id=" + PACKAGE_NAME);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(APK_URL);
                intent.setData(uri);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void openAccount() {
            // Starts that activity with the extras type 0 and channel "gprm".
            Intent intent = new Intent(ContentActivity.this, com.torvora.app.sjkh.MainActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("channel", "gprm");
            startActivity(intent);
        }
    }


}

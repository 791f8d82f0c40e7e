/*
 * Shows a bundled HTML article from the app's assets in a WebView and lets the user bookmark it,
 * resize its text, share the app and open linked pictures. The intent extras "file", "htmlname",
 * "title" and "isBase" pick the page and form its bookmark key. Bookmarks and viewed titles are
 * kept in shared preferences as comma-joined strings under "collectionStr" and "isLookStr".
 * onCreate loads the bookmark list, records the view, wires the views, loads the page from the day
 * or night asset folder according to the "theme" preference, and then fetches two banner ads whose
 * reply handleAdResponse parses. onResume then sets the bookmark flag and icon from preferences,
 * and the icon's click handler toggles from that state.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import cn.com.cf8.action.ActivityRouter;
import cn.com.cf8.action.AlertWebChromeClient;
import cn.com.cf8.action.NetworkHelper;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.school.bean.GGDate;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.ImageUtils;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;
import cn.com.cf8.util.ToastUtil;

import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowHTML extends TitleBarActivity {
    int unusedCountOne = 0;
    int unusedCountTwo = 0;
    /**
     * Filled from the intent extras in onCreate. fileName and htmlName are concatenated into the
     * asset path, and all three are joined with "|" into the bookmark key; a missing extra stays
     * null and concatenates as "null".
     */
    String htmlName = null;
    String fileName = null;
    String title = null;
    private WebView webView = null;
    private boolean unusedFlag = false;

    private RadioGroup sizeGroup;
    private RadioButton sizeLargestRadio;
    private RadioButton sizeLargerRadio;
    private RadioButton sizeNormalRadio;
    private RadioButton sizeSmallerRadio;
    private RadioButton sizeSmallestRadio;
    private LinearLayout sizeLayout;
    private ProgressBar progressBar;
    private PopupWindow popupWindow;
    private Button titleButton;
    private String[] menuItems = new String[]{"字体", "分享"};
    private String shareUrl = null;
    /**
     * Read only by recordViewed, where a null value means the view is not recorded.
     */
    private String isBaseFlag = null;
    /**
     * collectionList holds bookmark keys, loaded from "collectionStr" in onCreate and written back
     * after each toggle; lookedList holds viewed titles loaded from "isLookStr".
     */
    List<String> collectionList, lookedList;
    private ImageView collectionImage;
    /**
     * Whether this article's key is among the stored bookmarks; onResume sets it and each tap on
     * the bookmark icon flips it.
     */
    private boolean isCollected = false;
    private String shareText = null;
    private boolean isNightMode = false;

    private ImageView topAdImage;
    private ImageView bottomAdImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fileName = extras.getString("file");
            htmlName = extras.getString("htmlname");
            title = extras.getString("title");
            isBaseFlag = extras.getString("isBase");
            setHeadTitle("详细内容");
        }

        collectionList = new ArrayList<String>();
        // The stored value is the keys joined by commas, so "a|b|T1,c|d|T2" loads as two entries.
        String str = SpUtils.getInstance(this).getPreferences().getString("collectionStr", null);
        if (str != null) {
            String[] all = str.split(",");
            collectionList.addAll(Arrays.asList(all));
        }

        // Must run after the extras are read, because it matches on title and checks isBaseFlag.
        recordViewed();

        // Done before loadAds so the image views exist when the asynchronous ad reply arrives.
        findAdViews();

        collectionImage = (ImageView) findViewById(R.id.collectionimgview);
        collectionImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast toast = null;
                LinearLayout toastView = null;
                ImageView toastIcon = null;

                // Same key format as onResume, so the entry written here is recognised when the
                // screen returns.
                final String value = fileName + "|" + htmlName + "|" + title;
                // A true flag means this tap removes the bookmark; otherwise it adds one.
                if (isCollected) {
                    collectionImage.setImageResource(R.drawable.icon_sc);
                    // Drops the entry equal to this article's key from the in-memory list before
                    // it is saved again.
                    for (int i = 0; i < collectionList.size(); i++) {
                        String string = collectionList.get(i);
                        if (string.equals(value)) {
                            collectionList.remove(i);
                        }
                    }
                    // 自定义Toast
                    toast = Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    // The toast's own view is used as a LinearLayout so the icon can be inserted
                    // at index 0, ahead of the message text.
                    toastView = (LinearLayout) toast.getView();
                    toastIcon = new ImageView(getApplicationContext());
                    toastIcon.setImageResource(R.drawable.icon_sc);
                    toastView.addView(toastIcon, 0);
                    toast.show();
                } else {
                    collectionImage.setImageResource(R.drawable.icon_sc_h);
                    collectionList.add(value);
                    // 自定义Toast
                    toast = Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toastView = (LinearLayout) toast.getView();
                    toastIcon = new ImageView(getApplicationContext());
                    toastIcon.setImageResource(R.drawable.icon_sc_h);
                    toastView.addView(toastIcon, 0);
                    toast.show();
                }

                // The whole list is joined again with commas and the stored value is replaced, so
                // preferences match collectionList after every tap.
                StringBuffer stringBuffer = new StringBuffer();
                for (String item : collectionList) {
                    stringBuffer.append(item).append(",");
                }
                String tempStr = stringBuffer.toString();// 这里得到的字符串末尾多出一个","；
                // A key holds two "|" separators, so one key plus its comma is already longer than
                // two characters; an empty list gives "" and the preference is removed instead.
                if (tempStr.length() > 2) { // 判断不为空集合
                    String str = tempStr.substring(0, tempStr.length() - 1);// 去掉最后的","
                    SpUtils.getInstance(ShowHTML.this).putCache("collectionStr", str);
                } else {
                    SpUtils.getInstance(ShowHTML.this).removeCache("collectionStr");
                }

                // Flipped only after the list is saved, so the next tap does the opposite action.
                isCollected = !isCollected;
            }
        });
        webView = (WebView) findViewById(R.id.showlocalWeb);
        sizeGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        sizeLargestRadio = (RadioButton) findViewById(R.id.radio0);
        sizeLargerRadio = (RadioButton) findViewById(R.id.radio1);
        sizeNormalRadio = (RadioButton) findViewById(R.id.radio2);
        sizeSmallerRadio = (RadioButton) findViewById(R.id.radio3);
        sizeSmallestRadio = (RadioButton) findViewById(R.id.radio4);
        sizeLayout = (LinearLayout) findViewById(R.id.rg_ll);
        titleButton = (Button) findViewById(R.id.head);

        // radio0 to radio4 run from the largest to the smallest WebSettings text size; each choice
        // applies the size, keeps its button checked and hides the picker panel.
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio0:
                        webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                        sizeLargestRadio.setChecked(true);
                        sizeLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio1:
                        webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                        sizeLargerRadio.setChecked(true);
                        sizeLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio2:
                        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                        sizeNormalRadio.setChecked(true);
                        sizeLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio3:
                        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                        sizeSmallerRadio.setChecked(true);
                        sizeLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio4:
                        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
                        sizeSmallestRadio.setChecked(true);
                        sizeLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

        // Kept hidden until onPageFinished, so a partly rendered page is not shown.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);// 可以访问JS
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条覆盖在内容之上
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 取消缓存
        // Asset pages are decoded as GBK text.
        webView.getSettings().setDefaultTextEncodingName("GBK");// 设置网页编码

        // "theme" true selects the night asset folder; it defaults to false, the day folder.
        isNightMode = SpUtils.getInstance(this).getPreferences().getBoolean("theme", false);
        LogUtil.logInfo("是否为夜间模式", "11" + isNightMode);

        String url = null;
        if (!isNightMode) {
            String filename = "day/" + fileName + htmlName + ".html";
            url = "file:///android_asset/" + filename;

        } else {
            String filename = "night/" + fileName + htmlName + ".html";
            url = "file:///android_asset/" + filename;
        }

        webView.setWebChromeClient(new AlertWebChromeClient());
        webView.loadUrl(url);
        LogUtil.logInfo("22222222", url);
        // Decides for each link whether it is another page to show here or a picture to open in
        // ImageActivity.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.logInfo("加载的URL:", url);
                // Only the last path segment counts: ".../day/x/p2.html" loads in this view, while
                // ".../images/r1.png" goes to the picture branch.
                String[] imgStrs = url.split("/");
                String imgStr = imgStrs[imgStrs.length - 1];
                if (imgStr.endsWith(".html")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    LogUtil.logInfo("图片链接", imgStr);
                    url.substring(7, url.length());

                    String dir = Environment.getExternalStorageDirectory() + "/android_asset/rmHtml/images/r1.png";

                    url = url.replace("file:///android_asset/", "/assets/");

                    LogUtil.logInfo("图片链接", url);

                    Intent intent = new Intent(ShowHTML.this, ImageActivity.class);
                    // With CLEAR_TOP, an ImageActivity already in the task is brought forward and
                    // the activities above it are closed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("file", url);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    // Returning true after stopLoading keeps the WebView on the current article
                    // while the picture opens in its own screen.
                    view.stopLoading();
                    return true; // handled: the web view does not load the picture in place of the page
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reveals the WebView hidden in onCreate once the page has rendered.
                webView.setVisibility(View.VISIBLE);
            }
        });

        // Started last and asynchronously; the page shows without waiting for the ads.
        loadAds();
    }

    /**
     * Sends a GET to ServerUrls.PUB_06_URL through the base class's network helper and passes the
     * reply text to handleAdResponse; the error callback is empty, so a failed request leaves the
     * banner views as laid out.
     */
    private void loadAds() {
        getNetworkHelper().sendGet(ServerUrls.PUB_06_URL, new NetworkHelper.ResultCallback() {

            @Override
            public void onSuccess(String resData) {
                handleAdResponse(resData);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * The reply is split on "<|>": field 0 is the status, where "1" means success; field 1 is the
     * message shown on any other status; fields 2 and 3 are the top and bottom ad records, each
     * split on "<^>" into business id, image url, name, type and target url. A field 2 of "0"
     * skips both banners. Any exception, such as a reply with too few fields, is logged and
     * swallowed.
     */
    private void handleAdResponse(String resData) {
        try {
            // The pipe is escaped because the separator is used as a regular expression.
            String splits[] = AppUtil.splitNonEmpty(resData, "<\\|>");
            LogUtil.logSplitLines("resData==>>" + resData);
            // Declared final so the click listeners below can capture them.
            final GGDate gt;
            final GGDate gb;
            if (TextUtils.equals(splits[0], "1")) {
                if (!TextUtils.equals(splits[2], "0")) {
                    String gtsplits[] = AppUtil.splitNonEmpty(splits[2], "<\\^>");
                    String gbsplits[] = AppUtil.splitNonEmpty(splits[3], "<\\^>");
                    // A record needs at least five parts; with fewer the ad stays null and its
                    // view is hidden.
                    if (gtsplits.length > 4) {
                        gt = new GGDate();
                        gt.businessid = gtsplits[0];
                        gt.url = gtsplits[1];
                        gt.name = gtsplits[2];
                        gt.type = AppUtil.parseInt(gtsplits[3]);
                        gt.tourl = gtsplits[4];
                    } else {
                        gt = null;
                    }
                    if (gbsplits.length > 4) {
                        gb = new GGDate();
                        gb.businessid = gbsplits[0];
                        gb.url = gbsplits[1];
                        gb.name = gbsplits[2];
                        gb.type = AppUtil.parseInt(gbsplits[3]);
                        gb.tourl = gbsplits[4];
                    } else {
                        gb = null;
                    }

                    if (gt != null) {
                        topAdImage.setVisibility(View.VISIBLE);
                        float screenWidth = ScreenUtil.getScreenWidth(this);
                        int width = (int) screenWidth;
                        // Keeps a 720:110 width-to-height ratio across the full screen width; for
                        // example, 1080 px wide gives (int)(1080*110/720) = 165 px high.
                        int height = (int) (screenWidth * 110 / 720);
                        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width, height);
                        topAdImage.setLayoutParams(para);
                        ImageUtils.loadWithOptions(this, gt.url, topAdImage, null, new int[0]);
                        topAdImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The tap hands the business id, the type as text and the target
                                // url to ActivityRouter, which decides where to go.
                                ActivityRouter.route(ShowHTML.this, gt.businessid, gt.type + "", gt.tourl);
                            }
                        });
                    } else {
                        topAdImage.setVisibility(View.GONE);
                    }

                    if (gb != null) {
                        bottomAdImage.setVisibility(View.VISIBLE);
                        float screenWidth = ScreenUtil.getScreenWidth(this);
                        int width = (int) screenWidth;
                        int height = (int) (screenWidth * 110 / 720);
                        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width, height);
                        bottomAdImage.setLayoutParams(para);
                        // Same sizing and loading as the top banner, applied to the bottom image
                        // view.
                        ImageUtils.loadWithOptions(this, gb.url, bottomAdImage, null, new int[0]);
                        bottomAdImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ActivityRouter.route(ShowHTML.this, gb.businessid, gb.type + "", gb.tourl);
                            }
                        });
                    } else {
                        bottomAdImage.setVisibility(View.GONE);
                    }
                }

            } else {
                // Any status other than "1" shows the server's field 1 as a short toast.
                ToastUtil.showShort(this, splits[1]);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    private void findAdViews() {
        topAdImage = (ImageView) findViewById(R.id.iv_local_web_top_gg);
        bottomAdImage = (ImageView) findViewById(R.id.iv_local_web_bottom_gg);
    }

    /**
     * Matches by title alone, not by the full bookmark key. An unseen title is appended and the
     * list is saved only when isBaseFlag is present; a title already listed only logs.
     */
    public void recordViewed() {
        lookedList = new ArrayList<String>();
        String str = SpUtils.getInstance(this).getPreferences().getString("isLookStr", null);
        if (str != null) {
            LogUtil.logInfo("1111", str);
            String[] all = str.split(",");
            lookedList.addAll(Arrays.asList(all));
        }
        boolean isLooked = false;
        for (int i = 0; i < lookedList.size(); i++) {
            String string = lookedList.get(i);
            if (string.equals(title)) {
                isLooked = true;
            }
        }

        if (isLooked == true) {
            LogUtil.logInfo("这个内容", "看过了");
        } else {
            if (isBaseFlag != null) {
                lookedList.add(title);
                LogUtil.logInfo("这个内容", "没有看过");
                StringBuffer stringBuffer = new StringBuffer();
                for (String item : lookedList) {
                    stringBuffer.append(item).append(",");
                }
                // Joined with commas like the bookmarks; the trailing comma is cut off before
                // storing.
                String tempStr = stringBuffer.toString();// 这里得到的字符串末尾多出一个","；
                LogUtil.logInfo("22222", tempStr);
                if (tempStr.length() > 2) { // 判断不为空集合
                    String str1 = tempStr.substring(0, tempStr.length() - 1);// 去掉最后的","
                    SpUtils.getInstance(ShowHTML.this).putCache("isLookStr", str1);
                } else {
                    SpUtils.getInstance(ShowHTML.this).removeCache("isLookStr");
                }
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it only opens the title menu.
     */
    public void setClick1(View view) {
        showPopupMenu();
    }

    /**
     * Builds a new popup on each call, listing menuItems, a fifth of the display wide, and drops
     * it 5 dp up under titleButton so it overlaps the title bar slightly.
     */
    private void showPopupMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindialog, null);
        ListView listView = (ListView) view.findViewById(R.id.pop_lv);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_pop, R.id.pop_tv, menuItems));

        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 5);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An outside-touchable, focusable popup with a background drawable closes when the user
        // touches outside it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        popupWindow.showAsDropDown(titleButton, 0, ScreenUtil.dip2px(this, -5.0F));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed and released before acting, so the next menu tap builds a
                // fresh one.
                popupWindow.dismiss();
                popupWindow = null;
                // Position 0 is the text-size item; any other position is the share item.
                if (position == 0) {
                    showSizePicker();
                } else {

                    // The share text and url are set here just before share() reads them.
                    shareText = "这个[股票入门]app很不错，炒股的朋友推荐下载";
                    shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.com.cf8.school";
                    share();
                }
            }
        });
    }

    /**
     * Only shows the panel; the size changes when a radio button is checked.
     */
    public void showSizePicker() {
        sizeLayout.setVisibility(View.VISIBLE);
    }

    public void share() {
        // Shares shareText and shareUrl on separate lines, with the url also set as the link,
        // using the helper from the base class.
        createTitleHelper().setText(shareText + "\n" + shareUrl).setUrl(shareUrl).show();
    }

    /**
     * Same effect as showSizePicker, with a View parameter so it can serve as a click handler.
     */
    public void setSizeClick(View v) {
        sizeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the size panel without changing the current text size.
     */
    public void dismissRG(View v) {
        sizeLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds isCollected and the icon from the stored bookmarks, so bookmarks changed elsewhere
     * show correctly on return. The loop resets the flag for each entry that does not match and
     * stops at the first match: with stored "k1,k2" and key k2, the first step sets false and the
     * second sets true and breaks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String str = SpUtils.getInstance(this).getPreferences().getString("collectionStr", null);
        if (str != null) {
            LogUtil.logInfo("22222222222", str);
            String[] collections = str.split(",");
            String value = fileName + "|" + htmlName + "|" + title;
            for (int i = 0; i < collections.length; i++) {
                LogUtil.logInfo(value, collections[i]);
                if (collections[i].equals(value)) {
                    isCollected = true;
                    collectionImage.setImageResource(R.drawable.icon_sc_h);
                    LogUtil.logInfo("1111111111111", "收藏了");
                    break;
                } else {
                    isCollected = false;
                    collectionImage.setImageResource(R.drawable.icon_sc);
                    LogUtil.logInfo("0000000000", "没收藏");
                }
            }
        } else {
            isCollected = false;
            collectionImage.setImageResource(R.drawable.icon_sc);
            LogUtil.logInfo("0000000000", "没收藏");
        }
    }

    /**
     * Reads the "discover.html" asset line by line, adding back each newline. It puts html in
     * place of the content marker and fills the two style markers. first picks grey #8f8f8f over
     * #333333 for the text color, and second picks background #B4CDE6 over #F9BADA. It returns
     * null if the asset cannot be read.
     */
    private String buildHtmlPage(String html, boolean first, boolean second) {
        BufferedReader bf = null;
        InputStream inputStream = null;
        String str = null;
        StringBuilder stringBuilder = null;
        try {
            inputStream = getResources().getAssets().open("discover.html");
            // Reads through a 16 KB buffer with the platform's default charset.
            bf = new BufferedReader(new InputStreamReader(inputStream), 16 * 1024);
            stringBuilder = new StringBuilder();
            while ((str = bf.readLine()) != null) {
                stringBuilder.append(str + "\n");
            }
            str = stringBuilder.toString();
            inputStream.close();
            bf.close();

            str = str.replace("<--@#$%discoverContent@#$%-->", html);

            if (first) {
                str = str.replace("<--@#$%colorfontsize2@#$%-->", "color:#8f8f8f ;");
            } else {
                str = str.replace("<--@#$%colorfontsize2@#$%-->", "color:#333333 ;");
            }

            if (second) {
                str = str.replace("<--@#$%colorbackground@#$%-->", "background:#B4CDE6");
            } else {
                str = str.replace("<--@#$%colorbackground@#$%-->", "background:#F9BADA");
            }

        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

}

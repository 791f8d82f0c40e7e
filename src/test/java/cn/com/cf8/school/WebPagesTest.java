/*
 * Robolectric tests that reach each web-backed page the way its user does: an ad route from the
 * lessons screen, the home list, a push message, the lessons grid or a direct intent. Each test
 * then checks what the page loaded, started, stored or showed. Shared helpers open a page
 * (article, openKh), open its 更多 popup (menu) and check the two popup items several pages share
 * (assertFontPanel, shareByWeixin). ShareAction.SHARED is a static list that persists across
 * tests, so it is emptied before each test, and shareByWeixin reads its entry 0. Script bridges
 * are taken from each web view's shadow under the name "demoMncg" and called directly, in place of
 * the page's script.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.AppRun;
import cn.com.cf8.action.ActivityRouter;
import cn.com.cf8.school.storage.ManagerHolder;
import cn.com.cf8.util.SpUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Article, notice, account-opening, help and term pages: what each does when its user opens and uses it. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Used as the article link throughout. Share tests expect it with "?share" appended, and the
     * collection test expects it as the first field of the stored record.
     */
    private static final String ARTICLE = "http://news.cf8.example/article/3.html";

    /**
     * Without this, entry 0 read by shareByWeixin could be a share recorded by an earlier test in
     * the same run.
     */
    @Before
    public void clearShares() {
        ShareAction.SHARED.clear();
    }

    private static WebView web(Activity page, int id) {
        // The cast is unchecked, so an id whose view is not a WebView fails here with
        // ClassCastException.
        return (WebView) page.findViewById(id);
    }

    /** An ad with command 100 opens the article page, as the ads on the lessons' screens do. */
    private static ContentActivity article(String title, String url) {
        // Command "100" with the title and url makes the router start the article page. The page
        // returned below is the one that call led to, so its title and link are the ones given
        // here, which the collection and share checks depend on.
        Activity lessons = Robolectric.buildActivity(BeginActivity.class).setup().get();
        ActivityRouter.route(lessons, "100", title, url);
        return AppRun.open(ContentActivity.class).get();
    }

    private static void clickBack(Activity page) {
        // Finds views whose content description contains "返回" and clicks the first one. A page
        // without such a view makes get(0) throw, so every page passed here must carry that back
        // control.
        ArrayList<View> back = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
    }

    /** Clicks 更多 (its XML handler) and then the popup's item 字体 (0) or 分享 (1). */
    private static void menu(Activity page, int item) {
        // The click must come first, because getLatestPopupWindow returns the most recently shown
        // popup and that popup must be the menu.
        page.findViewById(R.id.head).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_lv);
        // The same number goes in as both position and id, so a handler reading either one gets 0
        // for 字体 or 1 for 分享. The clicked view is null.
        list.performItemClick(null, item, item);
    }

    /** 字体 shows the size panel; a size sets the page's text size and hides the panel. */
    private static void assertFontPanel(Activity page, WebView webView) {
        menu(page, 0);
        // rg_ll is the size panel; it must be shown before a size can be picked.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rg_ll).getVisibility());
        // radio0 and radio4 are the two ends of the range, LARGEST and SMALLEST. The panel is
        // checked as hidden only after the first pick.
        page.findViewById(R.id.radio0).performClick();
        assertEquals(WebSettings.TextSize.LARGEST, webView.getSettings().getTextSize());
        assertEquals(View.GONE, page.findViewById(R.id.rg_ll).getVisibility());
        page.findViewById(R.id.radio4).performClick();
        assertEquals(WebSettings.TextSize.SMALLEST, webView.getSettings().getTextSize());
    }

    /** 分享 opens the share sheet; 微信 there shares through the share service. */
    private static ShareAction shareByWeixin(Activity page) {
        menu(page, 1);
        // getLatestDialog returns the newest dialog, so the share sheet must be the last dialog
        // the page created.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.share_wechat).performClick();
        // After settling, the first recorded share must be for WEIXIN. That same entry is returned
        // so callers can check its text and target for their page.
        AppRun.settle(20);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.SHARED.get(0).getPlatform());
        return ShareAction.SHARED.get(0);
    }

    // ---- 1. 文章页 ContentActivity

    @Test
    public void articleFromTheHomeListLoadsItsLink() {
        // The server is started before the home screen is built, and the screen gets 3000 ms of
        // settling before its list is clicked.
        AppRun.server();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(3000);
        ListView list = (ListView) home.findViewById(R.id.xlv);
        list.performItemClick(null, 2, 0);
        Intent started = AppRun.started(ContentActivity.class);
        // The page is rebuilt from the exact intent the list started, so it sees the same txUrl
        // extra that the assertion compares against.
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, started).setup().get();
        assertEquals(started.getStringExtra("txUrl"), shadowOf(web(page, R.id.knowledgeWeb)).getLastLoadedUrl());
        assertTrue(started.getStringExtra("txUrl").startsWith("http://"));
    }

    @Test
    public void articleIsCollectedAndUncollected() {
        ContentActivity page = article("仓位管理", ARTICLE);
        View star = page.findViewById(R.id.collectionimgview1);
        star.performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The record has the form url|source|title. For this page it is ARTICLE +
        // "|internet|仓位管理", where "internet" is the htmlname that route 100 gives.
        assertEquals(ARTICLE + "|internet|仓位管理", SpUtils.getInstance(page).getPreferences().getString("collectionStr", null));
        // 收藏后再打开, 仍是已收藏; 再点一次取消
        ContentActivity again = article("仓位管理", ARTICLE);
        again.findViewById(R.id.collectionimgview1).performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertNull(SpUtils.getInstance(page).getPreferences().getString("collectionStr", null));
    }

    @Test
    public void articleFontPanelSetsTheTextSize() {
        ContentActivity page = article("仓位管理", ARTICLE);
        assertFontPanel(page, web(page, R.id.knowledgeWeb));
    }

    @Test
    public void articleShareOpensTheShareSheet() {
        ContentActivity page = article("仓位管理", ARTICLE);
        ShareAction shared = shareByWeixin(page);
        // The share text is the title, then a newline, then the link with "?share" appended. The
        // target URL carries the same suffix.
        assertEquals("仓位管理\n" + ARTICLE + "?share", shared.getText());
        assertEquals(ARTICLE + "?share", shared.getTargetUrl());
    }

    @Test
    public void articleDownLoadOpensTheStorePageOrTheApk() {
        ContentActivity page = article("仓位管理", ARTICLE);
        // The bridge object the page's script would call. Calling downLoad on it directly runs the
        // same native code.
        ContentActivity.JsBridge bridge = (ContentActivity.JsBridge) shadowOf(web(page, R.id.knowledgeWeb)).getJavascriptInterface("demoMncg");
        Application app = RuntimeEnvironment.getApplication();
        bridge.downLoad();
        // With the package manager's checks off, the store intent is recorded as started even
        // though nothing resolves it.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.winner.simulatetrade"), market.getData());
        // 没有应用商店: 用浏览器下载 apk
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        Intent apk = new Intent(Intent.ACTION_VIEW, Uri.parse(ContentActivity.APK_URL));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(apk, browser);
        bridge.downLoad();
        assertEquals(Uri.parse("http://s.download.example/app.apk"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void articleOpenAccountOpensTheAccountModule() {
        ContentActivity page = article("仓位管理", ARTICLE);
        ((ContentActivity.JsBridge) shadowOf(web(page, R.id.knowledgeWeb)).getJavascriptInterface("demoMncg")).openAccount();
        // The account module is started with type 0 and channel "gprm", the same values
        // KHActivity's bridge sends.
        Intent started = AppRun.started(com.torvora.app.sjkh.MainActivity.class);
        assertEquals(0, started.getIntExtra("type", -1));
        assertEquals("gprm", started.getStringExtra("channel"));
    }

    @Test
    public void articleLinksGoByTheirScheme() {
        ContentActivity page = article("仓位管理", ARTICLE);
        WebView webView = web(page, R.id.knowledgeWeb);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        // A cf8 link routes like an ad: command 100 again, with the url-decoded "url" as the link
        // and the decoded "extra" as the title. Returning true means the web view does not load it
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "cf8://100?extra=%E6%96%B0%E6%96%87&url=http%3A%2F%2Fnews.cf8.example%2Farticle%2F6.html"));
        Intent routed = AppRun.started(ContentActivity.class);
        assertEquals("http://news.cf8.example/article/6.html", routed.getStringExtra("txUrl"));
        assertEquals("新文", routed.getStringExtra("title"));
        // An https link is loaded in the same web view and starts no activity, as the null check
        // below confirms.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.cf8.example/article/9.html"));
        assertEquals("https://news.cf8.example/article/9.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Any other scheme is handed to the system as ACTION_VIEW with the link unchanged as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:4001234567"));
        Intent system = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(Uri.parse("tel:4001234567"), system.getData());
    }

    @Test
    public void articleFullScreenVideoEntersAndLeavesLandscape() {
        ContentActivity page = article("仓位管理", ARTICLE);
        WebChromeClient chrome = shadowOf(web(page, R.id.knowledgeWeb)).getWebChromeClient();
        View video = new View(page);
        // A one-element array, so the anonymous callback can set a flag the test reads afterwards.
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // Showing a custom view switches to landscape, puts the video under lin_root and hides
        // lin_web. Hiding it below undoes each step and also calls the callback.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(page.findViewById(R.id.lin_root), video.getParent());
        assertEquals(View.GONE, page.findViewById(R.id.lin_web).getVisibility());
        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_web).getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void articleBackGoesHomeOnlyWhenOpenedFromANotification() {
        // With "notify" true, back starts the home screen and finishes. Without the extra, as from
        // the list below, back only finishes and starts nothing.
        ContentActivity fromNotice = Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("txUrl", ARTICLE).putExtra("notify", true))
                .setup().get();
        clickBack(fromNotice);
        AppRun.started(MainActivity.class);
        assertTrue(fromNotice.isFinishing());
        ContentActivity fromList = article("仓位管理", ARTICLE);
        clickBack(fromList);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(fromList.isFinishing());
    }

    // ---- 3. 公告页 NoticeWebActivity

    @Test
    public void noticeFromAPushLoadsItsLinkWithFontPanelAndShare() {
        // The push payload is sent as a broadcast limited to the app's own package. The command
        // and link in the message text lead to NoticeWebActivity loading the link unchanged.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("201|" + ARTICLE + ";", true)));
        AppRun.settle(50);
        NoticeWebActivity page = AppRun.open(NoticeWebActivity.class).get();
        WebView webView = web(page, R.id.knowledgeWeb);
        assertEquals(ARTICLE, shadowOf(webView).getLastLoadedUrl());
        assertFontPanel(page, webView);
        ShareAction shared = shareByWeixin(page);
        // Unlike the article page, the notice page shares the app's download link, not the notice
        // itself.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=cn.com.cf8.school", shared.getTargetUrl());
        assertTrue(shared.getText().startsWith("这个[股票入门]app很不错"));
    }

    // ---- 4. 手机开户 KHActivity

    private static ActivityController<KHActivity> openKh() {
        // Position 5 of the lessons grid opens the account page, as a user's tap would.
        Activity lessons = Robolectric.buildActivity(BeginActivity.class).setup().get();
        AdapterView<?> grid = (AdapterView<?>) lessons.findViewById(R.id.gview);
        grid.performItemClick(null, 5, 5); // 手机开户
        return AppRun.open(KHActivity.class);
    }

    @Test
    public void accountPageLoadsTheBrokerPageAndOpensTheModule() {
        KHActivity page = openKh().get();
        WebView webView = web(page, R.id.webview);
        // The account page's URL comes from the channel, and with no channel in the APK it is this
        // knowledge.broker page. The channel test covers the other case.
        assertEquals("http://knowledge.broker.example/m/broker/openaccount.php", shadowOf(webView).getLastLoadedUrl());
        ((KHActivity.OpenAccountBridge) shadowOf(webView).getJavascriptInterface("demoMncg")).openAccount();
        Intent started = AppRun.started(com.torvora.app.sjkh.MainActivity.class);
        assertEquals(0, started.getIntExtra("type", -1));
        assertEquals("gprm", started.getStringExtra("channel"));
    }

    @Test
    public void accountPageClearsCookiesOnlyWhenTheUserChanged() {
        String site = "http://knowledge.broker.example/";
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(site, "s=1");
        // Each open is torn down fully so the next one starts as a new page. Whether cookies are
        // cleared depends on whether the stored user differs from the current one.
        openKh().pause().stop().destroy(); // 第一次: 之前没有用户, 清除
        assertNull(cookies.getCookie(site));
        cookies.setCookie(site, "s=2");
        openKh().pause().stop().destroy(); // 同一用户再次进入: 保留
        assertEquals("s=2", cookies.getCookie(site));
        // Setting a server uid is what counts as a change of user. The third page is left open
        // because only the cookie is checked.
        ManagerHolder.getInstance().getUserManager().setServerUid(7);
        openKh();                          // 换了用户: 清除
        assertNull(cookies.getCookie(site));
    }

    @Test
    public void accountPageBackGoesBackInThePageFirst() {
        KHActivity page = openKh().get();
        WebView webView = web(page, R.id.webview);
        // While the web view can go back, back steps it back once and leaves the page open. Once
        // it can't, the same click finishes the page.
        shadowOf(webView).setCanGoBack(true);
        clickBack(page);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        clickBack(page);
        assertTrue(page.isFinishing());
    }

    // ---- 5. 帮助页 WebViewActivity 与术语页 ArticleDetailActivity

    @Test
    public void helpPagesLoadByUrlidOrLink() {
        // Each pair is {urlid, expected URL}. "buy" and "sell" map to the same page, and a full
        // link given as urlid is loaded unchanged.
        String[][] cases = {{"rate", "http://help.example/android/lx_rate.html"}, {"buy", "http://help.example/android/bz/gn_2.html"},
                {"sell", "http://help.example/android/bz/gn_2.html"}, {"all", "http://help.example/android/bz/"},
                {"http://help.example/android/bz/gn_1.html", "http://help.example/android/bz/gn_1.html"}};
        for (String[] c : cases) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("urlid", c[0])).setup().get();
            // c[0] is the assertion message, so a failure names the urlid that failed.
            assertEquals(c[0], c[1], shadowOf(web(page, R.id.webview)).getLastLoadedUrl());
            assertEquals("帮助", ((TextView) page.findViewById(R.id.head_tv)).getText().toString());
        }
    }

    @Test
    public void helpPageClosesOnBackAloneWithNoPageBehind() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("urlid", "rate")).setup().get();
        // Only the back key closes the page; another key such as volume up leaves it open.
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void termPageShowsTheTermsHtmlAndShares() {
        ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("name", "市盈率")).setup().get();
        WebView webView = web(page, R.id.knowledgeWeb);
        // The term page builds HTML with loadDataWithBaseURL rather than loading a link, and that
        // HTML includes the "name" extra.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("市盈率"));
        assertEquals("股票术语", ((TextView) page.findViewById(R.id.head_tv)).getText().toString());
        // setClick1 is the 更多 button's handler here
        ShareAction shared = shareByWeixin(page);
        assertEquals("这个[股票入门]app很不错，炒股的朋友推荐下载\nhttp://a.app.qq.com/o/simple.jsp?pkgname=cn.com.cf8.school", shared.getText());
    }

    // ---- 7. JS alert

    @Test
    public void jsAlertShowsThePagesTextInADialog() {
        KHActivity page = openKh().get();
        WebView webView = web(page, R.id.webview);
        // A one-element array, so the result receiver can report whether the alert was confirmed.
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = r.getResult();
            }
        });
        // Returning true tells the web view the alert is handled by the page, which shows the
        // message in its own AlertDialog.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "http://knowledge.broker.example/", "请先填写手机号", result));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请先填写手机号", shadowOf(dialog).getMessage().toString());
        // No dialog button is clicked, yet the result is already confirmed, so the page's script
        // does not wait on the user.
        assertTrue(confirmed[0]);
    }
}

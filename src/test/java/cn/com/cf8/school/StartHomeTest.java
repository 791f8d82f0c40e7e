/*
 * Drives the app in Robolectric from the splash screen through permission setup to the home
 * screen, and checks the screens the home opens. Most tests begin with launch(), which grants the
 * permissions ahead of time, waits out the splash and returns the home once its list and banner
 * have settled. useData copies the served data to a temporary folder, edits it and points the
 * "contentserver.data" property at the copy. The next launch sees the changed ads, articles or
 * version. fresh() and defaultData() reset the app, the served data, external storage and the
 * static click counters around every test.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.cf8.AppRun;
import cn.com.cf8.scan.XListView;
import cn.com.cf8.util.SpUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 5 (and issue 4's changed data): the start, the home screen and what it opens, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class StartHomeTest {
    /**
     * The application every shadowOf(app) call inspects. Started activities, granted permissions
     * and the package manager entries added by tests all show up on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. HomeActivity's static counters are zeroed so that counts from one
     * test cannot carry into the next. External storage is marked mounted because the update test
     * writes the downloaded apk under the external storage directory.
     */
    @Before
    public void fresh() {
        AppRun.server();
        AppRun.freshInstall();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity.skillClicks = 0;
        HomeActivity.experienceClicks = 0;
    }

    @After
    public void defaultData() {
        AppRun.server(); // back to the shipped data
    }

    // ---- one test per job ----

    @Test
    public void splashCountsDownShowsTheStoredAdsInTurnAndInitializeOpensTheHome() throws Exception {
        // first launch: nothing stored yet; the count runs 3, 2, 1 and opens InitializeActivity
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The loop records each new text of the skip label, ignoring repeats, until the splash
        // starts another activity or six seconds pass. A count of 3, 2, 1 must therefore give
        // exactly three distinct entries in that order.
        TextView jump = splash.findViewById(R.id.tv_jump);
        List<String> seen = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 6000; shadowOf(app).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; ) {
            String text = jump.getText().toString();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text)) {
                seen.add(text);
            }
            AppRun.settle(50);
        }
        assertEquals(Arrays.asList("跳过 3s", "跳过 2s", "跳过 1s"), seen);
        assertTrue(splash.isFinishing());
        // InitializeActivity asks for the permissions; granted, the home opens
        assertArrayEquals(InitializeActivity.permissions, AppRun.grantAtPrompt(AppRun.open(InitializeActivity.class)));
        AppRun.open(MainActivity.class);
        waitFor(() -> !SpUtils.getInstance(app).getPreferences().getString("SplashGGData", "").isEmpty(), 5000);

        // the next launches show the stored ads in turn; a tap opens the home, then the ad's page
        String[] pages = {ContentActivity.class.getName(), LearningPlanActivity.class.getName(), ContentActivity.class.getName()};
        // Each pass builds a new splash and taps its ad. The ads are expected to rotate, so the
        // pass over pages routes first to an article, then to a learning plan, then to an article
        // again. Each tap also brings up the home behind the routed page.
        for (String page : pages) {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            jump = splash.findViewById(R.id.tv_jump);
            assertEquals(View.VISIBLE, jump.getVisibility());
            assertEquals("跳过 3s", jump.getText().toString());
            splash.findViewById(R.id.iv_gg).performClick();
            Intent routed = shadowOf(app).getNextStartedActivity();
            assertEquals(page, routed.getComponent().getClassName());
            if (page.equals(ContentActivity.class.getName())) {
                assertEquals("http://news.cf8.example/article/1.html", routed.getStringExtra("txUrl"));
            }
            AppRun.started(MainActivity.class);
            assertTrue(splash.isFinishing());
        }
        // 跳过 opens InitializeActivity at once
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_jump).performClick();
        AppRun.started(InitializeActivity.class);
        assertTrue(splash.isFinishing());
        // back during the count closes the splash, and nothing opens after it
        shadowOf(app).clearNextStartedActivities();
        // The splash is closed with back and destroyed before its count ends. Settling 3.5 s, past
        // the three-second count, proves that no delayed start fires afterwards.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        AppRun.settle(3500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        // One permission granted and one denied must give PERMISSIONS_DENIED. The prompt's result
        // code is then handed to InitializeActivity under the request code it started the prompt
        // with.
        ActivityController<InitializeActivity> init = Robolectric.buildActivity(InitializeActivity.class).setup();
        Activity prompt = AppRun.open(PermissionsActivity.class).get();
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        prompt.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(prompt).getResultCode());
        init.pause();
        init.get().onActivityResult(shadowOf(init.get()).getNextStartedActivityForResult().requestCode,
                shadowOf(prompt).getResultCode(), null); // the prompt's answer comes back
        assertTrue(init.get().isFinishing());
        // All remaining started intents are drained. Each one must be implicit (no component), so
        // the home never opened.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // no home (only the system's permission prompt)
        }
    }

    @Test
    public void theHomeStoresTheNextSplashAdsAndKeepsThemWhenTheSlotIsEmpty() throws Exception {
        launch();
        // Stored ads are records joined by "<~>", with fields split by "<^>". Two records are
        // expected, with ids 100 and 109, each followed by its image address.
        String stored = SpUtils.getInstance(app).getPreferences().getString("SplashGGData", "");
        String[] ads = stored.split("<~>");
        assertEquals(2, ads.length);
        assertTrue(ads[0].startsWith("100<^>http://img.cf8.example/ad/splash1.png<^>"));
        assertTrue(ads[1].startsWith("109<^>http://img.cf8.example/ad/splash2.png<^>"));
        // the server has no splash ads now (payload "0"): the stored ones stay
        useData(dir -> filter(dir.resolve("ads.tsv"), line -> !line.startsWith("110\t")));
        launch();
        assertEquals(stored, SpUtils.getInstance(app).getPreferences().getString("SplashGGData", ""));
    }

    @Test
    public void bannerPagesThroughItsAdsByItselfAndATapRoutes() {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.gg_vp);
        assertNotNull(pager.getAdapter());
        // The dot group holds one child per banner ad, so three dots means three ads.
        assertEquals(3, ((android.view.ViewGroup) main.findViewById(R.id.gg_group)).getChildCount()); // a dot per ad
        int first = pager.getCurrentItem();
        pager.getChildAt(0).performClick();
        Intent article = AppRun.started(ContentActivity.class);
        assertEquals("http://news.cf8.example/article/1.html", article.getStringExtra("txUrl"));
        // The banner turns its page by itself every 6 s, so waiting up to 9 s covers one turn. The
        // click after that must route through the second ad.
        waitFor(() -> pager.getCurrentItem() == first + 1, 9000); // plays by itself every 6 s
        pager.getChildAt(0).performClick();
        AppRun.started(BaseKnowledgeActivity.class); // the second ad: 107
    }

    @Test
    public void sixTilesOpenTheirScreens() {
        MainActivity main = launch();
        // Five of the six tiles open a fixed screen. The simulated-trading tile depends on the
        // channel and on installed apps, so it is checked on its own below.
        Object[][] tiles = {
                {R.id.xsImgView, BeginActivity.class}, {R.id.khImgView, LearningPlanActivity.class},
                {R.id.jzImgView, TrainActivity.class}, {R.id.jsImgView, TechnologyActivity.class},
                {R.id.gsImgView, MasterActivity.class}};
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            AppRun.started((Class<?>) tile[1]);
        }
        // 模拟炒股 outside the huawei channel, the simulated-trading app not installed: its market page
        main.findViewById(R.id.mnImgView).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + ContentActivity.PACKAGE_NAME, market.getDataString());
    }

    @Test
    public void pullToRefreshLoadsPageOneAfresh_aChangedDataFileChangesTheList_aRowOpensItsArticle() throws Exception {
        MainActivity main = launch();
        XListView list = main.findViewById(R.id.xlv);
        waitFor(() -> AppRun.texts(main).contains("仓位管理的三条原则"), 5000);
        // The adapter count includes the list's header and footer views. Subtracting them leaves
        // the ten article rows of page one.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // One title is changed in the served articles. The pull then has to load page one again
        // rather than keep the cached rows, because the old title must disappear.
        useData(dir -> replace(dir.resolve("articles.tsv"), "仓位管理的三条原则", "仓位管理的四条原则"));
        pull(list);
        waitFor(() -> AppRun.texts(main).contains("仓位管理的四条原则"), 5000);
        assertFalse(AppRun.texts(main).contains("仓位管理的三条原则"));

        View row = rowShowing(list, "仓位管理的四条原则");
        // The adapter position comes from the list rather than the row index. That way any header
        // offset is included when the item click is simulated.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent article = AppRun.started(ContentActivity.class);
        assertEquals("http://news.cf8.example/article/3.html", article.getStringExtra("txUrl"));
        assertEquals("仓位管理的四条原则", article.getStringExtra("title"));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsApkDownloadedAndHandedToTheInstaller() throws Exception {
        // The served latest version is raised and the xt date is moved forward, so both update
        // paths fire. In the Java literal, "\\n" writes a backslash and an n into the file.
        useData(dir -> {
            replace(dir.resolve("version.properties"), "latest=2.7.0", "latest=2.8.0");
            replace(dir.resolve("version.properties"), "xt=20150728", "xt=20990101\\n");
        });
        launch();
        AlertDialog checker = alert("有可用更新"); // UpdateChecker (xt.txt, ending in a newline)
        assertNotNull(checker);
        AlertDialog offer = alert("有新版本"); // checkVersion (APK_UPDATE_URL)
        assertEquals("新版本：视频学习", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 升级
        waitFor(() -> alert("升级中......") != null, 3000);
        AlertDialog progress = alert("升级中......");
        ProgressBar bar = progress.findViewById(R.id.downprogressbar);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        // The bar must reach 100 and the dialog must close before the installer is started. The
        // installer intent points into the app's FileProvider, and the saved file must match the
        // served apk byte for byte.
        assertEquals(100, bar.getProgress()); // measured against the apk's own length
        assertFalse(progress.isShowing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cn.com.cf8.school.fileProvider/updownload/app_update.apk", install.getDataString());
        assertArrayEquals(Files.readAllBytes(new File("stubs/contentserver/data/sites/update.example/app-2.8.0.apk").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "updownload/app_update.apk").toPath()));
    }

    @Test
    public void noticeAdShowsAndATapRoutesAndClosesIt() throws Exception {
        launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.ad_image).performClick();
        Intent article = AppRun.started(ContentActivity.class);
        assertEquals("http://news.cf8.example/article/2.html", article.getStringExtra("txUrl"));
        assertFalse(notice.isShowing());
        // records short of fields follow ("名<~>" makes records of three and four fields): the notice still shows
        useData(dir -> Files.write(dir.resolve("ads.tsv"), "101\t100\thttp://img.cf8.example/a.png\t名<~>101<^>x\t0\thttp://x.example\n"
                .getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND));
        // The shown-dialog record is cleared, so getLatestDialog returns null until the rebuilt
        // home shows its notice from the data with the short records.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 3000);
    }

    @Test
    public void buttonsOpenTheirScreensAndBackTwiceWithin2sLeaves() {
        MainActivity main = launch();
        Object[][] buttons = {
                {"更多", HomeActivity.class}, {"精品推荐", RecommendActivity.class}, {"开户", KHActivity.class},
                {"我", MeActivity.class}, {"搜索", SearchAllActivity.class}};
        for (Object[] button : buttons) {
            click(main, (String) button[0]);
            AppRun.started((Class<?>) button[1]);
        }
        // The first back press only shows the toast. The second, 500 ms later, falls within the
        // two-second window and finishes the home.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        AppRun.settle(500);
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void morePageItemsOpenTheirScreens() throws Exception {
        MainActivity main = launch();
        click(main, "更多");
        HomeActivity more = AppRun.open(HomeActivity.class).get();
        Object[][] items = {
                {"交易指南", cn.com.cf8.jiaoyi.GuideActivity.class}, {"基础知识", Lesson.class}, {"技术指标", Lesson.class},
                {"经典理论", Lesson.class}, {"实战技巧", SkillActivity.class}, {"名师导读", TeacherActivity.class},
                {"投资心得", ExperienceActivity.class}, {"关于我们", AboutUsActivity.class}, {"意见反馈", SubmitActivity.class},
                {"搜索", SearchAllActivity.class}}; // search.db was unpacked by the splash
        // The expected typeid of each Lesson entry, in table order. The lesson counter moves on
        // only when the opened screen is Lesson, so non-lesson entries do not use up a value.
        int[] lessonTypes = {0, 6, 5};
        int lesson = 0;
        for (Object[] item : items) {
            click(more, (String) item[0]);
            Intent opened = AppRun.started((Class<?>) item[1]);
            if (item[1] == Lesson.class) {
                assertEquals("www/", opened.getStringExtra("file"));
                assertEquals(lessonTypes[lesson++], opened.getIntExtra("typeid", -1));
            }
        }
        click(more, "模拟炒股");
        assertEquals("market://details?id=" + ContentActivity.PACKAGE_NAME, shadowOf(app).getNextStartedActivity().getDataString());
        click(more, "给我们评分");
        assertEquals("market://details?id=cn.com.cf8.school", shadowOf(app).getNextStartedActivity().getDataString());
        // the lesson pages bundled under www/: each opens its own page with its title
        String[][] pages = {{"宏观分析", "3.4"}, {"行业分析", "3.5"}, {"公司分析", "3.2"}, {"财务分析", "3.3"},
                {"K线学习", "2.0"}, {"量价关系", "2.1"}, {"趋势形态", "2.2"}};
        for (String[] page : pages) {
            click(more, page[0]);
            Intent opened = AppRun.started(ShowHTML.class);
            assertEquals(page[1], opened.getStringExtra("htmlname"));
            assertEquals(page[0], opened.getStringExtra("title"));
            ShowHTML html = Robolectric.buildActivity(ShowHTML.class, opened).setup().get();
            String url = shadowOf((android.webkit.WebView) html.findViewById(R.id.showlocalWeb)).getLastLoadedUrl();
            assertEquals("file:///android_asset/day/www/" + page[1] + ".html", url);
            app.getAssets().open("day/www/" + page[1] + ".html").close(); // the page is there
        }
        ArrayList<View> backArrow = new ArrayList<>();
        // The back arrow is found by its content description "返回", not by visible text.
        more.getWindow().getDecorView().findViewsWithText(backArrow, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        backArrow.get(0).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void moreBadgesShowWhenAColumnHasNewArticles() throws Exception {
        // first launch: no counts kept yet, so the columns count as new
        MainActivity main = launch();
        View badge = main.findViewById(R.id.update_badge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE, 3000);
        click(main, "更多");
        assertEquals(View.GONE, badge.getVisibility());
        HomeActivity more = AppRun.open(HomeActivity.class).get();
        // Both column badges show on the more page after the first launch. Opening 实战技巧 clears the
        // first badge at once.
        assertEquals(View.VISIBLE, more.findViewById(R.id.img_update1).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.img_update2).getVisibility());
        click(more, "实战技巧");
        AppRun.started(SkillActivity.class);
        assertEquals(View.GONE, more.findViewById(R.id.img_update1).getVisibility());
        // next launch: nothing new
        main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.update_badge).getVisibility());
        click(main, "更多");
        Intent opened = AppRun.started(HomeActivity.class);
        // On the second launch nothing is new, so the more page receives zero for both the skill
        // and the experience extras.
        assertEquals(0, opened.getIntExtra("skill", -1));
        assertEquals(0, opened.getIntExtra("experience", -1));
        // an article added to 投资心得
        useData(dir -> Files.write(dir.resolve("articles.tsv"), "99\t11\t新的心得\t投资心得：新的心得。\t\t2026-12-20\t\t1\n".getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND));
        MainActivity next = launch();
        waitFor(() -> next.findViewById(R.id.update_badge).getVisibility() == View.VISIBLE, 3000);
        click(next, "更多");
        opened = AppRun.started(HomeActivity.class);
        assertEquals(0, opened.getIntExtra("skill", -1));
        assertEquals(1, opened.getIntExtra("experience", -1));
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void updatesStaySilentWhenTheServerHoldsNoNewerVersion() {
        // The shipped data holds no newer version, so neither update dialog may appear.
        launch();
        assertNull(alert("有可用更新"));
        assertNull(alert("有新版本"));
    }

    @Test
    public void theHomeStaysWhenTheServerCannotBeReached() {
        // The previous proxy port is kept so it can be restored. Port 1 leaves the requests that
        // go through the proxy without an answer.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run. An empty
        // list, printed as "[]", proves that the failed version check crashed nothing.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e)); // on a phone it closes the app
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            AppRun.settle(1500); // the version check gets no answer
            assertEquals("[]", crashes.toString());
        } finally {
            System.setProperty("http.proxyPort", port);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void simulatedTradingTileFollowsTheChannelAndTheInstalledApp() throws Exception {
        MainActivity main = launch();
        // the simulated-trading app installed: it opens
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ContentActivity.PACKAGE_NAME);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = ContentActivity.PACKAGE_NAME;
        info.activityInfo.name = ContentActivity.PACKAGE_NAME + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        main.findViewById(R.id.mnImgView).performClick();
        assertEquals(ContentActivity.PACKAGE_NAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // a huawei channel build: SimulationActivity
        String apk = app.getApplicationInfo().sourceDir;
        // sourceDir is swapped for a generated apk that carries a channel in its signing block.
        // The original value is restored in finally, so later tests read the real apk.
        app.getApplicationInfo().sourceDir = channelApk("huawei").getPath();
        try {
            main.findViewById(R.id.mnImgView).performClick();
            AppRun.started(SimulationActivity.class);
        } finally {
            app.getApplicationInfo().sourceDir = apk;
        }
    }

    @Test
    public void backPressesFurtherApartThan2sDoNotLeave() {
        MainActivity main = launch();
        back(main);
        // 2100 ms is just past the two-second window. The second press therefore counts as a new
        // first press: it shows the toast again and does not finish.
        AppRun.settle(2100);
        back(main);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerHidesWhenItsSlotHasNoAds() throws Exception {
        // Removing the ad lines for slot 0 leaves the banner with no ads. Both the banner layout
        // and its divider line must then be GONE.
        useData(dir -> filter(dir.resolve("ads.tsv"), line -> !line.startsWith("0\t")));
        MainActivity main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.gg_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_gg_line).getVisibility());
    }

    // ---- helpers ----

    /** Launches the app as its user does (permissions granted before), waits out the splash and returns the home. */
    private MainActivity launch() {
        // The permissions are granted beforehand, so InitializeActivity goes straight on to the
        // home without a prompt.
        shadowOf(app).grantPermissions(InitializeActivity.permissions);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 6000);
        AppRun.open(InitializeActivity.class);
        MainActivity main = AppRun.open(MainActivity.class).get();
        XListView list = main.findViewById(R.id.xlv);
        // && binds tighter than ||. The wait ends either when the list has article rows and the
        // banner is visible with an adapter, or as soon as the banner is GONE, as it is when its
        // slot is empty.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && main.findViewById(R.id.gg_layout).getVisibility() == View.VISIBLE
                && ((ViewPager) main.findViewById(R.id.gg_vp)).getAdapter() != null || main.findViewById(R.id.gg_layout).getVisibility() == View.GONE, 6000);
        // The extra 1.5 s lets the background work started after the list and banner settle finish
        // before the test looks at the home.
        AppRun.settle(1500); // the update checks, the notice ad, the column counts
        return main;
    }

    /**
     * The condition is checked before any settling, so a condition that is already true returns at
     * once. Otherwise the app's work is advanced in 50 ms steps until the condition holds, or an
     * AssertionError is raised once ms milliseconds have passed.
     */
    private static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + ms + " ms in vain");
            }
            AppRun.settle(50);
        }
    }

    /** Serves a changed copy of the shipped data from now on. */
    private static void useData(IoConsumer<Path> change) throws IOException {
        // The shipped data is copied rather than edited in place, so the change affects only the
        // tests that call useData.
        Path from = new File("stubs/contentserver/data").toPath();
        Path to = Files.createTempDirectory("contentdata");
        // Files.walk visits each directory before its contents, so the directory is created before
        // any file is copied into it. The relative path is resolved as a string because it comes
        // from the source tree.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The edit is applied to the copy first, and only then is the property pointed at it, so
        // the data is never served half changed.
        change.accept(to);
        System.setProperty("contentserver.data", to.toString());
    }

    private static void replace(Path file, String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Asserting that the old text is present makes a stale or mistyped edit fail here, instead
        // of silently serving unchanged data. String.replace changes every occurrence, not just
        // the first.
        assertTrue(text.contains(from));
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Rewrites the file with only the lines the predicate keeps, in their original order.
     * Files.write ends each kept line with the platform line separator.
     */
    private static void filter(Path file, java.util.function.Predicate<String> keep) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (keep.test(line)) {
                lines.add(line);
            }
        }
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    /**
     * Like Consumer but allowed to throw IOException, so the file edits passed to useData can be
     * written as lambdas.
     */
    private interface IoConsumer<T> {
        void accept(T t) throws IOException;
    }

    /** The user's pull down on the list, from its top. */
    private static void pull(XListView list) {
        // The finger goes down at y 100, moves in 50 px steps from 150 to 900 (sixteen moves, each
        // stamped y ms after the down event), and lifts at 900 after 1000 ms. That makes an 800 px
        // downward drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /**
     * Only the rows currently laid out as children are searched, each by its experience_title
     * text. A row scrolled out of view is reported as missing.
     */
    private static View rowShowing(XListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.experience_title);
            if (title != null && text.contentEquals(title.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks the view a person taps to reach the given text: the text itself or its first clickable parent. */
    static void click(Activity activity, String text) {
        // The view showing the text is often a label inside a clickable row. The loop climbs
        // parents until it reaches the first clickable one, which is the view a finger would
        // actually hit.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * A depth-first search that returns the first TextView, in child order, whose whole text
     * equals the given text. Partial matches are ignored.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void back(Activity activity) {
        // Only the key-down event is sent. That is enough for the home's two-press exit check.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the first shown AlertDialog whose title equals the given text, or null. This lets
     * the tests assert that a dialog is absent as well as present.
     */
    private static AlertDialog alert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.contentEquals(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** An apk whose signing block carries the channel, as the channel packer writes it (ChannelReader reads it). */
    private File channelApk(String channel) throws IOException {
        // The layout follows the APK signing block format: the block size (which excludes its own
        // first field), one length/ID/value pair, the block size again, and the 16-byte magic. For
        // a 20-byte value, blockSize is 8 + 4 + 20 + 24 = 56, and the buffer is 8 + 56 + 22 = 86
        // bytes.
        byte[] value = ("{\"channel\":\"" + channel + "\"}").getBytes(StandardCharsets.UTF_8);
        long blockSize = 8 + 4 + value.length + 24;
        ByteBuffer b = ByteBuffer.allocate((int) (8 + blockSize + 22)).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(blockSize).putLong(4 + value.length).putInt(0x71777777).put(value);
        b.putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The position after the magic (64 in the example) becomes the central directory offset.
        // Readers find the signing block immediately before that offset.
        int centralDirectory = b.position();
        // A 22-byte ZIP end-of-central-directory record with zero entries and zero size. Its
        // offset field points to the end of the signing block, so the empty central directory
        // starts exactly there.
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(centralDirectory).putShort((short) 0);
        File apk = new File(app.getCacheDir(), channel + ".apk");
        Files.write(apk.toPath(), b.array());
        return apk;
    }
}

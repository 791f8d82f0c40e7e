/*
 * Exercises the screens that talk to the content server: the skill and experience lists, the
 * recommend list, feedback, settings and the about screen. AppRun.server and AppRun.freshInstall
 * run before every test. Paged lists are XListViews, driven by scrolling to the footer and
 * clicking 查看更多, or by pulling down from the top; rows counts their adapter items minus header and
 * footer. Tests that need other server data copy stubs/contentserver/data to a temp directory,
 * edit the copy and point the contentserver.data property at it, then restore the stub path in
 * finally. Lost network is shown either by setting http.proxyPort to 1 or by marking every
 * NetworkInfo disconnected.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.AppRun;
import cn.com.cf8.scan.XListView;
import cn.com.cf8.util.SpUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the server lists (实战技巧, 投资心得, 精品推荐), 意见反馈, 设置 and 关于我们, each opened from its caller. */
@RunWith(RobolectricTestRunner.class)
public class ServerListsTest {
    /**
     * The feedback store the tests read directly to see what was saved; one test swaps it for a
     * directory for a while so that storing fails.
     */
    private static final File FEEDBACK = new File("target/contentserver-store/feedback.tsv");

    @Before
    public void serve() {
        // AppRun.server runs before AppRun.freshInstall in every test.
        AppRun.server();
        AppRun.freshInstall();
    }

    @Test
    public void skillColumnsPageThroughTheirLessonsAndOpenArticles() {
        // Goes from the grid to the column list, then through the lessons of column 1 page by
        // page, and ends on an article.
        Activity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        itemClick((GridView) master.findViewById(R.id.gview), 1); // 实战技巧
        Activity skill = AppRun.open(SkillActivity.class).get();
        AppRun.settle(1000);
        ListView columns = (ListView) skill.findViewById(R.id.lelist);
        assertEquals(10, columns.getAdapter().getCount()); // columns 1..10, not 投资心得
        assertTrue(AppRun.texts(skill).contains("看盘技巧"));
        itemClick(columns, 0);
        Intent lessonIntent = AppRun.started(SkillLesson.class);
        assertEquals(1, lessonIntent.getIntExtra("cid", 0));
        assertEquals("炒股技巧", lessonIntent.getStringExtra("title"));

        Activity lesson = Robolectric.buildActivity(SkillLesson.class, lessonIntent).setup().get();
        AppRun.settle(1000);
        XListView list = (XListView) lesson.findViewById(R.id.xlv);
        assertEquals(10, rows(list)); // page 1 of the 12 lessons of column 1
        assertTrue(AppRun.texts(lesson).contains("仓位管理的三条原则"));
        // Once the last page is in, the footer's 查看更多 text is gone; a pull-down reloads page 1 and
        // brings it back.
        loadMore(list);
        assertEquals(12, rows(list)); // page 2 ends with #end#
        toBottom(list);
        assertFalse(AppRun.texts(lesson).contains("查看更多"));
        pullDown(list);
        assertEquals(10, rows(list)); // page 1 again, load more back on
        toBottom(list);
        assertTrue(AppRun.texts(lesson).contains("查看更多"));
        list.setSelection(0);
        AppRun.settle(100);
        // Position 1 is the first row after XListView's header.
        itemClick(list, 1);
        Intent article = AppRun.started(ContentActivity.class);
        assertEquals("http://news.cf8.example/article/3.html", article.getStringExtra("txUrl"));
        assertEquals("仓位管理的三条原则", article.getStringExtra("title"));
        assertEquals("internet", article.getStringExtra("htmlname"));
    }

    @Test
    public void experienceListPagesRefreshesAndOpensArticles() throws Exception {
        File data = dataCopy();
        // Ten more column-11 rows, with ids 100 to 109 and titles 心得0 to 心得9, are appended to a
        // copy of articles.tsv so the experience list runs to a second page; each line is
        // tab-separated in the file's own field order.
        StringBuilder more = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            more.append(100 + i).append("\t11\t心得").append(i).append("\t摘要\t\t2026-12-01\t\t0\n");
        }
        Files.write(new File(data, "articles.tsv").toPath(), more.toString().getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);
        System.setProperty("contentserver.data", data.getPath());
        try {
            Activity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
            itemClick((GridView) master.findViewById(R.id.gview), 3); // 投资心得
            Activity tips = AppRun.open(ExperienceActivity.class).get();
            AppRun.settle(1000);
            XListView list = (XListView) tips.findViewById(R.id.xlv);
            assertEquals(10, rows(list));
            assertTrue(AppRun.texts(tips).contains("十年炒股的三点体会"));
            loadMore(list);
            assertEquals(12, rows(list));
            pullDown(list);
            assertEquals(10, rows(list));
            AppRun.settle(100);
            itemClick(list, 2);
            Intent article = AppRun.started(ContentActivity.class);
            assertEquals("http://news.cf8.example/article/32.html", article.getStringExtra("txUrl"));
            assertEquals("从亏损到稳定盈利", article.getStringExtra("title"));
            assertEquals("internet", article.getStringExtra("htmlname"));
        } finally {
            // Restores the stub data path even when an assertion fails, so later tests read the
            // unmodified data.
            System.setProperty("contentserver.data", new File("stubs/contentserver/data").getAbsolutePath());
        }
    }

    @Test
    public void recommendListShowsImagesPagesAndItsArticleIsCollectedAsWebArticle() {
        cn.com.cf8.util.DefaultOptions.init(RuntimeEnvironment.getApplication()); // the splash screen does this at every start
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.click(main, "精品推荐");
        Activity recommend = AppRun.open(RecommendActivity.class).get();
        AppRun.settle(2000);
        XListView list = (XListView) recommend.findViewById(R.id.xlv);
        assertEquals(10, rows(list));
        // Child 1 is the first row after the header; its photo must be the downloaded image, not
        // the placeholder.
        ImageView photo = (ImageView) list.getChildAt(1).findViewById(R.id.experience_photo);
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // t1.png, not the placeholder
        loadMore(list);
        // Here the second page is full, so twenty rows.
        assertEquals(20, rows(list));
        pullDown(list);
        assertEquals(10, rows(list));
        AppRun.settle(100);
        itemClick(list, 1);
        Intent article = AppRun.started(ContentActivity.class);
        assertEquals("internet", article.getStringExtra("htmlname"));
        Activity content = Robolectric.buildActivity(ContentActivity.class, article).setup().get();
        // Tapping the collect icon stores the article's URL, htmlname and title joined by |, under
        // collectionStr.
        content.findViewById(R.id.collectionimgview1).performClick();
        String collected = SpUtils.getInstance(content).getPreferences().getString("collectionStr", "");
        assertEquals("http://news.cf8.example/article/3.html|internet|仓位管理的三条原则", collected); // reopens in ContentActivity
    }

    @Test
    public void feedbackCountsRefusesNoContactAndIsStoredByTheServer() throws Exception {
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        AppRun.click(me, "意见反馈");
        Activity submit = AppRun.open(SubmitActivity.class).get();
        EditText content = (EditText) submit.findViewById(R.id.et_text1);
        EditText contact = (EditText) submit.findViewById(R.id.et_text2);
        TextView count = (TextView) submit.findViewById(R.id.et_number);
        content.setText("ab中文");
        // The counter shows how many characters are left out of 400: ab中文 is four characters, so
        // 396.
        assertEquals("396", count.getText().toString());
        // A 401-character string is cut to 400 by the field, which leaves 0.
        content.setText(new String(new char[401]).replace('\0', 'x'));
        assertEquals(400, content.getText().length());
        assertEquals("0", count.getText().toString());

        // nanoTime keeps the text unique across runs, so finding it in the store shows that this
        // run wrote it.
        String text = "反馈" + System.nanoTime();
        content.setText(text);
        AppRun.click(submit, "提交");
        AppRun.settle(300);
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
        // Without a contact the toast asks for one, and the text must not reach the store.
        assertFalse(FEEDBACK.isFile() && new String(Files.readAllBytes(FEEDBACK.toPath()), StandardCharsets.UTF_8).contains(text));

        contact.setText("qq" + System.nanoTime());
        AppRun.click(submit, "提交");
        AppRun.settle(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交成功", shadowOf(dialog).getMessage().toString());
        // The stored line ends with the content after a tab.
        assertTrue(new String(Files.readAllBytes(FEEDBACK.toPath()), StandardCharsets.UTF_8).contains("\t" + text + "\n"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
        // Confirming the success dialog finishes the form.
        assertTrue(submit.isFinishing());
    }

    @Test
    public void eachServerAnswerShowsItsMessage() throws Exception {
        // Each refusal the server can give is read back from the toast that send returns.
        Activity submit = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        EditText content = (EditText) submit.findViewById(R.id.et_text1);
        ((EditText) submit.findViewById(R.id.et_text2)).setText("qq" + System.nanoTime());
        content.setText("短");
        assertEquals("提交内容不能少于两个字", send(submit));
        for (int i = 0; i < 5; i++) { // five a day for one contact
            content.setText("第" + i + "条" + System.nanoTime());
            send(submit);
        }
        content.setText("第六条" + System.nanoTime());
        assertEquals("提交次数过多，请于次日再次提交", send(submit));
        // 第0条 is sent twice with a fresh contact; the second send is refused as a repeat.
        content.setText("第0条");
        ((EditText) submit.findViewById(R.id.et_text2)).setText("qq" + System.nanoTime());
        send(submit);
        assertEquals("请勿重复提交", send(submit));

        // The store is moved aside and a directory is put at its path, so the server cannot store;
        // finally deletes that directory and moves the file back.
        File aside = new File(FEEDBACK.getPath() + ".aside");
        Files.move(FEEDBACK.toPath(), aside.toPath(), StandardCopyOption.REPLACE_EXISTING);
        FEEDBACK.mkdirs(); // the store can't be read or written
        try {
            content.setText("存不下" + System.nanoTime());
            assertEquals("提交失败,请稍后", send(submit));
        } finally {
            FEEDBACK.delete();
            Files.move(aside.toPath(), FEEDBACK.toPath());
        }

        // With the proxy port set to 1 the request has nothing to connect to; the old value is put
        // back afterwards.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // no network: nothing answers
        try {
            content.setText("断网" + System.nanoTime());
            assertEquals("网络不给力", send(submit));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void nightModeIsStoredAndRedrawsTheScreenAndTheLessonPages() {
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        AppRun.click(me, "设置");
        Activity set = AppRun.open(SetActivity.class).get();
        // look returns the page background, the clear row's background and its text colour,
        // compared before and after the theme box is ticked.
        assertArrayEquals(new int[] {0xfff2f2f2, 0xffffffff, 0xff333333}, look(set));
        ((CheckBox) set.findViewById(R.id.set_theme_cbx)).performClick();
        assertTrue(SpUtils.getInstance(set).getPreferences().getBoolean("theme", false));
        // Ticking the box finishes SetActivity; the next SetActivity, opened through AppRun.open,
        // must be drawn in the dark colours.
        assertTrue(set.isFinishing());
        Activity redrawn = AppRun.open(SetActivity.class).get();
        assertArrayEquals(new int[] {0xff121212, 0xff1e1e1e, 0xffe0e0e0}, look(redrawn)); // dark, its text readable
        assertTrue(((CheckBox) redrawn.findViewById(R.id.set_theme_cbx)).isChecked());

        // A lesson page opened after the switch must load the night/ copy of its asset.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ShowHTML.class)
                .putExtra("file", "jczsHtml/").putExtra("htmlname", "0.0").putExtra("title", "基础知识");
        Activity lesson = Robolectric.buildActivity(ShowHTML.class, page).setup().get();
        WebView web = findFirst(lesson.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/night/jczsHtml/0.0.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void offlineCacheSizeShowsAndClearEmptiesIt() throws Exception {
        // A 2048-byte file under htmldownload/1/html shows as 2.00KB, that is 2048 / 1024 = 2 to
        // two decimals; after clearing, the size reads 0M and the file is gone.
        File topic = new File(Environment.getExternalStorageDirectory(), "htmldownload/1/html");
        topic.mkdirs();
        Files.write(new File(topic, "1.html").toPath(), new byte[2048]);
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertTrue(AppRun.texts(set).contains("2.00KB"));
        AppRun.click(set, "清除离线内容");
        assertTrue(AppRun.texts(set).contains("0M"));
        assertFalse(new File(topic, "1.html").exists());
    }

    @Test
    public void checkUpdateOffersTheNewerVersionOrSaysLatest() throws Exception {
        // With the stub data the check says the app is current; a copied data directory whose
        // version.properties names a newer release makes it offer an upgrade, and the offer's
        // title, message and negative button are checked.
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        AppRun.click(set, "检查更新");
        AppRun.settle(1000);
        assertEquals("您已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        File data = dataCopy();
        Files.write(new File(data, "version.properties").toPath(),
                "latest=2.8.0\nmessage=新版本：视频学习\napk=http://update.example/app-2.8.0.apk\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("contentserver.data", data.getPath());
        try {
            AppRun.click(set, "检查更新");
            AppRun.settle(1000);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("有新版本", shadowOf(offer).getTitle().toString());
            assertEquals("新版本：视频学习", shadowOf(offer).getMessage().toString());
            assertEquals("升级", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        } finally {
            System.setProperty("contentserver.data", new File("stubs/contentserver/data").getAbsolutePath());
        }
    }

    @Test
    public void aboutAndRatingOpenTheirScreens() {
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        AppRun.click(set, "关于我们");
        AppRun.started(AboutUsActivity.class);
        AppRun.click(set, "给我们评分");
        // The first tap starts a market details intent for this package.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=cn.com.cf8.school", store.getDataString());
        // With checkActivities(true) the shadow refuses intents that no activity resolves, so the
        // second tap ends in the no-store toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store installed
        AppRun.click(set, "给我们评分");
        assertEquals("手机中未安装应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsTheVersionDialsAndOpensTheSites() throws Exception {
        // The package's versionName is replaced and the package reinstalled in the shadow package
        // manager before the screen reads it, so the about text shows that name, three spaces and
        // Beta.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("cn.com.cf8.school", 0);
        info.versionName = "2.7.5";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        AppRun.click(set, "关于我们");
        Activity about = AppRun.open(AboutUsActivity.class).get();
        assertTrue(AppRun.texts(about).contains("2.7.5   Beta"));
        about.findViewById(R.id.tv_service_tel).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-12345678", dial.getDataString());
        AppRun.click(about, "学堂网址：learn.sample.example");
        assertEquals("http://learn.sample.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        AppRun.click(about, "官方网站：www.sample.example");
        assertEquals("http://www.sample.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void listsShowTheirEmptyViewAndUpdateNeedsTheNetwork() throws Exception {
        // Three failures are covered: an articles copy with no column-11 lines, a server that
        // can't be reached, and a device marked offline.
        File data = dataCopy();
        StringBuilder kept = new StringBuilder();
        for (String line : Files.readAllLines(new File(data, "articles.tsv").toPath(), StandardCharsets.UTF_8)) {
            // Drops every line holding a tab-delimited 11, the column the experience rows use.
            if (!line.contains("\t11\t")) {
                kept.append(line).append('\n');
            }
        }
        Files.write(new File(data, "articles.tsv").toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("contentserver.data", data.getPath());
        try { // 投资心得 with no articles: the empty view, no load more
            Activity tips = Robolectric.buildActivity(ExperienceActivity.class).setup().get();
            AppRun.settle(1000);
            assertEquals(View.VISIBLE, tips.findViewById(R.id.kc).getVisibility());
            assertEquals(0, rows((ListView) tips.findViewById(R.id.xlv)));
            assertFalse(AppRun.texts(tips).contains("查看更多"));
        } finally {
            System.setProperty("contentserver.data", new File("stubs/contentserver/data").getAbsolutePath());
        }

        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // the server can't be reached: 实战技巧 shows its empty view
        // Uncaught exceptions from any thread are collected instead of ending the run, so the
        // check below can require that none happened; the old handler is put back in finally.
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e)); // on a phone it closes the app
        try {
            Activity skill = Robolectric.buildActivity(SkillActivity.class).setup().get();
            AppRun.settle(1000);
            assertEquals(View.VISIBLE, skill.findViewById(R.id.kc).getVisibility());
            ShadowAlertDialog.reset(); // 检查更新 without an answer offers nothing
            AppRun.click(Robolectric.buildActivity(SetActivity.class).setup().get(), "检查更新");
            AppRun.settle(1000);
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("[]", crashes.toString());
        } finally {
            System.setProperty("http.proxyPort", port);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        // With every network marked disconnected, the update check shows 网络不给力 as a toast and
        // opens no dialog.
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        offline(set);
        ShadowAlertDialog.reset();
        AppRun.click(set, "检查更新");
        AppRun.settle(500);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- helpers ----

    /** The device loses its network. */
    private static void offline(Activity activity) {
        // Only the shadows' state changes: every NetworkInfo the ConnectivityManager reports is
        // set to DISCONNECTED.
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (android.net.NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Sends the form and returns the toast it shows. */
    private static String send(Activity submit) {
        // Toasts are reset first, so only a toast from this send can be returned.
        ShadowToast.reset();
        AppRun.click(submit, "提交");
        AppRun.settle(800);
        return ShadowToast.getTextOfLatestToast();
    }

    private static File dataCopy() throws Exception {
        // Each call makes a new temp directory and copies the whole stub tree into it.
        File to = Files.createTempDirectory("contentserver-data").toFile();
        File from = new File("stubs/contentserver/data");
        // Files.walk lists a directory before its entries, so each directory is created before the
        // files in it are copied.
        try (Stream<java.nio.file.Path> files = Files.walk(from.toPath())) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files::iterator) {
                // Paths are taken relative to the stub root, e.g.
                // stubs/contentserver/data/articles.tsv lands as articles.tsv in the temp
                // directory.
                java.nio.file.Path target = to.toPath().resolve(from.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to;
    }

    /** The page's background, the 清除离线内容 row's background and its text colour, as the screen paints them. */
    private static int[] look(Activity activity) {
        // The content frame's first child is the page root; all three backgrounds read here must
        // be ColorDrawables, or the cast fails.
        View page = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.clear);
        return new int[] {((ColorDrawable) page.getBackground()).getColor(), ((ColorDrawable) row.getBackground()).getColor(),
                ((TextView) row.getChildAt(0)).getCurrentTextColor()};
    }

    /** Rows the list holds, without XListView's header and footer. */
    private static int rows(ListView list) {
        // E.g. an adapter count of 12 with one header and one footer gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void loadMore(ListView list) {
        // The footer's 查看更多 text can only be found and clicked once the list has scrolled to it.
        toBottom(list);
        AppRun.click(list, "查看更多");
        AppRun.settle(1000);
    }

    private static void toBottom(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 2); // the last row; the footer follows it
        AppRun.settle(100);
    }

    /** Pulls the list down from its top and lets go. */
    private static void pullDown(ListView list) {
        list.setSelection(0);
        AppRun.settle(100);
        // Down at y 10, then seven moves from 60 to 360 in steps of 50, then up at 400; each
        // event's time is t plus its y, so the gesture lasts 500 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 400; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
        // The wait after letting go gives the reload time to fill the list before rows are
        // counted.
        AppRun.settle(1000);
    }

    private static void itemClick(AdapterView<?> list, int position) {
        // The adapter position minus the first visible position gives the child index; if that row
        // is not attached, getChildAt returns null and null is passed as the view.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static <T> T findFirst(View view, Class<T> type) {
        // Depth-first, testing the view itself before its children; this finds ShowHTML's WebView
        // without knowing its id.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Drives the lesson screens under Robolectric: each test builds a screen from an intent, taps rows
 * of its grid or list through the helpers, and checks the intent started, the file|htmlname|title
 * triple it names, or the background a cell is drawn with. Read marks live in the preferences
 * reached through prefs(), under isLookStr and isLookKLineStr, and they choose between the
 * btton_select and btton_back backgrounds. Tests that point the contentserver.data property at a
 * copied, edited data folder restore it in a finally block. The last page test gathers every page
 * name the screens open and checks that day and night assets exist for each.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.AppRun;
import cn.com.cf8.util.SpUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The lesson screens (新手入门, 基础知识, 技术分析, 高手之路 and their lists, 模拟炒股, 股票术语) and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class LessonScreensTest {

    /**
     * Runs before every test, calling AppRun.freshInstall and then AppRun.server, so that exact
     * values such as a single title in isLookStr can be asserted without marks from an earlier
     * test.
     */
    @Before
    public void freshPrefs() {
        AppRun.freshInstall();
        AppRun.server();
    }

    private static SpUtils prefs() {
        // The application's SpUtils; tests read it through getPreferences() and preset it through
        // putCache.
        return SpUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Taps row position of a list or grid, as a finger on it would. */
    private static void tap(AdapterView<?> list, int position) {
        // getChildAt counts only laid-out rows from the first visible one, so the adapter position
        // is shifted: position 5 with first visible 3 gives child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Passes the row, position and adapter id together, as a real tap hands them to the item
        // click listener.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static Intent next() {
        // Pops the oldest intent the application started; it returns null once none are left,
        // which take() relies on to stop.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String label(AdapterView<?> list, int position, int textId) {
        // Inflates a fresh row from the adapter (null convertView), so positions that are not laid
        // out on screen can be read too.
        View row = list.getAdapter().getView(position, null, (ViewGroup) list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static int background(View view) {
        // The drawable resource the background was loaded from, compared below with
        // R.drawable.btton_select and R.drawable.btton_back.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The page a ShowHTML intent names, "file|htmlname|title". */
    private static String page(Intent intent) {
        // File "jczsHtml/", htmlname "0.3" and title "股票红利" give "jczsHtml/|0.3|股票红利"; a missing
        // extra shows as "null".
        return intent.getStringExtra("file") + "|" + intent.getStringExtra("htmlname") + "|" + intent.getStringExtra("title");
    }

    private static <T extends Activity> T screen(Class<T> type, Intent intent) {
        // setClass makes the intent explicit for the type, and setup() runs the activity through
        // create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    // ---- 1. 新手入门 ----

    @Test
    public void beginnerTopicsOpenTheirScreensAndTheAdTilesRoute() {
        BeginActivity begin = screen(BeginActivity.class, new Intent());
        AppRun.settle(1500); // PUB_URL 104 answers
        AdapterView<?> grid = (AdapterView<?>) begin.findViewById(R.id.gview);
        // Fourteen tiles here; the no-items test sees twelve once the server's entries for 104 are
        // dropped, so two of these come from the server answer.
        assertEquals(14, grid.getAdapter().getCount());
        assertEquals("K线学习", label(grid, 13, R.id.gvTextView));
        // The expected screen for each tile, in grid order; seven of them are ShowHTML, which is
        // why pages ends with seven triples.
        Class<?>[] targets = {BaseKnowledgeActivity.class, ShowHTML.class, StockTermsActivity.class, ShowHTML.class,
                cn.com.cf8.jiaoyi.OpenAccountGuideActivity.class, KHActivity.class, ShowHTML.class, ShowHTML.class,
                SoftwareActivity.class, ShowHTML.class, ShowHTML.class, ShowHTML.class,
                com.torvora.app.sjkh.MainActivity.class, NewKLineActivity.class};
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < targets.length; i++) {
            tap(grid, i);
            // Checked once per tap, in tile order, so a tile routed to the wrong screen fails at
            // its own index.
            Intent started = AppRun.started(targets[i]);
            if (targets[i] == ShowHTML.class) {
                // Only ShowHTML taps carry the file, htmlname and title extras that page() reads.
                pages.add(page(started));
            }
        }
        assertEquals(Arrays.asList("rszbHtml/|1|入市准备", "jyxzHtml/|jy|交易规则", "gdkHtml/|2|股东卡", "jyfsHtml/|4|交易方式",
                "ipoHtml/|qsxt|打新指南", "kh_cybHtml/|othercell1|转化指南", "kh_cybHtml/|othercell3|创业板开通"), pages);
        // the tiles stay for the next visit, before the server answers
        BeginActivity again = screen(BeginActivity.class, new Intent());
        // No settle precedes this count, so all fourteen tiles must come from what the first visit
        // stored.
        assertEquals(14, ((AdapterView<?>) again.findViewById(R.id.gview)).getAdapter().getCount());
    }

    // ---- 2. 基础知识 ----

    @Test
    public void basicKnowledgeSectionsOpenTheirPagesAndAreMarkedOnceRead() {
        BeginActivity begin = screen(BeginActivity.class, new Intent());
        tap((AdapterView<?>) begin.findViewById(R.id.gview), 0);
        // The controller is kept so the grid screen can later be paused and resumed, which redraws
        // its read marks.
        ActivityController<BaseKnowledgeActivity> controller = AppRun.open(BaseKnowledgeActivity.class);
        Activity base = controller.get();
        AppRun.settle(1500); // PUB_URL 107 answers
        AdapterView<?> grid = (AdapterView<?>) base.findViewById(R.id.gview);
        assertEquals(14, grid.getAdapter().getCount());
        assertEquals("认识市盈率", label(grid, 12, R.id.gv_textView));
        tap(grid, 3);
        Intent show = AppRun.started(ShowHTML.class);
        assertEquals("jczsHtml/|0.3|股票红利", page(show));
        Robolectric.buildActivity(ShowHTML.class, show).setup(); // the page records itself as read
        // With one page read, isLookStr holds just its title; more titles are appended after
        // commas, as checked further down.
        assertEquals("股票红利", prefs().getPreferences().getString("isLookStr", null));
        // The lifecycle round trip stands in for coming back from the page; the marks are only
        // checked after the resume.
        controller.pause().stop().restart().resume(); // back on the grid
        // Cell 3 was read and takes btton_select; cell 2 was not and keeps btton_back.
        assertEquals(R.drawable.btton_select, background(grid.getAdapter().getView(3, null, (ViewGroup) grid).findViewById(R.id.gv_textView)));
        assertEquals(R.drawable.btton_back, background(grid.getAdapter().getView(2, null, (ViewGroup) grid).findViewById(R.id.gv_textView)));
        // a server item: marked read, and its page link takes the day variant
        tap(grid, 12);
        // A server item opens ContentActivity with its URL in txUrl; with no theme set, the _day
        // variant is taken.
        assertEquals("http://news.cf8.example/base/pe_day.html", AppRun.started(ContentActivity.class).getStringExtra("txUrl"));
        // The second read title is appended after a comma, in the order the pages were read.
        assertEquals("股票红利,认识市盈率", prefs().getPreferences().getString("isLookStr", null));
    }

    @Test
    public void basicKnowledgeItemsTakeTheNightPageWithTheNightTheme() {
        // A true "theme" value gives the night theme, so tile 13 gets the _night link where the
        // day theme would give _day.
        prefs().putCache("theme", true);
        Activity base = screen(BaseKnowledgeActivity.class, new Intent());
        AppRun.settle(1500);
        tap((AdapterView<?>) base.findViewById(R.id.gview), 13);
        assertEquals("http://news.cf8.example/base/pb_night.html", AppRun.started(ContentActivity.class).getStringExtra("txUrl"));
    }

    /** A server answer of no items (payload 0) empties 新手入门's cached tiles and 基础知识's list, on screen too. */
    @Test
    public void noItemsFromTheServerClearTheBeginnerTilesAndTheBasicsItems() throws Exception {
        // These first visits, with the unedited data, store both lists before the server data is
        // changed.
        screen(BeginActivity.class, new Intent());
        screen(BaseKnowledgeActivity.class, new Intent());
        AppRun.settle(1500); // both lists cached
        // The copy goes into its own folder under target, so the stub data itself stays unedited.
        File data = new File("target/i6-data-noitems");
        data.mkdirs();
        StringBuilder ads = new StringBuilder();
        // Only plain files are copied; subfolders of the stub data are skipped.
        for (File f : new File("stubs/contentserver/data").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (String line : Files.readAllLines(new File(data, "ads.tsv").toPath(), StandardCharsets.UTF_8)) {
            // Lines for 104 and 107, the lists behind the two screens, are dropped, so the server
            // answers those lists with no items.
            if (!line.startsWith("104\t") && !line.startsWith("107\t")) {
                ads.append(line).append('\n');
            }
        }
        Files.write(new File(data, "ads.tsv").toPath(), ads.toString().getBytes(StandardCharsets.UTF_8));
        // The old property value is kept and written back in the finally block, so later tests
        // read the usual data.
        String saved = System.getProperty("contentserver.data");
        System.setProperty("contentserver.data", data.getAbsolutePath());
        try {
            Activity begin = screen(BeginActivity.class, new Intent());
            Activity base = screen(BaseKnowledgeActivity.class, new Intent());
            AppRun.settle(1500);
            // Twelve is fourteen less the two server tiles: the cached tiles are emptied on the
            // screen already open.
            assertEquals(12, ((AdapterView<?>) begin.findViewById(R.id.gview)).getAdapter().getCount());
            // A screen built after the answer also shows twelve, so the stored list was emptied
            // too, not just the view.
            assertEquals(12, ((AdapterView<?>) screen(BaseKnowledgeActivity.class, new Intent()).findViewById(R.id.gview)).getAdapter().getCount());
            // The 基础知识 screen opened before the answer also drops to twelve.
            assertEquals(12, ((AdapterView<?>) base.findViewById(R.id.gview)).getAdapter().getCount());
        } finally {
            System.setProperty("contentserver.data", saved);
        }
    }

    // ---- 3. the lesson lists ----

    @Test
    public void technologyTilesListsAndBanners() {
        Activity tech = screen(TechnologyActivity.class, new Intent());
        AppRun.settle(1500); // PUB_URL 105 answers
        AdapterView<?> grid = (AdapterView<?>) tech.findViewById(R.id.gview);
        tap(grid, 0);
        AppRun.started(NewKLineActivity.class);
        tap(grid, 1);
        assertEquals("ljgxHtml/|9|量价关系", page(AppRun.started(ShowHTML.class)));
        tap(grid, 2);
        assertEquals("qsxtHtml/|qsxt|趋势形态", page(AppRun.started(ShowHTML.class)));
        tap(grid, 3);
        // Tile 3 opens KLineActivity; its 24 rows are the indicator lessons, row 0 being the MACD
        // page.
        Activity indicators = AppRun.open(KLineActivity.class).get();
        ListView list = (ListView) indicators.findViewById(R.id.lelist);
        assertEquals(24, list.getAdapter().getCount());
        tap(list, 0);
        assertEquals("jszbHtml/|macd|MACD使用入门图解", page(AppRun.started(ShowHTML.class)));
        // the banners of PUB_URL 105, each routes
        ListView banners = (ListView) tech.findViewById(R.id.lv_gg);
        // Two banners come from the 105 answer; each is clicked through its image view, not by an
        // item click on the row.
        assertEquals(2, banners.getAdapter().getCount());
        banners.getAdapter().getView(0, null, banners).findViewById(R.id.iv_gg).performClick();
        assertEquals("http://news.cf8.example/article/5.html", AppRun.started(ContentActivity.class).getStringExtra("txUrl"));
        banners.getAdapter().getView(1, null, banners).findViewById(R.id.iv_gg).performClick();
        // The second banner routes to NewKLineActivity instead of a web page.
        AppRun.started(NewKLineActivity.class);
        // K-line lessons, typeid 0
        Activity lessons = screen(KLineActivity.class, new Intent().putExtra("file", "kLineHtml/").putExtra("typeid", 0));
        ListView kline = (ListView) lessons.findViewById(R.id.lelist);
        assertEquals(21, kline.getAdapter().getCount());
        tap(kline, 1);
        assertEquals("kLineHtml/|fzxt|反转形态-锤子线和上吊线", page(AppRun.started(ShowHTML.class)));
    }

    @Test
    public void klineSectionsOpenTheirLessonsAndMarkTheReadOnes() {
        ActivityController<NewKLineActivity> controller = Robolectric.buildActivity(NewKLineActivity.class).setup();
        Activity screen = controller.get();
        ListView sections = (ListView) screen.findViewById(R.id.new_kline);
        assertEquals(9, sections.getAdapter().getCount()); // spacer + 8 sections
        View row = sections.getAdapter().getView(2, null, sections); // 反转形态
        assertEquals("反转形态", ((TextView) row.findViewById(R.id.new_k_title)).getText().toString());
        AdapterView<?> lessons = (AdapterView<?>) row.findViewById(R.id.new_kg);
        // A null view and id 0 are enough here: the listener only uses the position to pick the
        // 锤子线 lesson.
        lessons.performItemClick(null, 0, 0);
        assertEquals("kLineHtml/|fzxt|锤子线", page(AppRun.started(ShowHTML.class)));
        // K-line lessons keep their read titles under isLookKLineStr, apart from isLookStr.
        assertEquals("锤子线", prefs().getPreferences().getString("isLookKLineStr", null));
        controller.pause().stop().restart().resume();
        // The section row is rebuilt after the resume so its inner grid shows the current read
        // marks.
        View again = sections.getAdapter().getView(2, null, sections);
        AdapterView<?> grid = (AdapterView<?>) again.findViewById(R.id.new_kg);
        assertEquals(R.drawable.btton_select, background(grid.getAdapter().getView(0, null, (ViewGroup) grid).findViewById(R.id.gv_textView)));
    }

    @Test
    public void masterTilesListsAndAdList() {
        Activity master = screen(MasterActivity.class, new Intent());
        AppRun.settle(1500); // PUB_URL 106 answers
        AdapterView<?> grid = (AdapterView<?>) master.findViewById(R.id.gview);
        tap(grid, 1);
        AppRun.started(SkillActivity.class);
        tap(grid, 3);
        AppRun.started(ExperienceActivity.class);
        tap(grid, 0);
        Activity theory = AppRun.open(Lesson.class).get();
        assertTrue(AppRun.texts(theory).contains("经典理论"));
        tap((AdapterView<?>) theory.findViewById(R.id.lelist), 2);
        // Row 2 of the theory list gives htmlname 5.2, under the www/ folder.
        assertEquals("www/|5.2|波浪理论", page(AppRun.started(ShowHTML.class)));
        tap(grid, 2);
        Activity teachers = AppRun.open(TeacherActivity.class).get();
        tap((AdapterView<?>) teachers.findViewById(R.id.lelist), 2);
        Activity teacher = AppRun.open(TeacherLesson.class).get();
        assertTrue(AppRun.texts(teacher).contains("彼得林奇"));
        tap((AdapterView<?>) teacher.findViewById(R.id.lelist), 3);
        assertEquals("www2/|2.3|彼得·林奇：如何成长为一个选股者", page(AppRun.started(ShowHTML.class)));
        // the list of PUB_URL 106
        ListView ads = (ListView) master.findViewById(R.id.lv_gg);
        assertEquals(2, ads.getAdapter().getCount());
        ads.getAdapter().getView(1, null, ads).findViewById(R.id.iv_gg).performClick();
        // The second ad opens its link with ACTION_VIEW in the browser rather than in
        // ContentActivity.
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://learn.sample.example"), browser.getData());
    }

    /** Records short of fields ("名<~>" makes records of three and four fields) are left out; the others show. */
    @Test
    public void adRecordsShortOfFieldsAreLeftOut() throws Exception {
        // Unlike the no-items test, the copy starts from whatever folder contentserver.data names
        // now.
        String saved = System.getProperty("contentserver.data");
        File data = new File("target/i25-data");
        data.mkdirs();
        for (File f : new File(saved).listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // One record is appended to ads.tsv for list 106; since the count stays at the two shown
        // before, no record split from it is listed.
        Files.write(new File(data, "ads.tsv").toPath(), "106\t100\thttp://img.cf8.example/a.png\t名<~>101<^>x\t0\thttp://x.example\n"
                .getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        System.setProperty("contentserver.data", data.getAbsolutePath());
        try {
            Activity master = screen(MasterActivity.class, new Intent());
            AppRun.settle(1500);
            // Read after the settle, so the count reflects the answer from the edited data.
            assertEquals(2, ((ListView) master.findViewById(R.id.lv_gg)).getAdapter().getCount());
        } finally {
            System.setProperty("contentserver.data", saved);
        }
    }

    @Test
    public void lessonListsOfTypes0And6() {
        Activity basics = screen(Lesson.class, new Intent().putExtra("file", "www/").putExtra("typeid", 0));
        assertTrue(AppRun.texts(basics).contains("基础知识"));
        tap((AdapterView<?>) basics.findViewById(R.id.lelist), 11);
        // The htmlname follows typeid.position in both checks here: typeid 0 row 11 gives 0.11,
        // typeid 6 row 23 gives 6.23.
        assertEquals("www/|0.11|认识除权除息", page(AppRun.started(ShowHTML.class)));
        Activity indicators = screen(Lesson.class, new Intent().putExtra("file", "www/").putExtra("typeid", 6));
        ListView list = (ListView) indicators.findViewById(R.id.lelist);
        assertEquals(24, list.getAdapter().getCount());
        tap(list, 23);
        assertEquals("www/|6.23|逆时钟曲线", page(AppRun.started(ShowHTML.class)));
    }

    @Test
    public void trainAndSoftwareTilesOpenTheirPages() {
        Activity train = screen(TrainActivity.class, new Intent());
        tap((AdapterView<?>) train.findViewById(R.id.gview), 3);
        // Tile 3 of the training grid opens 3.5, so tile position and htmlname need not match.
        assertEquals("jzfxHtml/|3.5|行业分析", page(AppRun.started(ShowHTML.class)));
        Activity software = screen(SoftwareActivity.class, new Intent());
        AdapterView<?> grid = (AdapterView<?>) software.findViewById(R.id.gview);
        tap(grid, 1);
        assertEquals("nrjrmHtml/|fszs|分时走势图", page(AppRun.started(ShowHTML.class)));
        tap(grid, 5);
        assertEquals("rjrmHtml/|gprj|常用的快捷键", page(AppRun.started(ShowHTML.class)));
    }

    // ---- 4. 模拟炒股 ----

    @Test
    public void simulationTilesOpenTheAppOrItsDownload() {
        Activity simulation = screen(SimulationActivity.class, new Intent());
        AdapterView<?> grid = (AdapterView<?>) simulation.findViewById(R.id.gview);
        // With no app registered, each of the four tiles opens the market page of the same
        // package.
        for (int i = 0; i < 4; i++) { // not installed: its market page
            tap(grid, i);
            Intent market = next();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals(Uri.parse("market://details?id=com.winner.simulatetrade"), market.getData());
        }
        // installed: the app itself
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ContentActivity.PACKAGE_NAME);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = ContentActivity.PACKAGE_NAME;
        info.activityInfo.name = ContentActivity.PACKAGE_NAME + ".MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, info);
        tap(grid, 2);
        // Installed, tile 2 starts the app's MainActivity component directly.
        assertEquals(new ComponentName(ContentActivity.PACKAGE_NAME, ContentActivity.PACKAGE_NAME + ".MainActivity"), next().getComponent());
    }

    @Test
    public void simulationDownloadFallsBackToTheBrowserWithoutAMarket() {
        // With activity checks on, starting an intent that nothing resolves fails, so the market
        // link cannot open and the download falls back to APK_URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ContentActivity.APK_URL)), browser);
        Activity simulation = screen(SimulationActivity.class, new Intent());
        tap((AdapterView<?>) simulation.findViewById(R.id.gview), 0);
        assertEquals(Uri.parse(ContentActivity.APK_URL), next().getData());
    }

    // ---- 5. 股票术语 ----

    @Test
    public void stockTermsByLetterOpenTheirPages() {
        BeginActivity begin = screen(BeginActivity.class, new Intent());
        tap((AdapterView<?>) begin.findViewById(R.id.gview), 2);
        Activity terms = AppRun.open(StockTermsActivity.class).get();
        ListView letters = (ListView) terms.findViewById(R.id.stock_terms_list);
        int single = -1;
        int several = -1;
        for (int i = 0; i < letters.getAdapter().getCount(); i++) {
            // The first letter with exactly one term and the first with more are picked, each at
            // most once.
            String count = label(letters, i, R.id.stock_terms_count);
            if (count.equals("共1条") && single < 0) {
                single = i;
            } else if (!count.equals("共1条") && several < 0) {
                several = i;
            }
        }
        // The first letter with several terms is D.
        assertEquals("D", label(letters, several, R.id.stock_terms_letter)); // 大盘, 多头, 跌停板
        tap(letters, single);
        // A single term opens GPSYContentActivity directly, from rmHtml/, titled with the name its
        // row shows.
        Intent page = AppRun.started(GPSYContentActivity.class);
        assertEquals("rmHtml/", page.getStringExtra("file"));
        assertEquals(label(letters, single, R.id.stock_terms_names), page.getStringExtra("title"));
        tap(letters, several);
        Intent list = AppRun.started(StockContentActivity.class);
        Activity content = Robolectric.buildActivity(StockContentActivity.class, list).setup().get();
        String[] names = list.getStringArrayExtra("names");
        // Several terms open StockContentActivity; its names joined with 、 match the label of the
        // letter row.
        assertEquals(label(letters, several, R.id.stock_terms_names), String.join("、", names));
        tap((AdapterView<?>) content.findViewById(R.id.gview), 0);
        Intent term = AppRun.started(GPSYContentActivity.class);
        // Tapping the first term opens its page from rmHtml/ with the first htmls entry and the
        // first name.
        assertEquals("rmHtml/|" + list.getStringArrayExtra("htmls")[0] + "|" + names[0], page(term));
    }

    // ---- 7. the pages ----

    /** Every page the lesson screens open is bundled in day/ and night/, with the images its links name. */
    @Test
    public void everyPageTheScreensOpenIsBundled() throws Exception {
        // A LinkedHashSet counts a page reached from two screens once, as with wrjs in the
        // indicator list.
        Set<String> pages = new LinkedHashSet<>();
        // Twelve of the fourteen tiles are tapped; take() keeps only the ShowHTML ones, which
        // gives the seven pages in the sum.
        collect(screen(BeginActivity.class, new Intent()), R.id.gview, 12, pages);
        collect(screen(BaseKnowledgeActivity.class, new Intent()), R.id.gview, 12, pages);
        collect(screen(TrainActivity.class, new Intent()), R.id.gview, 4, pages);
        collect(screen(SoftwareActivity.class, new Intent()), R.id.gview, 6, pages);
        collect(screen(TechnologyActivity.class, new Intent()), R.id.gview, 4, pages);
        for (int type = 0; type < 2; type++) {
            collect(screen(KLineActivity.class, new Intent().putExtra("file", "x/").putExtra("typeid", type)), R.id.lelist, -1, pages);
        }
        for (int type : new int[] {0, 5, 6}) {
            collect(screen(Lesson.class, new Intent().putExtra("file", "www/").putExtra("typeid", type)), R.id.lelist, -1, pages);
        }
        for (int type = 0; type < 6; type++) {
            collect(screen(TeacherLesson.class, new Intent().putExtra("file", "www2/").putExtra("typeid", type)), R.id.lelist, -1, pages);
        }
        Activity kline = screen(NewKLineActivity.class, new Intent());
        ListView sections = (ListView) kline.findViewById(R.id.new_kline);
        // Starts at 1 because row 0 of the section list is the spacer.
        for (int s = 1; s < sections.getAdapter().getCount(); s++) {
            AdapterView<?> grid = (AdapterView<?>) sections.getAdapter().getView(s, null, sections).findViewById(R.id.new_kg);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                grid.performItemClick(null, i, 0);
                take(pages);
            }
        }
        Activity terms = screen(StockTermsActivity.class, new Intent());
        ListView letters = (ListView) terms.findViewById(R.id.stock_terms_list);
        for (int i = 0; i < letters.getAdapter().getCount(); i++) {
            tap(letters, i);
            Intent started = next();
            // Letters with several terms list all of their htmls; single-term letters give one
            // file plus htmlname.
            if (started.getComponent().getClassName().equals(StockContentActivity.class.getName())) {
                for (String html : started.getStringArrayExtra("htmls")) {
                    pages.add("rmHtml/" + html);
                }
            } else {
                pages.add(started.getStringExtra("file") + started.getStringExtra("htmlname"));
            }
        }
        // 新手入门 7, 基础知识 12, 价值分析 4, 软件入门 6, 技术分析 2, K-line lessons 21, indicators 23 (wrjs twice),
        // Lesson 12 + 12 + 24, 名师导读 60, K线学习 42 less the 21 K-line lessons, 股票术语 28
        assertEquals(7 + 12 + 4 + 6 + 2 + 21 + 23 + 48 + 60 + 21 + 28, pages.size());
        List<String> missing = new ArrayList<>();
        Pattern link = Pattern.compile("(?:href|src)=\"file:///android_asset/([^\"]+)\"");
        for (String name : pages) {
            for (String theme : new String[] {"day/", "night/"}) {
                // Each page name, such as jczsHtml/0.3, must exist as an .html file under both
                // day/ and night/.
                File file = new File("src/main/assets/" + theme + name + ".html");
                if (!file.isFile()) {
                    missing.add(file.getPath());
                    continue;
                }
                String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // A file with no <title> or no closing </html> is listed as not a page.
                if (!html.contains("<title>") || !html.contains("</html>")) {
                    missing.add(file.getPath() + " (not a page)");
                }
                Matcher m = link.matcher(html);
                while (m.find()) {
                    // Each linked asset must exist under src/main/assets, from either theme's copy
                    // of the page.
                    if (!new File("src/main/assets/" + m.group(1)).isFile()) {
                        missing.add(m.group(1) + " linked from " + file.getPath());
                    }
                }
            }
        }
        // Gaps are gathered first, so one failing run names every missing file at once.
        assertTrue("missing: " + missing, missing.isEmpty());
    }

    /** Taps rows 0..count-1 (all rows when count is -1) and keeps the pages the ShowHTML screens started show. */
    private static void collect(Activity screen, int listId, int count, Set<String> pages) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // A count of -1 taps every row; 12 taps only rows 0 to 11.
        int n = count < 0 ? list.getAdapter().getCount() : count;
        for (int i = 0; i < n; i++) {
            list.performItemClick(null, i, 0);
            // Draining after each tap keeps intents from one tap apart from the next.
            take(pages);
        }
    }

    private static void take(Set<String> pages) {
        Intent started;
        // Loops until next() returns null, dropping intents for screens other than ShowHTML.
        while ((started = next()) != null) {
            // Intents with no component, such as browser or market views, are skipped.
            if (started.getComponent() != null && started.getComponent().getClassName().equals(ShowHTML.class.getName())) {
                pages.add(started.getStringExtra("file") + started.getStringExtra("htmlname"));
            }
        }
    }

    // ---- 8. the mend: recycled cells of unread lessons show unread ----

    @Test
    public void recycledCellsOfUnreadLessonsShowUnread() {
        // Both read marks are preset, so these screens draw marks without a page being opened.
        prefs().putCache("isLookKLineStr", "锤子线");
        prefs().putCache("isLookStr", "市盈率");
        Activity kline = screen(NewKLineActivity.class, new Intent());
        ListView sections = (ListView) kline.findViewById(R.id.new_kline);
        AdapterView<?> grid = (AdapterView<?>) sections.getAdapter().getView(2, null, sections).findViewById(R.id.new_kg);
        View cell = grid.getAdapter().getView(0, null, (ViewGroup) grid); // 锤子线, read
        assertEquals(R.drawable.btton_select, background(cell.findViewById(R.id.gv_textView)));
        // The read cell is passed back as convertView for an unread lesson; it must come back with
        // btton_back, not the read background it held.
        cell = grid.getAdapter().getView(1, cell, (ViewGroup) grid); // 吞没形态 in the same cell
        assertEquals(R.drawable.btton_back, background(cell.findViewById(R.id.gv_textView)));

        // 市盈率 is marked read and 市净率 is not, so the two term cells must differ.
        Activity content = screen(StockContentActivity.class, new Intent().putExtra("names", new String[] {"市盈率", "市净率"})
                .putExtra("htmls", new String[] {"syl", "sjl"}).putExtra("spotcolor", R.drawable.ownb_spot)
                .putExtra("namecolor", "#d9363e").putExtra("name", "S"));
        AdapterView<?> terms = (AdapterView<?>) content.findViewById(R.id.gview);
        cell = terms.getAdapter().getView(0, null, (ViewGroup) terms);
        assertEquals(R.drawable.btton_select, background(cell.findViewById(R.id.gv_textView)));
        // The same recycled-cell check as the K-line grid, on the term grid.
        cell = terms.getAdapter().getView(1, cell, (ViewGroup) terms);
        assertEquals(R.drawable.btton_back, background(cell.findViewById(R.id.gv_textView)));
    }
}

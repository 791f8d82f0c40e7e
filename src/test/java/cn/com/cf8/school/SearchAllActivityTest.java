/*
 * Tests SearchAllActivity as users reach it, from MainActivity's header and from HomeActivity, and
 * checks the bundled data it searches against the raw JSON resources and the asset pages. type
 * waits out the screen's typing pause before any rows are read. open types a title, taps its row
 * in R.id.search_list2 and returns the intent that started. assertPage then checks that intent's
 * class and its file, htmlname and title extras. History appears in R.id.search_list1 and is
 * stored under the isRecordStr preference, which some tests seed directly. The splash test checks
 * that search.db reaches external storage on the first launch only, and what the more page does
 * without it.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.AppRun;
import cn.com.cf8.jiaoyi.OpenAccountGuideActivity;
import cn.com.cf8.util.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 搜索 (SearchAllActivity) from the home screen and the "more" page, and the data it searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {

    @Before
    public void freshStart() {
        // Every test starts from here; the splash test expects its first launch to unpack
        // search.db, so it relies on the state this leaves.
        AppRun.freshInstall();
    }

    /** Opens the search as MainActivity's header "搜索" does. */
    private static SearchAllActivity fromHome() {
        // AppRun.server runs before either screen is built; the SearchAllActivity returned is the
        // one the click on 搜索 started, as AppRun.open hands it back.
        AppRun.server();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, "搜索");
        return (SearchAllActivity) AppRun.open(SearchAllActivity.class).get();
    }

    private static void click(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        // Fails with "no " and the text when no view shows that text, or when performClick returns
        // false, which it does for a view with no click listener.
        assertTrue("no " + text, view != null && view.performClick());
    }

    private static View find(View view, String text) {
        // Depth-first from the given view; the first TextView in child order whose text is exactly
        // equal wins, so a repeated label resolves to the earliest one. Null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.home_search)).setText(text);
        // The loop keeps calling AppRun.settle(100) until the uptime clock is 450 ms past the
        // moment of typing; if each call moves the clock 100 ms, that is five rounds, since 400 is
        // still below 450.
        long typed = SystemClock.uptimeMillis();
        do {
            AppRun.settle(100);
        } while (SystemClock.uptimeMillis() - typed < 450); // the app's clock past the 400 ms typing pause
    }

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /** Titles of the rows a list shows. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Only attached children are read, so rows outside the ListView's window are not counted,
        // and children with no R.id.search_title are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.search_title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    private static View row(ListView list, String title) {
        // Exact match on the title text; with no match it fails and lists the titles shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.search_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(list));
    }

    private static void tapRow(ListView list, String title) {
        View row = row(list, title);
        // The child's index plus the first visible position gives the adapter position passed to
        // the item listener.
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
    }

    /** Types the title and taps its result row. */
    private static Intent open(SearchAllActivity search, String title) {
        type(search, title);
        tapRow(list(search, R.id.search_list2), title);
        // Null if the tap started nothing, and the caller then fails on its first use of the
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertPage(Intent page, Class<?> screen, String file, String htmlname, String title) {
        // A null expected value passes only when that extra is absent from the intent.
        assertEquals(screen.getName(), page.getComponent().getClassName());
        assertEquals(file, page.getStringExtra("file"));
        assertEquals(htmlname, page.getStringExtra("htmlname"));
        assertEquals(title, page.getStringExtra("title"));
    }

    private static JSONObject raw(int id) throws Exception {
        java.io.InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource decoded as UTF-8, which is then parsed as one JSON object.
        return new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    private static boolean asset(String path) {
        // Opening and closing the asset is enough to learn that it exists; any IOException, as for
        // a missing path, gives false.
        try {
            RuntimeEnvironment.getApplication().getAssets().open(path).close();
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void typingFindsTitlesByTextInitialsAndFullPinyin() {
        SearchAllActivity search = fromHome();
        // Results appear in R.id.search_list2; "qqqq" matches no title and leaves that list empty.
        ListView results = list(search, R.id.search_list2);
        type(search, "市盈");
        assertEquals(Arrays.asList("市盈率"), rows(results));
        assertTrue(results.isShown());
        type(search, "syl");
        assertEquals(Arrays.asList("市盈率"), rows(results));
        type(search, "SJL"); // initials, either case
        assertEquals(Arrays.asList("市净率"), rows(results));
        type(search, "shiyinglv");
        assertEquals(Arrays.asList("市盈率"), rows(results));
        type(search, "kxzs");
        assertEquals(Arrays.asList("K线走势图"), rows(results));
        type(search, "qqqq");
        assertEquals(Arrays.asList(), rows(results));
        type(search, ""); // cleared: back to the suggestions
        assertFalse(results.isShown());
        assertTrue(search.findViewById(R.id.search_recommend).isShown());
    }

    @Test
    public void aResultOpensItsPage() {
        // Each kind of target a result can start is covered: GPSYContentActivity, whose WebView
        // loads day/ plus file plus htmlname plus .html from the assets (rmHtml/ and syl here),
        // OpenAccountGuideActivity for 营业部开户, and ShowHTML pages.
        SearchAllActivity search = fromHome();
        Intent page = open(search, "市盈率");
        assertPage(page, GPSYContentActivity.class, "rmHtml/", "syl", "市盈率");
        Activity shown = Robolectric.buildActivity(GPSYContentActivity.class, page).setup().get();
        assertEquals("file:///android_asset/day/rmHtml/syl.html",
                shadowOf((WebView) shown.findViewById(R.id.showlocalWeb)).getLastLoadedUrl());
        assertEquals(OpenAccountGuideActivity.class.getName(), open(search, "营业部开户").getComponent().getClassName());
        assertPage(open(search, "打新指南"), ShowHTML.class, "ipoHtml/", "qsxt", "打新指南");
        assertPage(open(search, "锤子线"), ShowHTML.class, "kLineHtml/", "fzxt", "锤子线");
    }

    @Test
    public void aResultsCategoryButtonOpensItsSection() {
        SearchAllActivity search = fromHome();
        ListView results = list(search, R.id.search_list2);
        // Each case holds the title, the expected button text, the section class, the expected
        // file extra (null meaning absent) and the expected typeid, where null skips the typeid
        // check.
        String[][] cases = {{"市盈率", "股票术语", StockTermsActivity.class.getName(), null, null},
            {"什么是股票", "基础知识", BaseKnowledgeActivity.class.getName(), null, null},
            {"锤子线", "K线学习", NewKLineActivity.class.getName(), "www/", "0"},
            {"MACD使用入门图解", "技术指标", KLineActivity.class.getName(), "jszbHtml/", "1"},
            {"波浪理论", "经典理论", Lesson.class.getName(), "www/", "5"}};
        for (String[] c : cases) {
            type(search, c[0]);
            TextView button = (TextView) row(results, c[0]).findViewById(R.id.search_btn);
            assertEquals(c[1], button.getText().toString());
            button.performClick();
            Intent section = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(c[2], section.getComponent().getClassName());
            assertEquals(c[3], section.getStringExtra("file"));
            if (c[4] != null) {
                // getIntExtra falls back to -1, so a missing typeid fails against every expected
                // value listed here.
                assertEquals(Integer.parseInt(c[4]), section.getIntExtra("typeid", -1));
            }
        }
    }

    @Test
    public void fourSuggestedTermsOpenTheirPages() throws Exception {
        // The four suggestion views must show names from the name array of R.raw.stockterms. A
        // click on each must open GPSYContentActivity with an htmlname taken from R.raw.contents:
        // the entry for that name under html is split on ~, and its third field is expected.
        SearchAllActivity search = fromHome();
        List<String> terms = new ArrayList<>();
        JSONArray all = raw(R.raw.stockterms).getJSONArray("name");
        for (int i = 0; i < all.length(); i++) {
            terms.add(all.getString(i));
        }
        JSONObject html = raw(R.raw.contents).getJSONObject("html");
        for (int id : new int[] {R.id.terms_text1, R.id.terms_text2, R.id.terms_text3, R.id.terms_text4}) {
            TextView term = (TextView) search.findViewById(id);
            String name = term.getText().toString();
            assertTrue(name, terms.contains(name) && term.isShown());
            term.performClick();
            Intent page = AppRun.started(GPSYContentActivity.class);
            assertPage(page, GPSYContentActivity.class, "rmHtml/", html.getString(name).split("~")[2], name);
        }
    }

    @Test
    public void historyListsPastSearchesNewestFirstAndClears() {
        // History is filled by opening pages. It is shown once the box is empty, and it is still
        // there in a second SearchAllActivity opened from home.
        SearchAllActivity search = fromHome();
        open(search, "市盈率");
        open(search, "锤子线");
        open(search, "市盈率"); // already listed: keeps its place
        type(search, "");
        ListView history = list(search, R.id.search_list1);
        assertTrue(history.isShown());
        // Three opens of two titles leave two rows, newest first.
        assertEquals(Arrays.asList("锤子线", "市盈率"), rows(history));
        tapRow(history, "市盈率");
        assertPage(AppRun.started(GPSYContentActivity.class), GPSYContentActivity.class, "rmHtml/", "syl", "市盈率");

        SearchAllActivity again = fromHome(); // shown when the screen opens again
        history = list(again, R.id.search_list1);
        assertEquals(Arrays.asList("锤子线", "市盈率"), rows(history));
        // No confirmation is asked here: a single click hides the list, shows the suggestions and
        // removes isRecordStr.
        click(again, "删除最近浏览记录");
        assertFalse(history.isShown());
        assertTrue(again.findViewById(R.id.search_recommend).isShown());
        assertNull(SpUtils.getInstance(again).getPreferences().getString("isRecordStr", null));
    }

    /** The splash unzips search.db once; the "more" page's 搜索 then opens the search, and without it says so. */
    @Test
    public void splashUnzipsTheDataOnceAndTheMorePageOpensTheSearch() {
        AppRun.server();
        // After the countdown is skipped, search.db must exist and be non-empty in external
        // storage, and search.zip must be gone.
        File db = new File(Environment.getExternalStorageDirectory(), "search.db");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_jump).performClick(); // skip the countdown
        assertTrue(db.isFile() && db.length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "search.zip").exists());
        // The first launch must leave isFirstInApp at false.
        assertFalse(SpUtils.getInstance(splash).getPreferences().getBoolean("isFirstInApp", true));

        // the "more" page, as MainActivity.homeActivity opens it
        Activity more = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("skill", 0).putExtra("experience", 0)).setup().get();
        click(more, "搜索");
        SearchAllActivity search = (SearchAllActivity) AppRun.open(SearchAllActivity.class).get();
        type(search, "syl");
        assertEquals(Arrays.asList("市盈率"), rows(list(search, R.id.search_list2)));

        // With the database deleted, a second splash must not make it again. The more page's 搜索
        // must then start nothing and show a dialog with the missing-data message instead.
        assertTrue(db.delete());
        Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.tv_jump).performClick();
        assertFalse("unzipped again on a later launch", db.exists());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the splashes' InitializeActivity
        click(more, "搜索");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数据不存在,请检查是否有SD卡") != null);
    }

    /** Every title of R.raw.contents opens a page that is bundled (or its own screen). */
    @Test
    public void everyTitleOpensABundledPage() throws Exception {
        // Every title in R.raw.contents is seeded into history in file order, so one
        // SearchAllActivity can reach each title through its history list.
        JSONArray names = raw(R.raw.contents).getJSONArray("name");
        List<String> all = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            all.add(names.getString(i));
        }
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).putCache("isRecordStr", String.join(",", all));
        SearchAllActivity search = fromHome();
        ListView history = list(search, R.id.search_list1);
        List<String> broken = new ArrayList<>();
        // Positions run from 1 to the title count and position 0 is left out, as it is not one of
        // the titles.
        for (int pos = 1; pos <= all.size(); pos++) {
            // getView builds a fresh row for each position, so titles beyond the attached rows are
            // reached too.
            history.performItemClick(history.getAdapter().getView(pos, null, history), pos, 0);
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String name = page.getStringExtra("title");
            // OpenAccountGuideActivity has no asset page to check.
            if (page.getComponent().getClassName().equals(OpenAccountGuideActivity.class.getName())) {
                continue;
            }
            // Both the day and night copies must exist; each missing one is recorded as title,
            // mode and path, so the final assertion lists every gap at once.
            for (String mode : new String[] {"day/", "night/"}) {
                if (!asset(mode + page.getStringExtra("file") + page.getStringExtra("htmlname") + ".html")) {
                    broken.add(name + " " + mode + page.getStringExtra("file") + page.getStringExtra("htmlname"));
                }
            }
        }
        assertEquals(Arrays.asList(), broken);
    }
}

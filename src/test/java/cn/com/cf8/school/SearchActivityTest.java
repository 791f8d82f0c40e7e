/*
 * Drives SearchActivity under Robolectric by building it directly, typing into its
 * R.id.home_search box and reading or tapping the rows of its one list, R.id.search_list1. Each
 * test starts from AppRun.freshInstall. Rows are matched by the text of each row's
 * R.id.search_title. Taps go through performItemClick, or through raw touch events so that the
 * list's own hit testing picks the row. Whatever a tap starts is read back from the application
 * shadow's queue of started activities, which empties as it is read.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.AppRun;
import cn.com.cf8.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older search (SearchActivity, declared, started by nothing): opened directly. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void noHistory() {
        // Runs before every test; the history test seeds isRecordStr itself, so the other tests
        // get their start state from here alone.
        AppRun.freshInstall();
    }

    /**
     * AppRun.server runs first, before the activity exists; setup() then takes the activity
     * through create, start and resume, and get() returns the live instance.
     */
    private static SearchActivity open() {
        AppRun.server();
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types the text (this screen searches on every keystroke) and returns the titles its list shows. */
    private static List<String> type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.home_search)).setText(text);
        // Rows are read only after AppRun.settle(100), so the list is checked once the text change
        // has been handled.
        AppRun.settle(100);
        return rows(search);
    }

    /**
     * Reads only the children attached to the ListView, not every adapter item; children without
     * an R.id.search_title, such as the history header, are left out, so the result holds titles
     * only.
     */
    private static List<String> rows(SearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.search_list1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.search_title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /**
     * The first attached row whose title equals the text exactly is returned; with no match it
     * fails and names what is shown, e.g. "no row 锤子线 in [市盈率]".
     */
    private static View row(SearchActivity search, String title) {
        ListView list = (ListView) search.findViewById(R.id.search_list1);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.search_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(search));
    }

    private static Intent tap(SearchActivity search, String title) {
        ListView list = (ListView) search.findViewById(R.id.search_list1);
        View row = row(search, title);
        // The position is the adapter position, the first visible position plus the child's index,
        // so the item listener sees the same position a real tap would give.
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        // Null when the tap started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The user's finger taps the list row (the touch the list reads, not a click call); returns the row. */
    private static TextView touch(ListView list, View row) {
        // Both events share the down time t, and the up comes 50 ms later at x 20 and the row's
        // vertical middle; e.g. a row with top 100 and height 60 is touched at y 130.
        long t = android.os.SystemClock.uptimeMillis();
        int y = row.getTop() + row.getHeight() / 2;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 20, y, 0));
        // A ListView posts the click that a touch produces rather than running it at once, so time
        // is let pass before the caller checks what started.
        AppRun.settle(300);
        // The header row can be a bare TextView while result rows hold an R.id.search_title child;
        // either way the title view is returned.
        return row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.search_title);
    }

    @Test
    public void typingSearchesTheTitlesByTextInitialsAndFullPinyin() {
        // Chinese text, pinyin initials and full pinyin each narrow the list to one title, and an
        // empty box brings back the recommendation area.
        SearchActivity search = open();
        assertEquals(Arrays.asList("市盈率"), type(search, "市盈"));
        assertTrue(search.findViewById(R.id.search_list1).isShown());
        assertEquals(Arrays.asList("市净率"), type(search, "sjl"));
        assertEquals(Arrays.asList("市盈率"), type(search, "shiyinglv"));
        type(search, "");
        assertTrue(search.findViewById(R.id.search_recommend).isShown());
        // The suggestion's own text is used in both checks, so the test holds whichever term the
        // screen puts in this slot.
        TextView suggested = (TextView) search.findViewById(R.id.terms_text3);
        suggested.performClick(); // a suggested term fills the box and lists what it finds
        AppRun.settle(100);
        assertEquals(suggested.getText().toString(), ((EditText) search.findViewById(R.id.home_search)).getText().toString());
        assertTrue(rows(search).contains(suggested.getText().toString()));
    }

    @Test
    public void aResultOpensItsTermPageAndItsButtonTheNewsPage() {
        // A result row and its category button start different screens: the row starts a page with
        // file, htmlname and title extras, and the button starts NewsDetailsActivity named after
        // the category.
        SearchActivity search = open();
        type(search, "市盈率");
        Intent term = tap(search, "市盈率");
        assertEquals(GPSYContentActivity.class.getName(), term.getComponent().getClassName());
        assertEquals("rmHtml/", term.getStringExtra("file"));
        assertEquals("syl", term.getStringExtra("htmlname"));
        assertEquals("市盈率", term.getStringExtra("title"));

        TextView button = (TextView) row(search, "市盈率").findViewById(R.id.search_btn);
        assertEquals("股票术语", button.getText().toString());
        button.performClick();
        Intent news = AppRun.started(NewsDetailsActivity.class);
        assertEquals("股票术语", news.getStringExtra("name"));
        // The news intent is replayed into a real NewsDetailsActivity, and the HTML handed to its
        // WebView through loadDataWithBaseURL must hold the expected text.
        WebView page = (WebView) Robolectric.buildActivity(NewsDetailsActivity.class, news).setup().get().findViewById(R.id.knowledgeWeb);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("开盘价、收盘价"));

        type(search, "锤子线");
        Intent other = tap(search, "锤子线");
        assertEquals(ShowHTML.class.getName(), other.getComponent().getClassName());
        assertEquals("kLineHtml/", other.getStringExtra("file"));
        assertEquals("fzxt", other.getStringExtra("htmlname"));
    }

    @Test
    public void storedHistoryShowsNewestFirstOpensAndClears() {
        // History is stored as one comma-separated string under isRecordStr, and the screen lists
        // it in reverse order, so "市盈率,锤子线" shows 锤子线 first.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).putCache("isRecordStr", "市盈率,锤子线");
        SearchActivity search = open();
        AppRun.settle(100);
        assertEquals(Arrays.asList("锤子线", "市盈率"), rows(search));
        assertEquals("syl", tap(search, "市盈率").getStringExtra("htmlname"));
        ListView list = (ListView) search.findViewById(R.id.search_list1);
        // Child 0 is reached by touch, not performItemClick, so the list's own hit testing decides
        // what the header does.
        assertEquals("最近浏览", touch(list, list.getChildAt(0)).getText().toString()); // the header opens nothing
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A touch on a history row starts the same page that performItemClick on it starts.
        touch(list, row(search, "锤子线"));
        assertEquals("fzxt", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("htmlname"));
        // The clear entry is the list's last attached child.
        TextView clear = (TextView) list.getChildAt(list.getChildCount() - 1);
        assertEquals("删除最近浏览记录", clear.getText().toString());
        clear.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing asks first; only the positive button of the latest AlertDialog removes
        // isRecordStr, hides the list and brings back the recommendations.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertNull(SpUtils.getInstance(search).getPreferences().getString("isRecordStr", null));
        assertFalse(list.isShown());
        assertTrue(search.findViewById(R.id.search_recommend).isShown());
    }
}

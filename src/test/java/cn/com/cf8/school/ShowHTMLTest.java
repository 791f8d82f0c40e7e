/*
 * Robolectric tests for the lesson page (ShowHTML), each reached the way a user gets there: a list
 * or grid row on another screen is tapped and the started page is opened. They check the day or
 * night page URL, the collection toggle and what it stores, the font panel's text zoom, the
 * banners against a rewritten copy of the content server's data, and how links open either the
 * picture screen or another page. Each test starts from the state set up in freshPrefs, and shared
 * preferences are read back through prefs() to see what the page wrote.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.com.cf8.AppRun;
import cn.com.cf8.util.SpUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The lesson page (ShowHTML): the bundled page, the collection, the font size, the banners, image links. */
@RunWith(RobolectricTestRunner.class)
public class ShowHTMLTest {

    @Before
    public void freshPrefs() {
        AppRun.freshInstall();
        AppRun.server();
    }

    private static SpUtils prefs() {
        return SpUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T screen(Class<T> type, Intent intent) {
        // setClass sets the target component, so callers pass an Intent only for its extras;
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Opens the lesson page of row position of a screen's list, as a tap there does. */
    private static ActivityController<ShowHTML> page(Activity from, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) from.findViewById(listId);
        // Children exist only for rows on screen, so the adapter position is shifted by the first
        // visible one: position 2 with row 0 visible first is child 2, and with row 1 visible
        // first it is child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        return AppRun.open(ShowHTML.class);
    }

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.showlocalWeb);
    }

    private static int image(ImageView view) {
        // The shadow keeps the resource id the drawable was loaded from, so icons are compared as
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsTheDayOrTheNightPage() {
        Activity base = screen(BaseKnowledgeActivity.class, new Intent());
        Activity day = page(base, R.id.gview, 0).get();
        assertEquals("file:///android_asset/day/jczsHtml/0.0.html", shadowOf(web(day)).getLastLoadedUrl());
        // Setting the theme preference after the first page moves the next page's URL from the day
        // folder to the night folder; the file extra and the row's html name make up the rest of
        // the path.
        prefs().putCache("theme", true);
        Activity kline = screen(KLineActivity.class, new Intent().putExtra("file", "kLineHtml/").putExtra("typeid", 0));
        Activity night = page(kline, R.id.lelist, 2).get();
        assertEquals("file:///android_asset/night/kLineHtml/tmxt.html", shadowOf(web(night)).getLastLoadedUrl());
    }

    @Test
    public void togglesThePageInAndOutOfTheCollection() {
        Activity begin = screen(BeginActivity.class, new Intent());
        ShowHTML page = page(begin, R.id.gview, 1).get(); // 入市准备
        ImageView collect = (ImageView) page.findViewById(R.id.collectionimgview);
        assertEquals(R.drawable.icon_sc, image(collect));
        collect.performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_sc_h, image(collect));
        // The stored entry has three fields joined by "|": the folder, the row position and the
        // title.
        assertEquals("rszbHtml/|1|入市准备", prefs().getPreferences().getString("collectionStr", null));
        // shown as collected when the page opens again
        ShowHTML again = page(begin, R.id.gview, 1).get();
        ImageView collected = (ImageView) again.findViewById(R.id.collectionimgview);
        assertEquals(R.drawable.icon_sc_h, image(collected));
        collected.performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_sc, image(collected));
        // Removing the only collected page removes the key itself, so it reads back as null rather
        // than an empty string.
        assertNull(prefs().getPreferences().getString("collectionStr", null));
    }

    @Test
    public void theFontPanelChangesTheTextSize() {
        Activity train = screen(TrainActivity.class, new Intent());
        ShowHTML page = page(train, R.id.gview, 0).get();
        View panel = page.findViewById(R.id.rg_ll);
        page.findViewById(R.id.head).performClick(); // the menu: 字体, 分享
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.pop_lv);
        items.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((RadioButton) page.findViewById(R.id.radio0)).performClick();
        // radio0 sets the zoom to 200 and hides the panel again; radio4 sets it to 50.
        assertEquals(200, web(page).getSettings().getTextZoom()); // LARGEST
        assertEquals(View.GONE, panel.getVisibility());
        ((RadioButton) page.findViewById(R.id.radio4)).performClick();
        assertEquals(50, web(page).getSettings().getTextZoom()); // SMALLEST
    }

    @Test
    public void theTopAndBottomBannersShowAndRoute() {
        Activity base = screen(BaseKnowledgeActivity.class, new Intent());
        Activity page = page(base, R.id.gview, 1).get();
        // The banners are only checked after this wait, because they show once the request is
        // answered.
        AppRun.settle(1500); // PUB_06_URL answers
        View top = page.findViewById(R.id.iv_local_web_top_gg);
        View bottom = page.findViewById(R.id.iv_local_web_bottom_gg);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        top.performClick();
        AppRun.started(BaseKnowledgeActivity.class); // 107
        bottom.performClick();
        AppRun.started(LearningPlanActivity.class); // 109
    }

    /** Each banner shows only when the server sends its slot; only pages of 基础知识 count as read. */
    @Test
    public void bannersFollowTheirSlotsAndOnlyBasicsCountAsRead() throws Exception {
        File data = new File("target/i6-data");
        String saved = System.getProperty("contentserver.data");
        try {
            // Two passes: the first keeps only the top slot, the second keeps neither, so the top
            // banner goes from VISIBLE to GONE while the bottom one is GONE both times.
            for (String[] only : new String[][] {{"top"}, {}}) {
                copy(new File("stubs/contentserver/data"), data, only);
                Activity train = screen(TrainActivity.class, new Intent());
                Activity page = page(train, R.id.gview, 1).get();
                AppRun.settle(1500);
                assertEquals(only.length > 0 ? View.VISIBLE : View.GONE, page.findViewById(R.id.iv_local_web_top_gg).getVisibility());
                assertEquals(View.GONE, page.findViewById(R.id.iv_local_web_bottom_gg).getVisibility());
            }
        } finally {
            // The property is restored so later tests read the server's usual data instead of the
            // copy.
            System.setProperty("contentserver.data", saved);
        }
        // The pages opened from TrainActivity leave no read marks behind.
        assertNull(prefs().getPreferences().getString("isLookStr", null)); // 价值分析 pages are not marked
    }

    /** Copies the server's data, keeping of the page banners (top, bottom) only the slots named. */
    private static void copy(File from, File to, String[] slots) throws Exception {
        to.mkdirs();
        // Only plain files at the top level are copied; subfolders are skipped, and
        // REPLACE_EXISTING lets the second pass overwrite the first.
        for (File f : from.listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        StringBuilder ads = new StringBuilder();
        for (String line : Files.readAllLines(new File(from, "ads.tsv").toPath(), StandardCharsets.UTF_8)) {
            String slot = line.split("\t")[0];
            // && binds tighter than ||, so a line whose first tab field is neither top nor bottom
            // is always kept, and a top or bottom line is kept only if named: with slots {"top"},
            // "top\t…" stays and "bottom\t…" is dropped.
            if (!slot.equals("top") && !slot.equals("bottom") || java.util.Arrays.asList(slots).contains(slot)) {
                ads.append(line).append('\n');
            }
        }
        // Overwrites the ads.tsv copied above with the filtered lines.
        Files.write(new File(to, "ads.tsv").toPath(), ads.toString().getBytes(StandardCharsets.UTF_8));
        // Points the content server at the copy; the caller restores the old value.
        System.setProperty("contentserver.data", to.getAbsolutePath());
    }

    @Test
    public void aPictureLinkOpensThePictureScreenAndThePageStays() {
        Activity page = page(screen(BaseKnowledgeActivity.class, new Intent()), R.id.gview, 0).get();
        WebView web = web(page);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/rmHtml/images/j1.jpg"));
        assertEquals("/assets/rmHtml/images/j1.jpg", AppRun.started(ImageActivity.class).getStringExtra("file"));
    }

    @Test
    public void aNonHtmlLinkOpensTheImageZoomableClosingOnASingleTap() throws Exception {
        Activity terms = screen(StockTermsActivity.class, new Intent());
        ListView letters = (ListView) terms.findViewById(R.id.stock_terms_list);
        int j = 0;
        // Linear search for the "J" row; getItem fails past the end if no such row exists.
        while (!letters.getAdapter().getItem(j).equals("J")) {
            j++;
        }
        letters.performItemClick(null, j, 0);
        Activity content = AppRun.open(StockContentActivity.class).get();
        // The grid is tapped at the position of "jc" in the htmls extra, so the test does not
        // depend on the order of that list.
        int jc = java.util.Arrays.asList(content.getIntent().getStringArrayExtra("htmls")).indexOf("jc"); // 建仓
        AdapterView<?> grid = (AdapterView<?>) content.findViewById(R.id.gview);
        grid.performItemClick(null, jc, 0);
        Activity page = AppRun.open(GPSYContentActivity.class).get();
        WebView web = web(page);
        assertEquals("file:///android_asset/day/rmHtml/jc.html", shadowOf(web).getLastLoadedUrl());
        // the page's own link to its picture
        String html = new String(Files.readAllBytes(new File("src/main/assets/day/rmHtml/jc.html").toPath()), StandardCharsets.UTF_8);
        // The first href in the page is the link to its picture.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, link.group(1));
        Intent show = AppRun.started(ImageActivity.class);
        assertEquals("/assets/rmHtml/images/j1.jpg", show.getStringExtra("file"));
        // a page link opens in place
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/day/rmHtml/jt.html"));
        assertEquals("file:///android_asset/day/rmHtml/jt.html", shadowOf(web).getLastLoadedUrl());

        // Built from the Intent that was captured, so the picture screen gets the same file extra.
        Activity image = Robolectric.buildActivity(ImageActivity.class, show).setup().get();
        ImageView picture = (ImageView) image.findViewById(R.id.imamge_pic);
        assertNotNull(picture.getDrawable());
        assertTrue(picture.getDrawable().getIntrinsicWidth() > 0);
        float before = scale(picture);
        // Two taps 100 ms apart form a double tap, which should double the horizontal scale.
        tap(picture, 100);
        tap(picture, 100); // a double tap zooms in
        AppRun.settle(500);
        assertEquals(2 * before, scale(picture), 0.01f);
        assertFalse(image.isFinishing());
        // A lone tap, followed by the wait that lets its delayed handling run, finishes the
        // screen.
        tap(picture, 0); // a single tap closes
        AppRun.settle(500);
        assertTrue(image.isFinishing());
    }

    private static float scale(ImageView view) {
        // The image matrix is 3×3, read as nine values; MSCALE_X is the horizontal scale.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A finger down and up at the middle of the view, then waits ms. */
    private static void tap(View view, long ms) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by ms runs any handler posts due in that time, such as gesture
        // timeouts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}

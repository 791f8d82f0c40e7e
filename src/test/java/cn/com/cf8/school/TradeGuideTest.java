/*
 * Checks the trading-guide screens in Robolectric: 营业部开户 reached from the beginners' tiles, the
 * tabbed trading guide reached from the more page, and single screens built directly. For the
 * open-account buttons, the test uses install() to make a broker's launcher resolvable, then
 * checks whether a button starts that app or falls back to a web page. nextStarted and highlighted
 * read the results straight from the screen under test.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.AppRun;
import cn.com.cf8.jiaoyi.GuideActivity;
import cn.com.cf8.jiaoyi.OpenAccountGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 营业部开户, the trading guide (实盘开户) and the account screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class TradeGuideTest {
    /**
     * Each test starts against the shipped served data.
     */
    @Before
    public void server() {
        AppRun.server();
    }

    /**
     * Reads from the screen's own started-activity queue, so each call consumes the next intent
     * that screen started.
     */
    private static Intent nextStarted(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * A tab counts as chosen when its background is a plain color equal to l_white_bgcolor. The
     * cast assumes every tab's background is a ColorDrawable.
     */
    private static boolean highlighted(Activity screen, int tab) {
        return ((ColorDrawable) screen.findViewById(tab).getBackground()).getColor() == screen.getResources().getColor(R.color.l_white_bgcolor);
    }

    /** The broker's app is on the phone: its launcher screen resolves. */
    private static void install(String packageName) {
        // Registers a launcher activity for the package, so a launcher-intent lookup for it
        // succeeds as if the app were installed.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), info);
    }

    @Test
    public void branchAccountGuideOpensFromBeginnersPage() {
        Activity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        GridView tiles = begin.findViewById(R.id.gview);
        // The adapter's view at position 4 is passed with the click, so the grid's item listener
        // receives the tile it would get from a real tap.
        tiles.performItemClick(tiles.getAdapter().getView(4, null, tiles), 4, 0); // 营业部开户
        Activity guide = AppRun.open(OpenAccountGuideActivity.class).get();
        String page = String.join("\n", AppRun.texts(guide));
        assertTrue(page, page.contains("营业部开户") && page.contains("填写开户申请表"));
    }

    @Test
    public void tradingGuideTabsSwitchAndHighlight() {
        Activity more = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("skill", 0).putExtra("experience", 0)).setup().get();
        ((HomeActivity) more).Title11(null); // the first row of the "more" page (XML onClick)
        Activity guide = AppRun.open(GuideActivity.class).get();
        AppRun.settle(100);
        // The first tab is selected when the screen opens, with no click. Its open button shows
        // while the second tab's button does not.
        assertTrue(highlighted(guide, R.id.rt_gf)); // the first tab, chosen when the screen opens
        assertFalse(highlighted(guide, R.id.rt_guolian));
        assertTrue(guide.findViewById(R.id.gfsec_open).isShown());

        guide.findViewById(R.id.rt_guolian).performClick();
        AppRun.settle(100);
        assertTrue(highlighted(guide, R.id.rt_guolian));
        assertFalse(highlighted(guide, R.id.rt_gf));
        assertTrue(guide.findViewById(R.id.glsec_open).isShown());
        assertFalse(guide.findViewById(R.id.gfsec_open).isShown());

        guide.findViewById(R.id.rt_huaxi).performClick();
        AppRun.settle(100);
        assertTrue(highlighted(guide, R.id.rt_huaxi));
        assertFalse(guide.findViewById(R.id.glsec_open).isShown());
        // Returning to a tab already visited must highlight it again and show its button, while
        // the previous tab's content is hidden.
        guide.findViewById(R.id.rt_gf).performClick(); // back to a page already added
        AppRun.settle(100);
        assertTrue(highlighted(guide, R.id.rt_gf));
        assertTrue(guide.findViewById(R.id.gfsec_open).isShown());
        assertFalse(guide.findViewById(R.id.hxsec_open).isShown());
    }

    @Test
    public void openAccountButtonsLaunchTheAppOrTheWebPage() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        AppRun.settle(100);
        // The broker's app is not registered, so the button falls back to an ACTION_VIEW intent
        // for the broker's web page.
        guide.findViewById(R.id.gfsec_open).performClick(); // app missing: the broker's web page
        Intent web = nextStarted(guide);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://clickeggs.gf.com.cn/account/redirectPage?channel=bjdsck2", web.getDataString());

        // Once the package is registered, the same kind of button starts the app by component and
        // carries no data URI.
        install("com.glsc2");
        guide.findViewById(R.id.rt_guolian).performClick();
        AppRun.settle(100);
        guide.findViewById(R.id.glsec_open).performClick(); // app present: it opens
        Intent app = nextStarted(guide);
        assertEquals("com.glsc2", app.getComponent().getPackageName());
        assertEquals(null, app.getData());

        guide.findViewById(R.id.rt_huaxi).performClick();
        AppRun.settle(100);
        guide.findViewById(R.id.hxsec_open).performClick();
        assertEquals("http://o2o.hx168.com.cn/mncg/index.html", nextStarted(guide).getDataString());
        guide.findViewById(R.id.hxsec_login).performClick(); // 登录交易
        assertEquals("https://trade.hx168.com.cn/", nextStarted(guide).getDataString());
    }

    @Test
    public void guangFaOpensAccountAndGoesBackHome() {
        Activity gf = Robolectric.buildActivity(GuangFaActivity.class).setup().get();
        assertEquals("实盘开户", ((TextView) gf.findViewById(R.id.titleText)).getText().toString());
        install("com.thinkive.mobile.account_gf");
        gf.findViewById(R.id.gfsec_open).performClick();
        assertEquals("com.thinkive.mobile.account_gf", nextStarted(gf).getComponent().getPackageName());
        gf.findViewById(R.id.leftBtn).performClick();
        Intent home = AppRun.started(MainActivity.class);
        // The back button returns to the home with FLAG_ACTIVITY_CLEAR_TOP and finishes this
        // screen. The hardware back key below must do the same.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(gf.isFinishing());

        Activity again = Robolectric.buildActivity(GuangFaActivity.class).setup().get();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.started(MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void ipoGuideShowsItsLongImage() {
        Activity ipo = Robolectric.buildActivity(IPOActivity.class).setup().get();
        assertEquals("打新指南", ((TextView) ipo.findViewById(R.id.titleText)).getText().toString());
        ImageView image = ipo.findViewById(R.id.ipoImg);
        assertNotNull(image.getDrawable());
        // The image's layout height is set to six times its width. A width above zero rules out
        // both being zero, which would pass the ratio check trivially.
        assertEquals(6 * image.getLayoutParams().width, image.getLayoutParams().height);
        assertTrue(image.getLayoutParams().width > 0);
    }

    @Test
    public void killerAndStockListTheirLessons() {
        // Both screens share one layout and the same five lesson rows. They differ only in their
        // titles, which the loop checks per class.
        for (Class<? extends Activity> type : java.util.Arrays.asList(KillerActivity.class, StockActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            ListView list = screen.findViewById(R.id.xsrmList);
            assertEquals(5, list.getAdapter().getCount());
            View row = list.getAdapter().getView(4, null, list);
            assertEquals("趋势形态", ((TextView) row.findViewById(R.id.titleText)).getText().toString());
            assertEquals("万2.5,极速开户", ((TextView) row.findViewById(R.id.contentText)).getText().toString());
            assertEquals(type == KillerActivity.class ? "高手之路" : "股票分析",
                    ((TextView) screen.getWindow().getDecorView().findViewById(R.id.titleText)).getText().toString());
        }
    }
}

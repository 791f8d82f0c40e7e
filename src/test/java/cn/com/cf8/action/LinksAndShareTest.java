/*
 * Robolectric tests for cf8 links, the action-code router and the share sheet. Each test starts
 * from BeginActivity and reads the screens it asks for, in order, from the application's
 * started-activity queue. Shares are checked through ShareAction's static SHARED list and answer
 * mode. These outlive a single test, so they are reset around every test. The last test reads the
 * installed package's activity list.
 */
package cn.com.cf8.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.cf8.AppRun;
import cn.com.cf8.school.BaseKnowledgeActivity;
import cn.com.cf8.school.BeginActivity;
import cn.com.cf8.school.ContentActivity;
import cn.com.cf8.school.LearningPlanActivity;
import cn.com.cf8.school.NewKLineActivity;
import cn.com.cf8.school.R;
import cn.com.cf8.school.WBShareActivity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** cf8: links and the ads' command table, and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndShareTest {
    /**
     * Article URL used both as a link target and as the page being shared.
     */
    private static final String PAGE = "http://news.cf8.example/article/3.html";

    @Before
    public void clearShares() {
        ShareAction.SHARED.clear();
        // Clearing the list lets each test read its shares from index 0, and the RESULT answer
        // makes shares report success unless a test changes it.
        ShareAction.answer = ShareAction.Answer.RESULT;
    }

    @After
    public void resetAnswer() {
        // Reset again so a test that ends in ERROR or CANCEL leaves nothing behind.
        ShareAction.answer = ShareAction.Answer.RESULT;
    }

    private static Activity lessons() {
        return Robolectric.buildActivity(BeginActivity.class).setup().get();
    }

    private static Intent next() {
        // Takes the next started intent off the queue, or null when nothing else was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // ---- 2. 应用链接

    @Test
    public void cf8LinkGoesToTheRouterByHostOrPath() {
        Activity from = lessons();
        // The host 100 is the action code, and the percent-encoded query carries the title and
        // page URL, which the article screen gets as title and txUrl.
        ActionHelper.handleUrl(from, "cf8://100?extra=%E6%96%87%E7%AB%A0&url=http%3A%2F%2Fnews.cf8.example%2Farticle%2F3.html");
        Intent article = AppRun.started(ContentActivity.class);
        assertEquals(PAGE, article.getStringExtra("txUrl"));
        assertEquals("文章", article.getStringExtra("title"));
        // With a single slash there is no host, so this checks the code taken from the path.
        ActionHelper.handleUrl(from, "cf8:/107");
        AppRun.started(BaseKnowledgeActivity.class);
        ActionHelper.handleUrl(from, "cf8://999");
        // Code 999 has no screen, so nothing is started.
        assertNull(next());
    }

    @Test
    public void routerOpensTheScreenOfEachActionCode() {
        Activity from = lessons();
        // An empty extra adds no title. The intent carries exactly FLAG_ACTIVITY_CLEAR_TOP, since
        // getFlags is compared whole.
        ActivityRouter.route(from, "100", "", PAGE);
        Intent article = AppRun.started(ContentActivity.class);
        assertEquals(PAGE, article.getStringExtra("txUrl"));
        assertEquals("internet", article.getStringExtra("htmlname"));
        assertFalse(article.hasExtra("title"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, article.getFlags());
        // Codes 101 and 106 both hand the URL to ACTION_VIEW instead of opening a screen.
        for (String code : new String[] {"101", "106"}) {
            ActivityRouter.route(from, code, null, "http://s.download.example/app.apk");
            Intent view = next();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("http://s.download.example/app.apk"), view.getData());
        }
        ActivityRouter.route(from, "102", null, null);
        // Code 102 opens the account-opening MainActivity with type 0 and channel gprm.
        Intent account = AppRun.started(com.torvora.app.sjkh.MainActivity.class);
        assertEquals(0, account.getIntExtra("type", -1));
        assertEquals("gprm", account.getStringExtra("channel"));
        ActivityRouter.route(from, "107", null, null);
        AppRun.started(BaseKnowledgeActivity.class);
        ActivityRouter.route(from, "108", null, null);
        AppRun.started(NewKLineActivity.class);
        ActivityRouter.route(from, "109", null, null);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, AppRun.started(LearningPlanActivity.class).getFlags());
    }

    // ---- 6. 分享面板

    private static ShareDialog sheet(Activity page, Bitmap image) {
        // Builds the sheet on the page's title helper; show returns the ShareDialog whose
        // shareDialog field is the visible sheet.
        return ((TitleBarActivity) page).createTitleHelper().setTitle("仓位管理").setText("仓位管理\n" + PAGE)
                .setUrl(PAGE).setImage(image).show();
    }

    @Test
    public void sinaOpensTheEditBoxThenShares() {
        Activity page = lessons();
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ShareDialog sheet = sheet(page, image);
        sheet.shareDialog.findViewById(R.id.share_sina).performClick();
        assertFalse(sheet.shareDialog.isShowing());
        // The Sina button closes the sheet and opens the edit box as the newest dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText box = (EditText) edit.findViewById(R.id.share_edt);
        TextView left = (TextView) edit.findViewById(R.id.share_tvcon);
        assertEquals("仓位管理\n" + PAGE, box.getText().toString());
        // The counter shows 140 minus the text length, e.g. 40 characters leave 100.
        assertEquals("" + (140 - box.length()), left.getText().toString());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            longText.append('字');
        }
        box.setText(longText);
        // 150 characters are cut to 140, which brings the counter to 0.
        assertEquals(140, box.length());
        assertEquals("0", left.getText().toString());
        box.setText(" 好文推荐 ");
        edit.findViewById(R.id.share_ok).performClick();
        // Lets the posted share result come through, so its toast is shown.
        AppRun.settle(20);
        ShareAction shared = ShareAction.SHARED.get(0);
        assertEquals(SHARE_MEDIA.SINA, shared.getPlatform());
        // The surrounding spaces are trimmed, and a Sina share carries an empty target URL with
        // the given bitmap.
        assertEquals("好文推荐", shared.getText());
        assertEquals("", shared.getTargetUrl());
        assertSame(image, shared.getMedia().getBitmap());
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isShowing());
    }

    @Test
    public void weixinCircleQqQzoneShareThePageAndReportTheAnswer() {
        Activity page = lessons();
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        int[] buttons = {R.id.share_wechat, R.id.share_wxcircle, R.id.share_qq, R.id.share_qzone};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        // Index i lines up button, platform and SHARED entry, since each round opens a new sheet
        // and adds one share.
        for (int i = 0; i < buttons.length; i++) {
            ShareDialog sheet = sheet(page, image);
            sheet.shareDialog.findViewById(buttons[i]).performClick();
            assertFalse(sheet.shareDialog.isShowing());
            ShareAction shared = ShareAction.SHARED.get(i);
            assertEquals(platforms[i], shared.getPlatform());
            assertEquals("仓位管理", shared.getTitle());
            assertEquals("仓位管理\n" + PAGE, shared.getText());
            assertEquals(PAGE, shared.getTargetUrl());
            // Only QZone carries the given bitmap; the other three send the app icon resource.
            if (platforms[i] == SHARE_MEDIA.QZONE) {
                assertSame(image, shared.getMedia().getBitmap());
            } else {
                assertEquals(R.drawable.icon, shared.getMedia().getResId());
            }
        }
        AppRun.settle(20);
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());
        // 没有链接时分享应用的下载页; 分享失败和取消
        ShareAction.answer = ShareAction.Answer.ERROR;
        ((TitleBarActivity) page).createTitleHelper().setText("推荐").show().shareDialog.findViewById(R.id.share_wxcircle).performClick();
        AppRun.settle(20);
        // Index 4 follows the four shares above, and with no setUrl call the target falls back to
        // SHARE_URL.
        assertEquals(ShareDialog.SHARE_URL, ShareAction.SHARED.get(4).getTargetUrl());
        assertEquals("分享失败啦", ShadowToast.getTextOfLatestToast());
        ShareAction.answer = ShareAction.Answer.CANCEL;
        // A cancelled share, here with no image, shows no toast, so the count stays the same.
        int toasts = ShadowToast.shownToastCount();
        sheet(page, null).shareDialog.findViewById(R.id.share_qq).performClick();
        AppRun.settle(20);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void weiboCallbackScreenIsDeclared() throws Exception {
        List<String> screens = new ArrayList<>();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("cn.com.cf8.school", PackageManager.GET_ACTIVITIES).activities) {
            // Only exported activities can be started by other apps, so this keeps WBShareActivity
            // reachable from outside the app.
            if (info.exported) {
                screens.add(info.name);
            }
        }
        assertTrue(screens.contains(WBShareActivity.class.getName()));
    }
}

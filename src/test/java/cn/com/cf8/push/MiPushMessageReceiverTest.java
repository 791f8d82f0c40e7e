/*
 * Runs the app under Robolectric and drives its push receiver the way the push service would.
 * Broadcasts aimed at the app's own package carry a MiPushMessage extra, and AppRun.settle lets
 * the main looper run the receiver. Results are read from ShadowLog entries, from the next started
 * activity, or from the package manager's view of the manifest. Notice content has a
 * type|url;title shape, and the tests expect only a clicked notice of type 201 to open a screen.
 */
package cn.com.cf8.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.View;

import cn.com.cf8.AppRun;
import cn.com.cf8.school.MainActivity;
import cn.com.cf8.school.NoticeWebActivity;
import cn.com.cf8.school.PermissionConstants;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push notices: registration on start, a clicked notice opens its page, the manifest's receiver and permission. */
@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {

    /**
     * Scans every captured log item, whatever its tag or level, for a message containing the text;
     * items with a null message are skipped so contains cannot throw.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Delivers a push message to the app as the push service does. */
    private static void deliver(String action, String content, boolean notified) {
        // setPackage makes the broadcast explicit to this app, so it reaches only receivers the
        // app declares for the action; settle(50) then runs the queued delivery before the caller
        // asserts.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content, notified)));
        AppRun.settle(50);
    }

    @Test
    public void registersOnStartAndTheResultReachesTheReceiver() {
        // No broadcast is sent here: starting the application alone must register with the push
        // service and have the receiver log the success text within the settle window.
        AppRun.settle(50);
        assertTrue(logged("小米推送注册成功"));
    }

    @Test
    public void clickedNoticeOpensItsPageAndBackGoesHome() {
        // A clicked notice (notified true) with content 201|url;title; the receiver must take the
        // text between the bar and the semicolon, here the article address, as the page to open.
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "201|http://news.cf8.example/article/3.html;公告", true);
        Intent started = AppRun.started(NoticeWebActivity.class);
        assertEquals("http://news.cf8.example/article/3.html", started.getStringExtra("txUrl"));
        assertTrue(started.getBooleanExtra("notify", false));
        // The flags must equal exactly NEW_TASK plus CLEAR_TOP with no other bit set; a start from
        // a receiver's context needs NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());

        // Builds the page from the very intent the receiver started, so the WebView must load the
        // url taken from the txUrl extra.
        NoticeWebActivity page = org.robolectric.Robolectric.buildActivity(NoticeWebActivity.class, started).setup().get();
        assertEquals("http://news.cf8.example/article/3.html",
                shadowOf((android.webkit.WebView) page.findViewById(cn.com.cf8.school.R.id.knowledgeWeb)).getLastLoadedUrl());
        ArrayList<View> back = new ArrayList<>();
        // The back control is found by its content description; get(0) throws and fails the test
        // if nothing matches.
        page.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        // With notify set, back must start MainActivity and finish the page.
        AppRun.started(MainActivity.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void arrivedAndPassThroughAreLoggedOtherTypesOpenNothing() {
        // Three deliveries that together must leave no started activity: an arrived notice, a
        // pass-through message (notified false) and a clicked notice of type 202; the first two
        // are logged with their content.
        deliver(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, "201|http://news.cf8.example/a.html;", true);
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "透传内容", false);
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "202|http://news.cf8.example/b.html;", true);
        assertTrue(logged("收到通知消息：201|http://news.cf8.example/a.html;"));
        assertTrue(logged("收到透传消息：透传内容"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void manifestDeclaresTheReceiverAndThePermission() throws Exception {
        // Reads the manifest through the package manager. The receiver class must be registered,
        // and the push receive permission must be both declared and requested by the app.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("cn.com.cf8.school",
                PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS);
        List<String> receivers = new ArrayList<>();
        for (ActivityInfo receiver : info.receivers) {
            receivers.add(receiver.name);
        }
        assertTrue(receivers.contains(MiPushMessageReceiver.class.getName()));
        List<String> declared = new ArrayList<>();
        for (PermissionInfo permission : info.permissions) {
            declared.add(permission.name);
        }
        assertTrue(declared.contains(PermissionConstants.MipushPermission.RECEIVE_PERMISSION));
        assertTrue(Arrays.asList(info.requestedPermissions).contains(PermissionConstants.MipushPermission.RECEIVE_PERMISSION));
    }
}

/*
 * Drives the video-learning screens under Robolectric, each test starting after AppRun.server and
 * a fresh install. Plan progress lives in SpUtils preferences keyed by plan title: "1" is started,
 * "0" stopped and "2" finished, while title plus "speed" holds the comma-joined titles of watched
 * lessons. Helpers reach each screen the way a user does, tapping a list row and building whatever
 * activity the tap started. AppRun.settle runs pending looper work for a set time so server
 * replies, downloads and password checks can finish. The tests cover PlanningDetailsActivity1 with
 * its lessons, state buttons, full-screen playback, FileDownloader downloads and password dialog,
 * plus the older PlanningDetailsActivity and VideoActivity.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.cf8.AppRun;
import cn.com.cf8.scan.pulltozoomview.PullToZoomListViewEx;
import cn.com.cf8.util.SpUtils;

import com.liulishuo.filedownloader.services.FileDownloadService;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** 视频学习: the plan list, a plan's screen, its videos and downloads, the course password; the older plan screen. */
@RunWith(RobolectricTestRunner.class)
public class LearningPlanTest {
    /**
     * Prefix of every lesson url the tests expect. The folder after it is the plan's list position
     * plus one and the file is the lesson's number, so plan 0's third lesson is VIDEO + "1/3.mp4"
     * and plan 8's first is VIDEO + "9/1.mp4".
     */
    private static final String VIDEO = "http://video.cf8.example/video/";

    @Before
    public void fresh() {
        AppRun.server();
        AppRun.freshInstall();
        // lives for the whole process, as in the app; each test starts from a fresh install
        ReflectionHelpers.setStaticField(PlanningDetailsActivity1.class, "isDownloading", false);
    }

    /**
     * The wrapper for the test application's preferences; tests seed it before a screen opens and
     * read back what the screens wrote.
     */
    private static SpUtils prefs() {
        return SpUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** 视频学习 as the home screen opens it */
    private static ActivityController<LearningPlanActivity> planList() {
        // setup() takes the activity through create, start and resume, so the list adapter is
        // filled before the caller reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningPlanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(LearningPlanActivity.class, intent).setup();
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh row view (null convertView) instead of a laid-out child, so
        // rows far down the list can be checked without scrolling.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a plan in the list and opens the plan screen it starts; its video urls come from the server. */
    private static ActivityController<PlanningDetailsActivity1> openPlan(int position) {
        // The tap passes the row view, its position and id 0 to the list's click listener.
        // AppRun.open builds the PlanningDetailsActivity1 that tap started, and settle(1500)
        // leaves time for the lesson urls to arrive before callers read lessons or play one.
        ListView list = planList().get().findViewById(R.id.plan_list);
        list.performItemClick(row(list, position), position, 0);
        ActivityController<PlanningDetailsActivity1> plan = AppRun.open(PlanningDetailsActivity1.class);
        AppRun.settle(1500);
        return plan;
    }

    /** The plan's lesson rows (the one list row under the zoom header holds them all) */
    private static ViewGroup lessons(Activity plan) {
        // Position 0 of the pull list is the zoom header, as the older screen's count of header
        // plus lessons shows, so the lessons' row is asked for at 1; its children are the lesson
        // views in order, index 0 being the first lesson.
        ListView list = ((PullToZoomListViewEx) plan.findViewById(R.id.pull_plan)).getPullRootView();
        return (ViewGroup) list.getAdapter().getView(1, null, list);
    }

    /** Plays the system's part: runs FileDownloader's in-process service the download asked to start. */
    private static void startDownloadService() {
        // Polls up to 20 rounds of 100 ms, about two seconds, and stops at the first service start
        // the application recorded; assertNotNull fails the test if none came.
        Intent service = null;
        for (int i = 0; i < 20 && service == null; i++) { // the download is launched from its own thread
            AppRun.settle(100);
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(service);
        // Robolectric records a service start but never runs it, so the download would not go on
        // unless the service is created and given onStartCommand with flags 0 and start id 1 here.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
    }

    private static String startedUrl() {
        // The url extra of the full-screen player start that AppRun.started picks out, which is
        // how the tests tell which lesson a click played.
        return AppRun.started(JCFullScreenActivity.class).getStringExtra(JCFullScreenActivity.EXTRA_URL);
    }

    @Test
    public void planListShowsStatesAndOpensPlan() {
        // Seeds progress before the list opens: a plan title mapped to "1" marks the plan started,
        // and title plus "speed" lists the lessons watched.
        prefs().putCache("1小时学炒股", "1");
        prefs().putCache("50分钟成为炒股高手speed", "筹码理论精讲第一课,筹码理论精讲第二课,筹码理论精讲第三课");
        prefs().putCache("3小时学指标分析", "1");
        StringBuilder watched = new StringBuilder("第1课：何为技术分析");
        // Appends 13 more titles after the first lesson, giving 14 comma-separated entries.
        for (String t : new String[] {"MACD", "ADVOL", "DMI", "CCI", "BIAS", "3-6乖离", "RSI", "KDJ", "a", "b", "c", "DPO", "CSI"}) {
            watched.append(',').append(t);
        }
        prefs().putCache("3小时学指标分析speed", watched.toString()); // 14 of its 15 lessons
        ListView list = planList().get().findViewById(R.id.plan_list);
        assertEquals(14, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("1小时学炒股", ((TextView) first.findViewById(R.id.plan_bigTitle)).getText().toString());
        assertEquals("进行中", ((TextView) first.findViewById(R.id.state_text)).getText().toString());
        TextView second = row(list, 1).findViewById(R.id.state_text); // all 3 lessons watched
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals("已完成", second.getText().toString());
        // Row 10 must stay 进行中 with state "1" and one lesson unwatched, while row 1 shows 已完成 from
        // its full lesson list alone, with no state value seeded.
        assertEquals("进行中", ((TextView) row(list, 10).findViewById(R.id.state_text)).getText().toString());
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.state_text).getVisibility()); // not started

        // Tapping row 3 must put the plan's data in the started intent: its position, a slogans
        // array of at least two entries, its two lesson titles and the picture name.
        list.performItemClick(row(list, 3), 3, 0);
        Intent plan = AppRun.started(PlanningDetailsActivity1.class);
        assertEquals(3, plan.getIntExtra("position", -1));
        assertEquals("学主题投资-赵文华", plan.getStringArrayExtra("slogans")[1]);
        assertEquals(2, plan.getStringArrayExtra("titles").length);
        assertEquals("zttz", plan.getStringExtra("imgName"));
    }

    @Test
    public void planShowsLessonsAndSetsItsState() {
        PlanningDetailsActivity1 plan = openPlan(0).get();
        assertNotNull(((ImageView) plan.findViewById(R.id.plan_zoom)).getDrawable()); // the plan's picture
        assertEquals("1小时学炒股", ((TextView) plan.findViewById(R.id.head_big)).getText().toString());
        ViewGroup rows = lessons(plan);
        // The first plan has eleven lesson views; index 2 is the third lesson, with its title and
        // length.
        assertEquals(11, rows.getChildCount());
        assertEquals("第3课：投资分析方法概述", ((TextView) rows.getChildAt(2).findViewById(R.id.plan_details_big)).getText().toString());
        assertEquals("7分钟", ((TextView) rows.getChildAt(2).findViewById(R.id.plan_details_small)).getText().toString());

        // Start, stop, start: each click rewrites the plan's state under its title and swaps the
        // visible button group. The final start leaves the plan started before 继续 plays anything.
        plan.findViewById(R.id.startplan).performClick();
        assertEquals("1", prefs().getPreferences().getString("1小时学炒股", null));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.state_plan).getVisibility());
        plan.findViewById(R.id.stopplan).performClick();
        assertEquals("0", prefs().getPreferences().getString("1小时学炒股", null));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.strat_plan).getVisibility());
        plan.findViewById(R.id.startplan).performClick();
        plan.findViewById(R.id.comiteplan).performClick(); // 继续: from the first lesson
        assertEquals(VIDEO + "1/1.mp4", startedUrl());

        rows.getChildAt(2).performClick(); // the lesson's url from PLAN_VIDEOS_URL, played full screen
        assertEquals(VIDEO + "1/3.mp4", startedUrl());
        plan.findViewById(R.id.comiteplan).performClick(); // 继续 goes on from the last lesson played
        assertEquals(VIDEO + "1/3.mp4", startedUrl());
    }

    @Test
    public void introducerShowsPictureTitleAndText() {
        PlanningDetailsActivity1 plan = openPlan(0).get();
        ((PullToZoomListViewEx) plan.findViewById(R.id.pull_plan)).getHeaderView().findViewById(R.id.projectplan).performClick();
        // AppRun.open builds the introducer that the header button started, so its picture, title
        // and text come from the chosen plan.
        Activity intro = AppRun.open(PlanIntroducerActivity.class).get();
        assertNotNull(((ImageView) intro.findViewById(R.id.introducer_img)).getDrawable());
        assertEquals("1小时学炒股", ((TextView) intro.findViewById(R.id.introducer_title)).getText().toString());
        assertTrue(((TextView) intro.findViewById(R.id.introducer_content)).getText().toString().startsWith("1小时股票入门"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured by its font, so lines wrap
    public void introducerSpreadsWrappedLinesToTheEdgeKeepsIndentsAndDrawsTheLastLineAsItIs() {
        PlanningDetailsActivity1 plan = openPlan(1).get(); // its text ends in an indented paragraph with no newline
        ((PullToZoomListViewEx) plan.findViewById(R.id.pull_plan)).getHeaderView().findViewById(R.id.projectplan).performClick();
        TextView content = AppRun.open(PlanIntroducerActivity.class).get().findViewById(R.id.introducer_content);
        java.util.List<Object[]> drawn = new java.util.ArrayList<>(); // text, x, y, right edge
        // A Canvas that records each drawText call instead of drawing: text, x, baseline y and x
        // plus the measured width. The list keeps the order of the calls, so consecutive entries
        // can be compared.
        content.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(new Object[] {text, x, y, x + paint.measureText(text)});
            }
        });
        StringBuilder all = new StringBuilder();
        int spread = 0;
        for (int i = 0; i < drawn.size(); i++) {
            all.append(drawn.get(i)[0]);
            // Entries belong to one line when their y values are equal; an entry ends its line
            // when it is the last one or the next entry has another y.
            boolean lineEnd = i == drawn.size() - 1 || !drawn.get(i + 1)[2].equals(drawn.get(i)[2]);
            // A line that ends in an entry with a neighbour on the same y was drawn piece by
            // piece, which the test counts as a spread line; its last piece must end within 2
            // pixels of the view's width. Lines drawn in a single call are not checked here.
            if (lineEnd && i > 0 && drawn.get(i - 1)[2].equals(drawn.get(i)[2])) { // a wrapped line's last character
                assertEquals(content.getWidth(), (float) drawn.get(i)[3], 2f);
                spread++;
            }
        }
        // More than three spread lines shows that wrapping and spreading really happened, so the
        // loop did not pass by finding nothing to check.
        assertTrue(spread > 3);
        assertEquals(content.getText().toString(), all.toString()); // every character drawn, the indent's too
        // The final drawText call must hold the whole last line, from its start offset to the end
        // of the text, so that line is drawn unspread.
        Layout layout = content.getLayout();
        assertEquals(content.getText().toString().substring(layout.getLineStart(layout.getLineCount() - 1)),
                drawn.get(drawn.size() - 1)[0]);
    }

    @Test
    public void downloadAsksRatingOnceThenDownloadsPlaysAndDeletes() throws Exception {
        // a lesson video big enough for the download to report its progress on the way
        File data = Files.createTempDirectory("plans").toFile();
        copy(new File("stubs/contentserver/data"), data);
        // Replaces the copied lesson.mp4 with 300000 random bytes from seed 1, so the content is
        // the same on every run and can be compared byte for byte with the downloaded file.
        byte[] served = new byte[300000];
        new java.util.Random(1).nextBytes(served);
        Files.write(new File(data, "sites/video.cf8.example/lesson.mp4").toPath(), served);
        // The contentserver.data property points to the temporary copy only during the test and is
        // put back in finally, even when an assertion fails.
        String before = System.getProperty("contentserver.data");
        System.setProperty("contentserver.data", data.getAbsolutePath());
        try {
            downloadPlayDelete(served);
        } finally {
            System.setProperty("contentserver.data", before);
        }
    }

    /**
     * Copies a directory tree recursively: each subfolder is created and then filled, and each
     * file is copied with Files.copy, which throws if the target already exists; from must be a
     * directory, since listFiles returns null otherwise.
     */
    private static void copy(File from, File to) throws java.io.IOException {
        for (File f : from.listFiles()) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) {
                t.mkdirs();
                copy(f, t);
            } else {
                Files.copy(f.toPath(), t.toPath());
            }
        }
    }

    private void downloadPlayDelete(byte[] served) throws Exception {
        AppRun.mountStorage(); // videos go to getExternalFilesDir, as on a phone
        PlanningDetailsActivity1 plan = openPlan(8).get();
        ShadowStatFs.registerStats(plan.getVideoDir(), 1000, 1000, 1000); // the device's free space
        // Starts the plan, then asks for the first lesson's download. The first click only shows
        // the rating dialog, whose yes button opens the store page for the app's package and
        // closes the dialog.
        plan.findViewById(R.id.startplan).performClick();
        View lesson = lessons(plan).getChildAt(0);
        View down = lesson.findViewById(R.id.plan_down);
        down.performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.tv_yes).performClick();
        assertEquals("market://details?id=cn.com.cf8.school", shadowOf(plan).getNextStartedActivity().getData().toString());
        assertFalse(rating.isShowing());

        // The second click downloads: no new dialog shows, the progress ring appears, and the
        // download service has to be run by hand.
        down.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // asked once only
        View ring = lesson.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, ring.getVisibility());
        startDownloadService();
        // The file is the lesson title plus .mp4 joined straight onto getVideoDir, so that path
        // must already end in a separator.
        File file = new File(plan.getVideoDir() + "第1课：新股申购流程细解.mp4");
        // Waits up to 40 rounds of 250 ms, about ten seconds, for the delete button, which the
        // test takes as the sign that the download finished.
        for (int i = 0; i < 40 && lesson.findViewById(R.id.plan_delete).getVisibility() != View.VISIBLE; i++) {
            AppRun.settle(250);
        }
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.plan_delete).getVisibility());
        assertEquals(View.GONE, ring.getVisibility());
        assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(file.toPath())));
        assertEquals(300, (int) ReflectionHelpers.getField(ring, "max")); // the ring counts kB
        // 300000 bytes make 300 kB, so any progress from 1 to 300 means the ring was updated while
        // the download ran.
        int progress = ReflectionHelpers.getField(ring, "progress");
        assertTrue("progress " + progress, progress > 0 && progress <= 300);

        lesson.performClick(); // the downloaded file plays through the FileProvider
        Intent view = shadowOf(plan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("cn.com.cf8.school.fileProvider", view.getData().getAuthority());
        assertEquals("video/*", view.getType());
        plan.findViewById(R.id.comiteplan).performClick(); // 继续 from the first lesson: the downloaded file too
        assertEquals(view.getData(), shadowOf(plan).getNextStartedActivity().getData());

        // Deleting removes the file and brings back the download button, and the toast confirms
        // it; the next lesson click then goes to the server url of plan 8's first lesson.
        lesson.findViewById(R.id.plan_delete).performClick();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, down.getVisibility());
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        lesson.performClick();
        assertEquals(VIDEO + "9/1.mp4", startedUrl()); // streamed again
    }

    @Test
    public void playRulesAndFinishedPlan() {
        // Plan 5 is opened without being started, so a lesson click must only show a toast and
        // start nothing.
        ActivityController<PlanningDetailsActivity1> controller = openPlan(5);
        PlanningDetailsActivity1 plan = controller.get();
        View lesson = lessons(plan).getChildAt(0);
        lesson.performClick();
        AppRun.settle(50);
        assertEquals("请先开始计划", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(plan).getNextStartedActivity());

        plan.findViewById(R.id.startplan).performClick();
        lesson.performClick();
        assertEquals(VIDEO + "6/1.mp4", startedUrl());
        controller.pause().stop().restart().resume(); // back from the player: its one lesson is watched
        // Watching the plan's single lesson sets its state to "2" and hides plan_view, and a
        // freshly built list shows that row as 已完成.
        assertEquals("2", prefs().getPreferences().getString("40分钟读懂单根K线密码", null));
        assertEquals(View.GONE, plan.findViewById(R.id.plan_view).getVisibility());
        ListView list = planList().get().findViewById(R.id.plan_list);
        assertEquals("已完成", ((TextView) row(list, 5).findViewById(R.id.state_text)).getText().toString());
    }

    @Test
    public void coursePasswordIsAskedCheckedAndRemembered() {
        // Plan 1 needs the course password, so the dialog shows as soon as the screen opens.
        ActivityController<PlanningDetailsActivity1> controller = openPlan(1);
        PlanningDetailsActivity1 plan = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("本课程需要密码", ((TextView) dialog.findViewById(R.id.tv_pw_info_description_1)).getText().toString());
        assertEquals("添加微信 cf8study 获取课程密码", ((TextView) dialog.findViewById(R.id.tv_pw_info_description_2)).getText().toString());

        dialog.findViewById(R.id.lin_pw_wx).performClick(); // 复制微信号
        ClipboardManager clip = (ClipboardManager) plan.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cf8study", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the account name also starts an app in the com.tencent.mm package.
        Intent wechat = shadowOf(plan).getNextStartedActivity();
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());

        // A wrong password keeps the dialog open with a toast and leaves whetherVerifyPassword
        // false; settle(1000) gives the check time to report before the asserts.
        dialog.findViewById(R.id.tv_pw_input_mm).performClick();
        ((EditText) dialog.findViewById(R.id.et_pw_password)).setText("123456");
        dialog.findViewById(R.id.tv_pw_input_ok).performClick();
        AppRun.settle(1000);
        assertEquals("密码不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(prefs().getObject("whetherVerifyPassword", false));

        // The right password closes the dialog, stores whetherVerifyPassword as true and keeps the
        // plan screen open.
        dialog.findViewById(R.id.tv_pw_input_mm).performClick();
        ((EditText) dialog.findViewById(R.id.et_pw_password)).setText("cf8888");
        dialog.findViewById(R.id.tv_pw_input_ok).performClick();
        AppRun.settle(1000);
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getObject("whetherVerifyPassword", false));
        assertFalse(plan.isFinishing());

        // The stored flag is not tied to one plan, so after this screen is destroyed the latest
        // dialog must still be the one above.
        controller.pause().stop().destroy();
        Activity again = openPlan(2).get(); // another password plan: not asked again
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertFalse(again.isFinishing());
    }

    @Test
    public void cancellingThePasswordLeavesThePlanAndFreePlansAreNotAsked() {
        // Plan 0 shows no dialog at all. Plan 3 asks, and cancelling from the input view must
        // finish the plan screen and close the dialog.
        Activity free = openPlan(0).get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(free.isFinishing());
        Activity plan = openPlan(3).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_pw_input_mm).performClick();
        dialog.findViewById(R.id.tv_pw_input_cancel).performClick();
        assertTrue(plan.isFinishing());
        assertFalse(dialog.isShowing());
    }

    /** The older plan screen (nothing starts it; declared): the extras its code reads, urls among them. */
    @Test
    public void olderPlanScreenPlaysAndDownloadsPausedAndResumed() throws Exception {
        // The older screen takes its picture, titles, times and urls from these extras;
        // mountStorage gives it external storage to write downloads to.
        AppRun.mountStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanningDetailsActivity.class)
                .putExtra("img", R.drawable.pq).putExtra("imgName", "pq").putExtra("introducer", "趋势分析")
                .putExtra("slogans", new String[] {"20分钟学趋势分析", "4节课教您简明实用的分析方法"})
                .putExtra("times", new String[] {"7分钟", "2分钟"}).putExtra("titles", new String[] {"第1课：反转形态", "第2课：整理形态"})
                .putExtra("urls", new String[] {VIDEO + "10/1.mp4", VIDEO + "10/2.mp4"});
        PlanningDetailsActivity plan = Robolectric.buildActivity(PlanningDetailsActivity.class, intent).setup().get();
        ListView list = ((PullToZoomListViewEx) plan.findViewById(R.id.pull_plan)).getPullRootView();
        assertEquals(3, list.getAdapter().getCount()); // the header and two lessons
        assertEquals("第2课：整理形态", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.plan_details_big)).getText().toString());
        // After the plan starts, list position 2 is the second lesson, because position 0 holds
        // the header.
        plan.findViewById(R.id.startplan).performClick();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        assertEquals(VIDEO + "10/2.mp4", startedUrl());

        // The header's 继续 downloads the lesson played last, even though another lesson plays
        // afterwards. Stop pauses the task with the bar still visible, and the bar's maximum is
        // the file's byte length.
        View header = ((PullToZoomListViewEx) plan.findViewById(R.id.pull_plan)).getHeaderView();
        assertEquals(View.VISIBLE, header.findViewById(R.id.head_down_continue).getVisibility());
        header.findViewById(R.id.head_down_continue).performClick(); // download the lesson played
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0); // another plays meanwhile
        assertEquals(VIDEO + "10/1.mp4", startedUrl());
        header.findViewById(R.id.head_down_stop).performClick();
        android.widget.ProgressBar bar = header.findViewById(R.id.down_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        byte[] served = Files.readAllBytes(new File("stubs/contentserver/data/sites/video.cf8.example/lesson.mp4").toPath());
        assertEquals(served.length, bar.getMax());
        // After half a second paused, 继续 resumes the same task. The finished download shows a
        // toast, hides the bar, writes the file under the external storage root and stores its
        // name under LocalVedio.
        AppRun.settle(500);
        header.findViewById(R.id.head_down_continue).performClick();
        AppRun.settle(1500);
        assertEquals("下载完成！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bar.getVisibility());
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "第2课：整理形态.mp4");
        assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(file.toPath())));
        assertEquals("第2课：整理形态.mp4", prefs().getPreferences().getString("LocalVedio", null));
    }

    /** 继续计划 plays the first lesson; the header's 继续 then downloads that lesson. */
    @Test
    public void olderPlanScreenDownloadsTheLessonContinuePlayed() throws Exception {
        AppRun.mountStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanningDetailsActivity.class)
                .putExtra("imgName", "pq").putExtra("slogans", new String[] {"20分钟学趋势分析", "4节课"})
                .putExtra("times", new String[] {"7分钟"}).putExtra("titles", new String[] {"第1课：反转形态"})
                .putExtra("urls", new String[] {VIDEO + "10/1.mp4"});
        PlanningDetailsActivity plan = Robolectric.buildActivity(PlanningDetailsActivity.class, intent).setup().get();
        plan.findViewById(R.id.startplan).performClick();
        // 继续计划 plays the first lesson, so the header's 继续 downloads that lesson.
        plan.findViewById(R.id.comiteplan).performClick();
        assertEquals(VIDEO + "10/1.mp4", startedUrl());
        ((PullToZoomListViewEx) plan.findViewById(R.id.pull_plan)).getHeaderView().findViewById(R.id.head_down_continue).performClick();
        AppRun.settle(1500);
        assertEquals("第1课：反转形态.mp4", prefs().getPreferences().getString("LocalVedio", null));
    }

    /** On a fresh screen the header's 继续 downloads the lesson 继续计划 would play; once it is done, 继续 shows again. */
    @Test
    public void olderPlanScreenFreshHeaderDownloadsTheLastPlayedLesson() throws Exception {
        AppRun.mountStorage();
        // The cache key is the plan's second slogan, and its value joins the last played lesson's
        // title and url with a comma; the fresh screen must find its download target there.
        prefs().putCache("4节课", "第2课：整理形态," + VIDEO + "10/2.mp4"); // played on an earlier visit
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanningDetailsActivity.class)
                .putExtra("imgName", "pq").putExtra("slogans", new String[] {"20分钟学趋势分析", "4节课"})
                .putExtra("times", new String[] {"7分钟", "2分钟"}).putExtra("titles", new String[] {"第1课：反转形态", "第2课：整理形态"})
                .putExtra("urls", new String[] {VIDEO + "10/1.mp4", VIDEO + "10/2.mp4"});
        PlanningDetailsActivity plan = Robolectric.buildActivity(PlanningDetailsActivity.class, intent).setup().get();
        View header = ((PullToZoomListViewEx) plan.findViewById(R.id.pull_plan)).getHeaderView();
        header.findViewById(R.id.head_down_continue).performClick();
        AppRun.settle(1500);
        assertEquals("第2课：整理形态.mp4", prefs().getPreferences().getString("LocalVedio", null));
        assertEquals(View.GONE, header.findViewById(R.id.head_down_stop).getVisibility()); // no task is left to pause
        assertEquals(View.VISIBLE, header.findViewById(R.id.head_down_continue).getVisibility());
    }

    @Test
    public void videoScreenPlaysItsFileWithControls() {
        // No extras are passed: the screen must play a fixed path, and the VideoView must be in
        // its started state.
        Activity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        VideoView view = video.findViewById(R.id.video);
        // VideoView has no getter for its controller, so the private mMediaController field is
        // read; the screen must have set it, or show() would throw.
        android.widget.MediaController controls = ReflectionHelpers.getField(view, "mMediaController");
        assertEquals("/sdcard/1.mp4", shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        controls.show(); // as the VideoView does once the video is prepared, or on a touch: no crash
    }
}

/*
 * Checks 我, 我的收藏, the offline topic list and DownContentActivity under Robolectric. Pages
 * collected from ShowHTML or ContentActivity must appear in the collection and reopen with the
 * extras they were collected with. A topic download first asks for the storage permission; once it
 * is granted it writes txt and html folders for that topic under htmldownload on external storage,
 * beneath TEMPLETS, and the row then reads 已下载. PushDownActivity lists the titles a topic's txt
 * file gives, and WebDownActivity shows the html pages from those same folders. Tests that change
 * http.proxyPort put it back in a finally block.
 */
package cn.com.cf8.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.cf8.AppRun;
import cn.com.cf8.util.SpUtils;

import com.umeng.socialize.ShareAction;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: 我, 我的收藏, 离线内容 (download, topic, article) and the older DownContentActivity. */
@RunWith(RobolectricTestRunner.class)
public class MeOfflineTest {
    /**
     * Path segment that every topic folder carries between its htmldownload/<id> folder and its
     * txt and html folders; tests append it to build their paths.
     */
    private static final String TEMPLETS = "/home/web/web/v6-old/school/templets";

    @Before
    public void serve() {
        // Here AppRun.server runs before AppRun.freshInstall, the reverse of the lesson test's
        // order.
        AppRun.server();
        AppRun.freshInstall();
    }

    @Test
    public void meOpensItsFourScreens() {
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // Each entry of 我 is found by its label and must start its own screen.
        AppRun.click(me, "我的收藏");
        AppRun.started(MyCollectionActivity.class);
        AppRun.click(me, "离线内容");
        AppRun.started(DownActivity.class);
        AppRun.click(me, "意见反馈");
        AppRun.started(SubmitActivity.class);
        AppRun.click(me, "设置");
        AppRun.started(SetActivity.class);
    }

    @Test
    public void collectionListsWhatThePagesCollectedAndReopensThem() {
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), ShowHTML.class)
                .putExtra("file", "jczsHtml/").putExtra("htmlname", "0.1").putExtra("title", "股票的分类");
        Activity page = Robolectric.buildActivity(ShowHTML.class, lesson).setup().get();
        // The lesson page collects through collectionimgview, the web article page through
        // collectionimgview1.
        page.findViewById(R.id.collectionimgview).performClick();
        Intent web = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("txUrl", "http://news.cf8.example/article/1.html").putExtra("title", "新手炒股的十个基本功")
                .putExtra("htmlname", "internet");
        Activity article = Robolectric.buildActivity(ContentActivity.class, web).setup().get();
        article.findViewById(R.id.collectionimgview1).performClick();

        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        AppRun.click(me, "我的收藏");
        Activity collection = AppRun.open(MyCollectionActivity.class).get();
        assertTrue(AppRun.texts(collection).containsAll(Arrays.asList("股票的分类", "新手炒股的十个基本功")));
        ListView list = (ListView) collection.findViewById(R.id.downLv);
        // Rows follow the order of collecting in this run: the lesson at 0, the article at 1.
        itemClick(list, 0);
        Intent reopened = AppRun.started(ShowHTML.class);
        assertEquals("jczsHtml/", reopened.getStringExtra("file"));
        assertEquals("0.1", reopened.getStringExtra("htmlname"));
        assertEquals("股票的分类", reopened.getStringExtra("title"));
        itemClick(list, 1);
        reopened = AppRun.started(ContentActivity.class);
        assertEquals("http://news.cf8.example/article/1.html", reopened.getStringExtra("txUrl"));
        // The article reopens in ContentActivity with its URL and the htmlname it was collected
        // with.
        assertEquals("internet", reopened.getStringExtra("htmlname"));
    }

    @Test
    public void collectionListsAndReopensAPageWithNoTitle() {
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), ShowHTML.class)
                .putExtra("file", "jczsHtml/").putExtra("htmlname", "0.1").putExtra("title", "");
        // An empty title is still collected.
        Robolectric.buildActivity(ShowHTML.class, lesson).setup().get().findViewById(R.id.collectionimgview).performClick();
        Activity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = (ListView) collection.findViewById(R.id.downLv);
        // Exactly one row is laid out, the untitled page.
        assertEquals(1, list.getChildCount());
        itemClick(list, 0);
        assertEquals("0.1", AppRun.started(ShowHTML.class).getStringExtra("htmlname"));
    }

    @Test
    public void offlineTopicDownloadsUnzipsAndOpensItsArticles() throws Exception {
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        AppRun.click(me, "离线内容");
        Activity down = AppRun.open(DownActivity.class).get();
        ListView topics = (ListView) down.findViewById(R.id.downLv);
        // Header views are subtracted, leaving the eleven topics.
        assertEquals(11, topics.getAdapter().getCount() - topics.getHeaderViewsCount());
        assertTrue(AppRun.texts(down).contains("炒股技巧"));
        assertEquals(View.VISIBLE, down.findViewById(R.id.isHidin).getVisibility()); // the guide, first visit

        View row = topics.getChildAt(1); // 炒股技巧, folder 1
        // Without the permission, the first tap only requests WRITE_EXTERNAL_STORAGE and downloads
        // nothing.
        row.findViewById(R.id.textBtton).performClick();
        assertTrue(Arrays.asList(shadowOf(down).getLastRequestedPermission().requestedPermissions)
                .contains("android.permission.WRITE_EXTERNAL_STORAGE"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        row.findViewById(R.id.textBtton).performClick();
        AppRun.settle(100);
        // Shortly after the second tap the progress view shows; after the longer settle the files
        // exist.
        assertEquals(View.VISIBLE, topics.getChildAt(1).findViewById(R.id.downp).getVisibility()); // progress
        AppRun.settle(3000);
        File folder = new File(Environment.getExternalStorageDirectory(), "htmldownload/1" + TEMPLETS);
        assertTrue(new File(folder, "txt/1.txt").isFile());
        // The topic's html folder holds twelve pages once the download is done.
        assertEquals(12, folder.toPath().resolve("html").toFile().list().length);
        assertEquals("已下载", ((TextView) topics.getChildAt(1).findViewById(R.id.textBtton)).getText().toString());
        assertEquals(View.GONE, topics.getChildAt(1).findViewById(R.id.downp).getVisibility());

        itemClick(topics, 1);
        // Opening a downloaded topic passes its folder id as fileid and its titles in namearr.
        Intent pushIntent = AppRun.started(PushDownActivity.class);
        assertEquals(1, pushIntent.getIntExtra("fileid", 0));
        assertTrue(pushIntent.getStringArrayListExtra("namearr").contains("仓位管理的三条原则"));
        Activity push = Robolectric.buildActivity(PushDownActivity.class, pushIntent).setup().get();
        String first = pushIntent.getStringArrayListExtra("namearr").get(0);
        assertTrue(AppRun.texts(push).contains(first));
        itemClick((ListView) push.findViewById(R.id.lelist), 0);
        Activity page = AppRun.open(WebDownActivity.class).get();
        WebView web = (WebView) page.findViewById(R.id.knowledgeWeb);
        File shown = new File(shadowOf(web).getLastLoadedUrl().substring("file://".length()));
        // Pages are stored in GBK, so they are decoded as GBK to find the title.
        assertTrue(new String(Files.readAllBytes(shown.toPath()), "GBK").contains("<title>" + first + "</title>"));

        page.findViewById(R.id.head).performClick(); // the menu: 字体, 分享
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Menu item 0 (字体) shows the size choices; radio0 then sets LARGEST and hides them again.
        itemClick((ListView) menu.getContentView().findViewById(R.id.pop_lv), 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rg_ll).getVisibility());
        page.findViewById(R.id.radio0).performClick();
        assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());
        assertEquals(View.GONE, page.findViewById(R.id.rg_ll).getVisibility());

        page.findViewById(R.id.head).performClick();
        // Menu item 1 (分享) opens a dialog whose share_wechat button records a ShareAction.
        itemClick((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv), 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_wechat).performClick();
        ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
        assertEquals(first, shared.getTitle());
        assertTrue(shared.getText().contains(first));
        // The shared title and text come from the page title, with no "null" joined into the text.
        assertFalse(shared.getText().contains("null"));

        Activity again = Robolectric.buildActivity(DownActivity.class).setup().get();
        // The guide shows only on the first visit; a second DownActivity keeps it hidden.
        assertEquals(View.GONE, again.findViewById(R.id.isHidin).getVisibility()); // the guide only once
    }

    @Test
    public void downContentTabsListWhatIsStoredOffline() throws Exception {
        AppRun.mountStorage();
        // Builds topic folder 2 by hand: one GBK page and a txt map from its file name to its
        // title.
        File html = new File(Environment.getExternalStorageDirectory(), "htmldownload/2" + TEMPLETS + "/html");
        html.mkdirs();
        Files.write(new File(html, "13.html").toPath(), "<title>分时图的基本看法</title>".getBytes("GBK"));
        new File(html.getParentFile(), "txt").mkdirs();
        Files.write(new File(html.getParentFile(), "txt/2.txt").toPath(), "{\"13.html\":\"分时图的基本看法\"}".getBytes("GBK"));
        Context app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getExternalFilesDir(""), "第一课.mp4").toPath(), new byte[16]);
        // LocalVedio lists stored videos after commas, so a leading comma with one name lists one
        // video.
        SpUtils.getInstance(app).putCache("LocalVedio", ",第一课.mp4");

        Activity screen = Robolectric.buildActivity(DownContentActivity.class).setup().get();
        AppRun.settle(100);
        assertTrue(AppRun.texts(screen).contains("看盘技巧"));
        // The article tab lists topic 2; its row passes fileid 2 and the one title from the txt
        // map.
        itemClick((ListView) screen.findViewById(R.id.down_article_list), 0);
        Intent push = AppRun.started(PushDownActivity.class);
        assertEquals(2, push.getIntExtra("fileid", 0));
        assertEquals(Arrays.asList("分时图的基本看法"), push.getStringArrayListExtra("namearr"));

        AppRun.click(screen, "视频");
        AppRun.settle(500);
        // The 视频 tab moves the pager to item 1.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vp)).getCurrentItem());
        ListView videos = (ListView) screen.findViewById(R.id.down_video_list);
        assertEquals(1, videos.getAdapter().getCount());
        // The video is listed as 第一课, without the .mp4 ending.
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("第一课"));
        itemClick(videos, 0); // plays in the phone's player, handed over by the FileProvider
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The shared URI comes from the FileProvider, with the file name percent-encoded.
        assertEquals("content://cn.com.cf8.school.fileProvider/files/%E7%AC%AC%E4%B8%80%E8%AF%BE.mp4", play.getData().toString());
        AppRun.click(screen, "文章");
        AppRun.settle(500);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.vp)).getCurrentItem());
    }

    /** Turned (recreated) on the video tab, the screen goes back to the article tab. */
    @Test
    public void downContentTabsSwitchAfterTheScreenIsRecreated() {
        org.robolectric.android.controller.ActivityController<DownContentActivity> screen =
                Robolectric.buildActivity(DownContentActivity.class).setup();
        AppRun.click(screen.get(), "视频");
        AppRun.settle(500);
        // Recreating on the video tab, then tapping 文章, must still move the recreated pager to
        // item 0.
        screen.recreate();
        AppRun.settle(500);
        AppRun.click(screen.get(), "文章");
        AppRun.settle(500);
        assertEquals(0, ((ViewPager) screen.get().findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void nothingCollectedOrDownloadedAndNoNetwork() {
        Activity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // With nothing collected, the kc view shows and the list is empty.
        assertEquals(View.VISIBLE, collection.findViewById(R.id.kc).getVisibility());
        assertEquals(0, ((ListView) collection.findViewById(R.id.downLv)).getAdapter().getCount());

        Activity down = Robolectric.buildActivity(DownActivity.class).setup().get();
        ListView topics = (ListView) down.findViewById(R.id.downLv);
        // A topic not downloaded opens nothing when its row is tapped.
        itemClick(topics, 3); // not downloaded: nothing opens
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // With every network reported disconnected, the download shows 网络不给力, writes no folder 3,
        // and the button stays 下载.
        offline(down);
        topics.getChildAt(3).findViewById(R.id.textBtton).performClick();
        AppRun.settle(1500);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "htmldownload/3").exists());
        assertEquals("下载", ((TextView) topics.getChildAt(3).findViewById(R.id.textBtton)).getText().toString());
    }

    /** A topic folder without its pages opens nothing (a page no longer there neither); a download the server cannot answer frees its row. */
    @Test
    public void aFolderWithoutPagesOrAFailedDownloadLeavesTheRowsUsable() throws Exception {
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), WebDownActivity.class).putExtra("fileid", 5).putExtra("htmlid", 0);
        // With nothing stored for topic 5, WebDownActivity finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WebDownActivity.class, gone).setup().get().isFinishing());
        File txt = new File(Environment.getExternalStorageDirectory(), "htmldownload/4" + TEMPLETS + "/txt/4.txt");
        txt.getParentFile().mkdirs();
        // Topic 4 gets an empty title map, so tapping its row opens nothing.
        Files.write(txt.toPath(), "{}".getBytes("GBK"));
        Activity down = Robolectric.buildActivity(DownActivity.class).setup().get();
        ListView topics = (ListView) down.findViewById(R.id.downLv);
        itemClick(topics, 4);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        String port = System.getProperty("http.proxyPort");
        // The old port is restored in the finally block, before the second download.
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        try {
            topics.getChildAt(3).findViewById(R.id.textBtton).performClick();
            AppRun.settle(2500);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The failed download hides the progress view and puts 下载 back, so the same row can be
        // tapped again.
        assertEquals(View.GONE, topics.getChildAt(3).findViewById(R.id.downp).getVisibility());
        assertEquals("下载", ((TextView) topics.getChildAt(3).findViewById(R.id.textBtton)).getText().toString());
        topics.getChildAt(3).findViewById(R.id.textBtton).performClick(); // the server answers now
        AppRun.settle(3000);
        // The retry succeeds, so the failure left no state that blocks the row.
        assertEquals("已下载", ((TextView) topics.getChildAt(3).findViewById(R.id.textBtton)).getText().toString());
    }

    // ---- helpers ----

    /** The device loses its network. */
    private static void offline(Activity activity) {
        // Marks every network the connectivity service reports as disconnected, through its
        // shadow.
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (android.net.NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
    }

    private static void itemClick(AdapterView<?> list, int position) {
        // The same position-to-child shift as in the lesson test's tap, with the id taken from
        // getItemIdAtPosition.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}

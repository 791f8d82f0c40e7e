/*
 * Shows one study plan's lesson list under a zoomable poster, lets the user start, quit or
 * continue the plan, and downloads one lesson in the background. The lessons arrive as parallel
 * arrays in the launching intent, and slogans[0] and slogans[1] double as preference keys for the
 * plan state and the last played "title,url" pair. Playing a lesson records it as watched and,
 * while no download runs, makes it the target of the header download. The handler sums downloaded
 * amounts into the header bar and records the file as local when the bar is full, while onResume
 * turns a complete progress record into state "2".
 */
package cn.com.cf8.school;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.scan.download.Downloader;
import cn.com.cf8.scan.download.LoadInfo;
import cn.com.cf8.scan.pulltozoomview.PullToZoomListViewEx;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;
import fm.jiecao.jcvideoplayer_lib.g;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频列表页面（加入计划详情）
 */
public class PlanningDetailsActivity extends TitleBarActivity {
    /**
     * Plain-text HTTP address and the external storage root used as the download and
     * local-file base.
     */
    private static final String SERVER_URL = "http://10.81.36.193:8080/";
    /**
     * Downloaded lessons are saved directly under this root as the lesson title plus ".mp4", and
     * loadLocalVideos checks file existence against the same prefix.
     */
    private final String SDCARD_PATH = Environment.getExternalStorageDirectory() + "/";
    private TextView bigHeadText, smallHeadText;
    private ImageView zoomImage;
    private LinearLayout startPlanLayout, statePlanLayout;// 开始计划布局条，进入计划后的布局
    private TextView startPlanBtn, stopPlanBtn, continuePlanBtn;// 开始计划按钮,退出计划按钮,继续计划按钮
    private TextView headDownStop, headDownContinue;// 头布局中的下载暂停，继续
    private ProgressBar downloadBar;// 下载进度条
    private RelativeLayout planRootView;
    private PullToZoomListViewEx pullListView;
    private PlanAdapter adapter;
    String[] urls;// 视频地址
    String[] titles;// 视频名称
    String[] times;// 视频播放总时长
    String[] slogans;// 抽象名称
    String introducer;// 计划介绍
    String imgName;// 缩略图名称
    int screenWidth;
    /**
     * Set in onCreate from the screen width, so the poster keeps a 10:6 box on any screen.
     */
    int posterHeight;// 头部大图实际高度
    /**
     * File names read back from "LocalVedio" that still exist under SDCARD_PATH; rebuilt by
     * loadLocalVideos.
     */
    private List<String> localVideos = new ArrayList<String>();//本地文件名
    /**
     * Filled from the "LookVedio" preference, split at commas; the adapter picks each row's icon
     * by whether its title is in here, so it is reloaded in onResume and onRestart before the list
     * is redrawn.
     */
    private List<String> lookVideos = new ArrayList<String>();//已观看文件名
    /**
     * Together with currentVideo this names the single header download; both start as the last
     * played lesson, or the first one, and follow later plays only while downloading is false, so
     * pause and continue keep acting on the same task.
     */
    private String currentFileName;//要下载的文件名
    private String currentVideo;//要下载的视频名
    /**
     * Keyed by video url so continue reuses a paused Downloader instead of creating one; the entry
     * is removed once the bar reaches its maximum.
     */
    private Map<String, Downloader> downloadTasks = new HashMap<String, Downloader>();
    private Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();
    boolean downloading;//头部的下载已开始、未完成（暂停时也算）
    int imgId;//暂时没有用到
    /**
     * Messages with what 1 carry the url in obj and a progress increment in arg1; the increments
     * are summed into downloadBar, whose max startDownload sets from the file size.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored, and nothing happens if the bar is not yet bound.
            if (msg.what == 1) {
                String url = (String) msg.obj;
                int result = msg.arg1;
                if (downloadBar != null) {
                    downloadBar.incrementProgressBy(result);
                    // Completion is detected only by the bar being full; the task is then deleted,
                    // reset and dropped from the map, so the next continue builds a new
                    // Downloader.
                    if (downloadBar.getProgress() == downloadBar.getMax()) {
                        Toast.makeText(PlanningDetailsActivity.this,
                                "下载完成！", Toast.LENGTH_SHORT).show();
                        downloadBar.setVisibility(View.GONE);
                        headDownStop.setVisibility(View.GONE);// 任务已移除，没有可暂停的了
                        headDownContinue.setVisibility(View.VISIBLE);
                        downloadTasks.get(url).delete(
                                url);
                        downloadTasks.get(url).reset();
                        downloadTasks.remove(url);
                        // The name recorded is whatever currentFileName holds when the download
                        // finishes, not one derived from url; taps do not change it while
                        // downloading.
                        addLocalVideo(currentFileName);
                        // Reload so localVideos only holds names whose files exist, then clear the
                        // flag so later plays may again retarget the header download.
                        loadLocalVideos();
                        downloading = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planning_details);
        setTitleText("计划详情");
        downloading = false;
        // Loaded before the adapter is created so the first rows already show the watched icons.
        loadLookVideos();
        // Extras are read directly: slogans needs at least two entries, and titles, times and urls
        // must have the same length because rows and taps index all three with one position.
        Bundle bundle = getIntent().getExtras();
        imgId = bundle.getInt("img");// 缩略图的资源id
        introducer = bundle.getString("introducer");// 计划引荐
        titles = bundle.getStringArray("titles");// 计划标题列表
        times = bundle.getStringArray("times");// 计划视频时长
        urls = bundle.getStringArray("urls");
        slogans = bundle.getStringArray("slogans");// 计划抽象名称
        imgName = bundle.getString("imgName");// 大图名称
        // 头部"继续"先下载继续计划会播放的那一课：上次播放的"title,url"，没有就是第一课
        String[] lastPlayed = SpUtils.getInstance(this).getPreferences()
                .getString(slogans[1], titles[0] + "," + urls[0]).split(",");
        // Part 0 of the pair plus ".mp4" becomes the file name and part 1 the download url; e.g. a
        // title "Intro" gives "Intro.mp4".
        currentFileName = lastPlayed[0] + ".mp4";
        currentVideo = lastPlayed[1];

        downloadBar = (ProgressBar) findViewById(R.id.down_bar);// 进度条
        headDownStop = (TextView) findViewById(R.id.head_down_stop);// 头布局中的下载暂停
        headDownContinue = (TextView) findViewById(R.id.head_down_continue);// 头布局中的下载继续
        // 头部布局暂停
        headDownStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pauseDownload finds the task by currentVideo; the buttons are then swapped so
                // only continue is offered.
                pauseDownload(v);
                headDownStop.setVisibility(View.GONE);
                headDownContinue.setVisibility(View.VISIBLE);
            }
        });
        // 继续
        headDownContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // startDownload reuses or creates the task for currentVideo and shows the bar; the
                // buttons are swapped whether or not a download actually started.
                startDownload(v);
                headDownStop.setVisibility(View.VISIBLE);
                headDownContinue.setVisibility(View.GONE);
            }
        });

        startPlanLayout = (LinearLayout) findViewById(R.id.strat_plan);// 开始计划布局条
        statePlanLayout = (LinearLayout) findViewById(R.id.state_plan);// 进入计划后的布局
        planRootView = (RelativeLayout) findViewById(R.id.plan_view);
        pullListView = (PullToZoomListViewEx) findViewById(R.id.pull_plan);//可下拉放大的ListView
        // The adapter reads titles, times and lookVideos from the activity, so it must be created
        // after the extras and the watched list are loaded.
        adapter = new PlanAdapter(this);// 适配器
        pullListView.setAdapter(adapter);
        pullListView.setParallax(true);// 下拉背景图变高
        bigHeadText = (TextView) findViewById(R.id.head_big);// 头部大标题
        bigHeadText.setText(slogans[0]);
        smallHeadText = (TextView) findViewById(R.id.head_small);// 头部小标题
        smallHeadText.setText(slogans[1]);
        zoomImage = (ImageView) findViewById(R.id.plan_zoom);// 可下拉放大的头部大图
        screenWidth = (int) ScreenUtil.getScreenWidth(this);// 屏幕宽度
        // Integer arithmetic multiplies first: 1080 * 6 / 10 = 648, whereas dividing first would
        // give 6 / 10 = 0.
        posterHeight = screenWidth * 6 / 10;// 大图实际高度
        // Scaled to cover the screen-width by poster-height box, so one side may end up larger
        // than the box.
        Bitmap bitmap = scaleBitmap(this, loadDrawable(imgName), screenWidth,
                posterHeight);
        zoomImage.setImageBitmap(bitmap);
        // 计划介绍事件
        TextView plan = (TextView) pullListView.getHeaderView().findViewById(
                R.id.projectplan);
        plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                planIntroduce(view);
            }
        });
        // 开始计划
        startPlanBtn = (TextView) findViewById(R.id.startplan);
        startPlanBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPlan(v);
            }
        });
        // 退出计划
        stopPlanBtn = (TextView) findViewById(R.id.stopplan);
        stopPlanBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopPlan(v);
            }
        });
        // 继续计划
        continuePlanBtn = (TextView) findViewById(R.id.comiteplan);
        continuePlanBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                continuePlan(v);
            }
        });
        // The listener goes on the inner ListView, where position 0 is the header, so lesson rows
        // start at 1 and index the arrays with position - 1.
        ListView listView = (ListView) pullListView.getPullRootView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position != 0) {
                    String speed = SpUtils.getInstance(PlanningDetailsActivity.this)
                            .getPreferences()
                            .getString(slogans[0], null);
                    // Lessons play only when the plan state under slogans[0] exists and is not
                    // "0", i.e. after start plan ("1") or once the plan is complete ("2").
                    if(speed != null && !speed.equals("0")){
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", titles[position - 1]);
                        com.umeng.analytics.MobclickAgent.onEvent(PlanningDetailsActivity.this, "play",
                                map);
                        String title = titles[position - 1];
                        // Stored as "title,url" so continuePlan and onCreate can split it back
                        // into name and address.
                        SpUtils.getInstance(PlanningDetailsActivity.this).putCache(slogans[1],
                                title + "," + urls[position - 1]);
                        // Both records skip titles already present, so replaying a lesson does not
                        // grow the progress list that onResume compares with the lesson count.
                        addLookVideo(title);//记录正在看的视频
                        addSpeedRecord(title);
                        String fileName = title + ".mp4";
                        // 点过的这一课就是头部"继续"要下载的视频（头部的下载未完成时，暂停/继续仍是它）
                        if (!downloading) {
                            currentFileName = fileName;
                            currentVideo = urls[position - 1];
                        }
                        // The records above are written even without a network; only playback is
                        // skipped and a toast shown.
                        if (isNetworkConnected(PlanningDetailsActivity.this)) {
                            JCFullScreenActivity.a(PlanningDetailsActivity.this,
                                    urls[position - 1], g.class, titles[position - 1]);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "当前没有可用网络！", Toast.LENGTH_LONG).show();
                        }
                    }

                }

            }
        });

    }

    /**
     * 重新读取仍存在于SD卡上的本地视频
     */
    private void loadLocalVideos() {
        // Cleared first so repeated calls rebuild the list instead of appending to it.
        localVideos.clear();
        String storedVideos = SpUtils.getInstance(this).getPreferences().getString("LocalVedio", null);
        String[] vedios = {};
        if (storedVideos != null) {
            vedios = storedVideos.split(",");
        }
        // Names whose file no longer exists under SDCARD_PATH are left out of the list but stay in
        // the preference.
        for (int i = 0; i < vedios.length; i++) {
            File file = new File(SDCARD_PATH + vedios[i]);
            if (file.exists()) {
                LogUtil.logInfo("文件存在", "22222222222");
                localVideos.add(vedios[i]);
            }
        }
    }

    /**
     * 记录已下载到本地的视频文件名
     * @param localFile
     */
    private void addLocalVideo(String localFile) {
        // Reads, merges and rewrites the whole "LocalVedio" list: the name is appended only when
        // no exact match exists, so order is kept and duplicates are never written.
        String local_files = SpUtils.getInstance(
                PlanningDetailsActivity.this).getPreferences().getString("LocalVedio", null);
        List<String> files = new ArrayList<String>();
        if (local_files != null) {
            String[] names = local_files.split(",");
            files.addAll(Arrays.asList(names));
        }
        boolean exist = false;
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).equals(localFile)) {
                exist = true;
            }
        }
        if (!exist) {
            files.add(localFile);
            LogUtil.logInfo("这个内容", "没有看过");
            // Every name gets a trailing comma, which is then cut off; e.g. a.mp4 and b.mp4 build
            // "a.mp4,b.mp4," and save "a.mp4,b.mp4".
            StringBuffer fileString = new StringBuffer();
            for (String name : files) {
                fileString.append(name).append(",");
            }
            String current_files = fileString.toString();
            // A joined string of two characters or fewer is not written, so the preference keeps
            // its previous value in that case.
            if (current_files.length() > 2) {
                current_files = current_files.substring(0,
                        current_files.length() - 1);
                SpUtils.getInstance(PlanningDetailsActivity.this).putCache("LocalVedio",
                        current_files);
            }
        }
    }

    /**
     * 重新读取已观看的视频列表
     */
    private void loadLookVideos() {
        // Replaces the in-memory list with the stored names; with nothing stored the list stays
        // empty and every row shows the unwatched icon.
        lookVideos.clear();
        String list = SpUtils.getInstance(this).getPreferences().getString("LookVedio", null);
        if (list != null) {
            LogUtil.logInfo("1111", list);
            String[] names = list.split(",");
            lookVideos.addAll(Arrays.asList(names));
        }
    }

    /**
     * 记录已观看的视频
     *
     * @param lookvideo
     */
    private void addLookVideo(String lookvideo) {
        // Same read-merge-rewrite scheme as addLocalVideo, on the fixed "LookVedio" key, so this
        // list is not tied to one plan.
        String lookvedios = SpUtils.getInstance(PlanningDetailsActivity.this)
                .getPreferences().getString("LookVedio", null);
        List<String> names = new ArrayList<String>();
        if (lookvedios != null) {
            LogUtil.logInfo("1111", lookvedios);
            String[] storedNames = lookvedios.split(",");
            Collections.addAll(names, storedNames);
        }
        boolean exist = false;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(lookvideo)) {
                exist = true;
            }
        }
        // 如果没有[记录一下]
        if (!exist) {
            names.add(lookvideo);
            StringBuffer fileString = new StringBuffer();
            for (String name : names) {
                fileString.append(name).append(",");
            }
            String joined = fileString.toString();
            // e.g. a stored "A" plus "B" gives "A,B," trimmed to "A,B"; a lone one-character title
            // gives "A", which is too short and is not saved.
            if (joined.length() > 2) {
                joined = joined
                        .substring(0, joined.length() - 1);
                SpUtils.getInstance(PlanningDetailsActivity.this).putCache("LookVedio",
                        joined);
            }
        }
    }

    /**
     * 记录本计划中已观看的视频（计划进度）
     *
     * @param video
     */
    private void addSpeedRecord(String video) {
        // Per-plan progress lives under slogans[0] + "speed", so each plan counts only its own
        // watched lessons; onResume marks the plan complete when this list has as many entries as
        // titles.
        String speedRecord = SpUtils
                .getInstance(PlanningDetailsActivity.this).getPreferences().getString(slogans[0]
                        + "speed", null);
        List<String> speedList = new ArrayList<String>();
        if (speedRecord != null) {
            LogUtil.logInfo("1111", speedRecord);
            String[] storedNames = speedRecord.split(",");
            Collections.addAll(speedList, storedNames);
        }
        boolean exist = false;
        for (int i = 0; i < speedList.size(); i++) {
            if (speedList.get(i).equals(video)) {
                exist = true;
            }
        }
        // 如果没有[记录一下]
        if (!exist) {
            speedList.add(video);
            StringBuffer fileString = new StringBuffer();
            for (String name : speedList) {
                fileString.append(name).append(",");
            }
            String joined = fileString.toString();
            // The same length guard as the other lists applies, so a single one-character title is
            // not recorded as progress.
            if (joined.length() > 2) {
                joined = joined
                        .substring(0, joined.length() - 1);
                SpUtils.getInstance(PlanningDetailsActivity.this).putCache(slogans[0]
                        + "speed", joined);
            }
        }
    }

    // 加载资源中的图片
    public Bitmap loadDrawable(String picName) {
        // 根据图片的filename获取资源文件的ID
        ApplicationInfo appInfo = getApplicationInfo();
        // Looks the drawable up by name in this package, so imgName must match a drawable resource
        // name.
        int resID = getResources().getIdentifier(picName, "drawable",
                appInfo.packageName);
        return BitmapFactory.decodeResource(this.getResources(), resID);
    }

    /**
     * 根据View(主要是ImageView)的宽和高来获取Bitmap
     * <p/>
     */
    public static Bitmap scaleBitmap(Context context, Bitmap src, int w, int h) {
        // A null source is passed through, so the poster view simply receives a null bitmap.
        if (src == null) {
            return null;
        }
        int width = w;
        int height = h;
        float rateX = (float) width / src.getWidth();// 水平缩放比
        float rateY = (float) height / src.getHeight();// 竖直缩放比
        // Using the larger ratio makes the image cover the box while keeping its aspect: a 400x300
        // source for 1080x648 gives rateX 2.7 and rateY 2.16, so it becomes 1080x810.
        if (rateX > rateY) { // 取较大的缩放比
            width = (int) (src.getWidth() * rateX);// 这时用水平缩放比
            height = (int) (src.getHeight() * rateX);
        } else if (rateX <= rateY) {
            width = (int) (src.getWidth() * rateY);// 这时用竖直缩放比
            height = (int) (src.getHeight() * rateY);
        }
        // 获得所需要的bitmap
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    // 判断网络是否存在
    public static boolean isNetworkConnected(Context context) {
        // Returns true as soon as any network reports CONNECTED; a missing service or a null array
        // both count as no network.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfo = mConnectivityManager
                    .getAllNetworkInfo();
            if (mNetworkInfo != null) {
                for (int i = 0; i < mNetworkInfo.length; i++) {
                    if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 计划介绍事件
     *
     * @param view
     */
    public void planIntroduce(View view) {
        // The plan's description, image name and main slogan go to the introduction screen;
        // CLEAR_TOP closes any activities above an existing instance of that screen in the task.
        Intent intent = new Intent(this, PlanIntroducerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("content", introducer);
        bundle.putString("img", imgName);
        bundle.putString("title", slogans[0]);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 开始计划
     *
     * @param view
     */
    public void startPlan(View view) {
        // Marks the plan as started ("1"), which enables lesson taps and tells onResume to show
        // the in-plan bar.
        startPlanLayout.setVisibility(View.GONE);
        statePlanLayout.setVisibility(View.VISIBLE);
        SpUtils.getInstance(this).putCache(slogans[0], "1");
        adapter.notifyDataSetChanged();
    }

    /**
     * 退出计划
     *
     * @param view
     */
    public void stopPlan(View view) {
        startPlanLayout.setVisibility(View.VISIBLE);
        statePlanLayout.setVisibility(View.GONE);
        // State "0" disables lesson taps, and removing the last played entry makes continue start
        // again at the first lesson.
        SpUtils.getInstance(this).putCache(slogans[0], "0");
        SpUtils.getInstance(this).removeCache(slogans[1]);
        adapter.notifyDataSetChanged();
    }

    /**
     * 继续计划
     * @param view
     */
    public void continuePlan(View view) {
        // Plays the last played lesson, or the first one when none is stored, and records it as
        // watched; unlike a row tap it neither adds it to the plan progress nor rewrites the last
        // played entry.
        String lastPlayed = SpUtils
                .getInstance(PlanningDetailsActivity.this).getPreferences()
                .getString(slogans[1], null);

        // 如果为null直接播放第一课
        if (lastPlayed == null) {
            addLookVideo(titles[0]);//设置其为已观看
            // The first lesson also becomes the header download target unless a download is
            // already running.
            String fileName = titles[0] + ".mp4";
            // 播放的这一课就是头部"继续"要下载的视频
            if (!downloading) {
                currentFileName = fileName;
                currentVideo = urls[0];
            }
            if (isNetworkConnected(PlanningDetailsActivity.this)) {
                JCFullScreenActivity.a(PlanningDetailsActivity.this,
                        urls[0], g.class, titles[0]);
            } else {
                Toast.makeText(getApplicationContext(), "当前没有可用网络！",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            LogUtil.logInfo("继续计划", lastPlayed);
            // The stored pair splits into title at index 0 and url at index 1, matching what row
            // taps write.
            String[] urlStrings = lastPlayed.split(",");
            addLookVideo(urlStrings[0]);//设置其为已观看
            String fileName = urlStrings[0] + ".mp4";
            if (!downloading) {
                currentFileName = fileName;
                currentVideo = urlStrings[1];
            }
            if (isNetworkConnected(PlanningDetailsActivity.this)) {
                JCFullScreenActivity.a(PlanningDetailsActivity.this,
                        urlStrings[1], g.class, urlStrings[0]);
            } else {
                Toast.makeText(getApplicationContext(), "当前没有可用网络！",
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * 开始下载
     *
     * @param v
     */
    public void startDownload(View v) {
        LinearLayout loutItem = (LinearLayout) v.getParent();
        // 文件下载链接
        String url = currentVideo;
        // 文件保存地址
        String saveFile = SDCARD_PATH + currentFileName;
        // 根据url在map中找到对应的下载线程
        Downloader progressDownloader = downloadTasks.get(url);

        // One Downloader per url: the first continue creates it with the save path built from
        // currentFileName, and later ones reuse the paused task.
        if (progressDownloader == null) {
            progressDownloader = new Downloader(url, saveFile, 1, this,
                    downloadHandler, 2);
            downloadTasks.put(url, progressDownloader);
        }
        // 查看当前线程状态，如果没下载完毕，继续下载
        if (!progressDownloader.isDownloading()) {
            // 提示下载信息
            LoadInfo progress = progressDownloader.getDownloadInfo();
            // The bar's max and position come from the task's stored info before the download
            // starts, so a resumed task shows its earlier progress and the handler adds to it from
            // there.
            updateDownloadProgress(progress, url, v);
            // 开始下载
            progressDownloader.download();
            // Taken from the task after download(), so the flag stays false if the task did not
            // start, and later plays can still retarget the header.
            downloading = progressDownloader.isDownloading();
        }

    }

    /**
     * 更新下载进度条
     *
     * @param progress
     * @param url
     */
    private void updateDownloadProgress(LoadInfo progress, String url,
                                        View view) {
        downloadBar.setVisibility(View.VISIBLE);
        // The handler treats reaching this max as the end of the download.
        downloadBar.setMax(progress.getFileSize());
        downloadBar.setProgress(progress.getComplete());
    }

    /**
     * 暂停下载，视频名就是文件名
     *
     * @param v
     */
    public void pauseDownload(View v) {
        LinearLayout loutItem = (LinearLayout) v.getParent();
        // The task is found by currentVideo, which does not change while downloading is true, so
        // this pauses the download that continue started.
        String url = currentVideo;
        Downloader progressDownloader = downloadTasks.get(url);
        progressDownloader.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back, for example from the player, may have added watched titles, so the list is
        // reloaded and the rows redrawn.
        loadLookVideos();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadLookVideos();
        adapter.notifyDataSetChanged();
        //测试一下是否完成
        String speedRecord = SpUtils
                .getInstance(PlanningDetailsActivity.this).getPreferences().getString(slogans[0]
                        + "speed", null);
        // The completion check runs before the state is read: when the progress list has one entry
        // per lesson, e.g. 5 of 5, the state becomes "2".
        if (speedRecord != null){
            String[] codes = speedRecord.split(",");
            if(codes.length == titles.length){
                SpUtils
                        .getInstance(PlanningDetailsActivity.this).putCache(slogans[0], "2");
            }
        }
        String planState = SpUtils.getInstance(this).getPreferences().getString(slogans[0],
                null);
        // State null or "0" shows the start bar, "1" shows the in-plan bar, and any other value,
        // such as the "2" set above, hides both bars and the plan root view.
        if (planState != null && !planState.equals("0")) {
            if (planState.equals("1")) {
                planRootView.setVisibility(View.VISIBLE);
                startPlanLayout.setVisibility(View.GONE);
                statePlanLayout.setVisibility(View.VISIBLE);
            } else {
                startPlanLayout.setVisibility(View.GONE);
                statePlanLayout.setVisibility(View.GONE);
                planRootView.setVisibility(View.GONE);
            }
        } else {
            planRootView.setVisibility(View.VISIBLE);
            startPlanLayout.setVisibility(View.VISIBLE);
            statePlanLayout.setVisibility(View.GONE);
        }

    }


    /**
     * 计划列表的适配器
     */
    class PlanAdapter extends BaseAdapter {
        /**
         * A single holder field is reassigned on every getView call and only carries the current
         * row's views during that call.
         */
        ViewHolder holder = null;

        LayoutInflater inflater = null;

        public PlanAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One row per title; getItem and getItemId carry no data, so rows are built only
            // through getView.
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // New rows are inflated and their views cached in the tag; recycled rows reuse the
            // cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(
                        PlanningDetailsActivity.this).inflate(
                        R.layout.item_plan_details, null);
                holder.stateText = (TextView) convertView
                        .findViewById(R.id.plan_details_state);
                holder.bigText = (TextView) convertView
                        .findViewById(R.id.plan_details_big);
                holder.smallText = (TextView) convertView
                        .findViewById(R.id.plan_details_small);
                holder.headImage = (ImageView) convertView
                        .findViewById(R.id.plan_details_head);
                holder.stopText = (TextView) convertView
                        .findViewById(R.id.plan_stop);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                String plan_state = SpUtils
                        .getInstance(PlanningDetailsActivity.this)
                        .getPreferences()
                        .getString(slogans[0], null);
                // A row counts as watched when its title equals any stored watched name, and then
                // gets trophy1 instead of trophy.
                boolean lookState = false;
                for (int i = 0; i < lookVideos.size(); i++) {
                    if(lookVideos.get(i).equals(titles[position])){
                        lookState = true;
                    }
                }
                if (!lookState) {
                    holder.headImage
                            .setImageResource(R.drawable.trophy);
                } else {
                    holder.headImage
                            .setImageResource(R.drawable.trophy1);
                }
                holder.bigText.setText(titles[position]);
				holder.smallText.setText(times[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView stateText;
            TextView bigText;
            TextView smallText;
            ImageView headImage;
            TextView stopText;
        }

    }

}

/*
 * An Android screen for one study plan: a zoomable cover image and header, then one row per video,
 * with start, stop and continue controls and a password check for some courses. Plan progress
 * lives in SharedPreferences through SpUtils. The key slogans[0] holds the plan state ("0" or
 * absent means not started, "1" running, "2" finished), slogans[0] + "speed" holds the titles
 * watched in this plan, and slogans[1] holds the last played "title,url". Global keys hold the
 * watched titles ("LookVedio") and the downloaded file names ("LocalVedio"). Video URLs arrive
 * later from a POST whose reply fills videoUrls. Each play path then opens a local file through a
 * VIEW intent or streams the URL in a full-screen player.
 */
package cn.com.cf8.school;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.action.NetworkHelper;
import cn.com.cf8.action.PasswordDialog;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.scan.pulltozoomview.PullToZoomListViewEx;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;
import cn.com.cf8.util.ToastUtil;
import cn.com.cf8.weiget.RingProgressBar;

import com.android.volley.VolleyError;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanningDetailsActivity1 extends TitleBarActivity  {

    /**
     * Shown while the plan is not started or running; onResume hides it once the stored state is
     * anything other than absent, "0" or "1".
     */
    private RelativeLayout planView; // 显示计划界面

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        // The local and watched lists must be loaded before the row loop below, because
        // createItemView reads them once to pick each row's icons.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_planning_details);
        setTitleText("计划详情");
        loadLocalVideos();
        loadLookVideos();
        // The extras must carry titles, times and slogans (at least two entries), plus imgName; a
        // missing bundle or array throws here or below.
        Bundle b = this.getIntent().getExtras();
        imageId = b.getInt("img");
        introducer = b.getString("introducer");
        titles = b.getStringArray("titles");
        times = b.getStringArray("times");
        slogans = b.getStringArray("slogans");
        imageName = b.getString("imgName");
        position = b.getInt("position");
        LinearLayout mContentView = new LinearLayout(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mContentView.setLayoutParams(lp);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        // The server plan id is one-based: position 0 is sent as "1". The request is asynchronous,
        // so videoUrls stays null while the rows are built, and every play or download path checks
        // it.
        requestVideoUrls(String.valueOf(position+1));
        // One row per entry of times; each row also reads titles[i], so titles must be at least as
        // long as times.
        for (int i = 0; i < times.length; i++) {
            View childView = createItemView(i);
            mContentView.addView(childView);
        }
        downProgressBar = (ProgressBar) findViewById(R.id.down_bar);
        stopDownText = (TextView) findViewById(R.id.head_down_stop);
        continueDownText = (TextView) findViewById(R.id.head_down_continue);
        // These two labels only swap visibility with each other; neither touches the downloader.
        stopDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDownText.setVisibility(View.GONE);
                continueDownText.setVisibility(View.VISIBLE);
            }
        });
        continueDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDownText.setVisibility(View.VISIBLE);
                continueDownText.setVisibility(View.GONE);
            }
        });
        startPlanLayout = (LinearLayout) findViewById(R.id.strat_plan);
        stateLayout = (LinearLayout) findViewById(R.id.state_plan);
        planView = (RelativeLayout) findViewById(R.id.plan_view);
        pullZoomList = (PullToZoomListViewEx) findViewById(R.id.pull_plan);
        // The whole vertical layout of rows is the list's single item, so the header and the rows
        // scroll together under the pull-to-zoom list.
        adapter = new SingleViewAdapter(mContentView);
        pullZoomList.setAdapter(adapter);
        pullZoomList.setParallax(true);
        headBigText = (TextView) findViewById(R.id.head_big);
        headBigText.setText(slogans[0]);
        headSmallText = (TextView) findViewById(R.id.head_small);
        headSmallText.setText(slogans[1]);
        coverImage = (ImageView) findViewById(R.id.plan_zoom);
        screenWidth = (int) ScreenUtil.getScreenWidth(this);
        // The cover is 60% of the screen width; for example, a 1080 px wide screen gives 6 * 1080
        // / 10 = 648 px.
        coverHeight = 6 * screenWidth / 10;
        // imageName is looked up as a drawable resource name; scaleBitmap returns null when the
        // decode gave null.
        Bitmap bitmap = loadDrawable(imageName);
        Bitmap newBm = PlanningDetailsActivity1.scaleBitmap(this, bitmap, screenWidth, coverHeight);
        coverImage.setImageBitmap(newBm);
        TextView projectplan = (TextView) pullZoomList.getHeaderView().findViewById(R.id.projectplan);
        projectplan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                planIntroduce(v);
            }
        });
        startPlanText = (TextView) findViewById(R.id.startplan);
        startPlanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlan(v);
            }
        });
        stopPlanText = (TextView) findViewById(R.id.stopplan);
        stopPlanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlan(v);
            }
        });
        comitePlanText = (TextView) findViewById(R.id.comiteplan);
        comitePlanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuePlan(v);
            }
        });


        // The check is contains on one fixed text, so any slogans[1] that appears inside that text
        // matches, not only a whole course name. A stored whetherVerifyPassword of true skips
        // verification for good.
        if ("筹码选股战法-王明,价值投资探秘-陈建国,学主题投资-赵文华".contains(slogans[1])
                && !SpUtils.getInstance(this).getObject("whetherVerifyPassword", false)) {
            // Type 3 (passwordSetupCode) asks the server for the course's state before any
            // password exists.
            requestVerify(3, "");
        }
    }

    /**
     * Holds the dialog built most recently; the verify handlers dismiss it or switch its panel, so
     * each new dialog replaces the reference.
     */
    private PasswordDialog verifyDialog;
    private final int passwordSetupCode = 3;
    private final int passwordSubmitCode = 2;
    /**
     * Fills COURSE_URL with the request type and the password and sends a GET: type 3 with an
     * empty password on open, type 2 with what the user typed. On a network error during the setup
     * request, a bare input dialog still appears so the user can submit. Cancelling it finishes
     * the activity.
     */
    private void requestVerify(int type, String password) {
        NetworkHelper networkHelper = getNetworkHelper();
        String url = String.format(ServerUrls.COURSE_URL, type, password);
        networkHelper.sendGet(url, new NetworkHelper.ResultCallback() {

            @Override
            public void onSuccess(String json) {
                handleVerifyResponse(json, type);
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showShort(PlanningDetailsActivity1.this, "网络错误");
                if (type == passwordSetupCode) {
                    verifyDialog = new PasswordDialog(PlanningDetailsActivity1.this).setListener(new PasswordDialog.VerifyDialogListener() {
                        @Override
                        public void onWechatCopied() { }

                        @Override
                        public void onSubmit(String result) {
                            requestVerify(passwordSubmitCode, result);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    }).createDialog().setIcon("").showInputPanel();
                    verifyDialog.show();
                }
            }
        });
    }

    /**
     * The reply is split on the "<|>" delimiter through AppUtil.splitNonEmpty. Field 0 equal to
     * "1" means success, and field 2 picks the action. The dialog branch reads fields up to index
     * 8. A shorter reply throws inside the try and is only logged, so no dialog appears.
     */
    private void handleVerifyResponse(String json, int type) {
        if (!TextUtils.isEmpty(json)) {
            try {
                String[] result = AppUtil.splitNonEmpty(json, "<\\|>");
                if (TextUtils.equals(result[0], "1")) {
                    String state = result[2];
                    // Server state "2" maps to 1 (a password result) and "3" maps to 0 (show the
                    // dialog). Any other state keeps -1, and the switch below does nothing.
                    int stateCode = -1;
                    switch (state) {
                        case "2":
                            stateCode = 1;
                            break;
                        case "3":
                            stateCode = 0;
                            break;
                    }
                    switch (stateCode) {
                        case 0: // 弹出密码对话框
                            // Fields 4 to 8 fill the icon and the text lines; field 3 is passed
                            // along with field 6 to setDescription2.
                            verifyDialog = new PasswordDialog(this).setListener(new PasswordDialog.VerifyDialogListener() {
                                @Override
                                public void onWechatCopied() {
                                    // Sends an analytics event whose name is chosen by which of
                                    // the three course slogans this plan has; any exception is
                                    // logged and the dialog keeps working.
                                    try {
                                        String eventName = "";
                                        switch (slogans[1]) {
                                            case "筹码选股战法-王明":
                                                eventName = "spxx_sl_jiaweixin";
                                                break;
                                            case "价值投资探秘-陈建国":
                                                eventName = "spxx_lqp_jiaweixin";
                                                break;
                                            case "学主题投资-赵文华":
                                                eventName = "spxx_ydj_jiaweixin";
                                                break;
                                            default:
                                                break;
                                        }
                                        com.umeng.analytics.MobclickAgent.onEvent(PlanningDetailsActivity1.this, eventName);
                                    } catch (Exception e) {
                                        LogUtil.logException(e);
                                    }
                                }

                                @Override
                                public void onSubmit(String result) {
                                    requestVerify(passwordSubmitCode, result);
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            }).createDialog().setIcon(result[4]).setDescription1(result[5]).setDescription2(result[6], result[3]).setDescription3(result[7]).setWechatDescription(result[8]);
                            verifyDialog.show();
                            break;
                        case 1: // 提交密码
                            // Field 3 equal to "1" means the password was accepted. The stored
                            // flag then makes onCreate skip verification on later visits. A wrong
                            // password keeps the dialog and calls showInfoPanel on it.
                            boolean verified = TextUtils.equals(result[3], "1");
                            if (verified) {
                                if (verifyDialog != null) {
                                    verifyDialog.dismiss();
                                }
                                SpUtils.getInstance(this).putObject("whetherVerifyPassword", true);
                            } else {
                                ToastUtil.showShort(this, "密码不正确，请重新输入！");
                                if (verifyDialog != null) {
                                    verifyDialog.showInfoPanel();
                                }
                            }
                            break;
                    }
                } else {
                    // On failure, field 1 is shown as the message; only the setup request falls
                    // back to the bare input dialog, the same way as the network error path.
                    ToastUtil.showShort(this, result[1]);
                    if (type == passwordSetupCode) {
                        verifyDialog  = new PasswordDialog(PlanningDetailsActivity1.this).setListener(new PasswordDialog.VerifyDialogListener() {
                            @Override
                            public void onWechatCopied() { }

                            @Override
                            public void onSubmit(String result) {
                                requestVerify(passwordSubmitCode, result);
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        }).createDialog().setIcon("").showInputPanel();
                        verifyDialog.show();
                    }
                }
            } catch (Exception e) {
                // Any parse or dialog error is only logged; the user gets no message.
                LogUtil.logException(e);
            }
        }
    }

    /**
     * startPlanLayout holds the start button, shown while the plan is not started; stateLayout
     * holds the stop and continue buttons, shown while it runs.
     */
    private LinearLayout startPlanLayout, stateLayout;

    int screenWidth, coverHeight;

    private ProgressBar downProgressBar;

    private ImageView coverImage;

    private TextView headBigText, headSmallText, startPlanText, stopPlanText, comitePlanText;

    private TextView stopDownText, continueDownText;

    private PullToZoomListViewEx pullZoomList;

    private SingleViewAdapter adapter;
    private Dialog gradeDialog;

    /**
     * Index of this plan in the caller's list; used only as position + 1 for the server id.
     */
    private int position;
    String introducer;

    /**
     * 计划介绍界面
     */

    public void planIntroduce(View view) {
        // Passes the introducer text, the cover's drawable name and the header title to the
        // introduction screen.
        Intent intent = new Intent(PlanningDetailsActivity1.this, PlanIntroducerActivity.class);
        Bundle b = new Bundle();
        b.putString("content", introducer);
        b.putString("img", imageName);
        b.putString("title", slogans[0]);
        intent.putExtras(b);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 开始计划
     */

    public void startPlan(View view) {
        // Writing "1" under slogans[0] is what row taps check before they allow playback.
        // notifyDataSetChanged redraws the single item, which is the same content view.
        startPlanLayout.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        SpUtils.getInstance(this).putCache(slogans[0], "1");
        adapter.notifyDataSetChanged();
    }

    /**
     * 停止此计划
     */

    public void stopPlan(View view) {
        // Resets the state to "0" and drops the last-played entry, so continuePlan starts again
        // from the first title. The watched and per-plan progress lists are kept.
        startPlanLayout.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.GONE);
        SpUtils.getInstance(this).putCache(slogans[0], "0");
        SpUtils.getInstance(this).removeCache(slogans[1]);
        adapter.notifyDataSetChanged();
    }

    private List<String> localVideos = new ArrayList<>();
    private List<String> lookVideos = new ArrayList<>();
    /**
     * Filled by parseVideoUrls; entry i is the URL for titles[i]. It stays null until the POST
     * succeeds.
     */
    private String[] videoUrls;

    /**
     * 继续计划
     */
    public void continuePlan(View view) {
        // With no last-played entry, this plays the first title from videoUrls[0]. Otherwise it
        // splits the stored "title,url" so that str[0] is the title and str[1] the URL. Either way
        // the title is marked watched, but it is not added to the per-plan progress list; only row
        // taps do that.
        String lastPlayed = SpUtils.getInstance(this).getPreferences().getString(slogans[1], null);
        String[] str;
        if (lastPlayed == null) {
            saveLookVideo(titles[0]);
            String vedioName = titles[0] + ".mp4";
            boolean flag = false;
            //获取本地已下载视屏集合
            for (int i = 0; i < localVideos.size(); i++) {
                if (localVideos.get(i).equals(vedioName)) {
                    flag = true;
                }
            }
            //判断是否是本地视屏,是拿出本地播放
            if (flag) {
                // getVideoDir already ends with "/", so plain concatenation forms the full path.
                File mFile = new File(getVideoDir() + vedioName);

                Intent intent = new Intent("android.intent.action.VIEW");
                // From Android N, a file URI passed to another app is rejected, so a FileProvider
                // content URI with a read grant is used; older versions get a plain file URI and a
                // new task.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri mUri = FileProvider.getUriForFile(PlanningDetailsActivity1.this, "cn.com.cf8.school.fileProvider", mFile);
                    intent.setDataAndType(mUri, "video/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(mFile), "video/*");
                    // setDataAndType方法，用于向这个跳转意图发送行为数据和MIME类型
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
            } else {

                // Null here means the URL request has not returned or has failed.
                if (videoUrls == null) {
                    ToastUtil.showShort(PlanningDetailsActivity1.this, "请求失败");
                    return;
                } else if (isNetworkAvailable(PlanningDetailsActivity1.this)) {
                    JCFullScreenActivity.a(PlanningDetailsActivity1.this, videoUrls[0], fm.jiecao.jcvideoplayer_lib.g.class, titles[0]);
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else {
            // Entry format is "title,url" as written by the row tap handler; str[1] is streamed
            // directly without checking videoUrls.
            str = lastPlayed.split(",");
            saveLookVideo(str[0]);
            String vedioName = str[0] + ".mp4";
            boolean flag = false;
            //获取本地已下载视屏集合
            for (int i = 0; i < localVideos.size(); i++) {
                if (localVideos.get(i).equals(vedioName)) {
                    flag = true;
                }
            }
            //判断是否是本地视屏,是拿出本地播放
            if (flag) {
                File mFile = new File(getVideoDir() + vedioName);
                Intent intent = new Intent("android.intent.action.VIEW");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri mUri = FileProvider.getUriForFile(PlanningDetailsActivity1.this, "cn.com.cf8.school.fileProvider", mFile);
                    intent.setDataAndType(mUri, "video/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(mFile), "video/*");
                    // setDataAndType方法，用于向这个跳转意图发送行为数据和MIME类型
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
            } else {
                if (isNetworkAvailable(PlanningDetailsActivity1.this)) {
                    JCFullScreenActivity.a(PlanningDetailsActivity1.this, str[1], fm.jiecao.jcvideoplayer_lib.g.class, str[0]);
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    /**
     * Runs after the player returns: it reloads the watched list and recomputes the plan state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadLookVideos();
        adapter.notifyDataSetChanged();
        // 是否完成
        String speedData = SpUtils.getInstance(this).getPreferences().getString(slogans[0] + "speed", null);

        // The plan counts as finished when the progress list has as many titles as the plan. For
        // example, 5 titles and a stored "a,b,c,d,e" split into 5 entries, so "2" is stored.
        if (null != speedData) {
            if (speedData.split(",").length == titles.length) {
                SpUtils.getInstance(this).putCache(slogans[0], "2");
            }
        }
        String planState = SpUtils.getInstance(this).getPreferences().getString(slogans[0], null);
        // State "2" (or any other value) hides the plan panel and both button layouts; only
        // startPlan or stopPlan write "0" or "1" again.
        if (planState == null || planState.equals("0")) { // 计划没有开始
            planView.setVisibility(View.VISIBLE);
            startPlanLayout.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.GONE);
        } else if (planState.equals("1")) {
            planView.setVisibility(View.VISIBLE);
            startPlanLayout.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
        } else {
            startPlanLayout.setVisibility(View.GONE);
            stateLayout.setVisibility(View.GONE);
            planView.setVisibility(View.GONE);
        }
    }

    int imageId;
    String imageName;
    /**
     * times gives each row's subtitle; titles gives row names and file base names; slogans[0] is
     * the big header and plan key, and slogans[1] the small header and last-played key.
     */
    String[] times;
    String[] titles;
    String[] slogans;
    /**
     * Static, so one flag is shared by every instance of this activity in the process; it allows
     * one download at a time and outlives this screen.
     */
    private static boolean isDownloading = false;

    /**
     * Builds one row. A tap plays the video, the delete icon removes the downloaded file, and the
     * download icon fetches the file into getVideoDir(). Initial icons come from the plan
     * state and from the watched and local lists.
     */
    private View createItemView(final int index) {
        View view = LayoutInflater.from(PlanningDetailsActivity1.this).inflate(R.layout.item_plan_details1, null);
        TextView bigTextView = (TextView) view.findViewById(R.id.plan_details_big);
        TextView smallTextView = (TextView) view.findViewById(R.id.plan_details_small);
        final ImageView head = (ImageView) view.findViewById(R.id.plan_details_head);
        final ImageView downIcon = (ImageView) view.findViewById(R.id.plan_down);
        final ImageView deleteIcon = (ImageView) view.findViewById(R.id.plan_delete);
        final RingProgressBar progressBar = (RingProgressBar) view.findViewById(R.id.progress);
        try {
            // A tap needs the plan started. It records the title as last played, watched and
            // counted toward plan progress, then switches the trophy icon at once, before choosing
            // the local file or the stream.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String planState = SpUtils.getInstance(PlanningDetailsActivity1.this).getPreferences().getString(slogans[0], null);
                    if (planState == null || planState.equals("0")) {
                        ToastUtil.showShort(PlanningDetailsActivity1.this, "请先开始计划");
                        return;
                    }

                    // 友盟添加点击视屏的事件详情
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", titles[index]);
                    com.umeng.analytics.MobclickAgent.onEvent(PlanningDetailsActivity1.this, "play", map);
                    String sign = titles[index];

                    // Rejects rows with no URL yet; for example, with 3 URLs the row at index 3
                    // fails because 3 < 4.
                    if (videoUrls == null || videoUrls.length < index+1) {
                        ToastUtil.showShort(PlanningDetailsActivity1.this, "请求失败");
                        return;
                    }
                    // Written as "title,url"; continuePlan splits it on the comma.
                    SpUtils.getInstance(PlanningDetailsActivity1.this).putCache(slogans[1], sign + "," + videoUrls[index]);
                    saveLookVideo(sign);
                    saveSpeedVideo(sign);

                    String vedioName = sign + ".mp4";
                    boolean flag = false;
                    //获取本地已下载视屏集合
                    for (int i = 0; i < localVideos.size(); i++) {
                        if (localVideos.get(i).equals(vedioName)) {
                            flag = true;
                        }
                    }
                    //判断是否是本地视屏,是拿出本地播放
                    head.setImageResource(R.drawable.trophy1);
                    if (flag) {
                        File mFile = new File(getVideoDir() + vedioName);
                        Intent intent = new Intent("android.intent.action.VIEW");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri mUri = FileProvider.getUriForFile(PlanningDetailsActivity1.this, "cn.com.cf8.school.fileProvider", mFile);
                            intent.setDataAndType(mUri, "video/*");
                        } else {
                            intent.setDataAndType(Uri.fromFile(mFile), "video/*");
                            // setDataAndType方法，用于向这个跳转意图发送行为数据和MIME类型
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(intent);
                    } else {
                        LogUtil.logInfo("mdata" + videoUrls[index] + "position" + index);
                        if (isNetworkAvailable(PlanningDetailsActivity1.this)) {
                            JCFullScreenActivity.a(PlanningDetailsActivity1.this, videoUrls[index], fm.jiecao.jcvideoplayer_lib.g.class, titles[index]);
                        } else {
                            Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            // The local list and preference lose the name even when the file is missing or delete
            // returns false; the icons only switch back when the file was gone or was deleted.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoDir = getVideoDir();
                    File mFile = new File(videoDir + titles[index] + ".mp4");
                    if (mFile.exists()) {
                        if (mFile.delete()) {
                            ToastUtil.showShort(PlanningDetailsActivity1.this, "已删除");
                            deleteIcon.setVisibility(View.GONE);
                            downIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.showShort(PlanningDetailsActivity1.this, "文件不存在");
                        deleteIcon.setVisibility(View.GONE);
                        downIcon.setVisibility(View.VISIBLE);
                    }
                    removeLocalVideo(titles[index] + ".mp4");
                }
            });
            // Only one download runs at a time, through the static flag. A missing network only
            // shows a toast and the code continues. Until "graded" is stored as true, every
            // attempt opens the rating dialog and returns without downloading.
            downIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDownloading) {
                        Toast.makeText(PlanningDetailsActivity1.this, "别着急,一个一个的下载!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!isNetworkAvailable(PlanningDetailsActivity1.this)) {
                            Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
                        }
                        // 弹出评分提示用户去支持,只支持一次
                        SharedPreferences mPreferences = SpUtils.getInstance(PlanningDetailsActivity1.this).getPreferences();
                        boolean graded = mPreferences.getBoolean("graded", false);
                        if (!graded) {
                            showGradeDialog();
                            return;
                        }
                        if (videoUrls == null || videoUrls.length < index+1) {
                            ToastUtil.showShort(PlanningDetailsActivity1.this, "请求失败");
                            return;
                        }
                        // Saved as getVideoDir() + title + ".mp4", the same path the play and
                        // delete handlers build.
                        final String videoUrlPosition = videoUrls[index];
                        progressBar.setVisibility(View.VISIBLE);
                        downIcon.setVisibility(View.GONE);
                        String fileName = titles[index];
                        String savePath = getVideoDir() + fileName + ".mp4";

                        FileDownloader.getImpl()
                                .create(videoUrlPosition)
                                .setPath(savePath)
                                .setListener(new com.liulishuo.filedownloader.FileDownloadListener() {

                                    @Override
                                    protected void blockComplete(BaseDownloadTask task) {

                                    }

                                    // Marks the row as local and adds the task's file name to the
                                    // local list, which the play paths compare against title +
                                    // ".mp4".
                                    @Override
                                    protected void completed(BaseDownloadTask task) {
                                        isDownloading = false;
                                        downIcon.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        deleteIcon.setVisibility(View.VISIBLE);
                                        adapter.notifyDataSetChanged();
                                        addLocalVideo(task.getFilename());
                                        LogUtil.logPlain("completed" + "====addLocalVedio:" + task.getFilename());
                                    }

                                    @Override
                                    protected void warn(BaseDownloadTask task) {

                                    }

                                    // Clears the flag and shows the download icon again so the
                                    // user can retry.
                                    @Override
                                    protected void error(BaseDownloadTask task, Throwable e) {
                                        isDownloading = false;
                                        downIcon.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    protected void retry(BaseDownloadTask task, Throwable ex, int retryCount, int soFarBytes) {
                                    }

                                    @Override
                                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    }

                                    @Override
                                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        LogUtil.logPlain("         " + soFarBytes + "        " + totalBytes);
                                        // Both values are divided by 1000 to fit the ring's int
                                        // range; for example, a 25,000,000-byte file gives a max
                                        // of 25000, and 12,500,000 bytes done gives 12500, half
                                        // the ring. Integer division drops the remainder.
                                        int current = soFarBytes / 1000;
                                        progressBar.setProgress(current);
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    }

                                    @Override
                                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                        progressBar.setMax(totalBytes / 1000);
                                    }
                                }).start();
                    }
                    // Reached only when a download was started or one was already running, because
                    // the earlier returns leave the method first.
                    isDownloading = true;
                    adapter.notifyDataSetChanged();
                }
            });
            // Sets the download icon from the plan state; the local-file check below sets downIcon
            // again in each branch, so that later choice is what the row shows.
            String planState = SpUtils.getInstance(this).getPreferences().getString(slogans[0], null);
            if (planState == null || planState.equals("0")) {
                downIcon.setVisibility(View.GONE);
            } else {
                downIcon.setVisibility(View.VISIBLE);
            }

            // Watched titles, from the global watched list, get the trophy1 icon.
            boolean flag = false;
            for (int i = 0; i < lookVideos.size(); i++) {
                if (lookVideos.get(i).equals(titles[index])) {
                    flag = true;
                }
            }
            if (flag) {
                head.setImageResource(R.drawable.trophy1);
            } else {
                head.setImageResource(R.drawable.trophy);
            }
            flag = false;
            String vedioName = titles[index] + ".mp4";
            for (int i = 0; i < localVideos.size(); i++) {
                if (localVideos.get(i).equals(vedioName)) {
                    flag = true;
                }
            }
            if (flag) {
                downIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                // Because isDownloading is one shared flag, every row without a local file shows
                // the ring while any download runs at the time the row is built.
                if (isDownloading) {
                    progressBar.setVisibility(View.VISIBLE);
                    downIcon.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    downIcon.setVisibility(View.VISIBLE);
                }
                deleteIcon.setVisibility(View.GONE);
            }
            bigTextView.setText(titles[index]);
            smallTextView.setText(times[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    //显示评分窗口
    private void showGradeDialog() {
        try {
            gradeDialog = new Dialog(this, R.style.AlertDialogStyle);
            // 填充对话框的布局
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_grade, null);
            // 初始化控件
            TextView tv_no = (TextView) inflate.findViewById(R.id.tv_no);
            TextView tv_yes = (TextView) inflate.findViewById(R.id.tv_yes);

            tv_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏窗体
                    gradeDialog.dismiss();
                }
            });
            tv_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openAppMarket();
                    // 隐藏窗体
                    gradeDialog.dismiss();
                    // 修改状态
                    SpUtils.getInstance(PlanningDetailsActivity1.this).putCache("graded",true);
                }
            });

            gradeDialog.setContentView(inflate);
            gradeDialog.setCancelable(false);
            gradeDialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = gradeDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = (int) ScreenUtil.getScreenWidth(this)
                    - ScreenUtil.dip2px(this, 60.0F);
            dialogWindow.setAttributes(lp);
            gradeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watched titles are one comma-joined string under the global "LookVedio" key, shared by all
     * plans.
     */
    private void loadLookVideos() {
        lookVideos.clear();
        String stored = SpUtils.getInstance(this).getPreferences().getString("LookVedio", null);
        String[] str = null;
        if (stored != null) {
            str = stored.split(",");
            lookVideos.addAll(Arrays.asList(str));
        }
    }

    /**
     * Appends the title only if it is absent, then rejoins the list with commas. The joined text
     * with its trailing comma must be longer than 2 characters to be saved, so a lone
     * one-character title ("A,") is not stored, while "AB," is saved as "AB".
     */
    private void saveLookVideo(String sign) {
        String stored = SpUtils.getInstance(this).getPreferences().getString("LookVedio", null);
        String[] str = null;
        List<String> list = new ArrayList<>();
        if (stored != null) {
            str = stored.split(",");
            Collections.addAll(list, str);
        }
        boolean flag = false;
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k).equals(sign)) {
                flag = true;
            }
        }
        if (!flag) {
            list.add(sign);
            StringBuffer buffer = new StringBuffer();
            for (String str1 : list) {
                buffer.append(str1 + ",");
            }
            String vedio = buffer.toString();
            if (vedio.length() > 2) {
                vedio = vedio.substring(0, vedio.length() - 1);
                SpUtils.getInstance(this).putCache("LookVedio", vedio);
            }
        }
    }

    /**
     * Same append-if-absent rule as saveLookVideo, but under the per-plan key slogans[0] +
     * "speed", whose count onResume compares with titles.length.
     */
    private void saveSpeedVideo(String sign) {
        String stored = SpUtils.getInstance(this).getPreferences().getString(slogans[0] + "speed", null);
        String[] str = null;
        List<String> list = new ArrayList<>();
        if (stored != null) {
            str = stored.split(",");
            Collections.addAll(list, str);
        }
        boolean flag = false;
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k).equals(sign)) {
                flag = true;
            }
        }
        if (!flag) {
            list.add(sign);
            StringBuffer buffer = new StringBuffer();
            for (String str1 : list) {
                buffer.append(str1 + ",");
            }
            String vedio = buffer.toString();
            if (vedio.length() > 2) {
                vedio = vedio.substring(0, vedio.length() - 1);
                SpUtils.getInstance(this).putCache(slogans[0] + "speed", vedio);
            }
        }
    }

    /**
     * 加载本地图片
     */
    public Bitmap loadDrawable(String url) {
        Resources res = this.getResources();
        ApplicationInfo appInfo = getApplicationInfo();
        int resId = res.getIdentifier(url, "drawable", appInfo.packageName);
        Bitmap img = BitmapFactory.decodeResource(res, resId);
        return img;
    }

    /**
     * The stored value is a comma-led list such as ",a.mp4,b.mp4"; duplicates are not checked.
     */
    private void addLocalVideo(String name) {
        String mVideos = SpUtils.getInstance(this).getPreferences().getString("LocalVedio", "") + "," + name;
        localVideos.add(name);
        SpUtils.getInstance(this).putCache("LocalVedio", mVideos);
    }

    private void removeLocalVideo(String name) {
        String stored = SpUtils.getInstance(this).getPreferences().getString("LocalVedio", "");
        // whole names only: a name inside another (as "1.mp4" in "11.mp4") leaves that one be
        String mVideos = "";
        // Rebuilds the list in the same comma-led format as addLocalVideo, keeping every non-empty
        // name other than the one removed.
        for (String video : stored.split(",")) {
            if (!TextUtils.isEmpty(video) && !video.equals(name)) {
                mVideos += "," + video;
            }
        }
        localVideos.remove(name);
        SpUtils.getInstance(this).putCache("LocalVedio", mVideos);
    }

    /**
     * 检查本地视频
     */
    private void loadLocalVideos() {
        localVideos.clear();
        String mVideos = SpUtils.getInstance(this).getPreferences().getString("LocalVedio", "");
        String[] names = mVideos.split(",");
        for (int i = 0; i < names.length; i++) {
            File mFile = new File(getVideoDir() + names[i]);
            if (mFile.exists()) {
                localVideos.add(names[i]);
            }
        }
    }

    /**
     * 返回路径
     */
    public String getVideoDir() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String dir;
        if (sdCardExist) {
            dir = getExternalFilesDir("") + "/";
        } else {
            dir = getFilesDir().getAbsolutePath() + "/";
        }

        return dir;
    }

    /**
     * 跳转到程序商店
     */
    private void openAppMarket() {
        // Opens the store page for this package; if no app handles market URIs, the exception is
        // caught and printed.
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法：按宽高比缩放图片尺寸
     *
     * @param origin 原图
     * @param newWidth 宽缩放值
     * @param newHeight 高缩放值
     * @return new Bitmap
     */
    public static Bitmap scaleBitmap(Context context, Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Bitmap newBM = null;
        int Width = 0;
        int Height = 0;
        if (scaleWidth > scaleHeight) {
            Width = (int) (width * scaleWidth);
            Height = (int) (height * scaleWidth);
            newBM = Bitmap.createScaledBitmap(origin, Width, Height, true);
        } else if (scaleWidth <= scaleHeight) {
            Width = (int) (width * scaleHeight);
            Height = (int) (height * scaleHeight);
            newBM = Bitmap.createScaledBitmap(origin, Width, Height, true);
        }
        return newBM;

    }

    /**
     * Returns true as soon as any known network reports CONNECTED; no manager or no network info
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
            if (networkinfo != null) {
                for (int i = 0; i < networkinfo.length; i++) {
                    if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Errors are ignored, so videoUrls stays null and later taps show the failure toast.
     */
    private void requestVideoUrls(String num) {
        Map<String, String> params = new HashMap<>();
        params.put("id", num);
        getNetworkHelper().sendPost(params, ServerUrls.PLAN_VIDEOS_URL, new NetworkHelper.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                parseVideoUrls(json);
            }

            @Override
            public void onError(VolleyError error) { }
        });
    }

    /**
     * Drops the first four characters of the reply and splits the rest on "<~>"; a null or
     * too-short reply throws, is logged, and leaves videoUrls unchanged.
     */
    private void parseVideoUrls(String json) {
        try {
            json = json.substring(4);
            videoUrls = json.split("<~>");
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Always reports one item and returns the same stored view, ignoring convertView, so the list
     * never inflates or recycles rows.
     */
    class SingleViewAdapter extends BaseAdapter {
        View contentView;

        public SingleViewAdapter(View view) {
            contentView = view;
        }

        @Override
        public int getCount() {
            return 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            return contentView;
        }
    }
}

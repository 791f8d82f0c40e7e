/*
 * Hosts a two-way video session: it makes the window full screen and keeps the screen on, looks up
 * the back and hang-up buttons and the two video surfaces, and starts a DoubleVideoController with
 * the call settings from the launching intent. Lifecycle events go to the controller: resume calls
 * both of its resume hooks, and the back key acts like the back button. onDestroy releases the
 * controller only while its endCount is still 0. Getters expose the looked-up views.
 */
package com.torvora.app.sjkh.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import cn.com.cf8.school.R;

/**
 * 双向视频见证页面：本地画面、坐席画面、返回和挂断按钮，视频由 DoubleVideoController 驱动。
 * 入参 userId(int)、appGuid、empId(int)、videoServer、videoPort(int)、roomId(int)；
 * 结束时返回 RESULT_OK，VideoActivity.TAG_STATUS 为状态。
 */
public class FZDoubleVideoActivity extends Activity {
    private View backButton;
    private View hangUpButton;
    private SurfaceView remoteSurfaceView;
    private SurfaceView localSurfaceView;
    private DoubleVideoController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.crh_double_video);
        backButton = findViewById(R.id.crh_video_back);
        hangUpButton = findViewById(R.id.crh_video_hang_up);
        remoteSurfaceView = (SurfaceView) findViewById(R.id.crh_remote_video);
        localSurfaceView = (SurfaceView) findViewById(R.id.crh_local_video);

        // Missing int extras arrive as 0 and missing strings as null, and they are passed to start
        // unchanged.
        Intent intent = getIntent();
        controller = new DoubleVideoController(this, this);
        // appGuid 作为 SDK 的云平台应用标识，本地用户为客户 userId，对方为坐席 empId
        controller.start(intent.getStringExtra("appGuid"),
                intent.getIntExtra("userId", 0),
                intent.getIntExtra("empId", 0),
                intent.getStringExtra("videoServer"),
                intent.getIntExtra("videoPort", 0),
                intent.getIntExtra("roomId", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both controller hooks run on every resume, resume() first.
        controller.resume();
        controller.onResume();
    }

    @Override
    public void onBackPressed() {
        // 系统返回键与页面的返回按钮相同：结束视频
        controller.onClick(backButton);
    }

    @Override
    protected void onDestroy() {
        // 返回/挂断已经释放过 SDK（endCount 为 1），其他方式关闭页面时在这里释放
        if (controller.endCount == 0) {
            controller.release();
        }
        super.onDestroy();
    }

    /**
     * These return the views looked up in onCreate; they are null before onCreate has run.
     */
    public View getBackButton() {
        return backButton;
    }

    public View getHangUpButton() {
        return hangUpButton;
    }

    public SurfaceView getRemoteSurfaceView() {
        return remoteSurfaceView;
    }

    public SurfaceView getLocalSurfaceView() {
        return localSurfaceView;
    }
}

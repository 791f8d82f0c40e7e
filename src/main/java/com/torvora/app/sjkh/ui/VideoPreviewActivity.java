/*
 * Shows a local video file passed in the videoFilePath extra in a VideoView with standard playback
 * controls, and closes when the close view is tapped. When the path is empty or the file does not
 * exist, it shows a short toast and finishes before any player is set up.
 */
package com.torvora.app.sjkh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import cn.com.cf8.school.R;

/**
 * 视频预览：播放入参 videoFilePath 指向的本地视频文件
 */
public class VideoPreviewActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crh_video_preview);
        findViewById(R.id.crh_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checked before the player exists, so a missing file never reaches setVideoPath.
        String path = getIntent().getStringExtra("videoFilePath");
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(this, R.string.crh_video_file_missing, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView = (VideoView) findViewById(R.id.crh_preview_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // videoView is still null when onCreate returned early for a missing file.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}

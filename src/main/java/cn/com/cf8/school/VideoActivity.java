/*
 * Shows a screen that plays a fixed MP4 file from external storage in a VideoView with standard
 * media controls, and starts playback as soon as the activity is created.
 */
package cn.com.cf8.school;

import android.app.Activity;
import android.widget.MediaController;
import android.os.Bundle;
import android.widget.VideoView;

import java.io.File;

/**
 * 视频播放类
 */
public class VideoActivity extends Activity {
	private VideoView videoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		videoView = (VideoView)findViewById(R.id.video);
		File file = new File("/sdcard/1.mp4");
		
		MediaController mc =new MediaController(this);
		videoView.setMediaController(mc);
		videoView.setVideoPath(file.getAbsolutePath());
		videoView.start();
	}
}

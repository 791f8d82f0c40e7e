/*
 * Records a front-camera MP4 clip while the user reads the joined texts, uploads it, and finishes
 * with the outcome in the result intent. onResume opens the camera, and preview starts once both
 * the camera and the surface exist. The single button toggles between startRecording and
 * stopAndUpload. The upload runs on a worker thread, and its result is applied on the UI thread
 * before finishing. The camera must be unlocked for the MediaRecorder and locked again after it is
 * released. A non-null progressDialog marks an upload in progress, so later resumes leave the
 * camera closed.
 */
package com.torvora.app.sjkh.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import cn.com.cf8.school.R;
import com.torvora.app.sjkh.util.UploadManager;

/**
 * 自助视频：显示需要朗读的内容，用前置摄像头录像，录完后带着页面的 cookie 上传到 videoUploadUrl。
 * 入参 userId、userName、cookiestr、cookieDomain、videoUploadUrl、texts(String[])；
 * 返回 RESULT_OK：status 为 0 时 json 是服务器的应答，否则 errorNo、errorInfo、videoFilePath。
 */
public class SingleVideoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "CRH_SingleVideo";
    /**
     * Written as the "status" extra: 0 with "json" on success, -1 with the error extras otherwise.
     */
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAIL = -1;
    // 错误号：网络出错 -1，摄像头出错 -2，服务器出错为 HTTP 状态码
    private static final int ERROR_NETWORK = -1;
    /**
     * Used only when the camera can't be opened in onResume.
     */
    private static final int ERROR_CAMERA = -2;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    /**
     * MediaRecorder takes bit rate in bits per second, so this requests 1048576 bit/s.
     */
    private static final int VIDEO_BIT_RATE = 1024 * 1024;

    private String userId;
    private String userName;
    private String cookieStr;
    private String videoUploadUrl;

    private Camera camera;
    /**
     * The recording orientation worked out in openCamera and passed to setOrientationHint; it
     * stays 0 when no front camera was found.
     */
    private int rotation = 0;
    private MediaRecorder recorder;
    private File videoFile;
    /**
     * True only between a successful recorder.start and stopRecorder; it decides what the button
     * does and blocks preview changes while the recorder owns the camera.
     */
    private boolean recording = false;
    /**
     * elapsedRealtime base for the on-screen timer; it is unaffected by wall-clock changes.
     */
    private long startTime;
    private SurfaceHolder surfaceHolder;
    private boolean surfaceReady = false;
    private TextView timeView;
    private Button recordButton;
    /**
     * Non-null from the start of an upload until the activity ends; onResume checks it to skip
     * reopening the camera.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so timeTask can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 每秒刷新录制时长
    private final Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            // Example: 75 seconds into recording shows "01:15".
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // Reschedules itself until removeCallbacks in stopRecorder or onDestroy.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.crh_single_video);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        cookieStr = intent.getStringExtra("cookiestr");
        videoUploadUrl = intent.getStringExtra("videoUploadUrl");

        StringBuilder sb = new StringBuilder();
        // Each entry is trimmed and blank ones are skipped, so {" A ", "", "B"} shows as "A" and
        // "B" on two lines.
        String[] texts = intent.getStringArrayExtra("texts");
        if (texts != null) {
            for (String text : texts) {
                if (!TextUtils.isEmpty(text.trim())) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(text.trim());
                }
            }
        }
        ((TextView) findViewById(R.id.crh_video_texts)).setText(sb.toString());

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.crh_video_surface);
        surfaceHolder = surfaceView.getHolder();
        // The surface callbacks track surfaceReady and start or stop preview as the surface comes
        // and goes.
        surfaceHolder.addCallback(this);
        timeView = (TextView) findViewById(R.id.crh_video_time);
        recordButton = (Button) findViewById(R.id.crh_video_record);
        recordButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null) {
            // 正在上传，不再打开摄像头
            return;
        }
        // A camera failure still returns RESULT_OK, with status -1 and an empty videoFilePath, so
        // callers must read status rather than the result code.
        if (camera == null && !openCamera()) {
            Intent data = new Intent();
            putError(data, ERROR_CAMERA, getString(R.string.crh_camera_open_fail), "");
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // If the surface isn't ready yet, surfaceCreated starts preview later.
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recording) {
            // 录制中离开页面，本次录像作废
            stopRecorder();
            videoFile.delete();
            resetRecordButton();
        }
        // The camera is null after every pause, so the next onResume opens it again.
        releaseCamera();
    }

    private boolean openCamera() {
        try {
            // -1 means no front camera; Camera.open() then picks the default camera, and no
            // orientation is set, so rotation stays 0.
            int cameraId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
            if (camera != null && cameraId >= 0) {
                int degrees = getDisplayDegrees();
                // Example: sensor orientation 270 with the screen at 0 gives display orientation
                // (360 - 270) % 360 = 90 and rotation (270 - 0 + 360) % 360 = 270.
                camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
                rotation = (info.orientation - degrees + 360) % 360;
            }
        } catch (RuntimeException e) {
            // Camera.open throws RuntimeException when the camera is busy or unavailable; a null
            // camera makes this return false.
            Log.e(TAG, "open camera: " + e.getMessage());
            camera = null;
        }
        return camera != null;
    }

    private int getDisplayDegrees() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void startPreview() {
        // While recording, the MediaRecorder drives the preview, so the camera preview is left
        // alone.
        if (camera == null || recording) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // During recording the recorder still uses the camera, so preview is stopped only when
        // idle.
        if (camera != null && !recording) {
            camera.stopPreview();
        }
    }

    @Override
    public void onClick(View v) {
        if (recording) {
            stopAndUpload();
        } else {
            startRecording();
        }
    }

    private File getVideoDir() {
        // getExternalFilesDir returns null when external storage is unavailable, so app-private
        // internal storage is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        // The millisecond timestamp gives each take its own file name.
        videoFile = new File(getVideoDir(), "single_video_" + System.currentTimeMillis() + ".mp4");
        try {
            // 先建好输出文件
            videoFile.createNewFile();
            // MediaRecorder.setCamera needs an unlocked camera; the calls below follow
            // MediaRecorder's required order: sources, then output format, then output file and
            // encoders, then size and rate, then prepare and start.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            recorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
            recorder.setOrientationHint(rotation);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Any failure undoes the partial setup: releaseRecorder relocks the camera, the empty
            // file is deleted, and recording stays false.
            Log.e(TAG, "start recording: " + e.getMessage());
            releaseRecorder();
            videoFile.delete();
            Toast.makeText(this, R.string.crh_record_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // These steps run only after start succeeded, so the button and timer never show a
        // recording that didn't begin.
        recording = true;
        recordButton.setText(R.string.crh_record_stop);
        startTime = SystemClock.elapsedRealtime();
        handler.post(timeTask);
    }

    /**
     * 停止录制；录制时间太短没有数据时 stop 会失败，返回 false
     */
    private boolean stopRecorder() {
        // The timer stops and the flag clears before stop is tried, so a failing stop still leaves
        // the activity idle.
        handler.removeCallbacks(timeTask);
        recording = false;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop recording: " + e.getMessage());
            ok = false;
        }
        // Release runs whether or not stop succeeded, which also relocks the camera.
        releaseRecorder();
        return ok;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset returns the recorder to its idle state before release frees it.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Relocking hands the camera back from the recorder so preview can use it again.
            camera.lock();
        }
    }

    private void resetRecordButton() {
        recordButton.setText(R.string.crh_record_start);
        timeView.setText("00:00");
    }

    private void stopAndUpload() {
        // A failed stop leaves no usable clip: the file is dropped, the UI is reset and preview
        // restarts so the user can record again.
        if (!stopRecorder()) {
            videoFile.delete();
            resetRecordButton();
            Toast.makeText(this, R.string.crh_record_fail, Toast.LENGTH_SHORT).show();
            startPreview();
            return;
        }
        // The camera is no longer needed once the clip is finished, and onResume won't reopen it
        // while progressDialog is set.
        releaseCamera();
        recordButton.setEnabled(false);
        // The dialog is indeterminate and not cancelable, so the user waits for the upload to end.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.crh_uploading_video), true, false);
        // The file is captured in a final local for the worker thread.
        final File file = videoFile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent data = new Intent();
                // The network upload runs off the UI thread; data is only read after it returns.
                upload(file, data);
                // The dialog, the result and finish must run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * multipart 上传视频（字段 userId、userName、file），结果写进 data
     */
    private void upload(File file, Intent data) {
        // Missing userId or userName are sent as empty strings instead of null.
        String[][] fields = {{"userId", userId == null ? "" : userId}, {"userName", userName == null ? "" : userName}};
        try {
            // The server's response text becomes the "json" extra after escaping.
            String answer = UploadManager.postMultipart(videoUploadUrl, fields, file, "video/mp4", cookieStr, 60000);
            data.putExtra("status", STATUS_SUCCESS);
            data.putExtra("json", toJsText(answer));
        } catch (UploadManager.HttpError e) {
            Log.e(TAG, "upload video: HTTP " + e.code);
            putError(data, e.code, getString(R.string.crh_video_upload_server_fail) + "(HTTP " + e.code + ")",
                    file.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "upload video: " + e.getMessage());
            // Other I/O failures report ERROR_NETWORK (-1) and also keep the file and return its
            // path.
            putError(data, ERROR_NETWORK, getString(R.string.crh_video_upload_fail), file.getAbsolutePath());
        }
    }

    /**
     * Every failure result uses status -1 together with these three extras.
     */
    private static void putError(Intent data, int errorNo, String errorInfo, String videoFilePath) {
        data.putExtra("status", STATUS_FAIL);
        data.putExtra("errorNo", errorNo);
        data.putExtra("errorInfo", errorInfo);
        data.putExtra("videoFilePath", videoFilePath);
    }

    /**
     * 应答会拼进页面 JS 的单引号字符串，去掉换行并转义反斜杠和单引号
     */
    private static String toJsText(String text) {
        // Backslashes are escaped first so the backslashes added for quotes aren't doubled; for
        // example, it's becomes it\'s and a\b becomes a\\b.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "").replace("\n", "");
    }

    @Override
    protected void onDestroy() {
        // Stops the timer runnable and closes the dialog before the window goes away.
        handler.removeCallbacks(timeTask);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}

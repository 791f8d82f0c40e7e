/*
 * Shows a camera preview and saves one JPEG to the path given in the launching intent, finishing
 * with RESULT_OK once it is written. Subclasses choose the camera with getCameraFacing and the tip
 * text with getTipText. The camera is opened in onResume and released in onPause. A preview
 * callback keeps the latest frame, and it is converted to JPEG when the capture callback brings no
 * data. The taking flag blocks further shutter presses until a capture succeeds, fails or the
 * camera is released.
 */
package com.torvora.app.sjkh.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import cn.com.cf8.school.R;

/**
 * 证件拍照页面：相机预览 + 拍照按钮。
 * 入参 fileFullName（照片保存路径）、picNo（0 人像面，1 国徽面，3 公安照）、bizStr；
 * 拍照后把 JPEG 写到 fileFullName 并 setResult(RESULT_OK)，打不开相机时 RESULT_CANCELED 返回。
 */
public class TakePictureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "CRH_TakePicture";

    protected String fileFullName;
    /**
     * Selects the tip text: 0 and 1 have their own tips, and any other value uses the general tip.
     */
    protected int picNo;
    protected String bizStr;

    Camera camera;
    /**
     * -1 when no camera matched getCameraFacing; orientation isn't adjusted in that case.
     */
    private int cameraId = -1;
    private SurfaceHolder surfaceHolder;
    private boolean surfaceReady = false;
    /**
     * Set while a capture is pending; cleared on failure and by releaseCamera.
     */
    private boolean taking = false;
    // 照片的旋转角度（写入 JPEG 的方向）
    private int pictureRotation = 0;
    // 最近一帧预览数据(NV21)：相机回传的 JPEG 为空时用它生成照片
    private byte[] lastFrame;
    /**
     * Preview size read after parameters are set, so it matches the frames held in lastFrame.
     */
    private int frameWidth, frameHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.crh_take_picture);
        fileFullName = getIntent().getStringExtra("fileFullName");
        picNo = getIntent().getIntExtra("picNo", 0);
        // picNo must be read before getTipText runs below, since the tip depends on it.
        bizStr = getIntent().getStringExtra("bizStr");

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.crh_camera_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        ((TextView) findViewById(R.id.crh_camera_tip)).setText(getTipText());
        findViewById(R.id.crh_camera_shutter).setOnClickListener(this);
        findViewById(R.id.crh_camera_cancel).setOnClickListener(this);
    }

    /**
     * 使用哪个摄像头，证件照用后置
     */
    protected int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * 页面顶部的拍摄提示
     */
    protected String getTipText() {
        if (picNo == 0) {
            return getString(R.string.crh_take_picture_tip_front);
        } else if (picNo == 1) {
            return getString(R.string.crh_take_picture_tip_back);
        }
        return getString(R.string.crh_take_picture_tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Failing to open the camera finishes at once with RESULT_CANCELED.
        if (camera == null && !openCamera()) {
            Log.e(TAG, "相机打开失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private boolean openCamera() {
        try {
            // Reset on each open so a stale id from an earlier open isn't reused.
            cameraId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == getCameraFacing()) {
                    cameraId = i;
                    break;
                }
            }
            // With no match, Camera.open() picks the default camera and cameraId stays -1.
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera: " + e.getMessage());
            camera = null;
        }
        if (camera == null) {
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous-picture focus is used only when the camera lists it; otherwise the default
        // focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (cameraId >= 0) {
            // 预览方向和照片方向随摄像头安装角度和屏幕方向调整
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int degrees = getDisplayDegrees();
            int displayOrientation;
            // The front camera's preview is mirrored, so it uses a different formula. Example:
            // front sensor 270 with screen at 90 gives display (360 - 0) % 360 = 0 and picture
            // (270 - 90 + 360) % 360 = 180; back sensor 90 with screen at 0 gives 90 for both.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
                pictureRotation = (info.orientation - degrees + 360) % 360;
            } else {
                displayOrientation = (info.orientation - degrees + 360) % 360;
                pictureRotation = (info.orientation + degrees) % 360;
            }
            camera.setDisplayOrientation(displayOrientation);
            // Tells the camera the rotation to apply to captured JPEGs.
            params.setRotation(pictureRotation);
        }
        camera.setParameters(params);
        // The size is read back after setParameters, because the frames use whatever size the
        // camera finally applied.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        frameWidth = previewSize.width;
        frameHeight = previewSize.height;
        // Clears any frame from a previous camera so a fallback photo never uses old data.
        lastFrame = null;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // Runs for each preview frame and keeps only the newest one.
                lastFrame = data;
            }
        });
        return true;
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
        if (camera == null) {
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
            // The callback is removed first so no frame arrives after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Clearing the flag here lets the next opened camera take pictures even if a capture was
        // pending at pause.
        taking = false;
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
        // Preview stops with the surface; surfaceCreated restarts it.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crh_camera_shutter) {
            takePicture();
        } else if (v.getId() == R.id.crh_camera_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void takePicture() {
        // Ignores presses while a capture is pending or with no camera.
        if (camera == null || taking) {
            return;
        }
        taking = true;
        try {
            // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    onPicture(data);
                }
            });
        } catch (RuntimeException e) {
            // takePicture throws RuntimeException on failure, for example when preview isn't
            // running; clearing taking lets the user try again.
            Log.e(TAG, "take picture: " + e.getMessage());
            taking = false;
            Toast.makeText(this, R.string.crh_take_picture_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void onPicture(byte[] data) {
        byte[] jpeg = data;
        // Empty capture data falls back to the latest preview frame, rotated by pictureRotation
        // like a normal photo.
        if ((jpeg == null || jpeg.length == 0) && lastFrame != null) {
            jpeg = frameToJpeg(lastFrame, frameWidth, frameHeight, pictureRotation);
        }
        // Success needs non-empty JPEG bytes that were written to fileFullName.
        if (jpeg != null && jpeg.length > 0 && savePicture(jpeg)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        taking = false;
        Toast.makeText(this, R.string.crh_take_picture_fail, Toast.LENGTH_SHORT).show();
        // 拍照后预览会停止，失败时重新开始预览
        if (camera != null && surfaceReady) {
            camera.startPreview();
        }
    }

    private boolean savePicture(byte[] jpeg) {
        // Without a target path nothing is written and the capture counts as failed.
        if (fileFullName == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Any existing file at the path is overwritten.
            out = new FileOutputStream(fileFullName);
            out.write(jpeg);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "save picture: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把一帧 NV21 预览数据转成 JPEG
     */
    static byte[] frameToJpeg(byte[] nv21, int width, int height, int rotation) {
        // NV21 holds width*height luma bytes followed by half that many interleaved chroma bytes;
        // 640x480 needs 307200 + 153600 = 460800 bytes.
        int frameSize = width * height;
        if (width <= 0 || height <= 0 || nv21.length < frameSize * 3 / 2) {
            return null;
        }
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            // Each pair of rows shares one chroma row; for width 640 and j = 5, uvp starts at
            // 307200 + 2 * 640 = 308480.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++) {
                int y = (0xff & nv21[j * width + i]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // NV21 stores V before U, one pair for every two pixels; the pair read at an even
                // column is reused for the next odd column.
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                // Channels are computed in integer fixed point and clamped to 0..262143; the
                // shifts below move bits 10 to 17 of r, g and b into the red, green and blue bytes
                // of an opaque ARGB pixel.
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // A 90 or 270 degree rotation swaps the bitmap's width and height.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compression uses quality 90; the bitmap is recycled after its bytes are in the stream.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int clamp(int value) {
        // Limits a channel to the 18-bit range 0..262143 so the shifts above yield a value from 0
        // to 255.
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}

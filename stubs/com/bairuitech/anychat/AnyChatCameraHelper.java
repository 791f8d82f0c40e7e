/*
 * Stand-in for the AnyChat Core SDK (not served): the helper that drives the local camera when the
 * application captures video itself; it is the local preview surface's callback. The stand-in counts
 * the cameras android.hardware.Camera reports; it opens no camera.
 */
package com.bairuitech.anychat;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

public class AnyChatCameraHelper implements SurfaceHolder.Callback {

    public void SetContext(Context context) {
    }

    public int GetCameraNumber() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

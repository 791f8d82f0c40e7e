/*
 * Stand-in for the AnyChat Core SDK (Java wrapper over the native anychatcore library; not served,
 * and the native library cannot load here): the SDK object DoubleVideoController drives. Plain Java,
 * no server and no media: every call returns 0 (success), the integer options and the camera switches
 * are kept. Login and EnterRoom are answered on the main thread with their events (logged in as user 1;
 * the room entered), as a server would; no other event is sent, and none after Release.
 * User id -1 is the local user. Only the local user exists: its camera state is 2 (open) once
 * UserCameraControl(-1, 1) has opened it on a device with a camera, 1 when closed, 0 with no camera;
 * an open local camera reports a 320x240 video. Any other user has no camera (state 0, size 0).
 * EnumVideoCapture lists the cameras android.hardware.Camera reports ("Camera <n> Front/Back").
 */
package com.bairuitech.anychat;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class AnyChatCoreSDK {

    private static final int LOCAL_USER = -1;
    private static final int LOCAL_VIDEO_WIDTH = 320;
    private static final int LOCAL_VIDEO_HEIGHT = 240;

    private static final Map<Integer, Integer> intOptions = new HashMap<Integer, Integer>();

    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();

    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
    public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();

    private AnyChatBaseEvent baseEvent;
    private AnyChatTextMsgEvent textMsgEvent;
    private AnyChatTransDataEvent transDataEvent;
    private AnyChatStateChgEvent stateChgEvent;

    private final Map<Integer, Boolean> cameraOn = new HashMap<Integer, Boolean>();

    public AnyChatCoreSDK() {
    }

    public void SetBaseEvent(AnyChatBaseEvent e) {
        baseEvent = e;
    }

    public void SetTextMessageEvent(AnyChatTextMsgEvent e) {
        textMsgEvent = e;
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
        transDataEvent = e;
    }

    public void SetStateChgEvent(AnyChatStateChgEvent e) {
        stateChgEvent = e;
    }

    public int InitSDK(int osver, int flags) {
        return 0;
    }

    public static int GetSDKOptionInt(int option) {
        synchronized (intOptions) {
            Integer v = intOptions.get(option);
            return v == null ? 0 : v;
        }
    }

    public static int SetSDKOptionInt(int option, int value) {
        synchronized (intOptions) {
            intOptions.put(option, value);
        }
        return 0;
    }

    public static int SetSDKOptionString(int option, String value) {
        return 0;
    }

    public String[] EnumVideoCapture() {
        int n = Camera.getNumberOfCameras();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "Camera " + i + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? " Front" : " Back");
        }
        return names;
    }

    public int SelectVideoCapture(String name) {
        return 0;
    }

    public int Connect(String address, int port) {
        return 0;
    }

    public int Login(String user, String password) {
        post(new Runnable() {
            public void run() {
                baseEvent.OnAnyChatLoginMessage(1, 0);
            }
        });
        return 0;
    }

    public int EnterRoom(final int roomid, String password) {
        post(new Runnable() {
            public void run() {
                baseEvent.OnAnyChatEnterRoomMessage(roomid, 0);
            }
        });
        return 0;
    }

    // delivers a base event on the main thread, unless the listener is gone by then
    private void post(final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (baseEvent != null) {
                    event.run();
                }
            }
        });
    }

    public int GetCameraState(int userid) {
        if (userid != LOCAL_USER || Camera.getNumberOfCameras() == 0) {
            return 0;
        }
        return Boolean.TRUE.equals(cameraOn.get(userid)) ? 2 : 1;
    }

    public int GetUserVideoWidth(int userid) {
        return GetCameraState(userid) == 2 ? LOCAL_VIDEO_WIDTH : 0;
    }

    public int GetUserVideoHeight(int userid) {
        return GetCameraState(userid) == 2 ? LOCAL_VIDEO_HEIGHT : 0;
    }

    public int SetVideoPos(int userid, Surface surface, int left, int top, int right, int bottom) {
        return 0;
    }

    public int UserCameraControl(int userid, int open) {
        cameraOn.put(userid, open != 0);
        return 0;
    }

    public int UserSpeakControl(int userid, int open) {
        return 0;
    }

    public int LeaveRoom(int roomid) {
        return 0;
    }

    public int Logout() {
        return 0;
    }

    public int Release() {
        cameraOn.clear();
        baseEvent = null;
        textMsgEvent = null;
        transDataEvent = null;
        stateChgEvent = null;
        return 0;
    }
}

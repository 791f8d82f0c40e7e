/*
 * Runs one two-party video call on the AnyChat SDK for an FZDoubleVideoActivity. start stores the
 * call parameters, creates the SDK and registers this object for its events, prepares the
 * surfaces, then connects and logs in. The login callback enters the room, and the enter-room
 * callback turns on camera and speech for both users. A daemon timer posts to a Handler every 500
 * ms, so updateVideoPositions binds each video to its surface on the Handler's thread once the SDK
 * reports it ready. Both the back button and the dialog's confirm button go through finish, which
 * runs release.
 */
package com.torvora.app.sjkh.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.torvora.ConfigEntity;
import com.bairuitech.torvora.ConfigService;
import com.torvora.app.sjkh.util.AppLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives one two-party AnyChat video call for FZDoubleVideoActivity: SDK setup, login and entering
 * the room, binding video surfaces, and teardown.
 */
public class DoubleVideoController implements View.OnClickListener, AnyChatBaseEvent,
		AnyChatStateChgEvent, AnyChatTextMsgEvent, AnyChatTransDataEvent {
	/*
	 * SDK的实例
	 */
	public AnyChatCoreSDK anychat = null;

	// 当前用户id
	private int localUserId;
	// 房间id
	private int roomId;
	// 对方用户id
	private int remoteUserId;
	// bairui live服务器地址
	private String serverAddress;
	// bairui live 服务器端口
	private int serverPort;
	// bairui sdk配置参数
	private String sdkOption;

	// 结束次数
	public int endCount = 0;
	// 视频页面
	public FZDoubleVideoActivity activity;

	/**
	 * Used to load ConfigEntity and to initialise the sensor helper; the static camera helper gets
	 * the activity instead.
	 */
	public Context context;

	// 视频是否正在关闭
	boolean closing = false;
	// 视频是否初始化
	private boolean localVideoReady = false, remoteVideoReady = false;
	/**
	 * Daemon timer created in start and cancelled in release, so it does not keep the process
	 * alive.
	 */
	private Timer pollTimer;
	private TimerTask pollTask;

	private int callState = 1;
	// 是否暂停其他人的视频
	private boolean pending = false;

	/**
	 * 标记_用于定时查询更新
	 */
	private Handler uiHandler;

	/**
	 * Only stores references; nothing touches the SDK until start is called.
	 */
	public DoubleVideoController(Context context, FZDoubleVideoActivity activity) {
		super();
		this.activity = activity;
		this.context = context;
	}

	/**
	 * 开始视频接入
	 */
	public void start(String sdkOption, int localUserId, int remoteUserId,
			String serverAddress, int serverPort, int roomId) {
		// start resets all per-call state. The order matters: setupVideoViews calls
		// EnumVideoCapture on the object initSdk creates, and connectServer needs that object too.
		this.localUserId = localUserId;
		this.remoteUserId = remoteUserId;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.roomId = roomId;
		this.sdkOption = sdkOption;
		this.callState = 1;
		AppLog.log("本地用户：" + localUserId + " 对方用户 " + remoteUserId);
		// Reset so that the next endCall again posts a result and finishes.
		endCount = 0;

		closing = false;
		localVideoReady = false;
		remoteVideoReady = false;

		pending = false;
		initSdk();
		setupVideoViews();
		connectServer();

		// The Handler belongs to the thread that calls start, so updateVideoPositions runs there
		// and not on the timer thread. With the no-argument constructor, that thread must have a
		// Looper.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				updateVideoPositions();
			}
		};

		pollTask = new TimerTask() {
			@Override
			public void run() {
				// Release clears uiHandler, so a tick arriving after release is dropped. The field is
				// read once, since release may clear it on the UI thread between two reads.
				Handler handler = uiHandler;
				if (handler != null) {
					Message message = new Message();
					handler.sendMessage(message);
				}
			}
		};
		// The first tick comes after 1000 ms, then one every 500 ms until release cancels the
		// timer.
		pollTimer = new Timer(true);
		pollTimer.schedule(pollTask, 1000, 500);
	}

	/**
	 * sdk初始化
	 */
	private void initSdk() {
		// 初始化SDK对象
		anychat = new AnyChatCoreSDK();
		// Listeners are registered before InitSDK and connectServer, so the login and enter-room
		// callbacks below reach this object.
		anychat.SetBaseEvent(this); // SDK的各种回调事件，均通过此监听事件通知应用层
		anychat.SetTextMessageEvent(this);
		anychat.SetTransDataEvent(this);
		anychat.SetStateChgEvent(this);
		// 初始化SDK
		anychat.InitSDK(Build.VERSION.SDK_INT, 0);
		// 应用UI配置
		applySdkOptions();
		// 初始化传感器和Camera
		anychat.mSensorHelper.InitSensor(context);
		AnyChatCoreSDK.mCameraHelper.SetContext(activity);

		activity.getBackButton().setOnClickListener(
				this);
		activity.getHangUpButton().setOnClickListener(
				this);
		// dragListener is a field initialiser, so it is already set when initSdk runs.
		activity.getRemoteSurfaceView()
				.setOnTouchListener(dragListener);
	}

	@SuppressLint("NewApi")
	private void setupVideoViews() {
		activity.getRemoteSurfaceView().getHolder().setKeepScreenOn(true);
		activity.getLocalSurfaceView().setOnClickListener(this);
		// 视频数据复用模式下使用PUSH_BUFFERS类型的Surface
		ConfigEntity configEntity = ConfigService.LoadConfig(context);
		if (configEntity.mVideoOverlay != 0)
			activity.getLocalSurfaceView().getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		/**
		 * 根据GetSDKOptionInt(95)的返回值选择视频采集方式，
		 * 否则优先选择前置摄像头
		 */
		if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3){
			activity.getLocalSurfaceView().getHolder().addCallback(
					AnyChatCoreSDK.mCameraHelper);
			AnyChatCoreSDK.mCameraHelper.GetCameraNumber();
		}else{
			String[] strVideoCaptures = anychat.EnumVideoCapture();
			// A capture device is chosen only when there is more than one. The first name
			// containing "Front" (case-sensitive) wins; if none matches, the SDK default stays.
			if (strVideoCaptures != null && strVideoCaptures.length > 1) {
				for (int i = 0; i < strVideoCaptures.length; i++) {
					String captureName = strVideoCaptures[i];
					if (captureName.indexOf("Front") >= 0) {
						anychat.SelectVideoCapture(captureName);
						break;
					}
				}
			}
		}

		//VideoOnly
		if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5){
			// When option 83 is 5, the remote video is bound through mVideoHelper here, and
			// updateVideoPositions skips the format and size changes for both surfaces.
			int index = anychat.mVideoHelper.bindVideo(activity.getRemoteSurfaceView()
					.getHolder());
			anychat.mVideoHelper.SetVideoUser(index, remoteUserId);
		}
		// Places the remote surface above the window and above surfaces not marked on top, so the
		// draggable view stays visible.
		activity.getRemoteSurfaceView().setZOrderOnTop(true);
	}

	public void connectServer() {
		// Connect and Login are issued back to back. The result arrives in OnAnyChatLoginMessage,
		// which enters roomId only on error code 0.
		anychat.Connect(serverAddress, serverPort);
		anychat.Login("user" + localUserId, "123456");

		AppLog.log("开始连接服务器 地址：" + serverAddress + ":" + serverPort);
	}

	/**
	 * Each ready flag turns true once, after the SDK reports camera state 2 and a non-zero width
	 * for that user; until then every tick retries. The local user is addressed as -1 in these
	 * calls.
	 */
	private void updateVideoPositions() {
		if (closing || anychat == null)
			return;

		if (!remoteVideoReady) {
			int iCameraState = anychat.GetCameraState(remoteUserId);
			if (iCameraState == 2) {
				int width = anychat.GetUserVideoWidth(remoteUserId);
				if (width != 0) {

					SurfaceHolder holder = activity.getRemoteSurfaceView()
							.getHolder();
					//VideoOnly
					if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
						// Sets the buffer to the stream's own size; for example, a 320x240 stream
						// gives a 320x240 buffer that is scaled to the view.
						holder.setFormat(PixelFormat.RGB_565);
						holder.setFixedSize(anychat.GetUserVideoWidth(remoteUserId),
								anychat.GetUserVideoHeight(remoteUserId));
					}
					Surface surface = holder.getSurface();

					anychat.SetVideoPos(remoteUserId, surface,
							0, 0, 0, 0);
					// Set after binding so that later ticks do not rebind this surface.
					remoteVideoReady = true;
				}
			}
		}
		if (!localVideoReady) {
			int iCameraState = anychat.GetCameraState(-1);
			if (iCameraState == 2) {
				int width = anychat.GetUserVideoWidth(-1);
				if (width != 0) {
					SurfaceHolder holder = activity.getLocalSurfaceView()
							.getHolder();
					//VideoOnly
					if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
						holder.setFormat(PixelFormat.RGB_565);
						holder.setFixedSize(anychat.GetUserVideoWidth(-1),
								anychat.GetUserVideoHeight(-1));
					}
					Surface surface = holder.getSurface();

					anychat.SetVideoPos(-1, surface, 0,
							0, 0, 0);
					localVideoReady = true;
				}
			}
		}
	}

	/**
	 * Clearing both flags makes the next ticks bind the surfaces again to the restarted streams.
	 */
	private void enableMediaControl() {
		anychat.UserCameraControl(remoteUserId, 1);
		anychat.UserSpeakControl(remoteUserId, 1);
		anychat.UserCameraControl(-1, 1);
		anychat.UserSpeakControl(-1, 1);
		remoteVideoReady = false;
		localVideoReady = false;
	}

	public void resume() {
		// Acts only when anychat exists and option 83 is 5. It rebinds the remote surface,
		// restarts media and clears closing so ticks bind again; in other modes it does nothing.
		if(anychat!=null&&AnyChatCoreSDK.GetSDKOptionInt(83) == 5){
			int index = anychat.mVideoHelper.bindVideo(activity.getRemoteSurfaceView()
					.getHolder());
			anychat.mVideoHelper.SetVideoUser(index, remoteUserId);
			enableMediaControl();
			closing=false;
		}
	}

	public void release() {

		// The timer is stopped and uiHandler is cleared before teardown, so no tick reaches
		// updateVideoPositions while the SDK is being released.
		if (pollTimer != null)
			pollTimer.cancel();
		if (pollTask != null)
			pollTask = null;

		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}

		// 退出SDK
		if (anychat != null) {
			// endCall turns media off and, on its first run after start, posts the result. The SDK
			// is then left, logged out and released, in that order.
			endCall();
			anychat.mSensorHelper.DestroySensor();
			anychat.LeaveRoom(roomId);
			anychat.Logout();
			anychat.Release();

			activity.finish();
		}
	}

	public void onResume() {

	}

	public void endCall() {
		if (anychat != null) {
			// From here on, updateVideoPositions returns at once.
			closing = true;

			anychat.UserCameraControl(remoteUserId, 0);
			anychat.UserSpeakControl(remoteUserId, 0);

			anychat.UserCameraControl(-1, 0);
			anychat.UserSpeakControl(-1, 0);
		}
		// Only the first endCall after start sets RESULT_OK with status 2 and finishes; later
		// calls only turn media off.
		if (endCount == 0) {
			endCount++;
			Intent intent = new Intent();
			intent.putExtra(VideoActivity.TAG_STATUS, 2);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	public void finish() {
		release();
	}

	// 点击事件处理
	@Override
	public void onClick(View v) {
		// A click on the local surface matches neither branch and does nothing.
		if (v == activity.getBackButton()) {
			Intent intent = new Intent();
			intent.putExtra(VideoActivity.TAG_STATUS, 2);
			activity.setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (v == activity.getHangUpButton()) {
			showExitDialog();
		}
	}

	// 移动窗口的触摸事件监听
	private View.OnTouchListener dragListener = new View.OnTouchListener() {
		// Last raw pointer position; it is refreshed after each move, so each MOVE applies only
		// the delta since the previous event.
		private int startY, startX;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = (int) event.getRawX();
				startY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				DisplayMetrics metrics = activity
						.getResources().getDisplayMetrics();
				int screenWidth = metrics.widthPixels;
				int screenHeight = metrics.heightPixels;

				// For example, a 200-px-wide view at left 50 dragged 80 px left gives l = -30,
				// which is clamped to l = 0 and r = 200.
				int distanceX = (int) event.getRawX() - startX;
				int distanceY = (int) event.getRawY() - startY;

				int l = v.getLeft() + distanceX;
				int t = v.getTop() + distanceY;
				int r = v.getRight() + distanceX;
				int b = v.getBottom() + distanceY;
				// 不让移动出屏幕范围
				if (l < 0) {
					l = 0;
					r = l + v.getWidth();
				}
				// The bounds use the full display size from DisplayMetrics, not the size of the
				// parent view.
				if (r > screenWidth) {
					r = screenWidth;
					l = r - v.getWidth();
				}
				if (t < 0) {
					t = 0;
					b = t + v.getHeight();
				}
				if (b > screenHeight) {
					b = screenHeight;
					t = b - v.getHeight();
				}
				// Moves the view directly; a later layout pass of its parent can put it back.
				v.layout(l, t, r, b);
				startX = (int) event.getRawX();
				startY = (int) event.getRawY();
				break;
			}
			// Consuming every event keeps the view's own click handling from running.
			return true;
		}
	};

	// 弹出结束视频的确认对话框
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("您的业务还在办理中，是否结束？");
		builder.setPositiveButton("结束", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra(VideoActivity.TAG_STATUS, 2);
				activity.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// Cancelling, or dismissing with the back key, leaves the call running.
		builder.setCancelable(true);
		builder.create().show();
	}

	// 应用SDK配置，获取应用的相关配置数据，并应用到SDK中
	private void applySdkOptions() {
		// 加载配置信息
		ConfigEntity configEntity = ConfigService.LoadConfig(context);
		// Custom quality is pushed only in mode 1. The fps value is multiplied by 4, so 15 becomes
		// 60, and options 33, 38 and 39 get the fixed values 10, 480 and 320.
		if (configEntity.mConfigMode == 1) // 自定义画面质量
		{
			AnyChatCoreSDK.SetSDKOptionInt(
					30,
					configEntity.mVideoBitrate);
			AnyChatCoreSDK.SetSDKOptionInt(
					31,
					configEntity.mVideoQuality);
			AnyChatCoreSDK.SetSDKOptionInt(
					33, 10);
			AnyChatCoreSDK.SetSDKOptionInt(
					32,
					configEntity.mVideoFps * 4);
			AnyChatCoreSDK.SetSDKOptionInt(
					38, 480);
			AnyChatCoreSDK.SetSDKOptionInt(
					39, 320);
			AnyChatCoreSDK.SetSDKOptionInt(
					34,
					configEntity.mVideoPreset);
		}
		// Everything below applies in every mode, including the sdkOption string that start stored
		// before initSdk ran.
		AnyChatCoreSDK.SetSDKOptionString(300,
				this.sdkOption);
		AnyChatCoreSDK.SetSDKOptionInt(
				35,
				configEntity.mConfigMode);
		AnyChatCoreSDK.SetSDKOptionInt(
				40,
				configEntity.mEnableP2P);
		// 视频数据复用模式
		AnyChatCoreSDK.SetSDKOptionInt(
				92,
				configEntity.mVideoOverlay);
		AnyChatCoreSDK.SetSDKOptionInt(
				3,
				configEntity.mEnableAEC);
		// 视频编码 硬编 开关
		AnyChatCoreSDK.SetSDKOptionInt(
				18,
				configEntity.mUseHWCodec);
		// 视频采集旋转角度
		AnyChatCoreSDK.SetSDKOptionInt(
				94,
				configEntity.mVideoRotateMode);
		// 视频采集偏色矫正
		AnyChatCoreSDK.SetSDKOptionInt(
				96,
				configEntity.mFixColorDeviation);
		// 使用Surfaceview显示视频
		AnyChatCoreSDK.SetSDKOptionInt(
				84,
				configEntity.mVideoShowGPURender);
		// 使用视频旋转矩阵
		AnyChatCoreSDK.SetSDKOptionInt(
				98,
				configEntity.mVideoAutoRotation);
	}

	// SDK事件：登录成功后进入房间，进入房间后打开双方的音视频
	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		// A non-zero code is not handled: the room is never entered, and the call stays without
		// media until the user leaves.
		if (dwErrorCode == 0) {
			anychat.EnterRoom(roomId, "");
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		// On failure, camera and speech stay off, and updateVideoPositions keeps polling without
		// binding.
		if (dwErrorCode == 0) {
			enableMediaControl();
		}
	}
}

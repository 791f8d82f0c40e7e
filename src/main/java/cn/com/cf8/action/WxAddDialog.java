/*
 * Shows a dialog with a WeChat ID, sized to 75% of the screen width. The add button copies the ID
 * to the clipboard and opens WeChat's launcher screen. The close button and the back key both
 * dismiss the dialog and tell the listener. build() must run before show() and before setWxNumber
 * if the ID is to be displayed; without it the ID is only stored, and show() does nothing.
 */
package cn.com.cf8.action;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.school.R;

/**
 * 自定义添加微信dialog
 */
public class WxAddDialog {
	private Context context;
	private Dialog dialog;
	private TextView wxNumberView;// 微信号
	private TextView addButton;// 立即添加
	private ImageView closeButton;// 关闭
	private Display display;// 屏幕
	private String wxNumber = "";
	private WxDialogListener listener;

	public WxAddDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public WxAddDialog build() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_jump_wx_dialog, null);
		addButton = (TextView) view.findViewById(R.id.tv_immediately_add);
		wxNumberView = (TextView) view.findViewById(R.id.tv_wx_number);
		closeButton = (ImageView) view.findViewById(R.id.iv_wx_close);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);

		bindClicks();
		return this;
	}

	private void bindClicks() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button notifies the listener before dismissing, while the back key
				// dismisses first and then notifies.
				if (listener != null) {
					listener.onClose();
				}
				dismiss();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 添加到微信，复制微信号，启动微信
					ClipboardManager clipboard = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// The ID is copied and onCopied fires before WeChat is launched, so both still
					// happen when WeChat is missing.
					clipboard
							.setPrimaryClip(ClipData.newPlainText(null,
									wxNumber));
					if (listener != null) {
						listener.onCopied();
					}
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// An explicit component targets WeChat's launcher activity. NEW_TASK is added
					// because the context may not be an Activity.
					ComponentName componentName = new ComponentName(
							"com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(componentName);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context,
							"检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public WxAddDialog setWxNumber(String wx) {
		this.wxNumber = wx;
		if (wxNumberView != null) {
			// The ID is inserted into the HTML unescaped and shown in colour between the fixed
			// Chinese text.
			wxNumberView.setText(Html.fromHtml("微信号<font color='#e04b48'>"
					+ wx + "</font>复制成功"));
		}
		return this;
	}

	public void show() {
		if (dialog != null) {
			// Not cancelable, so the back key and outside taps do not close the dialog on their
			// own; the key listener below handles back instead.
			dialog.setCancelable(false);
			dialog.show();
			dialog.setOnKeyListener(keyListener);
		}
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public WxAddDialog setListener(WxDialogListener l) {
		this.listener = l;
		return this;
	}

	public interface WxDialogListener {
		public void onCopied();

		public void onClose();
	}

	/**
	 * back键
	 */
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Reacts only on ACTION_DOWN, so each back press produces one onClose. Returning false
			// leaves the event unconsumed.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismiss();
				if (listener != null) {
					listener.onClose();
				}
			}
			return false;
		}
	};

}

/*
 * Shows alert dialogs and a progress dialog. The instance method builds a confirm/cancel dialog on
 * the Context given to the constructor and forwards each button tap to a DialogTwoButtonListener.
 * The static methods show a one-button alert and manage a single shared progress dialog.
 * showProgress does nothing while that dialog is showing, and dismissProgress closes it and clears
 * the reference so the next call creates a new one.
 */
package cn.com.cf8.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class DialogUtil {
	/**
	 * Static, so it is shared by all callers and activities.
	 */
	private static ProgressDialog progressDialog;
	private Context context;

	public DialogUtil(Context context) {
		this.context = context;
	}

	/** 两个按钮的对话框的回调 */
	public interface DialogTwoButtonListener {
		void confirm();

		void cancel();
	}

	/**
	 * 显示确认/取消两个按钮的对话框
	 * 
	 * @param title
	 * @param msg
	 * @param okText 确认按钮文字
	 * @param listener
	 */
	public void showDialog(String title, String msg, String okText,
			final DialogTwoButtonListener listener) {
		// The listener is called on each button tap, so a null listener fails only when a button
		// is pressed.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.confirm();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				}).show();
	}
	
	/**
	 * 显示提示的alert
	 * 
	 * @param activity
	 * @param msg
	 */
	public static void showAlert(Activity activity,
			String msg) {
		// Exceptions, such as a window-token error on a finishing activity, are printed and the
		// alert is dropped.
		try {
			new AlertDialog.Builder(activity)
					.setTitle("提示").setMessage(msg)
					.setPositiveButton("确认", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示进度条
	 * 
	 * @param activity
	 * @param msg
	 */
	public static void showProgress(Activity activity,
			String msg) {
		// A dialog already showing is kept, so repeated calls don't stack dialogs.
		if (progressDialog == null || !progressDialog.isShowing()) {
			try {
				// Indeterminate and cancelable by the user.
				progressDialog = ProgressDialog.show(activity, "", msg, true, true);
			} catch (WindowManager.BadTokenException ex) {
				// On a bad window token, retries with the parent activity, as for an activity
				// hosted inside another.
				try {
					progressDialog = ProgressDialog.show(activity.getParent(),
							"", msg, true, true);
				} catch (Exception e) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public static void dismissProgress() {
		// Any dismiss error is swallowed; in that case the reference is not cleared.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}
}

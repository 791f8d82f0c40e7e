package cn.com.cf8.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.WindowManager;

public class DialogUtil {
	private static ProgressDialog progressDialog;
	
	/**
	 * 显示提示的alert
	 * 
	 * @param activity
	 * @param msg
	 */
	public static void showAlert(Activity activity,
			String msg) {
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
		// A new dialog is created only when none is tracked or the tracked one is hidden, so
		// repeated calls keep a single dialog.
		if (progressDialog == null || !progressDialog.isShowing()) {
			try {
				progressDialog = ProgressDialog.show(activity, "", msg, true, true);
			} catch (WindowManager.BadTokenException ex) {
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
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Cleared so the next showProgress builds a fresh dialog.
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}
}

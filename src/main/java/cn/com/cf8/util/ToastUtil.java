/*
 * Shows a toast on the UI thread of the Activity passed in, keeping one static Toast that each
 * call cancels and replaces. Duration can be short, long, or given by the caller.
 */
package cn.com.cf8.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;

	private static final void showToast(final Context context, final CharSequence message, int duration) {
		((Activity) context).runOnUiThread(new Runnable() {

			public void run() {
				// Cancelling the previous toast makes the new message appear at once instead of
				// queueing.
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
				toast = Toast.makeText(context, message, duration);
				toast.show();
			}
		});
	}

	public static void showShort(Context context, CharSequence message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	public static void show(Context context, CharSequence message, int duration) {
		showToast(context, message, duration);
	}

}

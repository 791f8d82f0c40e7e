/*
 * Static helpers for an Android app: dialogs and toasts, storage paths, plain text file reading
 * and writing, lenient number parsing, filling user placeholders into URLs, Base64 and string
 * splitting. Two pieces of static state are shared. One is a single loading dialog that
 * showLoading replaces and dismissLoading clears. The other is a single toast that each new toast
 * cancels. File and parse helpers report failure through sentinel returns (false, null, empty
 * string or 0) and print the stack trace instead of throwing.
 */
package cn.com.cf8.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import cn.com.cf8.school.storage.ManagerHolder;

public class AppUtil {

	/**
	 * The one loading dialog this class tracks, so at most one is on screen through showLoading.
	 */
	private static Dialog dialog;
	/**
	 * Last toast shown, cancelled before the next one so messages replace each other instead of
	 * queueing.
	 */
	private static Toast toast = null;
	/**
	 * Read once when the class loads, not each time storage is checked.
	 */
	public final static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final void showMessageDialog(Context context, String message, String title) {
		if (message != null) {
			// Commas become line breaks, so "a,b" shows as two lines; a null message shows no
			// dialog at all.
			message = message.replace(",", "\n");
			LogUtil.logPlain("Util", message);
			new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton("知道了", null).create().show();
		}
	}

	public static final void showLoading(Context context, String title, String loading) {
		// Dismiss first so a still-showing dialog is not orphaned when the field is overwritten.
		dismissLoading();
		// A null or empty title or text falls back to the default strings.
		dialog = ProgressDialog.show(context, TextUtils.isEmpty(title) ? "请稍候" : title, TextUtils.isEmpty(loading) ? "正在加载..." : loading);
	}

	public static final void dismissLoading() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static final void showToastOnUiThread(final Activity activity, final String toastStr, final String title) {
		// Posting to the UI thread lets callers on any thread show a toast.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
				toast = Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public static final void showToast(Activity activity, String toastStr) {
		showToastOnUiThread(activity, toastStr, null);
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Picks the external cache when storage is mounted, else the internal one; any exception, such
	 * as getExternalCacheDir returning null, also falls back to internal.
	 */
	public static String getCacheDirectory(Context context) {
		String dir = "";
		try {
			if (isExternalStorageMounted()) {
				dir = context.getExternalCacheDir().getAbsolutePath();
			} else {
				dir = context.getCacheDir().getAbsolutePath();
			}
		} catch (Exception e) {
			dir = context.getCacheDir().getAbsolutePath();
		}
		return dir;
	}

	/**
	 * Returns "" when external storage is not mounted; otherwise returns the "/cf8" folder under
	 * the storage root, creating it if absent.
	 */
	public static String getAppExternalDir() {
		String appExternalDir = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			appExternalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cf8";
			LogUtil.logInfo("外出++" + appExternalDir);
			File externalFile = new File(appExternalDir);
			if (!externalFile.exists()) {
				externalFile.mkdirs();
			}
		}
		return appExternalDir;
	}

	/**
	 * Creates the directory if needed; returns false only when opening or writing the file throws
	 * an IOException; isAppend chooses append over overwrite.
	 */
	public static boolean writeTextFile(String dir, String file, boolean isAppend, String content) {
		boolean isSuccess = true;
		File f = new File(dir);
		if (!f.exists() || !f.isDirectory()) {
			f.mkdirs();
		}
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(dir + File.separator + file, isAppend));
			bw.write(content);
			bw.flush();
			bw.close();

		} catch (IOException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Returns null when the path is missing, is not a regular file, or reading fails, and an empty
	 * list for an empty file; each line is also logged.
	 */
	public static List<String> readLines(String file) {

		File mFile = new File(file);
		List<String> list = null;
		if (mFile.exists() && mFile.isFile()) {
			try {
				list = new ArrayList<String>();
				BufferedReader reader;

				reader = new BufferedReader(new FileReader(mFile));
				String line = "";

				while ((line = reader.readLine()) != null) {
					list.add(line);
					LogUtil.logInfo("====*******   " + line);
				}
				reader.close();
			} catch (Exception e) {
				list = null;
				e.printStackTrace();
			}

		}
		return list;
	}

	/**
	 * Reads char by char in the platform default charset; any failure returns "", which looks the
	 * same as an empty file.
	 */
	public static String readFileText(File mFile) {
		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream(mFile));
			StringBuilder builder = new StringBuilder();
			int len = 0;
			while ((len = isr.read()) != -1) {
				builder.append((char) len);
			}
			isr.close();
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * These parse helpers map null or malformed input to 0, e.g. parseInt("12a") gives 0, so a
	 * real 0 and an error can't be told apart.
	 */
	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static float parseFloat(String str) {
		try {
			return Float.parseFloat(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0f;
	}

	public static long parseLong(String str) {
		try {
			return Long.parseLong(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static double parseDouble(String str) {
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Substitutes current user fields from ManagerHolder; a null field becomes the text "null".
	 * Example: "h/p?a={uid}:b=1" with uid 7 becomes "h/p?a=7&b=1".
	 */
	public static String replaceUserPlaceholders(String url) {
		boolean replaced = false;
		if (url.contains("{uid}")) {
			replaced = true;
			url = url.replace("{uid}", "" + ManagerHolder.getInstance().getUserManager().getServerUid());
		}
		if (url.contains("{mobile}")) {
			replaced = true;
			url = url.replace("{mobile}", "" + ManagerHolder.getInstance().getUserManager().getMobile());
		}
		if (url.contains("{nickname}")) {
			replaced = true;
			url = url.replace("{nickname}", "" + ManagerHolder.getInstance().getUserManager().getNickName());
		}
		if (url.contains("{username}")) {
			replaced = true;
			url = url.replace("{username}", "" + ManagerHolder.getInstance().getUserManager().getUsername());
		}
		if (url.contains("{photo}")) {
			replaced = true;
			url = url.replace("{photo}", "" + ManagerHolder.getInstance().getUserManager().getPhotoUrl());
		}
		// Only when a placeholder was replaced, every colon after the first "?" becomes "&",
		// including colons inside substituted values; text before the "?" is untouched.
		if (replaced && url.contains("?")) {
			int index = url.indexOf("?");
			String path = url.substring(index + 1).replace(":", "&");
			url = url.substring(0, index + 1) + path;
		}
		return url;
	}

	/**
	 * Null or empty input gives null; DEFAULT wraps lines and ends with a newline, so "ab" encodes
	 * to "YWI=\n".
	 */
	public static String base64Encode(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			byte[] content = str.getBytes("UTF-8");
			byte[] encode = Base64.encode(content, 0, content.length, Base64.DEFAULT);
			return new String(encode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String[] splitText(String text, String flag) {
		// flag is a regex, and limit -1 keeps trailing empties: "a,,b," split on "," gives
		// ["a","","b",""].
		return text.split(flag, -1);
	}

	public static String[] splitNonEmpty(String text, String flag) {
		String[] arry = text.split(flag, -1);
		// Blank or whitespace-only text yields an empty array instead of a single blank element,
		// e.g. " " gives {}.
		return (arry.length == 1 && TextUtils.isEmpty(arry[0].trim())) ? new String[] {} : arry;
	}

	/**
	 * Sends the badge count through a launcher content-provider call; where that provider doesn't
	 * exist the call throws and the error is only logged.
	 */
	public static void setBadgeNumber(Context context, int num) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("package", "com.winner.simulatetrade");
			bundle.putString("class", "com.winner.other.SplashActivity");
			bundle.putInt("badgenumber", num);
			context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
		} catch (Exception e) {
			LogUtil.logInfo(e.getMessage() + "huawei");
		}

	}
}

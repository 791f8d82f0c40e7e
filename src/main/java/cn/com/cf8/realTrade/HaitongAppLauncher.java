/*
 * Opens a broker account app through a custom URI scheme and, if no activity can be started for
 * it, asks the user whether to download the app's package with ApkDownloader. One shared instance
 * is obtained through getInstance.
 */
package cn.com.cf8.realTrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.com.cf8.util.ToastUtil;

public class HaitongAppLauncher {
	
	/**
	 * Holder class: the instance is created on the first getInstance call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		private static final HaitongAppLauncher INSTANCE = new HaitongAppLauncher();
	}
	
	public static HaitongAppLauncher getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public void openApp(final Context context){
		// GINGERBREAD is API 9, which matches ApkDownloader's DownloadManager requirement.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ToastUtil.showShort(context, "您的系统版本过低，请选择其他券商");
		else{
			try {
				Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("CRHSJKH://channel=vBPrfH&mobileNo=&accessKey=YOUR_ACCESS_KEY"));
				context.startActivity(appIntent);
			} catch (Exception e) {
				new AlertDialog.Builder(context).setTitle("提示").setMessage("确认下载海通证券开户应用吗？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new ApkDownloader(context).startDownload(downloadUrl, "海通手机开户", "海通手机开户  应用下载...", "htsec-sjkh.apk");
					}
				})
				.setNegativeButton("取消", null).show();
			}
		}
	}
	
	public static final String APP_KEY = "YOUR_APP_KEY";
	/**
	 * Same channel value as the one in the scheme URI above.
	 */
	public static final String CHANNEL = "vBPrfH";
	private String downloadUrl = "http://khmobile.htsec.com/haitong-release-4other.apk";

}

/*
 * Downloads a file through the system DownloadManager into the public Downloads directory and,
 * once that download completes successfully, hands it to the package installer. startDownload
 * registers the completion receiver before enqueuing so the broadcast cannot be missed. The
 * receiver then looks up the finished download's status and local URI, starts an install view
 * intent, and unregisters itself.
 */
package cn.com.cf8.realTrade;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ToastUtil;

public class ApkDownloader {
	public ApkDownloader(Context context){
		this.context = context;
	}
	
	/**
	 * DownloadManager exists from API 9, hence the target annotation; the request may use Wi-Fi or
	 * mobile data and shows the given title and description.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void startDownload(final String serverPath, String title, String desc, String saveFileName) {
		ToastUtil.showLong(context, "正在下载，请稍后...");
		
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(downloadCompleteReceiver, filter);
		
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(serverPath));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
		.setTitle(title).setDescription(desc);
		try {
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, saveFileName);
		} catch(Exception e) {
			Intent intent = new Intent();
        	intent.setAction(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse(serverPath));
        	context.startActivity(intent); 
		}
		downloadManager.enqueue(request);
	}
	
	private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public void onReceive(Context context, Intent intent) {
			DownloadManager downloadManager = (DownloadManager) ApkDownloader.this.context.getSystemService(Context.DOWNLOAD_SERVICE);
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downLoadId);
				Cursor cursor = downloadManager.query(query);
				// Only a successful download triggers the install and the unregistering; after a
				// failed one the receiver stays registered for later completion broadcasts.
				if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
					String apkPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					LogUtil.logInfo(apkPath);
					// 下载成功时安装
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(Uri.parse(apkPath), "application/vnd.android.package-archive");
					// NEW_TASK is needed because the receiver's context is not an activity.
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(installIntent);
					
					ApkDownloader.this.context.unregisterReceiver(ApkDownloader.this.downloadCompleteReceiver);
				}
			}
		}
	};
	
	/**
	 * The same context must be used to register and unregister the receiver; it also supplies the
	 * DownloadManager service.
	 */
	Context context;
	private DownloadManager downloadManager;

}

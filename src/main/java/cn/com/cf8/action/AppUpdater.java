/*
 * Downloads an update apk and starts the system installer for it. startUpdate shows a
 * non-cancelable progress dialog, then a worker thread streams the URL into external storage and
 * posts progress and finish messages to a Handler, which updates the bar and calls installApk. The
 * Cancel button sets a flag that the worker checks after each chunk, and savePath and progress are
 * fields written by the worker and read on the handler's thread. A second route, startDownload,
 * hands the URL to the system DownloadManager and installs from a broadcast receiver when the
 * download completes.
 */
package cn.com.cf8.action;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.cf8.school.R;
import cn.com.cf8.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdater {
    private Context context;
    private String downloadUrl;
    /**
     * Folder name placed under the external storage root for the threaded download, and used as
     * the subfolder for DownloadManager destinations.
     */
    private String downloadDir = "/updownload";
    private AppInfo appInfo = new AppInfo();
    private Dialog progressDialog;
    private ProgressBar progressBar;

    private DownloadManager downloadManager;
    //下载的id  
    private long downloadId;

    /**
     * Percent written by the worker thread and read by the handler when MSG_PROGRESS arrives.
     */
    private int progress;
    /**
     * Set by the Cancel button; the download loop stops at its next check, and since MSG_FINISH is
     * then never sent, no install follows.
     */
    private boolean cancelled = false;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    /**
     * Download directory, set by the worker before any data arrives and reused by installApk to
     * locate the file.
     */
    private String savePath;

    public AppUpdater(Context context, String downloadUrl) {
        this.context = context;
        this.downloadUrl = downloadUrl;

    }

    public void startUpdate() {
        showProgressDialog();
    }

    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.progressbar, null);
        progressBar = (ProgressBar) view.findViewById(R.id.downprogressbar);
        builder.setView(view);
        builder.setTitle("升级中......");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelled = true;

            }
        });
        progressDialog = builder.create();

        // The user can close the dialog only through Cancel, which also sets the cancelled flag.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        startDownloadThread();
    }

    private void startDownloadThread() {
        new DownloadThread().start();
    }


    private class DownloadThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            File file = null;
            String path = "";
            URL url = null;
            // Without mounted external storage, nothing is downloaded and the dialog is simply
            // closed.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // The root plus "/" plus downloadDir yields a doubled slash
                    // (root//updownload), which file paths accept.
                    savePath = sdpath + downloadDir;
                    path = String.format("%s/%s",savePath, appInfo.getApkName());
                    url = new URL(downloadUrl);
                    LogUtil.logInfo("=================== update url: ", downloadUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    is = connection.getInputStream();
                    File dirFile = new File(savePath);
                    if (!dirFile.exists()) {
                        // mkdir creates only the last level; the storage root above it already
                        // exists.
                        dirFile.mkdir();
                    }
                    file = new File(savePath, appInfo.getApkName());
                    fos = new FileOutputStream(file);
                    int len;
                    //缓冲buf
                    byte[] buf = new byte[1024];
                    int total = 0;
                    // 进度按下载内容自身的长度计算
                    int length = connection.getContentLength();
                    while (true) {
                        len = is.read(buf);
                        // read returns -1 at the end of the stream; the finish message is posted
                        // so that installApk runs on the handler's thread.
                        if (len <= 0) {
                            handler.sendEmptyMessage(MSG_FINISH);
                            break;
                        }
                        total += len;
                        // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50.
                        progress = (int) (((float) total / length) * 100);
                        handler.sendEmptyMessage(MSG_PROGRESS);
                        fos.write(buf, 0, len);
                        // Checked only after the chunk is written, so a cancelled download leaves
                        // a partial file behind.
                        if (cancelled) {
                            break;
                        }
                    }
                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Failures report the intended apk path to the failure handler.
                    com.vendor.download.file.util.DownloadFailureHandler.onDownloadFailed(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    com.vendor.download.file.util.DownloadFailureHandler.onDownloadFailed(path);
                } finally {
                    // Runs after success, failure or cancel to release the streams and the
                    // connection; the close calls are wrapped because close can throw.
                    try {
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Built with the looper of the thread that creates the AppUpdater, so progress updates and
     * installApk run there rather than on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    progressBar.setProgress(progress);
                    break;
                case MSG_FINISH:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing if the apk file is absent.
     */
    private void installApk() {
        File file = new File(savePath, appInfo.getApkName());
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // setFlags replaces all existing flags, so on this branch the intent carries only
                // the read grant.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, "cn.com.cf8.school.fileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        }
    }

    /**
     * Registers the completion receiver before enqueueing so a fast download's broadcast is not
     * missed. The destination falls back from the app's external files dir, to the public
     * Downloads dir, to a public dir named downloadDir; if all of them fail, or enqueue fails, the
     * threaded download with its dialog runs instead.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void startDownload() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, filter);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String destination = downloadDir;
        DownloadManager.Request request;
        LogUtil.logDebug("path", destination);
        request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Downloads may use either mobile data or Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle("模拟炒股");
        request.setDescription("版本更新，正在下载安装包...");
        try {
            request.setDestinationInExternalFilesDir(context, destination, appInfo.getApkName());//指定存储路径 ---- 可在当前应用缓存空间中，，，（外界删除应用随之删除）
        } catch (Exception e) {
            e.printStackTrace();
            try {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appInfo.getApkName());//指定存储路径 --- 存储在外界公共空间中 需要用户创建权限，，，（外界删除应用也不会删除）
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    request.setDestinationInExternalPublicDir(destination, appInfo.getApkName());//指定存储路径 --- 存储在外界公共空间中 需要用户创建权限，，，（外界删除应用也不会删除）
                } catch (Exception e2) {
                    showProgressDialog();
                    e2.printStackTrace();
                    return;
                }
            }
        }
        try {
            downloadId = downloadManager.enqueue(request);  //下载该路径
        } catch (Exception e) {
            showProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * Handles only ACTION_DOWNLOAD_COMPLETE: it looks up the finished download by the id in the
     * broadcast and, on success, opens the installer for its local Uri and unregisters itself; any
     * other status leaves the receiver registered.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void onReceive(final Context context, Intent intent) {
            DownloadManager mDownloadManager = (DownloadManager) AppUpdater.this.context.getSystemService(Context.DOWNLOAD_SERVICE);

            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // 0 is used when the extra is missing.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);  //下载的id
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = mDownloadManager.query(query);
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            String downloadPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));  //下载完成后的本地路径
                            LogUtil.logDebug(downloadPath);
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);   //创建intent去安装这个文件
                            Uri uri = Uri.parse(downloadPath);
                            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");  //打开这个路径的数据
                            // NEW_TASK is required because the receiver's context need not be an
                            // activity.
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(installIntent);   //通过uri，弹出安装界面
                            AppUpdater.this.context.unregisterReceiver(downloadReceiver);
                            break;
                    }
                }
            }

        }
    };

}

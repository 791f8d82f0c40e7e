/*
 * Checks a server for a newer build. checkUpdate starts a thread that downloads a small text file,
 * decodes it as GBK and parses it as an integer. When that integer is greater than localVersion,
 * an empty message goes to a Handler, which shows the upgrade dialog on that handler's thread. The
 * upgrade button opens the package link in a viewer and ends the process; the other button just
 * closes the dialog.
 */
package cn.com.cf8.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 自动更新相关
 */
public class UpdateChecker {
    /**
     * Compared numerically with the trimmed remote text, so a remote value of localVersion + 1
     * triggers the prompt and an equal value does not.
     */
    private final int localVersion = 20150728;
    private Handler handler;
    private Context context;
    // 服务器上的更新文件地址
    private static final String UPDATE_URL = "http://update.example/android/xt.txt";
    /**
     * Set by the fetch thread. It holds the raw, untrimmed text even when that text is not a
     * number, and it is reset to null when the fetch fails.
     */
    private String remoteVersion = null;

    public UpdateChecker(Context context) {
        // Handler() binds to the constructing thread's looper, so the checker must be created on a
        // thread with a looper, such as the UI thread. The context field it reads is assigned
        // right after, before any message can arrive.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                showUpdateDialog(UpdateChecker.this.context);
                super.handleMessage(msg);
            }
        };
        this.context = context;
    }

    public String getRemoteVersion() {
        return remoteVersion;
    }

    /**
     * 检查升级
     */
    public void checkUpdate() {
        VersionFetchThread vfThread = new VersionFetchThread();
        vfThread.start();
    }

    /**
     * 提示升级
     *
     * @param context context
     */
    public void showUpdateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("有可用更新")
                .setMessage("\n新版本请下载使用")
                .setPositiveButton("升级",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://update.example/app.apk"));
                                context.startActivity(intent);
                                // The process is ended right after the download link is handed to
                                // the viewer.
                                System.exit(0);
                            }
                        })
                .setNegativeButton("使用现有版本",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * 获取服务器版本的线程
     */
    private class VersionFetchThread extends Thread {
        public void run() {
            BufferedInputStream bis = null;
            InputStream ins = null;
            HttpURLConnection huc = null;// http连接
            ByteArrayBuffer baf = null;

            try {
                URL url = new URL(UPDATE_URL);
                huc = (HttpURLConnection) url.openConnection();
                huc.setConnectTimeout(5000);
                ins = huc.getInputStream();
                bis = new BufferedInputStream(ins);
                baf = new ByteArrayBuffer(100);

                int current = -1;
                // Reads byte by byte into a buffer that starts at 100 bytes and grows as needed.
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                // 读取了远程版本文件
                remoteVersion = null;
                if (baf != null && baf.length() > 0) {
                    remoteVersion = new String(baf.toByteArray(), "GBK");
                    int remoteVersionInt = 0;
                    try {
                        // Unparseable text leaves the value at 0, which never exceeds
                        // localVersion, so no prompt is shown.
                        remoteVersionInt = Integer.parseInt(remoteVersion.trim());
                    } catch (Exception e) {
                    }
                    if (remoteVersionInt > localVersion) {
                        // 提示更新
                        handler.sendMessage(new Message());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                remoteVersion = null;
            } finally {
                // Resources are released whether the fetch succeeded or threw.
                if (baf != null) {
                    baf.clear();
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (huc != null) {
                    huc.disconnect();
                }
            }
        }
    }
}

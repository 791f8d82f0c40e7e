/*
 * Downloads one URL into a local file with several threads, each fetching its own byte range and
 * writing it at that offset with RandomAccessFile. getDownloadInfo must run first, and download
 * calls it when needed. It restores the ranges from SharedPreferences, or if there is no record it
 * probes the server for the length on a worker thread, presizes the file and splits it. download
 * then starts a PartThread for each unfinished range. After every read the thread adds to its
 * range's done count, rewrites the whole saved record and posts the chunk size to the Handler;
 * pause and worker errors set the shared state, which threads check after each chunk.
 */
package cn.com.cf8.scan.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程断点下载一个文件。文件按线程数分段，每段用 Range 请求下载到 RandomAccessFile 的对应位置；
 * 每收到一块数据就发一条消息给 Handler：what=1，obj=url，arg1=这次收到的字节数。
 * 各段的进度存在 SharedPreferences（文件 "downloader"，键是 url），暂停后再 download() 从断点继续；
 * delete(url) 删掉进度记录（不删下载好的文件），reset() 回到初始状态。
 */
public class Downloader {

    private static final int INIT = 1;        // 初始状态
    private static final int DOWNLOADING = 2; // 正在下载
    private static final int PAUSE = 3;       // 暂停

    private final String urlstr;    // 下载地址
    private final String localfile; // 保存路径
    private final int threadcount;  // 线程数
    private final Handler mHandler;
    private final int flag;
    private final SharedPreferences prefs;

    /**
     * Total length in bytes, taken from the probe or from the first field of the saved record; it
     * stays 0 until one of them succeeds.
     */
    private int fileSize;
    // 每段 {开始位置, 结束位置, 已完成字节数}
    private int[][] parts;
    /**
     * Written by the caller's thread (download, pause, reset) and by workers on error, and read by
     * every worker after each chunk, hence volatile.
     */
    private volatile int state = INIT;

    public Downloader(String urlstr, String localfile, int threadcount, Context context,
                      Handler mHandler, int flag) {
        this.urlstr = urlstr;
        this.localfile = localfile;
        this.threadcount = threadcount;
        this.mHandler = mHandler;
        this.flag = flag;
        // Every Downloader shares this one preferences file; records are kept apart only by their
        // url key.
        this.prefs = context.getSharedPreferences("downloader", Context.MODE_PRIVATE);
    }

    public boolean isDownloading() {
        return state == DOWNLOADING;
    }

    /**
     * 取下载进度。第一次下载时先连一次服务器取文件大小、建好本地文件并分段；
     * 连网放在另一个线程里做并等它结束（主线程不许连网）。
     */
    public LoadInfo getDownloadInfo() {
        // The saved record is preferred so a resumed download keeps its ranges and counts; the
        // server is probed only when there is no record.
        if (parts == null && !loadParts()) {
            Thread probe = new Thread(new Runnable() {
                @Override
                public void run() {
                    initParts();
                }
            });
            probe.start();
            try {
                // join blocks the caller until the probe ends, so parts and fileSize are already
                // set, or left unset on failure, when the sum below runs.
                probe.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // complete is the sum of every range's done count; e.g. ranges with 3, 1 and 0 done give
        // 4. It stays 0 when there are no parts.
        int complete = 0;
        if (parts != null) {
            for (int[] part : parts) {
                complete += part[2];
            }
        }
        return new LoadInfo(fileSize, complete, urlstr);
    }

    /** 开始或继续下载，每段一个线程 */
    public void download() {
        if (parts == null) {
            getDownloadInfo();
        }
        // Null parts means neither a record nor a probe worked; a download that is already running
        // is not started a second time.
        if (parts == null || state == DOWNLOADING) {
            return;
        }
        state = DOWNLOADING;
        for (int i = 0; i < parts.length; i++) {
            int[] part = parts[i];
            // A range is unfinished while its next offset start+done is still within end; e.g.
            // {3,5,3} gives 6 > 5 and is skipped, while {3,5,1} gets a thread starting at 4.
            if (part[0] + part[2] <= part[1]) {
                new PartThread(part).start();
            }
        }
    }

    /** 暂停：各线程读完当前这一块后停下，进度已保存 */
    public void pause() {
        // Workers see this only after their current read returns, so each may still write, save
        // and report one more chunk.
        state = PAUSE;
    }

    /** 删掉这个 url 的进度记录 */
    public void delete(String url) {
        // commit writes synchronously, so the record is gone before parts is cleared and the next
        // getDownloadInfo has to probe again.
        prefs.edit().remove(url).commit();
        // Only this downloader's in-memory ranges are dropped; for any other url only the saved
        // record is removed.
        if (urlstr.equals(url)) {
            parts = null;
        }
    }

    /** 回到初始状态 */
    public void reset() {
        state = INIT;
    }

    /**
     * Asks the server for the content length, presizes the local file to it and splits it into
     * threadcount ranges; on a non-positive length or an IOException it returns without setting
     * parts, so callers see null.
     */
    private void initParts() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlstr).openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            int length = connection.getContentLength();
            if (length <= 0) {
                return;
            }
            File file = new File(localfile);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // setLength creates the full-size file up front so each worker can seek straight to
            // its own offset; "rwd" writes file content synchronously.
            RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
            accessFile.setLength(length);
            accessFile.close();
            int[][] newParts = new int[threadcount][];
            // Ranges are inclusive: each gets length/threadcount bytes and the last also takes the
            // remainder, e.g. length 10 with 3 threads gives range 3 and parts {0,2}, {3,5},
            // {6,9}. threadcount must be at least 1.
            int range = length / threadcount;
            for (int i = 0; i < threadcount; i++) {
                int start = i * range;
                int end = (i == threadcount - 1) ? length - 1 : (i + 1) * range - 1;
                newParts[i] = new int[]{start, end, 0};
            }
            // fileSize and parts are set only after the file is ready, then saved so a later run
            // can resume.
            fileSize = length;
            parts = newParts;
            saveParts();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** 格式 "文件大小;开始,结束,已完成;..." */
    private synchronized void saveParts() {
        // e.g. size 10 with the ranges above and 1 byte done in the second gives
        // "10;0,2,0;3,5,1;6,9,0". The method locks the Downloader, the same monitor the workers
        // hold while bumping their counts.
        StringBuilder sb = new StringBuilder().append(fileSize);
        for (int[] part : parts) {
            sb.append(';').append(part[0]).append(',').append(part[1]).append(',').append(part[2]);
        }
        // apply writes in the background; this runs once per received chunk.
        prefs.edit().putString(urlstr, sb.toString()).apply();
    }

    /**
     * Parses the record written by saveParts back into fileSize and parts, with field 0 as the
     * size and each later field as one range; returns false only when no record exists.
     */
    private boolean loadParts() {
        String saved = prefs.getString(urlstr, null);
        if (saved == null) {
            return false;
        }
        String[] fields = saved.split(";");
        // There is one range fewer than there are fields, because field 0 holds the size.
        int[][] loaded = new int[fields.length - 1][];
        for (int i = 1; i < fields.length; i++) {
            String[] p = fields[i].split(",");
            loaded[i - 1] = new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
        }
        fileSize = Integer.parseInt(fields[0]);
        parts = loaded;
        return true;
    }

    /** 下载一段 */
    private class PartThread extends Thread {
        /**
         * The same array object held in parts, so counts added here are what saveParts writes and
         * what getDownloadInfo sums.
         */
        private final int[] part;

        PartThread(int[] part) {
            this.part = part;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            RandomAccessFile accessFile = null;
            InputStream is = null;
            try {
                connection = (HttpURLConnection) new URL(urlstr).openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                // The request resumes at start+done and runs to the inclusive end, e.g. {3,5,1}
                // sends "bytes=4-5".
                connection.setRequestProperty("Range", "bytes=" + (part[0] + part[2]) + "-" + part[1]);
                accessFile = new RandomAccessFile(localfile, "rwd");
                // The seek matches the Range start so the bytes land at the offset the server
                // sends them from.
                accessFile.seek(part[0] + part[2]);
                is = connection.getInputStream();
                byte[] buffer = new byte[4096];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    accessFile.write(buffer, 0, length);
                    // Same monitor as saveParts, so a count change never interleaves with a save
                    // that is reading the array.
                    synchronized (Downloader.this) {
                        part[2] += length;
                    }
                    saveParts();
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = urlstr;
                    // arg1 holds only this chunk's size; the Handler has to add the chunks up,
                    // starting from getDownloadInfo's complete when resuming.
                    message.arg1 = length;
                    mHandler.sendMessage(message);
                    // The pause check comes after saving and reporting, so a stopped thread's
                    // record matches what it wrote.
                    if (state == PAUSE) {
                        return;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // 出错当作暂停，再 download() 时从断点继续
                state = PAUSE;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (accessFile != null) {
                        accessFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}

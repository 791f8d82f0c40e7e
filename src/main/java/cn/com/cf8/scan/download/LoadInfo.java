/*
 * An immutable snapshot of one download's progress, built by Downloader.getDownloadInfo: the total
 * size, the bytes done summed over all ranges, and the url they belong to.
 */
package cn.com.cf8.scan.download;

/**
 * 一个下载任务的进度：文件总大小和已完成的字节数。
 */
public class LoadInfo {

    private int fileSize;
    private int complete;
    private String urlString;

    public LoadInfo(int fileSize, int complete, String urlString) {
        this.fileSize = fileSize;
        this.complete = complete;
        this.urlString = urlString;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getComplete() {
        return complete;
    }

    @Override
    public String toString() {
        return "LoadInfo [fileSize=" + fileSize + ", complete=" + complete + ", urlString=" + urlString + "]";
    }
}

/*
 * Stand-in for an unidentified download helper library (not served; the package name is a placeholder):
 * clean-up after a failed download. AppUpdater calls it when the apk download fails.
 */
package com.vendor.download.file.util;

import java.io.File;

public class DownloadFailureHandler {

    // 下载失败：删除写了一半的文件
    public static void onDownloadFailed(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}

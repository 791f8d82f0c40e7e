/*
 * Turns a picked Uri into the path of a file the app can read. A file Uri, or one with no scheme,
 * yields its own path. Any other Uri is first looked up in the media store for its DATA column.
 * Only when that gives nothing readable is its content copied into a new cache file, whose path is
 * returned.
 */
package com.torvora.app.sjkh.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把相册等返回的 Uri 变成可读的文件路径
 */
public class UriPathUtil {

    /**
     * file:// 取其路径；content:// 先查媒体库的 DATA 列，查不到(或文件不可读)时把内容复制到缓存目录，返回副本路径
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        // A bare path such as /sdcard/a.jpg parsed as a Uri has no scheme, so it is handled like a
        // file Uri.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Query errors are only logged, so the copy fallback below still runs.
            AppLog.debug("query DATA of " + uri + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A DATA value can name a file this app cannot open, so readability decides between that
        // path and a copy.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) throws IOException {
        // The name carries the current time, so picks made at different moments get different
        // files; the suffix is .jpg whatever the content is.
        File target = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null; turning that into IOException gives the caller one
        // error path.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        return target.getPath();
    }
}

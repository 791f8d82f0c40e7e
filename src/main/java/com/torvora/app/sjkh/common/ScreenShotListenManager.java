/*
 * Detects screenshots by watching the MediaStore image tables, not the screen. startListening
 * registers two ContentObservers, one each for the internal and external image URIs, and both run
 * on the main thread. On every change an observer queries the newest row of its table. That row
 * reaches the listener only if it was added after listening started, is at most ten seconds old,
 * has a different path from the last one reported and has a path containing a screenshot keyword.
 * The listener, start time and last reported path are shared by both observers.
 */
package com.torvora.app.sjkh.common;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * 截屏监听: 监视媒体库的图片表，新加入的图片路径像截屏(含 screenshot 等字样)且是开始监听后加入的，
 * 就把路径交给 ScreenShotListener.onShot(path)。onResume 里 startListening，onStop 里 stopListening。
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListenManager";

    /**
     * Only the file path and the add time (seconds since the epoch) are read.
     * handleMediaContentChange looks up both columns by name, so both must stay in this
     * projection.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    /** 截屏文件路径里常见的字样 */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"
    };

    /** 比当前时间早这么多秒加入的图片不算新截屏 */
    private static final long MAX_AGE_SECONDS = 10;

    public interface ScreenShotListener {
        void onShot(String imagePath);
    }

    private final Context context;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ScreenShotListener listener;
    private ContentObserver internalObserver;
    private ContentObserver externalObserver;
    /**
     * Stored in milliseconds and divided by 1000 before it is compared with DATE_ADDED seconds. A
     * value of 0 means "not listening" and makes handleMediaRowData drop every row.
     */
    private long startListenTime;
    /**
     * Shared by both observers, so an image is not reported again when the other table or the same
     * table fires again.
     */
    private String lastPath;

    private ScreenShotListenManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 每次返回一个新的监听器，各自独立注册 */
    public static ScreenShotListenManager getInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(ScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        // A non-null external observer marks an active session. A second call therefore keeps the
        // first start time and does not register the observers twice.
        if (externalObserver != null) {
            return;
        }
        startListenTime = System.currentTimeMillis();
        internalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        externalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // notifyForDescendants is true, so changes under row URIs of the table also trigger
        // onChange.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
    }

    public void stopListening() {
        if (internalObserver != null) {
            context.getContentResolver().unregisterContentObserver(internalObserver);
            internalObserver = null;
        }
        if (externalObserver != null) {
            context.getContentResolver().unregisterContentObserver(externalObserver);
            externalObserver = null;
        }
        // Setting this to 0 also stops reports from any onChange already posted to the handler,
        // because handleMediaRowData checks it first.
        startListenTime = 0;
    }

    /** 取表里最新加入的一张图片 */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Sorting by DATE_ADDED descending puts the most recently added image first. Only that
            // row is examined, so when several images arrive in one change only the newest can be
            // reported.
            cursor = context.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            handleMediaRowData(path, dateAdded);
        } catch (Exception e) {
            Log.w(TAG, "query " + contentUri + " failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void handleMediaRowData(String path, long dateAddedSeconds) {
        if (TextUtils.isEmpty(path) || listener == null || startListenTime == 0) {
            return;
        }
        // Example: listening started at 1,000,000 ms, which is 1000 s. A row added at 1005 s and
        // seen at 1012 s passes (1005 ≥ 1000, and 1012 − 1005 = 7 ≤ 10). Seen at 1016 s, the same
        // row is dropped as 16 s old.
        long nowSeconds = System.currentTimeMillis() / 1000;
        // 开始监听之前的，或者太早加入的，都不是这次的截屏
        if (dateAddedSeconds < startListenTime / 1000 || nowSeconds - dateAddedSeconds > MAX_AGE_SECONDS) {
            return;
        }
        // The duplicate check runs before the keyword test, and lastPath is set only when a shot
        // is reported. A screenshot seen by both observers therefore fires once.
        if (path.equals(lastPath) || !looksLikeScreenShot(path)) {
            return;
        }
        lastPath = path;
        Log.d(TAG, "screenshot: " + path);
        listener.onShot(path);
    }

    private static boolean looksLikeScreenShot(String path) {
        // Lower-casing with Locale.US makes the match independent of the device locale. This is a
        // plain substring test, so a keyword anywhere in the path counts, including in a folder
        // name.
        String lower = path.toLowerCase(Locale.US);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaContentObserver extends ContentObserver {
        private final Uri contentUri;

        MediaContentObserver(Uri contentUri) {
            // The main-looper handler makes onChange, the media query and the listener callback
            // all run on the UI thread.
            super(uiHandler);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(contentUri);
        }
    }
}

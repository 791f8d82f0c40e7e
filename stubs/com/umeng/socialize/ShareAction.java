/*
 * Stand-in for the Umeng share SDK (UMShare 6.x, not served): one share request, built by chained
 * calls and sent by share(). No share service can be reached here: share() records the request in
 * SHARED (platform, title, text, url, image; a test reads it) and answers the callback at once with
 * the answer in the static field answer (RESULT by default; a test may set ERROR or CANCEL).
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    public enum Answer {
        RESULT,
        ERROR,
        CANCEL
    }

    // 每次 share() 记录一条
    public static final List<ShareAction> SHARED = new ArrayList<ShareAction>();

    // share() 的回调结果
    public static Answer answer = Answer.RESULT;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        SHARED.add(this);
        if (callback == null) {
            return;
        }
        switch (answer) {
            case ERROR:
                callback.onError(platform, new Exception("no share service"));
                break;
            case CANCEL:
                callback.onCancel(platform);
                break;
            default:
                callback.onResult(platform);
                break;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public UMImage getMedia() {
        return media;
    }
}

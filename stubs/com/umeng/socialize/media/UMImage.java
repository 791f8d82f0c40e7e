/*
 * Stand-in for the Umeng share SDK (UMShare 6.x, not served): the image attached to a share, given as
 * a Bitmap or a drawable resource id.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Bitmap bitmap;
    private final int resId;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.bitmap = null;
        this.resId = resId;
    }

    // null when given as a resource
    public Bitmap getBitmap() {
        return bitmap;
    }

    // 0 when given as a Bitmap
    public int getResId() {
        return resId;
    }
}

/*
 * Prepares photos for upload. compressImage shrinks an image file so its long side is at most 1280
 * pixels and rewrites it as JPEG. toBase64 turns a bitmap into single-line JPEG Base64 text.
 * Shrinking happens in two stages: a cheap power-of-two subsample while decoding, then an exact
 * scale.
 */
package com.torvora.app.sjkh.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片缩小与编码
 */
public class CameraSizeHelper {
    private static final String TAG = "CameraSizeHelper";

    /** 长边不超过这么多像素 */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * 把 src 图片缩到长边不超过 MAX_SIDE，以 JPEG 写入 target(覆盖)
     */
    public static void compressImage(String src, File target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        // Doubles the subsample until both sides are at most twice the limit; a 5000x3000 photo
        // gets sample 2 and decodes at about 2500x1500.
        while (options.outWidth / sample > MAX_SIDE * 2 || options.outHeight / sample > MAX_SIDE * 2) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        // If the source cannot be decoded, the target file is left untouched.
        if (bitmap == null) {
            Log.w(TAG, "cannot decode " + src);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longSide = Math.max(width, height);
        if (longSide > MAX_SIDE) {
            // For that 2500x1500 decode the scale is 1280/2500 = 0.512, giving 1280x768; Math.max
            // keeps each side at least 1 pixel.
            float scale = (float) MAX_SIDE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
            // createScaledBitmap can return the same object, which must not be recycled while it
            // is still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + target, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            bitmap.recycle();
        }
    }

    /**
     * 图片转 JPEG 的 Base64(不换行，可直接放进 JS 字符串)；bitmap 为空时返回 ""
     */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

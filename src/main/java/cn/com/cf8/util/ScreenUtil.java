/*
 * Reads the current display metrics to give the screen width in pixels and to convert dp values to
 * pixels.
 */
package cn.com.cf8.util;

import android.content.Context;

/**
 * 屏幕尺寸与 dp/px 换算.
 */
public class ScreenUtil {

    /** 屏幕宽度 (px) */
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp 转 px, 四舍五入 */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 7 dp at density
        // 1.5 is 10.5 px; adding 0.5 gives 11.0, which becomes 11.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp2px, dipToPx and dpToPx all forward to dip2px and return the same value.
     */
    public static int dp2px(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dipToPx(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }
}

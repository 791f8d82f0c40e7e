/*
 * An ImageView subclass that adds no behaviour of its own. Its three constructors pass straight
 * through to ImageView, so it can be used anywhere an ImageView is, including XML layouts.
 */
package cn.com.cf8.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义的 ImageView。ImageUtils 给它加载图片时不做渐显动画（dontAnimate）。
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Scroller whose two startScroll overloads both call the base five-argument version with
 * scrollDuration, so each scroll takes the same time whatever its distance.
 */
package cn.com.cf8.scan;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滑动时长的 Scroller：ViewPager 翻页时不管距离多远，都用 setScrollDuration 设定的时长。
 * AdBanner 用反射把它换进 ViewPager 的 mScroller。
 */
public class FixedSpeedScroller extends Scroller {

    // 没设置时与 Scroller 的默认时长相同
    private int scrollDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the caller asks for is dropped; setScrollDuration is the only way to change
        // it.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    /** 设置翻页时长（毫秒） */
    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }
}

/*
 * A horizontal tab row bound to a ViewPager by setViewPager, which builds one equal-width TextView
 * per page. The pager's scroll callbacks store the current page and fraction and trigger a redraw.
 * onDraw then slides a red bar between neighbouring tabs by that fraction, and onPageSelected
 * recolours the tab texts. The pager must already have its adapter when setViewPager is called.
 */
package cn.com.cf8.school;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方的标签栏：每页一个标签（文字取 getPageTitle），平分宽度；点标签翻到那一页，
 * 选中的标签文字变红，下面的红色指示条跟着翻页滑动。
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private static final int SELECTED_COLOR = Color.parseColor("#d9363e");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private ViewPager pager;
    private final Paint indicatorPaint = new Paint();
    /**
     * The bar's thickness in pixels, 3dp, e.g. 6 px at density 2.
     */
    private int indicatorHeight;
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page, taken from
     * onPageScrolled.
     */
    private float currentOffset = 0f;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this flag is cleared, and the bar is drawn there.
        setWillNotDraw(false);
        indicatorPaint.setColor(SELECTED_COLOR);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Old tabs are removed so the children match the adapter's pages one to one; onDraw and
        // updateTabColors index children by page.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Starts at the pager's current page so the bar and colours are right before any scroll.
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        updateTabColors(currentPosition);
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // 指示条在当前标签和下一个标签之间按翻页比例移动
        View current = getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // The last tab has no next one, so the bar stays under it.
        if (currentOffset > 0f && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            // e.g. tabs at 0–100 and 100–200 with an offset of 0.25 give a bar from 25 to 125.
            left = left + currentOffset * (next.getLeft() - left);
            right = right + currentOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}

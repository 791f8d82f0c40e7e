/*
 * A vertical LinearLayout holding one ListView whose first row is an inflated header; the header's
 * zoom image grows while the list is dragged down at its top and springs back on release. A touch
 * listener on the ListView feeds handleZoom, which tracks the finger through lastY and fixes the
 * image's normal height on the first zoom. It consumes moves while zooming so the list does not
 * scroll. A separate scroll listener shifts the image by half of the header's upward scroll when
 * parallax is on.
 */
package cn.com.cf8.scan.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.cf8.school.R;

/**
 * 头部大图可下拉放大的列表。自己带一个 ListView（getPullRootView），头部用 layout/plan_zoom_header
 * （getHeaderView，列表的第 0 项），其中 id 为 plan_zoom 的图片是放大的对象：
 * 列表在顶部时往下拉，大图跟着变高，松手后弹回原高；setParallax(true) 时往上滚动，大图只移动一半距离。
 */
public class PullToZoomListViewEx extends LinearLayout {

    // 下拉距离按 2 的比例放大图片，拉起来有阻力感
    private static final float FRICTION = 2.0f;

    private ListView rootView;
    private View headerView;
    private View zoomView;
    private boolean parallax = true;
    /**
     * The image's height before any zoom; it is read lazily at the first zoom move because before
     * layout getHeight is 0.
     */
    private int zoomBaseHeight;
    /**
     * -1 means no finger position yet; it is set on up or cancel and replaced on the next down or
     * move.
     */
    private float lastY = -1;
    /**
     * True while a drag is changing the image height; during that time moves are consumed and
     * lastY stays at the point where zooming began.
     */
    private boolean zooming;

    public PullToZoomListViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rootView = new ListView(context);
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        headerView = LayoutInflater.from(context).inflate(R.layout.plan_zoom_header, rootView, false);
        zoomView = headerView.findViewById(R.id.plan_zoom);
        rootView.addHeaderView(headerView);
        rootView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 视差：头部往上滚出多少，大图就往回移一半
                if (parallax && firstVisibleItem == 0 && view.getChildCount() > 0) {
                    int top = view.getChildAt(0).getTop();
                    // e.g. a header top of -100 gives translationY 50, so the image rises only 50
                    // while the row rises 100.
                    zoomView.setTranslationY(top < 0 ? -top / 2f : 0);
                }
            }
        });
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the ListView does not scroll during a
                // zoom.
                return handleZoom(event);
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        rootView.setAdapter(adapter);
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
        if (!parallax) {
            // Clears any offset left over from earlier parallax scrolling.
            zoomView.setTranslationY(0);
        }
    }

    /** 头部（含 plan_zoom、head_big、head_small、projectplan 等） */
    public View getHeaderView() {
        return headerView;
    }

    /** 里面的 ListView */
    public ListView getPullRootView() {
        return rootView;
    }

    private boolean isAtTop() {
        // At the top means the header row is first and not scrolled up; an empty list counts as at
        // the top.
        return rootView.getFirstVisiblePosition() == 0
                && (rootView.getChildCount() == 0 || rootView.getChildAt(0).getTop() >= 0);
    }

    private boolean handleZoom(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can arrive without a preceding down; starting from the current point
                // makes dy 0.
                if (lastY == -1) {
                    lastY = event.getRawY();
                }
                float dy = event.getRawY() - lastY;
                // A zoom begins only on a downward drag at the top; once zooming, upward drags
                // also come here and shrink the image.
                if (zooming || (dy > 0 && isAtTop())) {
                    if (zoomBaseHeight == 0) {
                        zoomBaseHeight = zoomView.getHeight();
                    }
                    // dy is measured from where zooming began, so e.g. a base of 300 and a 100px
                    // pull give a height of 350.
                    int height = zoomBaseHeight + (int) (dy / FRICTION);
                    if (height <= zoomBaseHeight) {
                        // 推回原高以后交还给列表滚动
                        height = zoomBaseHeight;
                        zooming = false;
                        lastY = event.getRawY();
                    } else {
                        zooming = true;
                    }
                    setZoomHeight(height);
                    // Returns false once the image is back at base height, so the list gets the
                    // event and scrolls again.
                    return zooming;
                }
                // Outside a zoom lastY follows the finger, so a later zoom counts from the point
                // where it started.
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (zooming) {
                    zooming = false;
                    // Consuming the up event stops the list from treating the release as a click
                    // or fling.
                    smoothToBase();
                    return true;
                }
                break;
        }
        return false;
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        lp.height = height;
        zoomView.setLayoutParams(lp);
    }

    /** 松手后大图弹回原高 */
    private void smoothToBase() {
        // Animates from the current height down to the base height over 200 ms, resizing the
        // layout on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(zoomView.getHeight(), zoomBaseHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoomHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}

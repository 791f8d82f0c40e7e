/*
 * Tracks pulls in its own onTouchEvent. A drag at the top resizes the height of headerBox, and a
 * drag at the bottom resizes the bottom margin of footerContent, both at 1/OFFSET_RADIO of the
 * finger's travel. On release, a header taller than headerContentHeight starts a refresh and a
 * margin above pullLoadMoreDelta starts a load, each through IXListViewListener. A shared Scroller
 * then animates the pulled part back, with scrollBack telling computeScroll which part.
 * pullRefreshing and pullLoading block new requests until the caller calls stopRefresh or
 * stopLoadMore.
 */
package cn.com.cf8.scan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * The refresh header is added in the constructor, before any header the caller adds, so it is
 * always list position 0: callers count their rows from position 1 (or 2 with one header of their
 * own). The load-more footer is added in setAdapter, after the caller's footers.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新、加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface ListViewListener extends IXListViewListener {
    }

    /**
     * Hint states shared by header and footer: NORMAL before the threshold, READY past it, and
     * LOADING while the listener works.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Tells computeScroll whether the running animation drives the header height or the footer
     * margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    // 下拉距离按 1.8 的比例缩小，拉起来有阻力感
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Raw Y of the previous touch event; -1 means there is no baseline yet.
     */
    private float lastY = -1;
    private Scroller scroller;
    private int scrollBack;
    private OnScrollListener scrollListener;
    private IXListViewListener listViewListener;

    // 头部：外层容器的高度就是露出来的高度，内容贴着底部
    private LinearLayout headerView;
    private LinearLayout headerBox;
    private LinearLayout headerContent;
    private TextView headerHint;
    private ProgressBar headerProgress;
    /**
     * Both the release threshold for refresh and the height the header rests at while refreshing.
     */
    private int headerContentHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    // 底部：用 bottomMargin 表示上拉的距离
    private LinearLayout footerView;
    private LinearLayout footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    /**
     * Starts false, so load-more stays off until setPullLoadEnable(true).
     */
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean footerAdded = false;
    /**
     * Footer margin that a release must exceed to start loading more.
     */
    private int pullLoadMoreDelta;

    /**
     * Last count from onScroll, headers and footers included, so totalItemCount - 1 is the last
     * row.
     */
    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        scroller = new Scroller(context, new android.view.animation.DecelerateInterpolator());
        // setOnScrollListener is overridden to store the caller's listener, so the base method is
        // called directly to keep this list as the real listener. onScroll and
        // onScrollStateChanged forward to the caller.
        super.setOnScrollListener(this);
        headerContentHeight = dp(60);
        pullLoadMoreDelta = dp(50);

        // ListView measures a header of height 0 as wrap_content, so the visible height is set on
        // headerBox inside the header view.
        headerView = new LinearLayout(context);
        headerBox = new LinearLayout(context);
        headerBox.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity keeps the hint at the lower edge, so it slides in from the top as the box
        // grows.
        headerBox.setGravity(Gravity.BOTTOM);
        // Height 0 hides the header until a pull or autoRefresh sets a height.
        headerView.addView(headerBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerHint = new TextView(context);
        headerHint.setTextColor(Color.GRAY);
        headerHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerHint.setPadding(dp(8), 0, 0, 0);
        headerHint.setText("下拉刷新");
        headerContent.addView(headerProgress);
        headerContent.addView(headerHint);
        headerBox.addView(headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
        // 必须是第一个头部
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerHint = new TextView(context);
        footerHint.setTextColor(Color.GRAY);
        footerHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footerHint.setPadding(dp(8), 0, 0, 0);
        footerHint.setText("查看更多");
        footerContent.addView(footerProgress);
        footerContent.addView(footerHint);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        // Stays hidden until setPullLoadEnable(true) shows it.
        footerContent.setVisibility(View.GONE);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2.625, 60 dp is 157.5, which becomes 158 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部在最后加，保证排在调用方的 footer 之后
        if (!footerAdded) {
            // The flag stops a second setAdapter call from adding the footer twice.
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    /** 打开或关闭下拉刷新 */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // INVISIBLE hides the hint but keeps its space; onTouchEvent checks enablePullRefresh
        // separately.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /** 打开或关闭上拉加载更多 */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enablePullLoad) {
            footerContent.setVisibility(View.GONE);
            footerContent.setOnClickListener(null);
            // Any pulled-out margin is dropped at once, without animation.
            setFooterBottomMargin(0);
        } else {
            // Clears a load still marked as running, so the next pull or tap can start one.
            pullLoading = false;
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            // 点击底部也能加载更多
            footerContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    /** 停止刷新，收起头部 */
    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // Runs after pullRefreshing is cleared, so the header collapses to 0 instead of
            // resting at headerContentHeight.
            resetHeaderHeight();
        }
    }

    /** 停止加载更多 */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            // Only the hint changes; the footer margin already animated back when the finger was
            // released.
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * 代码触发刷新：露出头部、显示"正在加载"，并回调 onRefresh（页面用它加载第一页）。
     */
    public void autoRefresh() {
        // Ignored while refreshing, so onRefresh is not called twice for one refresh.
        if (!enablePullRefresh || pullRefreshing) {
            return;
        }
        pullRefreshing = true;
        setHeaderVisibleHeight(headerContentHeight);
        setHeaderState(STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    /** Same as autoRefresh. */
    public void startRefresh() {
        autoRefresh();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            // When DOWN was not seen here, the first event sets the baseline, so the first delta
            // is 0.
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Position 0 is the refresh header. Once the header shows, moves in either
                // direction resize it; before that, only a downward move starts it. Example: a 90
                // px downward move grows it by 90 / 1.8 = 50 px.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉出头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部上拉：拉出底部
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Every other action, UP and CANCEL included, ends the pull and clears the
                // baseline.
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Released past headerContentHeight: refreshing starts, and resetHeaderHeight
                    // then settles the header at that height.
                    if (enablePullRefresh && !pullRefreshing
                            && getHeaderVisibleHeight() > headerContentHeight) {
                        pullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // A release with a margin over pullLoadMoreDelta starts a load; the margin
                    // always animates back to 0.
                    if (enablePullLoad && getFooterBottomMargin() > pullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The base class still gets every event, so normal list scrolling carries on alongside the
        // pull.
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // Prevents overlapping loads, and a tap while load-more is off.
        if (pullLoading || !enablePullLoad) {
            return;
        }
        pullLoading = true;
        setFooterState(STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // (int) truncates toward zero, so each move adds whole pixels only.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!pullRefreshing) {
            // While refreshing, the hint keeps its loading text.
            setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list scrolled to the header while its height changes.
        setSelection(0);
    }

    /** 松手后头部回弹：刷新中停在内容高度，否则收起 */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header at or below its content height stays where it is. A taller
        // one scrolls to headerContentHeight, and when not refreshing the header scrolls to 0.
        // Example: refreshing at 250 with a content height of 180 animates by -70.
        if (pullRefreshing && height <= headerContentHeight) {
            return;
        }
        int finalHeight = 0;
        if (pullRefreshing && height > headerContentHeight) {
            finalHeight = headerContentHeight;
        }
        scrollBack = SCROLL_BACK_HEADER;
        // The scroller's Y stands for the header height, not a scroll offset; computeScroll
        // applies it each frame.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = getFooterBottomMargin() + (int) delta;
        if (enablePullLoad && !pullLoading) {
            setFooterState(height > pullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            // The footer has no resting height; it always goes back to margin 0.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame writes the current Y into the header or footer and
        // posts another invalidate, which calls this method again until the animation ends.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(scroller.getCurrY());
            } else {
                setFooterBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    private int getHeaderVisibleHeight() {
        // Reads the height last set in the layout params, not a measured height.
        return headerBox.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Clamped so that dragging up past the top leaves the header at 0.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = headerBox.getLayoutParams();
        lp.height = height;
        headerBox.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        if (state == STATE_LOADING) {
            headerProgress.setVisibility(View.VISIBLE);
            headerHint.setText("正在加载...");
        } else if (state == STATE_READY) {
            headerProgress.setVisibility(View.GONE);
            headerHint.setText("松开刷新数据");
        } else {
            headerProgress.setVisibility(View.GONE);
            headerHint.setText("下拉刷新");
        }
    }

    private int getFooterBottomMargin() {
        // The cast holds because footerContent was added to a LinearLayout with
        // LinearLayout.LayoutParams.
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = height;
        footerContent.setLayoutParams(lp);
    }

    private void setFooterState(int state) {
        if (state == STATE_LOADING) {
            footerProgress.setVisibility(View.VISIBLE);
            footerHint.setText("正在加载...");
        } else if (state == STATE_READY) {
            footerProgress.setVisibility(View.GONE);
            footerHint.setText("松开载入更多");
        } else {
            footerProgress.setVisibility(View.GONE);
            footerHint.setText("查看更多");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // 记下总数，用来判断是否滑到了最后一项
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}

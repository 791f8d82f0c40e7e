/*
 * A ListView that measures itself at its full content height, so it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package cn.com.cf8.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、全部展开的 ListView，放在 ScrollView 里用（与 MyGridView 同样的 onMeasure）。
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * AT_MOST 加一个很大的高度，每一行都按实际高度量出来，列表一次显示全部。右移 2 位是因为
     * MeasureSpec 的高两位存的是模式。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The parent's height spec is discarded; only the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

/*
 * Adds only pass-through constructors to MyGridView, so layouts can use this name while all
 * measuring and drawing come from MyGridView.
 */
package cn.com.cf8.weiget;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.cf8.school.MyGridView;

/**
 * 不滚动、全部展开的 GridView，放在 ScrollView 里用；展开的 onMeasure 在 MyGridView 里。
 */
public class NoScrollGridView extends MyGridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

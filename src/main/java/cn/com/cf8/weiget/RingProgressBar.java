/*
 * Draws a circular progress ring with two stroke paints of fixed colour, both 3 dp wide. setMax
 * and setProgress store a value and request a redraw. onDraw recomputes the circle from the
 * current size and padding on every pass. All three are synchronized on the view, so a value set
 * from another thread is seen by the next draw.
 */
package cn.com.cf8.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上画一段红色圆弧，从 12 点方向顺时针，长度为 progress / max。
 */
public class RingProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#dddddd"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#d9363e"));
    }

    public synchronized void setMax(int max) {
        this.max = max;
        // Uses postInvalidate rather than invalidate, so these setters can be called off the UI
        // thread.
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 视图不是正方形时，在中间画一个圆
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke straddles the circle's path, so subtracting one full stroke width keeps the
        // ring inside the view. For example, 100×80 content with a 6 px stroke gives a radius of
        // 37.
        float radius = (Math.min(width, height) - ringPaint.getStrokeWidth()) / 2;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // max must be positive to avoid dividing by zero, and progress above max is clamped. For
        // example, 30 out of 120 sweeps 90 degrees.
        if (max > 0) {
            float sweep = 360f * Math.min(progress, max) / max;
            canvas.drawArc(oval, -90, sweep, false, progressPaint);
        }
    }
}

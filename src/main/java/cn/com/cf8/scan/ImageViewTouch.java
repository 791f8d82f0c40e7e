/*
 * Shows a bitmap through an image matrix made of two parts: baseMatrix fits and centres the
 * bitmap, and suppMatrix holds the user's zoom and pan. Each gesture edits suppMatrix, then
 * center() corrects the pan and applyMatrix applies base followed by supp. The zoom level is read
 * from suppMatrix alone, so 1 means the fitted size. setImageBitmap and onSizeChanged rebuild
 * baseMatrix once the view has a size.
 */
package cn.com.cf8.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片。图片先按比例居中放进视图；双指缩放（1 到 4 倍），放大后可拖动，
 * 双击在原大和 2 倍之间切换，单击回调 SingleTapListener。
 */
public class ImageViewTouch extends ImageView {

    /** 单击回调 */
    public interface SingleTapListener {
        void onSingleTap();
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix(); // 居中适配
    private final Matrix suppMatrix = new Matrix(); // 用户的缩放和拖动
    private final Matrix displayMatrix = new Matrix();
    private Bitmap bitmap;
    private SingleTapListener singleTapListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Example: at scale 3, a factor of 1.5 would give 4.5, so it becomes 4/3 and the
                // scale lands on 4. At scale 1.2, a factor of 0.5 would give 0.6, so it becomes
                // 1/1.2 and the scale lands on 1.
                float factor = detector.getScaleFactor();
                // 限制在 1 到 MAX_SCALE 倍之间
                if (scale * factor < 1f) {
                    factor = 1f / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the fingers' focus can open gaps at the edges; center() closes
                // them.
                center();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fitted size goes back to it; otherwise the image doubles around
                // the tapped point.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                center();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // they are negated to move the image with the finger; at fitted size nothing
                    // pans.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    center();
                }
                return true;
            }
        });
    }

    public void setSingleTapListener(SingleTapListener listener) {
        this.singleTapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        suppMatrix.reset();
        fitBase();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are 0 before the first layout, so the fit in setImageBitmap may be
        // skipped until this call.
        fitBase();
    }

    /** 按比例缩放图片，居中放进视图 */
    private void fitBase() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Example: a 540x540 bitmap in a 1080x1920 view gives scale min(2, 3.56) = 2, an image of
        // 1080x1080, and a shift of (0, 420) to centre it.
        float scale = Math.min(viewWidth / w, viewHeight / h);
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Only the x scale is read; nothing here rotates or skews suppMatrix, so its x and y
        // scales stay equal.
        return values[Matrix.MSCALE_X];
    }

    /** 图片比视图小的方向居中，比视图大的方向不留空边 */
    private void center() {
        if (bitmap == null) {
            return;
        }
        // Example: if the mapped image is 1000 px wide in a 1080 px view, dx moves its left edge
        // to 40. If it is 2000 px wide with its left edge at 30, dx is -30.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        float dx = 0, dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    private void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch runs, the tap and drag detector gets no events, so a pinch is not also
        // read as a pan or a tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}

/*
 * Wraps a Dialog that shows one announcement's image and a close button, sized to 80% of the
 * screen width. The constructor inflates the view and wires both buttons once. setCancelable and
 * setOnAdClickListener return this, so they can be chained before show. show positions the window
 * and starts the image load from the url each time it is called. Image clicks reach the listener
 * together with the GGDate passed at construction.
 */
package cn.com.cf8.util.ad;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.cf8.school.R;
import cn.com.cf8.school.bean.GGDate;
import cn.com.cf8.util.ImageUtils;
import cn.com.cf8.util.ScreenUtil;

/**
 * 首页公告广告弹窗: 显示广告图片和关闭按钮, 点击图片回调 AdClickListener.
 */
public class AdDialog {

    public interface AdClickListener {
        void onAdClick(View view, GGDate g);
    }

    private Activity activity;
    private GGDate g;
    private Dialog dialog;
    private ImageView adImage;
    private AdClickListener listener;

    public AdDialog(Activity activity, GGDate g) {
        this.activity = activity;
        this.g = g;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ad, null);
        adImage = (ImageView) view.findViewById(R.id.ad_image);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional and can be set after construction. With none set,
                // clicking the image does nothing.
                if (listener != null) {
                    listener.onAdClick(v, AdDialog.this.g);
                }
            }
        });
        view.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        // The view is attached first, then its width is fixed to 80% of the screen, for example
        // 864 px on a screen 1080 px wide. The height follows the content.
        dialog.setContentView(view);
        // 弹窗宽度为屏幕的 80%
        view.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (ScreenUtil.getScreenWidth(activity) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public AdDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public AdDialog setOnAdClickListener(AdClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 显示弹窗
     * @param offsetY 相对屏幕中央的竖直偏移 (dp), 负数向上
     */
    public void show(int offsetY) {
        // A dialog cannot be shown for an activity that is already finishing, so show returns
        // without displaying anything.
        if (activity.isFinishing()) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // With CENTER gravity, y shifts the window away from the screen centre. For example, 40 dp
        // at density 3 moves it 120 px down.
        lp.y = ScreenUtil.dip2px(activity, offsetY);
        window.setAttributes(lp);
        ImageUtils.loadWithOptions(activity, g.url, adImage, null);
        dialog.show();
    }

    public void dismiss() {
        // Does nothing when the dialog is not showing, so the close button and callers can call it
        // repeatedly.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

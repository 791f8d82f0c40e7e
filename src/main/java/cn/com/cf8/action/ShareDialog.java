/*
 * Shares a link, text and image to Sina, WeChat, WeChat Moments, QQ and Qzone through the Umeng
 * social SDK. Callers chain the setters and then call show(), which opens a full-width bottom
 * sheet whose five buttons each call a per-platform method. Those methods fill the url, title,
 * text and media fields with per-platform overrides or defaults and pass them to share(). Because
 * the fields are overwritten in place, values from one share carry into the next share made with
 * the same instance.
 */
package cn.com.cf8.action;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.school.R;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.ToastUtil;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareDialog {
    private Activity activity;

    /**
     * Fallback target link for WeChat, Moments and QQ when no url is set.
     */
    public static final String SHARE_URL = "http://i.share.example/special/wxxz/";
    public Dialog shareDialog;

    private String url;

    /**
     * Attached to a share only when non-null; it stays between shares until a later platform
     * method replaces it.
     */
    private UMImage media;

    private String title = null;
    private String weixinTitle = null;
    private String circleTitle = null;
    private String qqTitle = null;
    private String qzoneTitle = null;

    private String text = null;
    /**
     * When non-empty, defaultText replaces text in the Sina editor only.
     */
    private String defaultText = null;
    private String weixinText = null;
    private String circleText = null;
    private String qqText = null;
    private String qzoneText = null;

    /**
     * Bitmap shown in the Sina editor and used as media for Sina and Qzone; WeChat, Moments and QQ
     * always use the app icon instead.
     */
    private Bitmap image = null;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("请稍后...");
        // Config.dialog is a static setting of the share SDK, so each new ShareDialog replaces the
        // progress dialog set by the previous one.
        Config.dialog = progressDialog;
    }

    public ShareDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareDialog setText(String text) {
        this.text = text;
        return this;
    }

    public ShareDialog setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public ShareDialog setWeixinTitle(String weixinTitle) {
        this.weixinTitle = weixinTitle;
        return this;
    }

    public ShareDialog setCircleTitle(String circleTitle) {
        this.circleTitle = circleTitle;
        return this;
    }

    public ShareDialog setQqTitle(String qqTitle) {
        this.qqTitle = qqTitle;
        return this;
    }

    public ShareDialog setQzoneTitle(String qzoneTitle) {
        this.qzoneTitle = qzoneTitle;
        return this;
    }

    public ShareDialog setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        return this;
    }

    public ShareDialog setWeixinText(String weixinText) {
        this.weixinText = weixinText;
        return this;
    }

    public ShareDialog setCircleText(String circleText) {
        this.circleText = circleText;
        return this;
    }

    public ShareDialog setQqText(String qqText) {
        this.qqText = qqText;
        return this;
    }

    public ShareDialog setQzoneText(String qzoneText) {
        this.qzoneText = qzoneText;
        return this;
    }

    public ShareDialog show() {
        // Each call builds a new dialog and reassigns shareDialog.
        shareDialog = new Dialog(activity, R.style.AlertDialogStyle);
        View dialog_view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        shareDialog.setContentView(dialog_view);
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        Window window = shareDialog.getWindow();
        // 设置显示位置和动画
        window.setGravity(Gravity.BOTTOM);
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setWindowAnimations(R.style.AnimationPreview);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        // 以下这两句是为了保证按钮可以水平满屏
        int width = (int) ScreenUtil.getScreenWidth(activity);
        // 设置显示宽度
        wl.width = width;

        // 设置窗口显示
        window.setAttributes(wl);
        TextView share_sina = (TextView) dialog_view.findViewById(R.id.share_sina);
        TextView share_wechat = (TextView) dialog_view.findViewById(R.id.share_wechat);
        TextView share_wxcircle = (TextView) dialog_view.findViewById(R.id.share_wxcircle);
        TextView share_qq = (TextView) dialog_view.findViewById(R.id.share_qq);
        TextView share_qzone = (TextView) dialog_view.findViewById(R.id.share_qzone);

        share_sina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sina first opens an editor, while the other platforms share at once; in every
                // case the sheet is dismissed after the share or the editor has started.
                showEditDialog(SHARE_MEDIA.SINA);
                shareDialog.dismiss();
            }
        });
        share_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToWeixin();
                shareDialog.dismiss();
            }
        });
        share_wxcircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToCircle();
                shareDialog.dismiss();
            }
        });
        share_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToQq();
                shareDialog.dismiss();
            }
        });
        share_qzone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToQzone();
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
        return this;
    }

    /**
     * Editor for Sina: it shows the image if one is set, prefills the text and limits it to 140
     * characters with a live remaining count; OK copies the trimmed text and the image into the
     * fields and shares with the default callback.
     */
    private void showEditDialog(final SHARE_MEDIA type) {
        final Dialog dialog = new Dialog(activity, R.style.AlertDialogStyle);
        View dialog_view = LayoutInflater.from(activity).inflate(R.layout.sharebianjidiaolg, null);
        TextView share_back = (TextView) dialog_view.findViewById(R.id.share_back);
        TextView share_ok = (TextView) dialog_view.findViewById(R.id.share_ok);
        ImageView share_img = (ImageView) dialog_view.findViewById(R.id.share_img);
        final EditText share_edt = (EditText) dialog_view.findViewById(R.id.share_edt);
        final TextView tvcon = (TextView) dialog_view.findViewById(R.id.share_tvcon);
        share_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                   dialog.dismiss();
            }
        });
        if (image != null) {
            share_img.setVisibility(View.VISIBLE);
            share_img.setImageBitmap(image);
        }
        // Clears url, so the Sina share carries no link, and later WeChat, Moments and QQ shares
        // from this instance fall back to SHARE_URL.
        url = "";
        if (!TextUtils.isEmpty(defaultText)) {
            text = defaultText;
        }
        share_edt.setText(text);
        // Remaining count: 30 prefilled characters show 110. A prefilled text over 140 shows a
        // negative count until the next edit triggers the trim, because the watcher is added after
        // setText.
        tvcon.setText("" + (140 - share_edt.getText().toString().length()));
        share_edt.addTextChangedListener(new TextWatcher() {
            CharSequence lastText;
            int number = 0;


            public void onTextChanged(CharSequence s, int start, int before, int count) {
                number = s.length();
                lastText = s;
                tvcon.setText("" + (140 - number));

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Typing or pasting past 140 characters cuts the text to its first 140 and moves
                // the cursor to the end; the setText call re-enters onTextChanged with length 140,
                // so the trim runs only once.
                if (number > 140) {
                    lastText = lastText.subSequence(0, 140);
                    share_edt.setText(lastText.toString());
                    share_edt.setSelection(140);
                }
            }
        });
        share_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed of surrounding spaces; title keeps whatever earlier calls
                // left in it.
                text = share_edt.getText().toString().trim();
                if (image != null) {
                    media = new UMImage(activity, image);
                }
                share(type, null);
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialog_view);
        dialog.show();

    }

    /**
     * Builds the share from the current fields; when no listener is supplied, a default one shows
     * a toast on success or failure and ignores cancel.
     */
    private void share(SHARE_MEDIA platform, UMShareListener uMShareListener) {
        ShareAction shareAction = new ShareAction(activity)
                .setPlatform(platform)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url);
        if (this.media != null) {
            shareAction.withMedia(this.media);
        }
        if (uMShareListener != null) {
            shareAction.setCallback(uMShareListener);
        } else {
            shareAction.setCallback(new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    ToastUtil.showShort(activity, "分享成功啦");
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    ToastUtil.showShort(activity, "分享失败啦");

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }
            });
        }
        shareAction.share();
    }

    public void shareToWeixin() {
        if (TextUtils.isEmpty(url)) {
            url = SHARE_URL;
        }
        // Always the app icon, even when an image has been set.
        media = new UMImage(activity, R.drawable.icon);

        // Per-platform text and title replace the common ones only when non-empty, and they remain
        // in text and title for later shares.
        if (!TextUtils.isEmpty(weixinText)) {
            text = weixinText;
        }
        if (!TextUtils.isEmpty(weixinTitle)) {
            title = weixinTitle;
        }
        share(SHARE_MEDIA.WEIXIN, null);
    }

    public void shareToCircle() {
        // Same check as TextUtils.isEmpty: a null or empty url uses SHARE_URL.
        if (url == null || url.length() == 0) {
            url = SHARE_URL;
        }
        media = new UMImage(activity, R.drawable.icon);

        if (!TextUtils.isEmpty(circleTitle)) {
            title = circleTitle;
        }
        if (!TextUtils.isEmpty(circleText)) {
            text = circleText;
        }

        // Passes its own listener, which shows the same toasts as the default one.
        share(SHARE_MEDIA.WEIXIN_CIRCLE, new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtil.showShort(activity, "分享成功啦");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.showShort(activity, "分享失败啦");

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }

    private void shareToQq() {
        if (!TextUtils.isEmpty(qqText)) {
            text = qqText;
        }
        media = new UMImage(activity, R.drawable.icon);

        if (!TextUtils.isEmpty(qqTitle)) {
            title = qqTitle;
        }
        if (TextUtils.isEmpty(url)) {
            url = SHARE_URL;
        }
        share(SHARE_MEDIA.QQ, null);
    }

    /**
     * Unlike the other platforms, Qzone gets no SHARE_URL fallback, and it keeps any earlier media
     * when no image is set.
     */
    private void shareToQzone() {
        if (!TextUtils.isEmpty(qzoneText)) {
            text = qzoneText;
        }
        if (!TextUtils.isEmpty(qzoneTitle)) {
            title = qzoneTitle;
        }
        if (image != null) {
            media = new UMImage(activity, image);
        }
        share(SHARE_MEDIA.QZONE, null);
    }

}

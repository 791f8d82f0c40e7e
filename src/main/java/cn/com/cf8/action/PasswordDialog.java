/*
 * Drives a custom password dialog whose single layout holds two panels. The info panel has up to
 * three description lines, an icon and a row that copies an id to the clipboard and opens an
 * external app. The input panel has a password field with OK and cancel. Tapping the input prompt
 * switches from info to input, and showInfoPanel and showInputPanel switch in code and clear the
 * field. Every user action goes to one VerifyDialogListener; close, cancel and Back dismiss the
 * dialog, while OK leaves it open for the caller.
 */
package cn.com.cf8.action;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.school.R;
import cn.com.cf8.util.ImageUtils;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ToastUtil;

/**
 * Builder-style wrapper. Call createDialog first, since every setter silently skips while its view
 * is null. Then call show.
 */
public class PasswordDialog {
    private Context context;

    private Dialog dialog;

    /**
     * Used only to size the dialog to 75% of the screen width in createDialog.
     */
    private Display display;

    private LinearLayout infoLayout;


    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;

    private EditText passwordInput;
    private TextView wxDescription;
    private LinearLayout wxLayout;
    private RelativeLayout inputLayout;
    private TextView pwInputText;

    private TextView cancelButton;
    private TextView okButton;
    private ImageView pwIcon;
    private ImageView closeIcon;
    /**
     * Filled by setDescription2; the copy row puts whatever this holds on the clipboard, so
     * copying before that call places an empty string.
     */
    private String wechatNumber = "";

    public PasswordDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Calling this again inflates a new layout and Dialog and replaces every cached view, so later
     * setters act on the new dialog only.
     */
    public PasswordDialog createDialog() {

        View view = LayoutInflater.from(context).inflate(
                R.layout.view_course_pw_dialog, null);

        pwInputText = (TextView) view.findViewById(R.id.tv_pw_input_mm);

        infoLayout = (LinearLayout) view.findViewById(R.id.lin_pw_info);

        infoText1 = (TextView) view.findViewById(R.id.tv_pw_info_description_1);
        infoText2 = (TextView) view.findViewById(R.id.tv_pw_info_description_2);
        infoText3 = (TextView) view.findViewById(R.id.tv_pw_info_description_3);

        wxLayout = (LinearLayout) view.findViewById(R.id.lin_pw_wx);
        wxDescription = (TextView) view.findViewById(R.id.tv_pw_wx_description);

        inputLayout = (RelativeLayout) view.findViewById(R.id.rel_pw_input);
        passwordInput = (EditText) view.findViewById(R.id.et_pw_password);
        cancelButton = (TextView) view.findViewById(R.id.tv_pw_input_cancel);
        okButton = (TextView) view.findViewById(R.id.tv_pw_input_ok);

        pwIcon = (ImageView) view.findViewById(R.id.iv_pw_icon);
        closeIcon = (ImageView) view.findViewById(R.id.iv_pw_close);


        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The view width is then set to 75% of display.getWidth(), for example 1080 px becomes 810
        // px, with height wrapping its content.
        dialog.setContentView(view);

        // 调整dialog背景大小
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must run after the lookups above, because each handler is attached to a cached view.
        bindClickListeners();

        return this;
    }

    /**
     * Each handler reads listener at click time, so setListener may come before or after
     * createDialog; with no listener, OK does nothing at all, not even the empty-input toast.
     */
    private void bindClickListeners() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                // The close icon notifies before dismissing; the Back key listener dismisses first
                // and then notifies.
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // TextUtils.isEmpty is false for spaces, so a spaces-only password is
                    // submitted; on submit the dialog stays open.
                    String password = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(password)) {
                        listener.onSubmit(password);
                    } else {
                        ToastUtil.showShort(PasswordDialog.this.context, "内容不能为空！");
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        pwInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps the hidden panel's layout space reserved.
                infoLayout.setVisibility(View.INVISIBLE);
                inputLayout.setVisibility(View.VISIBLE);
            }
        });


        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Order matters: the id is copied and onWechatCopied fires before the launch,
                    // so both have already happened when a missing app makes startActivity throw
                    // and only the toast follows.
                    ClipboardManager cm = (ClipboardManager) PasswordDialog.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText(null, wechatNumber));

                    if (listener != null) {
                        listener.onWechatCopied();
                    }

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK lets startActivity work from a non-Activity context; the explicit
                    // component opens that app's launcher screen directly.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    PasswordDialog.this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PasswordDialog.this.context, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Attached in show; acts only on ACTION_DOWN, so one Back press triggers a single dismiss and
     * onCancel, and returning false leaves the event unconsumed.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {

                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
            return false;

        }
    };

    public PasswordDialog setDescription1(String description) {
        if (null != infoText1) {
            infoText1.setVisibility(View.VISIBLE);
            infoText1.setText(description);
        }
        return this;
    }

    /**
     * Replaces every "{wechat}" in description with wx wrapped in a red font tag and renders it as
     * HTML; for example "加{wechat}好友" with wx "abc" becomes "加<font color='#e04b48'>abc</font>好友".
     * A null description makes replace throw, and the fallback sentence with the same red id is
     * shown instead.
     */
    public PasswordDialog setDescription2(String description, String wx) {
        String desc;
        wechatNumber = wx;
        String wxStr = "<font color='#e04b48'>" + wx + "</font>";
        try {
            desc = description.replace("{wechat}", wxStr);
        } catch (Exception e) {
            desc = "微信号" + wxStr + "复制成功";
            LogUtil.logException(e);
        }
        if (null != infoText2) {
            infoText2.setVisibility(View.VISIBLE);
            infoText2.setText(Html.fromHtml(desc));
        }

        return this;
    }

    public PasswordDialog setDescription3(String description) {
        if (null != infoText3) {
            infoText3.setVisibility(View.VISIBLE);
            infoText3.setText(description);
        }

        return this;
    }

    public PasswordDialog setIcon(String url) {
        if (null != this.pwIcon) {
            ImageUtils.loadWithOptions(this.context, url, this.pwIcon, null,
                    new int[]{R.drawable.ic_jn});
        }
        return this;
    }

    public PasswordDialog setWechatDescription(String description) {
        if (null != wxDescription) {
            wxDescription.setText(description);
        }
        return this;
    }

    /**
     * 显示密码信息界面，清空密码输入框
     */
    public void showInfoPanel() {
        // Acts only while the dialog is showing, unlike showInputPanel, which also works before
        // show so the dialog can open straight on the input panel.
        if (null != dialog && dialog.isShowing()
                && null != infoLayout && null != inputLayout && null != passwordInput) {
            inputLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            passwordInput.setText("");
        }
    }

    public PasswordDialog showInputPanel() {
        if (null != infoLayout && null != inputLayout && null != passwordInput) {
            inputLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.INVISIBLE);
            passwordInput.setText("");
        }

        return this;
    }


    /**
     * Non-cancelable, so outside taps do nothing; the key listener is attached after show and
     * handles Back itself.
     */
    public void show() {
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.show();
            dialog.setOnKeyListener(keyListener);
        }
    }

    /**
     * Does nothing once the dialog is hidden, so the several close paths can call it without
     * checking state first.
     */
    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private VerifyDialogListener listener;

    public PasswordDialog setListener(VerifyDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onSubmit receives the entered, non-empty password.
     */
    public interface VerifyDialogListener {
        /**
         * Fired by the close icon, the cancel button and the Back key.
         */
        void onCancel();

        void onSubmit(String password);

        /**
         * Fired after the clipboard write and before the app launch attempt.
         */
        void onWechatCopied();
    }
}

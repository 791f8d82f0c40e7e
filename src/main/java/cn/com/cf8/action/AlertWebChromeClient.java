/*
 * Shows each JavaScript alert() from a WebView in a native AlertDialog with an empty title and a
 * single confirm button, and reports the alert to the WebView as handled.
 */
package cn.com.cf8.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 重写父类方法
 * 用对话框显示Js中alert()的内容
 */
public class AlertWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("").setMessage(message).setPositiveButton("确定", null);
        // Returning true for every key consumes the back key as well, so pressing back does not
        // close the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        builder.create().show();
        // The result is confirmed right after the dialog is shown, not when the button is pressed,
        // so the page's script resumes while the dialog is still open; returning true stops
        // WebView from showing its own alert.
        result.confirm();

        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }
}

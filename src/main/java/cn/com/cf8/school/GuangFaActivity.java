/*
 * Shows an account-opening screen. Its open button starts an external account app, or a web page
 * if the launch throws, and both the title bar's back button and the back key return to
 * MainActivity. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity, and
 * this screen then finishes itself.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.action.AccountLauncher;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ToastUtil;

/**
 * 光发开户
 */
public class GuangFaActivity extends TitleBarActivity {
    private TextView titleView;
    private ImageView leftButton;
    private String sourceFrom = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // always call back to superclass
        setContentView(R.layout.active_guangfa);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "come" extra is read here and is only ever logged.
            sourceFrom =  bundle.getString("come");
        }
        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("实盘开户");
        leftButton = (ImageView) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logInfo("11112e3234", sourceFrom);
                Intent i = new Intent(GuangFaActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                LogUtil.logInfo("走这里了", "1111111111111111111");
            }
        });

        findViewById(R.id.gfsec_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 10 the user is told to pick another broker and nothing is launched.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                    ToastUtil.showLong(GuangFaActivity.this, "您的系统版本过低，请选择其他券商");
                } else {
                    try {
                        // AccountLauncher receives the target app's package name. If its
                        // constructor throws, the catch opens the account page in a browser
                        // through ACTION_VIEW instead.
                        new AccountLauncher(GuangFaActivity.this, "com.thinkive.mobile.account_gf");
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://clickeggs.gf.com.cn/account/redirectPage?channel=bjdsck2"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Only the first back event counts, since a held key repeats with a count above 0. Every
        // key event is still passed to the superclass afterward.
        if (key == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(key, event);
    }
}

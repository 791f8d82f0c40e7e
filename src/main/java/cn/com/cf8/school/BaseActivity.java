/*
 * Base activity that keeps each screen in step with the saved "theme" preference, a boolean
 * night-mode flag. onCreate reads the flag into nightMode and passes it to MyApplication before
 * super.onCreate. onResume compares the stored flag with nightMode and restarts the activity if
 * they differ, so a change made elsewhere takes effect on return. It also caches the title view
 * lazily and offers leftBack, which finishes the activity.
 */
package cn.com.cf8.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.application.MyApplication;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.SpUtils;

public class BaseActivity extends Activity {

    private boolean nightMode=false;

    /**
     * Looks up R.id.titleText on first use and reuses it. Before setContentView the lookup finds
     * nothing, so it retries on the next call.
     */
    public TextView getTitleView() {
        if(titleView==null){
            titleView=(TextView)this.findViewById(R.id.titleText);
        }
        return titleView;
    }

    private TextView titleView;

    public void setTitleText(String title){
        getTitleView().setText(title);
    }

    private ImageView leftButton;

    public void leftBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        nightMode= SpUtils.getInstance(this).getPreferences().getBoolean("theme",false);
        LogUtil.logInfo("是否为夜间模式","11"+nightMode);
        MyApplication.setNightMode(nightMode);
        super.onCreate(savedInstanceState);
    }

    private void refreshTheme() {
        if (SpUtils.getInstance(this).getPreferences().getBoolean("theme",false) != this.nightMode){
            // recreate exists only from Honeycomb on. Older versions restart by finishing and
            // starting a new intent for the same class, with the transition animation turned off.
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB) {
                this.recreate();
            } else {
                Intent intent = new Intent(this, this.getClass());
                this.finish();
                this.startActivity(intent);
                this.overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        refreshTheme();
        super.onResume();
            com.umeng.analytics.MobclickAgent.onResume(this);
    }
}

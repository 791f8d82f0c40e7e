/*
 * Base activity that applies the day or night theme from the "theme" preference before
 * super.onCreate. It draws the status bar transparent or translucent and keeps itself registered
 * with ActivityCollector while alive. Title-bar views are found by id on first use and cached, so
 * a subclass must set a content view with those ids before any getter runs. onResume rebuilds the
 * activity when the saved theme differs from the one it was created with, and onDestroy cancels
 * its pending network requests.
 */
package cn.com.cf8.action;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.cf8.application.ActivityCollector;
import cn.com.cf8.application.MyApplication;
import cn.com.cf8.school.R;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.SpUtils;

import com.umeng.socialize.UMShareAPI;

public class TitleBarActivity extends FragmentActivity implements BrowserView {
    private TextView titleView, headTextView, headTitleView, buttonText;
    private ImageView shareIcon, msgIcon, searchIcon, moreIcon, helpIcon, refreshIcon;
    private ProgressBar loadingBar;
    private NetworkHelper networkHelper;
    /**
     * The theme this instance was created with; onResume compares it with the current preference
     * to detect a switch made on another screen.
     */
    private boolean nightMode = false;

    /**
     * Each call constructs a new ShareDialog bound to this activity.
     */
    public ShareDialog createTitleHelper() {
        return new ShareDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so share flows started from this activity receive
        // their outcome.
        UMShareAPI.get( this ).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The getters below all follow this pattern: findViewById runs until it returns non-null, and
     * the result is then cached, so the setters need these ids in the layout.
     */
    public TextView getTitleView(){
        if (titleView == null){
            titleView = (TextView) findViewById(R.id.titleText);
        }
        return titleView;
    }

    public void setTitleText(String text){
        getTitleView().setText(text);
    }

    @Override
    public void setButtonText(String text) {
        getButtonText().setText(text);
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void refresh(View view) {
        // refresh swaps the refresh icon for the progress bar; refreshContent swaps them back.
        getRefreshIcon().setVisibility(View.GONE);
        getProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshContent() {
        getRefreshIcon().setVisibility(View.VISIBLE);
        getProgressBar().setVisibility(View.GONE);
    }

    /**
     * Empty; nothing happens unless a subclass overrides it, as with more, help, search and share.
     */
    @Override
    public void message(View view) {

    }

    @Override
    public void more(View view) {

    }

    @Override
    public void help(View view) {

    }

    @Override
    public void button(View view) {
        ActionHelper.handleButtonClick(this);
    }

    @Override
    public void search(View view) {

    }

    @Override
    public void share(View view) {

    }

    @Override
    public TextView getHeadTitle() {
        if (headTextView == null) {
            headTextView = (TextView) findViewById(R.id.head_tv);
        }
        return headTextView;
    }

    public void setTitles(final String... text) {
    }

    @Override
    public void setHeadTitle(String text){
        getHeadTitle().setText(text);
    }

    @Override
    public TextView getSubtitleText() {
        if (headTitleView == null) {
            headTitleView = (TextView) findViewById(R.id.head_titel);
        }
        return headTitleView;
    }

    @Override
    public void setUrl(String url) {
        getSubtitleText().setText(url);
    }

    @Override
    public ImageView getMessageIcon() {
        if (msgIcon == null) {
            msgIcon = (ImageView) findViewById(R.id.head_msg);
        }
        return msgIcon;
    }

    @Override
    public ImageView getSearchIcon() {
        if (searchIcon == null) {
            searchIcon = (ImageView) findViewById(R.id.head_search);
        }
        return searchIcon;
    }

    @Override
    public ImageView getHelpIcon() {
        if (helpIcon == null) {
            helpIcon = (ImageView) findViewById(R.id.head_help);
        }
        return helpIcon;
    }

    @Override
    public ImageView getShareIcon() {
        if (shareIcon == null) {
            shareIcon = (ImageView) findViewById(R.id.head_share);
        }
        return shareIcon;
    }

    @Override
    public ImageView getRefreshIcon() {
        if (refreshIcon == null) {
            refreshIcon = (ImageView) findViewById(R.id.head_shuaxin);
        }
        return refreshIcon;
    }

    @Override
    public ImageView getMoreIcon() {
        if (moreIcon == null) {
            moreIcon = (ImageView) findViewById(R.id.head_more);
        }
        return moreIcon;
    }

    @Override
    public TextView getButtonText() {
        if (buttonText == null) {
            buttonText = (TextView) findViewById(R.id.head_btn);
        }
        return buttonText;
    }

    @Override
    public ProgressBar getProgressBar() {
        if(loadingBar == null){
            loadingBar = (ProgressBar) findViewById(R.id.head_loading);
        }
        return loadingBar;
    }

    @Override
    public void onPageStart() {
        getSubtitleText().setVisibility(View.GONE);
    }

    @Override
    public void onPageEnd() {
        getHeadTitle().setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        getMoreIcon().setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        getProgressBar().setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        getSearchIcon().setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        this.getButtonText().setVisibility(View.GONE);
    }

    @Override
    public void enableRefresh() {
        getRefreshIcon().setVisibility(View.VISIBLE);
    }

    @Override
    public void disableRefresh() {
        getRefreshIcon().setVisibility(View.GONE);
    }

    /**
     * setTheme is called before super.onCreate and before any layout is inflated, so the chosen
     * theme is already in place when views are created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取当前的夜间模式是否开启。
        nightMode = SpUtils.getInstance(this).getPreferences().getBoolean("theme",false);
        LogUtil.logInfo("是否为夜间模式","11"+nightMode);
        if (!nightMode) {   // 日间模式
            setTheme(R.style.AppTheme);
        } else {    // 夜间模式
            setTheme(R.style.AppThemeDark);
        }

        // The global flag is updated on every create, so it follows the preference read just
        // above.
        MyApplication.setNightMode(nightMode);  // 改变全局标志
        super.onCreate(savedInstanceState);

        ActivityCollector.addActivity(this);

        applyStatusBarStyle();
    }

    /**
     * 应用主题，使用recreate()或重启Activity以切换夜间/日间模式。
     */
    private void applyThemeIfChanged() {
        boolean savedNightMode = SpUtils.getInstance(this).getPreferences().getBoolean("theme", false);
        if (savedNightMode == nightMode) { // 调用的主题与点击切换后的主题相同即不用应用主题
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            finish();
            startActivity(new Intent(TitleBarActivity.this, getClass()));
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 应用状态栏样式，根据Android版本使用不同的实现。
     */
    private void applyStatusBarStyle() {
        // On API 21+ content is laid out under a transparent status bar, so layouts must allow for
        // its height; on API 19–20 the translucent-status flag is ORed in, keeping the existing
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a theme switch made while this activity was in the background
        // takes effect when it returns.
        applyThemeIfChanged();

        // MobclickAgent.onResume and onPause are called in matching lifecycle methods so each
        // visible period is tracked as one session.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels before super.onDestroy so that callbacks for this activity's tagged requests are
        // not delivered after it is gone; a helper is created here even if none was used.
        getNetworkHelper().cancelAll();
        super.onDestroy();

        ActivityCollector.removeActivity(this);
    }

    /**
     * Created on first use and reused for the life of this activity instance.
     */
    public NetworkHelper getNetworkHelper() {
        if (networkHelper == null) {
            networkHelper = new NetworkHelper(this);
        }

        return networkHelper;
    }
}

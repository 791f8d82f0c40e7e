package cn.com.cf8.action;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public interface BrowserView {

    void showLoading();

    void hideLoading();

    void showEmpty();

    void showError();

    void enableRefresh();

    void disableRefresh();

    void showToast(String msg);

    void back(View view);

    void button(View view);

    void setTitle3(String title);

    void setUrl(String url);

    void help(View view);

    void message(View view);

    void more(View view);

    void refreshContent();

    TextView getTitleText();

    TextView getSubtitleText();

    ImageView getLeftIcon();

    ImageView getRightIcon();

    void refresh(View view);

    ImageView getMenuIcon();

    void search(View view);

    void share(View view);

    ImageView getSearchIcon();

    ImageView getShareIcon();

    ImageView getHelpIcon();

    TextView getStatusText();

    ProgressBar getProgressBar();

    void onPageStart();

    void onPageEnd();
}

/*
 * Contract for a web-browser screen: it switches between loading, empty and error states, toggles
 * refresh, exposes the header's title, subtitle, icons, button text and progress bar, and receives
 * click handlers that take the tapped View. onPageStart and onPageEnd mark the start and the end
 * of a page load.
 */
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

    void setButtonText(String msg);

    void back(View view);

    void button(View view);

    void setHeadTitle(String title);

    void setUrl(String url);

    void help(View view);

    void message(View view);

    void more(View view);

    void refreshContent();

    TextView getHeadTitle();

    TextView getSubtitleText();

    ImageView getMessageIcon();

    ImageView getSearchIcon();

    void refresh(View view);

    ImageView getHelpIcon();

    void search(View view);

    void share(View view);

    ImageView getShareIcon();

    ImageView getRefreshIcon();

    ImageView getMoreIcon();

    TextView getButtonText();

    ProgressBar getProgressBar();

    void onPageStart();

    void onPageEnd();
}

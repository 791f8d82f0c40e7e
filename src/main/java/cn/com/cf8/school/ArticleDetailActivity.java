/*
 * Shows a stock-term HTML page in a WebView and lets the reader change its font size or share the
 * app. onCreate binds the views, attaches the size listener to the radio group, then loadTerm
 * reads the "name" intent extra and loads the HTML built by TermHtmlProvider. setClick1 drops a
 * two-entry popup under the head button. The first entry unhides the radio panel; the second fills
 * shareText and shareUrl and calls share. Checking a size applies it and hides the panel again,
 * and dismissRG hides it without changing anything.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.scan.TermHtmlProvider;

public class ArticleDetailActivity extends TitleBarActivity {
    private WebView webView;
    private RadioGroup radioGroup;
    private RadioButton largestRadio, largerRadio, normalRadio,smallerRadio, smallestRadio;
    private LinearLayout radioLayout;
    private Button headButton;

    /**
     * Entries are matched by position in the popup listener: 0 opens the size picker and any other
     * position shares, so their order matters.
     */
    private String[] menuItems = new String[]{"字体", "分享"};

    String pendingTitle = null;
    String pendingContent = null;
    private TermHtmlProvider contentLoader;

    /**
     * Kept in a field so the item listener can dismiss the window that is currently showing.
     */
    private PopupWindow popupWindow;
    /**
     * Stays null until the share entry is picked, which sets it together with shareText just
     * before share runs.
     */
    private String shareUrl = null;
    private String shareText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_web);
        webView = (WebView) findViewById(R.id.knowledgeWeb);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        largestRadio = (RadioButton) findViewById(R.id.radio0);
        largerRadio = (RadioButton) findViewById(R.id.radio1);
        normalRadio = (RadioButton) findViewById(R.id.radio2);
        smallerRadio = (RadioButton) findViewById(R.id.radio3);
        smallestRadio = (RadioButton) findViewById(R.id.radio4);
        radioLayout = (LinearLayout) findViewById(R.id.rg_ll);
        headButton = (Button) findViewById(R.id.head);

        // Every handled id sets one WebView text size, checks the matching button, and hides the
        // panel. Ids other than radio0 to radio4 fall to default and change nothing.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        switch (checkedId) {
                            case R.id.radio0:
                                webView.getSettings().setTextSize(
                                        WebSettings.TextSize.LARGEST);// 超大号

                                largestRadio.setChecked(true);

                                radioLayout.setVisibility(View.GONE);
                                break;
                            case R.id.radio1:
                                webView.getSettings().setTextSize(
                                        WebSettings.TextSize.LARGER);// 大号

                                largerRadio.setChecked(true);
                                radioLayout.setVisibility(View.GONE);

                                break;
                            case R.id.radio2:
                                webView.getSettings().setTextSize(
                                        WebSettings.TextSize.NORMAL);// 普通号

                                normalRadio.setChecked(true);
                                radioLayout.setVisibility(View.GONE);
                                break;
                            case R.id.radio3:
                                webView.getSettings().setTextSize(
                                        WebSettings.TextSize.SMALLER);// 小号

                                smallerRadio.setChecked(true);
                                radioLayout.setVisibility(View.GONE);
                                break;

                            case R.id.radio4:
                                webView.getSettings().setTextSize(
                                        WebSettings.TextSize.SMALLEST);// 超小号
                                smallestRadio.setChecked(true);
                                radioLayout.setVisibility(View.GONE);
                                break;

                            default:
                                break;
                        }
                    }
                });
        // Runs after the listener is attached, so the page loads with the WebView's default text
        // size until the reader picks one.
        loadTerm();
    }

    private void loadTerm() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        // With a missing or empty "name" extra nothing is loaded and the header title is left
        // unchanged.
        if (!TextUtils.isEmpty(name)) {
            contentLoader = new TermHtmlProvider(this);
            String html = contentLoader.getHtml(name);
            // The HTML is passed as a string with a null base URL, so the WebView fetches nothing;
            // the page comes entirely from the provider.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            setHeadTitle("股票术语");
        }
    }

    /**
     * Hides the size panel without applying a size.
     */
    public void dismissRG(View v) {
        radioLayout.setVisibility(View.GONE);
    }


    public void setClick1(View v) {
        showPopupMenu();
    }

    /**
     * Inflates a fresh list and PopupWindow on every call rather than reusing the previous window.
     */
    private void showPopupMenu() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindialog, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_lv);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_pop, R.id.pop_tv, menuItems));
        popupWindow = new PopupWindow(this);
        // The width is one fifth of the display width; for example, a 1080-pixel display gives 216
        // pixels. The height wraps the list.
        popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 5);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable lets a touch outside the list dismiss the popup. A
        // background drawable is also set, which older platform versions need before outside
        // touches dismiss a popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // Anchored directly below headButton with no offset.
        popupWindow.showAsDropDown(headButton, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The next showPopupMenu creates a new window, so dropping the reference here loses
                // nothing.
                popupWindow = null;
                // Position 0 is the font entry. Every other position is treated as the share
                // entry.
                if (position == 0) {
                    showSizePicker();
                } else {
                    shareText = "这个[股票入门]app很不错，炒股的朋友推荐下载";
                    shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.com.cf8.school";
                    share();
                }
            }
        });
    }


    /**
     * Shows the font-size radio panel.
     */
    public void showSizePicker() {
        // Only makes the panel visible. No size changes until a radio button is checked, which
        // also hides the panel.
        radioLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Sends the text and URL joined by a newline as the message body, and the URL separately,
     * through the helper's chained setters before showing it.
     */
    public void share(){
        createTitleHelper().setText(shareText+"\n"+shareUrl)
                .setUrl(shareUrl)
                .show();
    }
}

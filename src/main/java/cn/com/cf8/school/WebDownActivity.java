/*
 * Shows one downloaded HTML page from external storage in a WebView, with a popup menu that offers
 * text size choices and sharing. onCreate reads the file id and page index from the intent extras,
 * picks the page file from the download folder, pulls a share title and text out of its markup,
 * then loads the file. The menu's first item reveals the radio group, whose listener sets the
 * WebView text size and hides the group again. The second item calls share with the extracted
 * text.
 */
package cn.com.cf8.school;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.LogUtil;

import java.io.File;
import java.util.List;

public class WebDownActivity extends TitleBarActivity {
	int pageIndex=0;
	int pageCount=0;
	private int fileId;

	private int htmlId;

	String htmlName=null;
	
	String htmlBaseName=null;
	String fileName=null;
	private WebView webView = null;
	private Button headButton;
	private boolean isLoaded = false;
	private PopupWindow popupWindow;
	private RadioGroup radioGroup;
	private RadioButton radioLargest;
	private RadioButton radioLarger;
	private RadioButton radioNormal;
	private RadioButton radioSmaller;
	private RadioButton radioSmallest;

	private LinearLayout fontSizeLayout;
	private ImageView imageView;
	private String[] menuItems = { "字体", "分享" };
	private String shareTitle = null;
	private String shareContent = null;
	List<String> htmlList;
	private boolean hasShareData = false;

	private ProgressBar progressBar;
    
	private String htmlPath=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_down);
		
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			fileId=bundle.getInt("fileid");
			htmlId=bundle.getInt("htmlid");
			htmlName= bundle.getString("htmlname");
			
			// The folder depends only on fileId. htmlId is then a position in the array that
			// listFiles returns, so it must match the order the calling screen used.
			String pathString=Environment.getExternalStorageDirectory()+"/htmldownload/"+fileId+"/home/web/web/v6-old/school/templets/html";
			File f=new File(pathString);
			File[] pages=f.listFiles();
			// The folder may be gone or unreadable since the list was shown (storage removed,
			// permission taken back): there is no page to show.
			if(pages==null||htmlId>=pages.length){
				finish();
				return;
			}
			htmlPath=pages[htmlId].toString();
			// 分享的标题和内容取自显示的页面（GBK）：<title> 和正文文字
			try {
				java.io.FileInputStream in = new java.io.FileInputStream(htmlPath);
				String page = DownActivity.readStream(in);
				in.close();
				// With (?s) the dot also matches newlines, so the title is found across line
				// breaks: a title tag around " Fund " gives Fund. If the page has no title tag,
				// the pattern does not match and the whole page text is kept.
				shareTitle = page.replaceAll("(?s).*<title>(.*?)</title>.*", "$1").trim();
				// Takes the body's inner markup, turns each tag into a space and collapses
				// whitespace, so <p>A</p>, a newline and <p>B</p> become A B. On a read failure
				// both share fields stay null.
				shareContent = page.replaceAll("(?s).*<body[^>]*>(.*?)</body>.*", "$1").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			} catch (java.io.IOException e) {
				LogUtil.logException(e);
			}
			
			setHeadTitle("详细内容");
		}

		webView = (WebView) findViewById(R.id.knowledgeWeb);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioLargest = (RadioButton) findViewById(R.id.radio0);
		radioLarger = (RadioButton) findViewById(R.id.radio1);
		radioNormal = (RadioButton) findViewById(R.id.radio2);
		radioSmaller = (RadioButton) findViewById(R.id.radio3);
		radioSmallest = (RadioButton) findViewById(R.id.radio4);

		fontSizeLayout = (LinearLayout) findViewById(R.id.rg_ll);
		headButton=(Button)findViewById(R.id.head);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				// Each case applies one of the five WebSettings text sizes, marks its button
				// checked and hides the panel, so making a choice closes the picker.
				switch (checkId) {
				case R.id.radio0:
					webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
					radioLargest.setChecked(true);
					fontSizeLayout.setVisibility(View.GONE);
					break;
				case R.id.radio1:
					webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
					radioLarger.setChecked(true);
					fontSizeLayout.setVisibility(View.GONE);
					break;
				case R.id.radio2:
					webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
					radioNormal.setChecked(true);
					fontSizeLayout.setVisibility(View.GONE);
					break;
				case R.id.radio3:
					webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
					radioSmaller.setChecked(true);
					fontSizeLayout.setVisibility(View.GONE);
					break;
				case R.id.radio4:
					webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
					radioSmallest.setChecked(true);
					fontSizeLayout.setVisibility(View.GONE);
					break;
				}
			}
		});

		// The file is loaded without using the cache, and GBK decodes any page that declares no
		// charset.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.getSettings().setDefaultTextEncodingName("GBK");

		LogUtil.logInfo("++++++++++++++====+", htmlBaseName+htmlName + ".html");

		// Without intent extras, htmlPath stays null and string concatenation puts the word null
		// after the file scheme.
		String url="file://"+htmlPath;
		webView.loadUrl(url);

	}

	// 点击右上侧设置文字大小
	public void setClick1(View v) {
		showMenuPopup();
	}

	/**
	 * 显示popwindow列表
	 */
	private void showMenuPopup() {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.popwindialog, null);
		// 得到菜单列表，并设置adapter
		ListView lv = (ListView) view.findViewById(R.id.pop_lv);
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(this,
				R.layout.item_pop, R.id.pop_tv, menuItems);
		lv.setAdapter(menuAdapter);
		// 创建PopupWindow
		popupWindow = new PopupWindow(this);
		// The popup is one fifth of the display width, for example 216 pixels on a 1080-pixel
		// screen, and its height follows the list.
		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 5
				);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
		// 设置PopupWindow的显示位置
		popupWindow.showAsDropDown(headButton, 0, 0);
		// 为listview添加监听
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup is dismissed and dropped before any action. Position 0 is the font
				// item and any other position is share, matching the order of menuItems.
				popupWindow.dismiss();
				popupWindow = null;
				if (position == 0) {
					// 改变字体大小
					showFontSizeChoices();
				} else {
					// 分享功能
					WebDownActivity.this.share(); 	
				}
			}
		});
	}

	// 改变字体大小
	public void showFontSizeChoices() {
		fontSizeLayout.setVisibility(View.VISIBLE);
	}

	// 分享
	public void share() {
		// Sends the body text, a newline and the page title through the title bar helper, and also
		// sets the page title as the share title.
		createTitleHelper().setText(shareContent + "\n" + shareTitle)
				.setTitle(shareTitle).show();

	}

	// 设置文字大小
	public void setSizeClick(View v) {
		fontSizeLayout.setVisibility(View.VISIBLE);
	}

	// 隐藏文字大小
	public void dismissRG(View v) {
		fontSizeLayout.setVisibility(View.GONE);
	}

	protected void onResume() {
		super.onResume();
	}

}

/*
 * Shows a topic header and a grid of entry names, all supplied by the launching Intent's extras,
 * and highlights entries already marked as viewed. onCreate reads the parallel "names" and "htmls"
 * arrays plus the header's drawable id, colour and title, then wires the grid. onStart reloads the
 * viewed names from the comma-separated "isLookStr" preference each time the screen becomes
 * visible and refreshes the adapter. The adapter's getView depends on viewedNames, which only
 * onStart assigns; in the activity lifecycle the first layout pass comes after onStart. Tapping
 * cell i opens GPSYContentActivity for htmls[i] titled names[i].
 */
package cn.com.cf8.school;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockContentActivity extends TitleBarActivity {

	private ImageView backButton;
	private TextView titleView;
	
	private ImageView termsImage;
	private TextView termsTitle;
	String nameColor, name;
	
	private MyGridView gridView;
	private ContentAdapter adapter;
	int spotResId;
	private View headView;
	private ScrollView scrollView;
	int screenWidth;
	int columnWidth;
	String[] names;// 条目名字的集合
	String[] htmls; // 条目内容的全部集合

	List<String> viewedNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_content);
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		// The grid size comes from names.length, and a click at position i reads htmls[i], so
		// htmls must be at least as long as names. If the "names" extra is missing, names is null
		// and getCount throws.
		names = intent.getStringArrayExtra("names"); // 名字集合
		htmls = intent.getStringArrayExtra("htmls");// 条目内容集合
		// getExtras() returns null when the Intent carries no extras, which makes this line throw.
		// A missing "spotcolor" key yields 0 from getInt.
		spotResId = bundle.getInt("spotcolor");// 点点的颜色
		nameColor = bundle.getString("namecolor"); // 名字的颜色
		name = bundle.getString("name"); // 主题名字

		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("基础知识");

		backButton = (ImageView) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		termsImage = (ImageView) findViewById(R.id.terms_img);
		// The "spotcolor" extra holds a drawable resource id, not a color value.
		termsImage.setBackgroundResource(spotResId);

		termsTitle = (TextView) findViewById(R.id.terms_title);
		termsTitle.setText(name);
		// Color.parseColor throws if "namecolor" is missing (null) or is not a valid colour
		// string.
		termsTitle.setTextColor(Color.parseColor(nameColor));
		termsTitle.setFocusable(true);
		termsTitle.setFocusableInTouchMode(true);
		termsTitle.requestFocus();
		headView = LayoutInflater.from(StockContentActivity.this).inflate(
				R.layout.stockcontent_head, null);
		scrollView = (ScrollView) findViewById(R.id.myScro);
		screenWidth = (int) ScreenUtil.getScreenWidth(this);
		// Subtracts 20 and splits the rest into three columns with integer division. For example,
		// a screen 1080 wide gives (1080 - 20) / 3 = 353.
		columnWidth = (screenWidth - 20) / 3;
		gridView = (MyGridView) scrollView.findViewById(R.id.gview);
		screenWidth = (int) ScreenUtil.getScreenWidth(this);

		gridView.setColumnWidth(columnWidth);
		gridView = (MyGridView) findViewById(R.id.gview);

		adapter = new ContentAdapter(this);
		gridView.setAdapter(adapter);  // 适配器

		// 网格点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// 点击后跳转到内容页面
				Intent intent = new Intent(StockContentActivity.this,
						GPSYContentActivity.class);
				Bundle bundle = new Bundle();
				// The target screen receives the folder string and the entry's file name as
				// separate extras.
				bundle.putString("file", "rmHtml/");
				bundle.putString("htmlname", htmls[position]);
				bundle.putString("title", names[position]);
				intent.putExtras(bundle);
				// With FLAG_ACTIVITY_CLEAR_TOP, if a GPSYContentActivity instance is already in
				// the task, the activities above it are removed and that instance gets the intent
				// instead of a new one being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list is rebuilt on every onStart, so changes made to the stored preference while
		// another screen was in front show up when the user returns here.
		viewedNames = new ArrayList<String>();
		// 读取sp里面看过的快讯名称集合
		SharedPreferences sp = SpUtils.getInstance(this).getPreferences();
		String isLookStr = sp.getString("isLookStr", null);
		if (isLookStr != null) {
			// Splitting on commas turns a stored "a,b" into two names. Any name that itself
			// contains a comma would be broken into pieces and would never match.
			viewedNames.addAll(Arrays.asList(isLookStr.split(",")));
		}

		for (int i = 0; i < viewedNames.size(); i++) {
			LogUtil.logInfo("哈哈哈哈哈哈哈哈哈哈", viewedNames.get(i));
		}
		// notifyDataSetChanged makes the grid call getView again, so each cell's highlight
		// reflects the freshly loaded list.
		adapter.notifyDataSetChanged();
		LogUtil.logInfo("哈哈哈哈哈哈哈哈哈哈", "走着了");
	}

	private class ContentAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		// 使用ViewHolder缓存item的子view
		ViewHolder holder = null;

		public ContentAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(StockContentActivity.this)
						.inflate(R.layout.new_gvitem, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.gv_imgView);
				holder.title = (TextView) convertView
						.findViewById(R.id.gv_textView);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// 先判断这个位置是哪个，然后判断是否看过
			boolean isViewed = false;
			// Matching uses exact, case-sensitive equals. Duplicate stored names are harmless
			// because a match only sets the flag to true.
			for (int i = 0; i < viewedNames.size(); i++) {
				if (names[position].equals(viewedNames.get(i))) {
					isViewed = true;
				}
			}

			// Both branches must set a background, because a recycled cell would otherwise keep
			// the viewed state of the row it showed before.
			if (isViewed) {
				holder.title.setBackgroundResource(R.drawable.btton_select);
				LogUtil.logInfo("这个内容", names[position]);

			} else {
				holder.title.setBackgroundResource(R.drawable.btton_back);
				LogUtil.logInfo("这个内容", "没有看过");
			}

			holder.title.setText(names[position]);

			return convertView;
		}
		class ViewHolder {
			ImageView icon;
			TextView title;
		}

	}

}

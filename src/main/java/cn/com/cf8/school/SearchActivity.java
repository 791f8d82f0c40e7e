/*
 * Runs a search screen over terms and article titles loaded from two raw JSON resources. onCreate
 * loads the data, shows four randomly picked terms as shortcuts, builds a pinyin-letter index of
 * the terms, and sets up two lists that share one adapter and one click listener. Typing filters
 * article titles into searchResults, the list the adapter draws. When no history is stored, the
 * recommendations show instead of a list. History is kept in preferences as one comma-joined
 * string under isRecordStr and is shown newest first. A tap looks up the title in contentMap and
 * opens a page chosen by the '~'-separated fields of its entry.
 */
package cn.com.cf8.school;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.jiaoyi.OpenAccountGuideActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 介绍：搜索模块
 */
public class SearchActivity extends BaseActivity {

	/** 关键词提示 */
	private TextView termText1, termText2, termText3, termText4;
	/** 搜索到的股票术语列表 */
	ListView searchList1;
	/** 搜索到的文章内容列表 */
	ListView searchList2;
	/** 推荐内容布局 */
	LinearLayout recommendLayout;
	// 搜索框
	private EditText searchEdit;
	// Adapter
	SearchResultAdapter resultAdapter;
	// ArrayList类型的历史数据
	private ArrayList historyList;
	/** 记录搜索模式, 1：股票术语, 2：文章内容 */
	String searchMode;

	/** 历史数据集合 */
	private List<String> historyRecords;

	/** 术语 */
	private JSONArray stockTerms;

	/** 文章内容标题 */
	private JSONArray contentTerms;
	/** 文章内容正文 */
	JSONObject contentMap;

	// 汉字转拼音类
	private cn.com.cf8.scan.PinyinHelper pinyinHelper;
	// 提取首字母索引工具类
	private cn.com.cf8.scan.ScanHelper indexHelper;
	// 数据源，术语索引集合
	private List<cn.com.cf8.scan.IndexedItem> contactList = new ArrayList<cn.com.cf8.scan.IndexedItem>();
	// 列表显示的搜索结果或历史记录
	List<String> searchResults = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		searchMode = "1";// 默认股票术语搜索
		// 设置navigationBar标题
		setTitleText("搜索");
		pinyinHelper = cn.com.cf8.scan.PinyinHelper.getInstance();
		indexHelper = new cn.com.cf8.scan.ScanHelper();
		// Both array loads read the "name" array of their resource, and the contents resource also
		// supplies the "html" object keyed by title; its values are split on '~' in openResult and
		// in the adapter.
		stockTerms = loadJsonArray(R.raw.stockterms, "name");
		contentTerms = loadJsonArray(R.raw.contents, "name");
		contentMap = loadJsonObject(R.raw.contents,"html");
		final List<String> recommendTerms = new ArrayList<>();
		// Draws four indices in [0, length) with replacement, so a term can appear twice; for
		// example, with 120 terms a random value of 0.995 gives 119.4, which the cast truncates to
		// index 119.
		while(recommendTerms.size()<4) {
			int randomIndex = (int) (Math.random() * stockTerms.length());
			recommendTerms.add(stockTerms.optString(randomIndex));
		}

		// Indexes each term by the first letter of its pinyin; the watcher below only logs the
		// size of this list.
		contactList = buildIndexedList(stockTerms);

		searchEdit = (EditText) findViewById(R.id.home_search);
		// The watcher uses recommendLayout, both lists and resultAdapter, which are assigned
		// further down; in the code shown, no text is set before they exist.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				Log.e("搜索的内容", s.toString().trim() + "cf");
				Log.e("contactList", contactList.size() + "");
				// Trimming makes text of only spaces count as empty, so the recommendations show.
				s = s.toString().trim();

				if (TextUtils.isEmpty(s)) {
					recommendLayout.setVisibility(View.VISIBLE);
					searchList1.setVisibility(View.GONE);
					searchList2.setVisibility(View.GONE);
					resultAdapter.notifyDataSetChanged();

				} else {
					recommendLayout.setVisibility(View.GONE);
					searchList1.setVisibility(View.VISIBLE);
					searchList2.setVisibility(View.GONE);
					resultAdapter.notifyDataSetChanged();
				}

				// This runs for empty text too, and since every title contains the empty string,
				// searchResults is then filled with all titles while both lists are hidden.
				filterResults(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		recommendLayout = (LinearLayout) findViewById(R.id.search_recommend);
		termText1 = (TextView) findViewById(R.id.terms_text1);
		termText1.setText(recommendTerms.get(0));
		termText1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing and then appending fires the watcher twice, first with empty text and
				// then with the term, so the list ends up filtered by the term.
				searchEdit.setText("");
				searchEdit.append(recommendTerms.get(0));
			}
		});
		termText2 = (TextView) findViewById(R.id.terms_text2);
		termText2.setText(recommendTerms.get(1));
		termText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				searchEdit.append(recommendTerms.get(1));
			}
		});
		termText3 = (TextView) findViewById(R.id.terms_text3);
		termText3.setText(recommendTerms.get(2));
		termText3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				searchEdit.append(recommendTerms.get(2));
			}
		});
		termText4 = (TextView) findViewById(R.id.terms_text4);
		termText4.setText(recommendTerms.get(3));
		termText4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				searchEdit.append(recommendTerms.get(3));
			}
		});

		/* 初始化历史记录 */

		// 创建listhead
		TextView headerView = new TextView(this);
		headerView.setGravity(Gravity.CENTER_VERTICAL);
		headerView.setTextSize(16);
		headerView.setPadding(cn.com.cf8.util.ScreenUtil.dp2px(this, 8), 0, 0, 0);
		headerView.setText("最近浏览");

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Overrides the WRAP_CONTENT values given to the constructor with the full screen width
		// and a 50dp height.
		layoutParams.width = (int) cn.com.cf8.util.ScreenUtil.getScreenWidth(SearchActivity.this);
		layoutParams.height = cn.com.cf8.util.ScreenUtil.dp2px(this, 50);
		headerView.setLayoutParams(layoutParams);
		// create footview
		TextView footView = new TextView(this);
		footView.setGravity(Gravity.CENTER);
		footView.setTextSize(16);
		footView.setText("删除最近浏览记录");
		AbsListView.LayoutParams layoutParamsfoot = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsfoot.width = (int) cn.com.cf8.util.ScreenUtil.getScreenWidth(SearchActivity.this);
		layoutParamsfoot.height = cn.com.cf8.util.ScreenUtil.dp2px(this, 50);
		footView.setLayoutParams(layoutParamsfoot);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new cn.com.cf8.util.DialogUtil(SearchActivity.this)
						.showDialog("提示", "确定要删除历史浏览记录吗?", "删除",
								new cn.com.cf8.util.DialogUtil.DialogTwoButtonListener() {
									@Override
									public void confirm() {

										// Removing the stored history makes refreshHistory
										// fall back to the recommendations.
										cn.com.cf8.util.SpUtils.getInstance(SearchActivity.this).removeCache("isRecordStr");
										refreshHistory();
									}

									@Override
									public void cancel() {

									}
								});
			}
		});

		/* 搜索结果列表 */
		searchList1 = (ListView) findViewById(R.id.search_list1);

		resultAdapter = new SearchResultAdapter(this);

		searchList1.setAdapter(resultAdapter);
		// The header takes position 0 in this list; it is passed as not selectable so taps on it
		// do not reach the item listener.
		searchList1.addHeaderView(headerView, null, false);
		searchList1.addFooterView(footView);

		searchList1.setOnItemClickListener(itemClickListener);

		searchList2 = (ListView) findViewById(R.id.search_list2);
		// Both lists share resultAdapter and so always draw the same searchResults; visibility
		// alone decides which one is seen.
		searchList2.setAdapter(resultAdapter);
		searchList2.setOnItemClickListener(itemClickListener);

		// Must come after the lists and adapter are created, because refreshHistory sets their
		// visibility and notifies the adapter.
		refreshHistory();

	}

	/** 列表点击事件 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Log.e("我点击了什么东西", "jiji" + position);
			openResult(position);

		}
	};

	/** 取消按钮点击事件 */
	public void customBtn(View v) {
		searchEdit.setText("");
	}

	/** 保存搜索历史记录 */
	@SuppressLint("Recycle")
	public void saveSearchHistory(String str) {
				/* 保存历史记录 */
		historyRecords = new ArrayList<String>();
		historyRecords.clear();

		// The stored value is titles joined by commas with no trailing comma, e.g. "A,B".
		String isRecordStr = cn.com.cf8.util.SpUtils.getInstance(this).getPreferences().getString("isRecordStr", null);

		if (isRecordStr != null) {

			String[] records = isRecordStr.split(",");
			historyRecords.addAll(Arrays.asList(records));
			boolean found = false;
			// An exact match leaves the stored string untouched, so a revisited title keeps its
			// first place; saving "B" over "A,B" changes nothing, while saving "C" gives "A,B,C".
			for (int i = 0; i < records.length; i++) {
				Log.e("这个内容" , records[i]);
				if (records[i].equals(str)) {
					found = true;
					Log.e("看过","走这里了");
					break;
				}
			}
			if (found == false) {
				Log.e("没看过","走这里了");
				historyRecords.add(str);
				StringBuffer sb = new StringBuffer();
				for (String s : historyRecords) {
					sb.append(s).append(",");
				}
				String joined = sb.toString();
				Log.e("22222",joined);
				// Drops the trailing comma added by the loop: "A,B,C," becomes "A,B,C".
				joined = joined.substring(0, joined.length() - 1);
				cn.com.cf8.util.SpUtils.getInstance(this).putCache("isRecordStr", joined);

			}

		} else {
			// With no stored history, the saved value is just str.
			historyRecords.add(str);
			Log.e("这个内容" , "没有看过");
			StringBuffer sb = new StringBuffer();
			for (String s : historyRecords) {
				sb.append(s).append(",");
			}
			String joined = sb.toString();
			Log.e("22222",joined);
			joined = joined.substring(0, joined.length() - 1);

			cn.com.cf8.util.SpUtils.getInstance(this).putCache("isRecordStr", joined);

		}
	}


	/** 打开搜索结果 */
	@SuppressWarnings("deprecation")
	private void openResult(int position) {
		String title;
		String content = null;
		// In mode "1" the list has a header row. Tapping the first history row gives position 1, which
		// reads searchResults.get(0).
		if (searchMode.equals("2")) {
			title = searchResults.get(position);
			try {
				content = contentMap.getString(searchResults.get(position));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			title = searchResults.get(position - 1);
			try {
				content = contentMap.getString(searchResults.get(position - 1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("Id" , position+"d");
		Log.e("测试数据" , title);
		Log.e("测试数据" , content);
		// Entry fields as used below: index 0 is the category, index 1 is a folder name or a
		// special topic, and index 2 is the html page name.
		String strs[] = new String[3];
		if (content != null){
			strs = content.split("~");
		}
		Log.e("========测试数据" ,strs[0]);
		// The "股票术语" category opens the rmHtml page named by field 2; otherwise field 1 picks the
		// account-opening guide, the fixed IPO page, or by default that folder's page in ShowHTML.
		if(strs[0].equals("股票术语")){
			Intent i = new Intent(this, GPSYContentActivity.class);
			Bundle b2 = new Bundle();
			b2.putString("file", "rmHtml/");
			b2.putString("htmlname", strs[2]);
			b2.putString("title", title);
			i.putExtras(b2);
			// If the target activity is already in the task, CLEAR_TOP brings that instance
			// forward and finishes the activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}else{
			if(strs[1].equals("营业部开户")){
				Intent intent = new Intent(this, OpenAccountGuideActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else if(strs[1].equals("打新指南")){
				Intent i = new Intent(this, ShowHTML.class);
				Bundle b3 = new Bundle();
				b3.putString("file", "ipoHtml/");
				b3.putString("htmlname", "qsxt");
				b3.putString("title", "打新指南");
				i.putExtras(b3);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else{
				Intent i = new Intent(this, ShowHTML.class);
				Bundle b3 = new Bundle();
				b3.putString("file", strs[1] + "/");
				b3.putString("htmlname", strs[2]);
				b3.putString("title", title);
				i.putExtras(b3);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
	}


	/** 刷新历史记录、填充结果列表 */
	public void refreshHistory() {
		// 刷新搜索记录列表
		historyList = new ArrayList();
		String isRecordStr = cn.com.cf8.util.SpUtils.getInstance(this).getPreferences()
					.getString("isRecordStr", null);
		// The history replaces whatever search results were shown before.
		searchResults.clear();
		String[] records = null;

			if (isRecordStr == null) {
				records = null;
			} else {
				Log.e("1111",isRecordStr);
				records = isRecordStr.split(",");

				historyList.addAll(Arrays.asList(records));
			}

		// No stored history means the recommendations show and both lists are hidden.
		if (isRecordStr == null) {
			recommendLayout.setVisibility(View.VISIBLE);
			searchList1.setVisibility(View.GONE);
			searchList2.setVisibility(View.GONE);
		} else {
			recommendLayout.setVisibility(View.GONE);
			searchList1.setVisibility(View.VISIBLE);
			searchList2.setVisibility(View.GONE);
			//默认使用股票术语搜索
			searchMode = "1";
			// Walks the records backwards so the newest saved title comes first: "A,B,C" is listed
			// as C, B, A.
			for (int i = records.length - 1; i > -1; i--) {
				String str = records[i];
				searchResults.add(str);
			}
		}
		resultAdapter.notifyDataSetChanged();
	}

	class SearchResultAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		/**
		 * A single holder field shared across calls; getView reassigns it on every call before
		 * using it.
		 */
		ViewHolder holder = null;

		public SearchResultAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return searchResults.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.item_search1, null);
				holder.titleView = (TextView) view
						.findViewById(R.id.search_title);
				holder.btnView = (TextView) view.findViewById(R.id.search_btn);
				// Bind the data efficiently with the holder.
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				// The row's title is the key into contentMap; field 0 of its entry is shown on the
				// button and chooses the detail screen below.
				String content = contentMap.getString(searchResults.get(position));
				String strs[] = new String[3];
				if (content != null){
					strs = content.split("~");
				}
				final String type = strs[0];
				holder.titleView.setText(searchResults.get(position));
				holder.btnView.setText(type);

				// 按钮的单击事件
				holder.btnView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only type "a" goes to ActivityDetail; every other type opens
						// NewsDetailsActivity, and both pass the type as "name".
						if(type.equals("a")){//判断什么类型去进行相应详情页的跳转
							Intent intent = new Intent(SearchActivity.this, ActivityDetail.class);
							intent.putExtra("name", type);
							startActivity(intent);
						}else {
							Intent intent = new Intent(SearchActivity.this, NewsDetailsActivity.class);
							intent.putExtra("name", type);
							startActivity(intent);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		class ViewHolder {
			TextView titleView,btnView;
		}

	}

	/**
	 * 从raw文件夹加载数据
	 */
	private JSONArray loadJsonArray(int raw, String name) {
		try (InputStream in = getResources().openRawResource(raw);
			 BufferedReader bf = new BufferedReader(new InputStreamReader(in))) {
			StringBuffer sb = new StringBuffer();
			String line = bf.readLine();

			// Only the first line is used: the loop body returns after parsing it, so the resource
			// must hold the whole JSON object on one line. An empty resource, a read error or a
			// parse error gives null.
			while (line != null) {
				sb.append(line);
				Log.e("222222222", sb.toString());
				JSONObject object = new JSONObject(sb.toString());
				JSONArray array = object.getJSONArray(name);
				for (int i = 0; i < array.length(); i++)
					Log.e("1111111111111", array.optString(i));
				return array;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从raw文件夹加载数据
	 */
	private JSONObject loadJsonObject(int raw, String name) {
		try (InputStream in = getResources().openRawResource(raw);
			 BufferedReader bf = new BufferedReader(new InputStreamReader(in))) {
			StringBuffer sb = new StringBuffer();
			String line = bf.readLine();

			// Reads the resource the same single-line way as loadJsonArray and returns the object
			// stored under name, or null.
			while (line != null) {
				sb.append(line);
				Log.e("222222222", sb.toString());
				JSONObject object = new JSONObject(sb.toString());
				return object.getJSONObject(name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 建立股票术语索引 */
	private List<cn.com.cf8.scan.IndexedItem> buildIndexedList(JSONArray data) {
		List<cn.com.cf8.scan.IndexedItem> indexedList = new ArrayList<cn.com.cf8.scan.IndexedItem>();
		for (int i = 0; i < data.length(); i++) {
			cn.com.cf8.scan.IndexedItem item = new cn.com.cf8.scan.IndexedItem();
			item.setName(data.optString(i));
			String p = pinyinHelper.getPinyin(data.optString(i));
			// A term whose pinyin comes back empty gets no index entry.
			if (!TextUtils.isEmpty(p)) {
				// For example, pinyin starting with "g" gives the letter "G", and a leading digit
				// or symbol gives "#".
				String firstSlide = p.substring(0, 1).toUpperCase();
				if (firstSlide.matches("[A-Z]")) {
					item.setSortLetter(firstSlide.toUpperCase());
				} else {
					item.setSortLetter("#");
				}
				indexedList.add(item);
			}
		}
		return indexedList;
	}

	/** 按标题及其拼音搜索文章内容 */
	final void filterResults(String str) {
		List<cn.com.cf8.scan.IndexedItem> filterList = new ArrayList<cn.com.cf8.scan.IndexedItem>();
		searchResults.clear();
		for(int i = 0; i < contentTerms.length(); i++){
			String s = contentTerms.optString(i);
			String p = pinyinHelper.getPinyinInitials(s);
			// A title matches if it contains the query, if its initials contain the lowercased
			// query, or if its full pinyin starts with the query as typed, so letter case matters
			// only for the last test.
			if(s.indexOf(str) != -1 || p.contains(str.toLowerCase()) || pinyinHelper.getPinyin(s).startsWith
					(str)){
				searchResults.add(s);
			}
		}
		for(String s : searchResults)
			Log.e("搜索",s);
		resultAdapter.notifyDataSetChanged();
	}
}

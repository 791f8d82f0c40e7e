/*
 * Runs a search screen over bundled study content. onCreate loads term names and content
 * descriptors from two raw JSON resources. It then wires three panels that share one area: four
 * random recommended terms, a recently viewed list and a live result list, switched by visibility.
 * Each edit stores the text in currentQuery and schedules a delayed runnable that either restores
 * history or filters content names by literal or pinyin match. Each content name maps in
 * contentHtml to a '~'-separated descriptor that picks the screen and page to open. Opening a
 * search result appends its name to a comma-joined string in shared preferences, which
 * refreshHistory reads back newest first.
 */
package cn.com.cf8.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.jiaoyi.OpenAccountGuideActivity;
import cn.com.cf8.scan.IndexedItem;
import cn.com.cf8.scan.PinyinHelper;
import cn.com.cf8.scan.ScanHelper;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAllActivity extends TitleBarActivity
{

	/**
	 * Term names from the 'name' array of the stockterms raw resource; the source for the
	 * recommended terms and the indexed items. Null if that resource could not be read or parsed.
	 */
	private JSONArray termsArray;
	private List<IndexedItem> indexedItems = new ArrayList<IndexedItem>();
	private  PinyinHelper pinyinHelper;
	private  ScanHelper scanHelper;
	private EditText searchInput;
	private TextView term1;
	private TextView term2;
	private TextView term3;
	private TextView term4;
	private ListView resultList;
	private ResultAdapter resultAdapter;
	/**
	 * Every searchable content name, from the 'name' array of the contents resource; filterResults
	 * scans it in order, so matches keep this order.
	 */
	private JSONArray contentNames;
	/**
	 * Maps each content name to a descriptor split on '~'. Part 0 is the category shown on the row
	 * button. Part 1 is either compared with fixed labels or used as a folder. Part 2 is the page
	 * name handed to the viewer activities.
	 */
	private JSONObject contentHtml;
	private ListView historyList;
	private HistoryAdapter historyAdapter;
	private LinearLayout recommendLayout;
	private ImageView clearButton;
	/**
	 * Latest text of the search box, written on every edit and read by searchRunnable when it
	 * fires, so a delayed search uses the newest text rather than the text at scheduling time.
	 */
	private String currentQuery;
	 
	public String getCurrentQuery() {
		return currentQuery;
	}

	public void setCurrentQuery(String currentQuery) {
		this.currentQuery = currentQuery;
	}

	/**
	 * The loading steps must come before the init calls: buildIndexedItems needs pinyinHelper,
	 * initRecommend reads termsArray, and the click handlers read contentHtml. refreshHistory runs
	 * last because it toggles recommendLayout, historyList and resultList, which are assigned only
	 * by the steps before it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_all);
		pinyinHelper=PinyinHelper.getInstance();
		scanHelper=new ScanHelper();
		termsArray=readJsonArray(R.raw.stockterms,"name");
		contentNames=readJsonArray(R.raw.contents,"name");
		contentHtml=readJsonObject(R.raw.contents,"html");
		indexedItems=buildIndexedItems(termsArray);
		initClearButton();
		initSearchInput();
		initRecommend();
		initHistoryList();
		resultList=(ListView)findViewById(R.id.search_list2);
		resultAdapter = new ResultAdapter(this);
        resultList.setAdapter(resultAdapter);	
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id)
			{
				// No header is added to this list, so the click position indexes resultNames
				// directly. The name goes into history only after the target screen has been
				// started.
				String name=resultNames.get(position);
				String html = null;
				try
				{
					html = contentHtml.getString(name);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// When no descriptor is found the array keeps three null entries; otherwise it is
				// replaced by the split parts, so 'a~b~c' gives {a, b, c}.
				String[] config = new String[3];
				if (html != null)
				{
					config = html.split("~");
				}
				openTerm(config, name);
				recordViewed(name);
			}
        	
        });
        refreshHistory();
	}
	
	private void initClearButton()
	{
		clearButton=(ImageView)findViewById(R.id.search_clear);
		clearButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0)
			{
				// Setting empty text fires the text watcher, which hides this button and schedules
				// the empty-query path that brings back history or recommendations.
				searchInput.setText("");
			}});
	}

	private void initHistoryList()
	{
		// Builds a fixed header and a clearing footer around the history list, each the full
		// screen width and 50 dp tall. AbsListView.LayoutParams is used because both views are
		// placed inside a ListView.
		ColorStateList colorStateList = this.getBaseContext().getResources().getColorStateList(R.color.font_a_color);
		TextView head=new TextView(this);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setTextSize(16);
		head.setPadding(ScreenUtil.dip2px(this,8), 0, 0, 0);
		head.setText("最近浏览");
		AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.width=(int)ScreenUtil.getScreenWidth(SearchAllActivity.this);
		layoutParams.height=ScreenUtil.dip2px(this,50);
		head.setLayoutParams(layoutParams);
		TextView footer=new TextView(this);
		footer.setGravity(Gravity.CENTER);
		footer.setTextSize(16);
		footer.setTextColor(colorStateList);
		footer.setText("删除最近浏览记录");
		AbsListView.LayoutParams layoutParams2=new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams2.width=(int)ScreenUtil.getScreenWidth(SearchAllActivity.this);
		layoutParams2.height=ScreenUtil.dip2px(this,50);
		footer.setLayoutParams(layoutParams2);
		footer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0)
			{
				// Deletes the stored history string and shows the recommendations instead.
				// historyNames is left as it is; only a later refreshHistory that finds stored
				// data refills it.
				historyList.setVisibility(View.GONE);
				resultList.setVisibility(View.GONE);
				recommendLayout.setVisibility(View.VISIBLE);
				SpUtils.getInstance(SearchAllActivity.this).removeCache("isRecordStr");
			}
		});
		historyList=(ListView)findViewById(R.id.search_list1);
		historyAdapter = new HistoryAdapter(this);
        // Added with isSelectable false so it takes no clicks; it still occupies list position 0,
        // which shifts every history row down by one.
        historyList.addHeaderView(head, null, false);
		historyList.setAdapter(historyAdapter);
		historyList.addFooterView(footer);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id)
			{
				// The position counts the header, so position 1 is historyNames index 0. Opening
				// from history does not call recordViewed, so the stored order is unchanged.
				String name=historyNames.get(position-1);
				String html = null;
				try
				{
					html = contentHtml.getString(name);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				String[] config = new String[3];
				if (html != null)
				{
					config = html.split("~");
				}
				openTerm(config, name);
			}
			
		});
	}
	
	private void recordViewed(String name)
	{
		// Rebuilds the history as a list. The stored string is split on commas, and the name is
		// appended at the end only if it is absent, so the list runs oldest to newest and a repeat
		// view does not move a name. Example: stored 'A,B' and name 'C' give 'A,B,C'; a later 'A'
		// leaves 'A,B,C'.
		List<String> linkList=new ArrayList<String>();
		String stored = SpUtils.getInstance(this).getPreferences().getString("isRecordStr", null);
		if (stored == null)
		{
			linkList.add(name);
		}
		else
		{
			Collections.addAll(linkList,stored.split(","));
			if(!linkList.contains(name)){
				linkList.add(name);
			}
		}
		// Every name is followed by a comma, and the substring below drops the last one, so 'A,B,'
		// becomes 'A,B'. The list always has at least one entry here, so the joined text is never
		// empty and the cut stays in range.
		StringBuffer buffer = new StringBuffer();
		for (String str:linkList)
		{
			buffer.append(str).append(",");
		}
		String joined = buffer.toString();
		LogUtil.logDebug("22222", joined);
		joined =joined.substring(0, joined.length() - 1);
		// Any non-empty list is written, a single name of one or two characters too.
		if (joined.length() > 0)
		{
			SpUtils.getInstance(this).putCache("isRecordStr", joined);
		}
	}
	
	/**
	 * Newest-first copy of the stored history, filled by refreshHistory and read by HistoryAdapter
	 * and the history click handler.
	 */
	List<String> historyNames=new ArrayList<String>();
	/**
	 * Null or empty stored history shows the recommendations; anything else shows the history
	 * list. The stored string is walked from its last entry back, so 'A,B,C' fills historyNames as
	 * C, B, A and the most recently added name is on top. The adapter is notified on both paths.
	 */
	public void refreshHistory()
	{
		String stringHistory = SpUtils.getInstance(this).getPreferences().getString("isRecordStr", null);
		if(TextUtils.isEmpty(stringHistory)){
			recommendLayout.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
		}else{
			historyNames.clear();
			String[] templist = stringHistory.split(",");
			recommendLayout.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			for (int i = templist.length - 1; i > -1; i--)
			{
				 String name = templist[i];
				 historyNames.add(name);
			}
			LogUtil.logDebug("1111", stringHistory);
		}
        historyAdapter.notifyDataSetChanged();
        LogUtil.logDebug("1111", "yesplan");
	}

	
	/**
	 * Picks the target from the descriptor parts in a fixed order. First, part 0 equal to '股票术语'
	 * opens GPSYContentActivity with part 2 from 'rmHtml/'. Next, part 1 is compared with two
	 * labels: one opens OpenAccountGuideActivity without extras, the other opens ShowHTML on the
	 * fixed page 'qsxt' in 'ipoHtml/'. Anything else opens ShowHTML with part 1 as folder and part
	 * 2 as page, so 'x~faq~intro' gives file 'faq/' and htmlname 'intro'. Every branch sets
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void openTerm(String[] config, String title){
        LogUtil.logDebug("========测试数据", config[0]);
        if(config[0].equals("股票术语")){
        	Intent mIntent = new Intent(SearchAllActivity.this,
	    			GPSYContentActivity.class);
	    	Bundle mBundle = new Bundle();
	    	mBundle.putString("file", "rmHtml/");
	    	mBundle.putString("htmlname", config[2]);
	    	mBundle.putString("title", title);
	    	mIntent.putExtras(mBundle);
	    	mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 	    startActivity(mIntent);
        }else if(config[1].equals("营业部开户")){
        	Intent mIntent = new Intent(SearchAllActivity.this,
	    			OpenAccountGuideActivity.class);
	    	mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(mIntent);
        }else if(config[1].equals("打新指南")){
			Intent mIntent = new Intent(SearchAllActivity.this, ShowHTML.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("file", "ipoHtml/");
			mBundle.putString("htmlname", "qsxt");
			mBundle.putString("title", "打新指南");
			mIntent.putExtras(mBundle);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(mIntent);
        }else {
			Intent mIntent = new Intent(SearchAllActivity.this, ShowHTML.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("file", config[1] + "/");
			mBundle.putString("htmlname", config[2]);
			mBundle.putString("title", title);
			mIntent.putExtras(mBundle);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(mIntent);
        }
	}
	
	private void initSearchInput(){
		searchInput=(EditText)findViewById(R.id.home_search);
		searchInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if(TextUtils.isEmpty(s.toString())){
					clearButton.setVisibility(View.GONE);
				}else{
					clearButton.setVisibility(View.VISIBLE);
				}			
				// The query is stored before the runnable is scheduled because the runnable reads
				// it when it fires, not when it is posted.
				setCurrentQuery(s.toString());
				// debounce: search only after typing pauses
				handler.removeCallbacks(searchRunnable);
				// Removing first keeps at most one search pending. Three characters typed 100 ms
				// apart start one search 400 ms after the third, and that search uses all three
				// characters.
				handler.postDelayed(searchRunnable,400);
			}
			
		});
	}
	
	/**
	 * Created while the activity is constructed on its main thread, so with no Looper argument it
	 * posts there and searchRunnable can touch views directly.
	 */
	private Handler handler=new Handler();
	private Runnable searchRunnable=new Runnable(){
		@Override
		public void run(){
			if(TextUtils.isEmpty(getCurrentQuery())){
		        resultList.setVisibility(View.GONE);	
		        refreshHistory();
			}else{
				recommendLayout.setVisibility(View.GONE);
				historyList.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);	
				filterResults(getCurrentQuery());
			}
		}
	};
	
	/**
	 * Parses only the first line of the raw resource as a JSON object and returns its array under
	 * item, so the whole JSON must sit on one line. Returns null for an empty file, a missing or
	 * non-array key, or a read failure; exceptions are printed, not rethrown. Try-with-resources
	 * closes the stream and reader on every path.
	 */
	private JSONArray readJsonArray(int raw,String item ){
	JSONArray jsonArray=null;
	try (InputStream is = getResources().openRawResource(raw);
        BufferedReader br = new BufferedReader(new InputStreamReader(is)))
    {
        String line = null;
        StringBuffer htmlStr = new StringBuffer();
        if((line = br.readLine()) != null){
            htmlStr.append(line);
            LogUtil.logDebug("222222222", htmlStr.toString());
            JSONObject json = new JSONObject(htmlStr.toString());
            jsonArray=json.getJSONArray(item);
            
            for(int i = 0;i<jsonArray.length(); i++){
            	LogUtil.logDebug("1111111111111", jsonArray.optString(i));
            }
        }
      }
      catch (IOException e) {
          e.printStackTrace();
      } catch (JSONException e) {
          e.printStackTrace();
      }
	return jsonArray;
}
	
	/**
	 * Same one-line read as readJsonArray, returning the object under item, or null for an empty
	 * file, a missing or non-object key, or a read failure. onCreate reads the contents resource
	 * twice, once through each method.
	 */
	private JSONObject readJsonObject(int raw,String item ){
		JSONObject jsonObject=null;
		try (InputStream is = getResources().openRawResource(raw);
            BufferedReader br = new BufferedReader(new InputStreamReader(is)))
        {
            String line = null;
            StringBuffer htmlStr = new StringBuffer();
            if((line = br.readLine()) != null){
                htmlStr.append(line);
                LogUtil.logDebug("222222222", htmlStr.toString());
                JSONObject json = new JSONObject(htmlStr.toString());
                jsonObject=json.getJSONObject(item);
            }
          }
          catch (IOException e) {
              e.printStackTrace();
          } catch (JSONException e) {
              e.printStackTrace();
          }
		return jsonObject;
	}
	
	 private void initRecommend(){
		// Draws four names at random from termsArray. Math.random() is below 1, so the index runs
		// from 0 to length minus one. The draws are independent, so the same term can appear
		// twice. With an empty array optString gives empty strings and the loop still ends after
		// four draws.
		List<String> terms=new ArrayList<String>();
		while(terms.size()<4){
			int index=(int)(Math.random() * termsArray.length());
			String term=termsArray.optString(index);
		    terms.add(term);
		}
		// The box starts visible; refreshHistory at the end of onCreate hides it again when
		// history exists.
		recommendLayout=(LinearLayout)findViewById(R.id.search_recommend);
		recommendLayout.setVisibility(View.VISIBLE);
		term1 = (TextView) findViewById(R.id.terms_text1);
		term1.setText(terms.get(0));
		term1.setOnClickListener(new View.OnClickListener() {
			// Unlike openTerm, a recommended term always opens GPSYContentActivity with descriptor
			// part 2 from 'rmHtml/', whatever its category, and is not added to history.
			public void onClick(View view) {
				String name=terms.get(0);
				String html = null;
				try
				{
					html = contentHtml.getString(name);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				String[] config = new String[3];
				if (html != null)
				{
					config = html.split("~");
				}

				Intent mIntent = new Intent(SearchAllActivity.this,
						GPSYContentActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("file", "rmHtml/");
				mBundle.putString("htmlname", config[2]);
				mBundle.putString("title", name);
				mIntent.putExtras(mBundle);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		term2 = (TextView) findViewById(R.id.terms_text2);
		term2.setText(terms.get(1));
		// Same handler as the first box but for the second draw; the anonymous class can capture
		// terms because that local is never reassigned.
		term2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String name=terms.get(1);
				String html = null;
				try
				{
					html = contentHtml.getString(name);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				String[] config = new String[3];
				if (html != null)
				{
					config = html.split("~");
				}

				Intent mIntent = new Intent(SearchAllActivity.this,
						GPSYContentActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("file", "rmHtml/");
				mBundle.putString("htmlname", config[2]);
				mBundle.putString("title", name);
				mIntent.putExtras(mBundle);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		term3 = (TextView) findViewById(R.id.terms_text3);
		term3.setText(terms.get(2));
		term3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String name=terms.get(2);
				String html = null;
				try
				{
					html = contentHtml.getString(name);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				String[] config = new String[3];
				if (html != null)
				{
					config = html.split("~");
				}

				Intent mIntent = new Intent(SearchAllActivity.this,
						GPSYContentActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("file", "rmHtml/");
				mBundle.putString("htmlname", config[2]);
				mBundle.putString("title", name);
				mIntent.putExtras(mBundle);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		term4 = (TextView) findViewById(R.id.terms_text4);
		term4.setText(terms.get(3));
		term4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String name=terms.get(3);
				String html = null;
				try
				{
					html = contentHtml.getString(name);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				String[] config = new String[3];
				if (html != null)
				{
					config = html.split("~");
				}

				Intent mIntent = new Intent(SearchAllActivity.this,
						GPSYContentActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("file", "rmHtml/");
				mBundle.putString("htmlname", config[2]);
				mBundle.putString("title", name);
				mIntent.putExtras(mBundle);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
    }
	//构建索引列表
	private List<IndexedItem> buildIndexedItems(JSONArray jsonArray){
		// Makes one IndexedItem for each term whose pinyin is non-empty. Its sort letter is the
		// upper-cased first pinyin character, or '#' when that is not A to Z. Terms with empty
		// pinyin are dropped, so the result can be shorter than the array. Example: pinyin 'abc'
		// gives 'A', pinyin starting with '3' gives '#'.
		List<IndexedItem> items=new ArrayList<IndexedItem>();
		for(int i=0;i<jsonArray.length();i++){
			IndexedItem item=new IndexedItem();
			item.setName(jsonArray.optString(i));
			String py=pinyinHelper.getPinyin(jsonArray.optString(i));
			if(!TextUtils.isEmpty(py)){
				String letter=py.substring(0,1).toUpperCase();
				if(letter.matches("[A-Z]")){
					item.setSortLetter(letter.toUpperCase());
				}else{
					item.setSortLetter("#");
				}
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Rebuilds resultNames in contentNames order. A name is kept when it contains the query as
	 * typed, when the getPinyinInitials string contains the lower-cased query, or when the full
	 * getPinyin string starts with the query as typed. Only the initials check lower-cases the
	 * query, so 'AB' can match through initials but not through the full-pinyin prefix.
	 */
	private void filterResults(String query) {
        resultNames.clear();
        for (int i = 0; i < contentNames.length(); i++)
        {
            String term = contentNames.optString(i);
            String pinyin=pinyinHelper.getPinyinInitials(term);
            if (term.indexOf(query) != -1 || pinyin.contains(query.toLowerCase()) ||pinyinHelper.getPinyin(term).startsWith(query))    {
            	resultNames.add(term);
            }
           
        }
        resultAdapter.notifyDataSetChanged();
    } 
	
	/**
	 * Current matches, shared by filterResults, ResultAdapter and the result click handler; a
	 * row's list position is its index here.
	 */
	List<String> resultNames=new ArrayList<String>();
	
	//搜索结果适配器
	private class ResultAdapter extends BaseAdapter{

        LayoutInflater inflater = null;
        /**
         * Reassigned on every getView call and meaningful only within it; the lasting link from a
         * row to its views is the tag set on that row.
         */
        ResultAdapter.ResultHolder holder = null;

        public ResultAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

		@Override
		public int getCount() {
            return resultNames.size();
        }

        /**
         * No item object or id is exposed; the click handler reads resultNames by position
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row through the holder in its tag, then looks up that row's
         * descriptor. Part 0 becomes the button label and chooses which category screen the button
         * opens; a label other than the nine listed opens nothing. The listener is replaced on
         * every bind, so a recycled row never keeps an earlier row's category.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtil.logDebug("hehe", "daozhelile"+position);
            if(convertView == null){
                holder = new ResultAdapter.ResultHolder();
                convertView = LayoutInflater.from(SearchAllActivity.this).inflate(R.layout.item_search1, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.search_title);
                holder.actionButton = (TextView) convertView.findViewById(R.id.search_btn);
                convertView.setTag(holder);
            } else {
                holder = (ResultAdapter.ResultHolder) convertView.getTag();
            }
            try
            {
                LogUtil.logDebug("hehe", "daozhelile");
                String name=resultNames.get(position);
                String html = contentHtml.getString(name);
                LogUtil.logDebug("hehe", html);
				// Starts empty so the row is filled only when the split yields parts; a descriptor
				// made only of '~' splits into zero parts and also skips the fill.
				String[] config = new String[0];
				if (html != null)
				{
					 config = html.split("~");
				}
              
                if(config.length > 0) {
                    final String category = config[0];
                    holder.titleView.setText(resultNames.get(position));
                    holder.actionButton.setText(category);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (category.equals("股票术语")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, StockTermsActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("基础知识")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, BaseKnowledgeActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("新手入门")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, BeginActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("软件入门")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, SoftwareActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("价值分析")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, TrainActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("技术分析")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, TechnologyActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("K线学习")) {
                                // The three lesson screens receive a folder and a typeid (0, 1 and
                                // 5) in their extras; the other category screens receive none.
                                Intent mIntent = new Intent(SearchAllActivity.this, NewKLineActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("file", "www/");
                                mBundle.putInt("typeid", 0);
                                mIntent.putExtras(mBundle);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("技术指标")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, KLineActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("file", "jszbHtml/");
                                mBundle.putInt("typeid", 1);
                                mIntent.putExtras(mBundle);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("经典理论")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, Lesson.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("file", "www/");
                                mBundle.putInt("typeid", 5);
                                mIntent.putExtras(mBundle);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            }

                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return convertView;
        }

        class ResultHolder{
            TextView titleView;
            TextView actionButton;
        }

    }
	
	//搜索历史适配器
	private class HistoryAdapter extends BaseAdapter{

        LayoutInflater inflater = null;
        HistoryAdapter.HistoryHolder holder = null;

        /**
         * Keeps the inflater that getView uses for new rows.
         */
        public HistoryAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

		@Override
		public int getCount() {
            return historyNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The position here is the adapter's own index, because ListView gives header rows to the
         * header view and not to this adapter. historyNames is therefore read without the offset
         * that the click handler subtracts. Binding and button routing otherwise match
         * ResultAdapter.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                holder = new HistoryAdapter.HistoryHolder();
                convertView = this.inflater.inflate(R.layout.item_search1, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.search_title);
                holder.actionButton = (TextView) convertView.findViewById(R.id.search_btn);
                convertView.setTag(holder);
            } else {
                holder = (HistoryAdapter.HistoryHolder) convertView.getTag();
            }
            try
            {
                LogUtil.logDebug("hehe", "daozhelile");
                String name=historyNames.get(position);
                String html = contentHtml.getString(name);
                LogUtil.logDebug("hehe", html);
				String[] config = new String[0];
				if (html != null)
				{
					 config = html.split("~");
				}              
                if(config.length > 0) {
                    final String category = config[0];
                    holder.titleView.setText(historyNames.get(position));
                    holder.actionButton.setText(category);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (category.equals("股票术语")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, StockTermsActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("基础知识")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, BaseKnowledgeActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("新手入门")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, BeginActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("软件入门")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, SoftwareActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("价值分析")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, TrainActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("技术分析")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, TechnologyActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("K线学习")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, NewKLineActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("file", "www/");
                                mBundle.putInt("typeid", 0);
                                mIntent.putExtras(mBundle);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("技术指标")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, KLineActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("file", "jszbHtml/");
                                mBundle.putInt("typeid", 1);
                                mIntent.putExtras(mBundle);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            } else if (category.equals("经典理论")) {
                                Intent mIntent = new Intent(SearchAllActivity.this, Lesson.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("file", "www/");
                                mBundle.putInt("typeid", 5);
                                mIntent.putExtras(mBundle);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            }

                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // On a failed lookup the row is returned as it is, without being bound to this
                // position's name.
                return convertView;
            }
            LogUtil.logDebug("11=========11", "34大是大非带饭时");
            return convertView;
        }

        class HistoryHolder{
            TextView titleView;
            TextView actionButton;
        }

    }

}

/*
 * Shows a beginner's guide as a grid of twelve fixed topic tiles followed by ad tiles, and opens
 * the matching screen or ad target when a tile is tapped. onCreate sets up the grid and fills it
 * from the ad list cached through SpUtils, using rebuildTitles. It then calls requestAds to fetch
 * fresh data. handleGGResponse parses the delimited reply, overwrites the cache and calls
 * rebuildTitles again, so the grid is always redrawn from the stored list. The adapter and the
 * click listener both read titles and ggDates, where position 12+n is ad ggDates[n].
 */
package cn.com.cf8.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.action.ActivityRouter;
import cn.com.cf8.action.NetworkHelper;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.jiaoyi.OpenAccountGuideActivity;
import cn.com.cf8.school.bean.GGDate;
import cn.com.cf8.util.ImageUtils;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeginActivity extends TitleBarActivity {

	private ListView listView;
	
	/** 标题 */
	private TextView titleView;
	
	private ImageView leftButton;
	
	private GridView gridView;
	private Context context;
	private GridAdapter gridAdapter;
	int screenWidth,itemWidth;
	/**
	 * @注释： 设置颜色
	 */
	String [] colors = {"#ed8722","#29b6e4","#3c9ad5","#ec683d","#8b7cb8"};
	
	/**
	 * The twelve fixed tile labels. Their order must match icons and the position branches in the
	 * click listener, and their count 12 is the offset at which ad tiles begin.
	 */
	String [] names = {"基础知识","入市准备","股票术语","交易规则","营业部开户"
						,"手机开户","股东卡","交易方式","软件入门"
						,"打新指南","转户指南","创业板开通"};
	String [] subtitles = {"万2.5,极速开户","万2.5,极速开户","万2.5,极速开户","万2.5,极速开户","万2.5,极速开户"};

	
	/**
	 * Indexed directly by grid position for positions below 12, so it needs one drawable per entry
	 * of names, in the same order.
	 */
	int [] icons = {R.drawable.icon_jczs,R.drawable.icon_rszb,R.drawable.icon_gpsy,
			R.drawable.icon_jygz,R.drawable.icon_yyb,R.drawable.icon_sjkh
			,R.drawable.icon_gdk,R.drawable.icon_jyfs,R.drawable.icon_rjrm
			,R.drawable.icon_ipo,R.drawable.icon_zhzn
			,R.drawable.icon_cyb};

	
	/**
	 * Labels shown by the grid: the fixed names followed by one name per cached ad. The adapter's
	 * count is this list's size.
	 */
	private List<String> titles = new ArrayList<String>();
	/**
	 * Ads in the same order their names were appended to titles, so titles index 12+n and ggDates
	 * index n describe the same tile.
	 */
	private ArrayList<GGDate> ggDates =  new ArrayList<GGDate>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_begin);
		context = this;

		//创建标题
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("新手入门");
		
		// bind left button
		leftButton = (ImageView) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		screenWidth = (int) ScreenUtil.getScreenWidth(this);
		// A third of the screen width after subtracting 20 px, e.g. a 1080 px screen gives
		// (1080-20)/3 = 353.
		itemWidth = (screenWidth-20)/3;
		
		gridView = (GridView) findViewById(R.id.gview);
		gridAdapter = new GridAdapter(this);
		gridView.setAdapter(gridAdapter);
		
		// Runs only after gridAdapter is assigned, because rebuildTitles calls
		// notifyDataSetChanged on it.
		rebuildTitles() ;
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ad tiles never set this, so they reach the analytics call below with the initial
				// value.
				String eventID = "";
				if(position==0){  //基础知识
					eventID = "xsrm_jczs";
					Intent intent = new Intent(BeginActivity.this, BaseKnowledgeActivity.class);
					Bundle bundle = new Bundle();
					// The keys file, htmlname and title are read by the target screen; each branch
					// passes its own folder and page name.
					bundle.putString("file", "www/");
					bundle.putString("htmlname", "0");
					intent.putExtras(bundle);
					// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task,
					// the activities above it are finished and that instance is brought forward
					// instead of a new one being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);					
				}else if(position==1){  //入市准备
					eventID = "xsrm_rszb";
					Intent intent = new Intent(BeginActivity.this, ShowHTML.class);
					Bundle bundle = new Bundle();
					bundle.putString("file", "rszbHtml/");
					bundle.putString("htmlname", "1");
					bundle.putString("title", "入市准备");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);										
				}else if(position==2){  //股票术语
					eventID = "xsrm_gpsy";
					Intent intent = new Intent(BeginActivity.this, StockTermsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);				
				}else if(position==3){  //交易规则
					eventID = "xsrm_jygz";
					Intent intent = new Intent(BeginActivity.this, ShowHTML.class);
					Bundle bundle = new Bundle();
					bundle.putString("file", "jyxzHtml/");
					bundle.putString("htmlname", "jy");
					bundle.putString("title", "交易规则");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);					
				}else if(position==4){  //营业部开户
					eventID = "xsrm_yybkh";
					Intent intent = new Intent(BeginActivity.this, OpenAccountGuideActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);	
				}else if(position==5){  //手机开户
					eventID = "xsrm_sjkh";
					Intent intent = new Intent(BeginActivity.this, KHActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);				
				}else if(position==6){  //股东卡
					eventID = "xsrm_gdk";
					Intent intent = new Intent(BeginActivity.this, ShowHTML.class);
					Bundle bundle = new Bundle();
					bundle.putString("file", "gdkHtml/");
					bundle.putString("htmlname", "2");
					bundle.putString("title", "股东卡");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);				
				}else if(position==7){  //交易方式
					eventID = "xsrm_jyfs";
					Intent intent = new Intent(BeginActivity.this, ShowHTML.class);
					Bundle bundle = new Bundle();
					bundle.putString("file", "jyfsHtml/");
					bundle.putString("htmlname", "4");
					bundle.putString("title", "交易方式");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);					
				}else if(position==8){  //软件入门
					eventID = "xsrm_rjrm";
					Intent intent = new Intent(BeginActivity.this, SoftwareActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);					
				}else if(position==9){  //打新指南	
					eventID = "xsrm_dxzhn";
					Intent intent = new Intent(BeginActivity.this, ShowHTML.class);
					Bundle bundle = new Bundle();
					bundle.putString("file", "ipoHtml/");
					bundle.putString("htmlname", "qsxt");
					bundle.putString("title", "打新指南");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);				
				}else if(position==10){  //转户指南
					eventID = "xsrm_zhzhn";
					Intent intent = new Intent(BeginActivity.this, ShowHTML.class);
					Bundle bundle = new Bundle();
					bundle.putString("file", "kh_cybHtml/");
					bundle.putString("htmlname", "othercell1");
					bundle.putString("title", "转化指南");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);				
				}else if(position==11){  //创业板开通
					eventID = "xsrm_cyb";
					Intent intent = new Intent(BeginActivity.this, ShowHTML.class);
					Bundle bundle = new Bundle();
					bundle.putString("file", "kh_cybHtml/");
					bundle.putString("htmlname", "othercell3");					
					bundle.putString("title", "创业板开通");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);					
				} else {
					//固定条目之后是缓存的广告条
					try {
						// Positions from 12 onward map to ggDates in the same order
						// rebuildTitles appended their names. An out-of-range index is
						// caught and logged, and no route is taken.
						GGDate date = ggDates.get(position - 12);
						// type is an int and is turned into a string by concatenation before
						// routing.
						ActivityRouter.route(BeginActivity.this, date.businessid, date.type + "", date.tourl);
					} catch (Exception e) {
						LogUtil.logException(e);
					}

				}
				// Logged after every branch, fixed or ad, with the event ID chosen above.
				com.umeng.analytics.MobclickAgent.onEvent(context, eventID);
			}
		});
		
		// The cached ads are already on screen at this point; the network reply refreshes them
		// later.
		requestAds();
	}
	
	/**
	 * Rebuilds titles from scratch, so repeated calls never duplicate entries. It resets titles to
	 * names, reloads ggDates from the cache (an empty list by default), appends each ad's name and
	 * redraws the grid. Any failure is logged.
	 */
	private void rebuildTitles() {
		try {
			if (titles.size() > 0) {
				titles.clear();
			}
			Collections.addAll(titles, names);
			if(ggDates.size()>0){
				ggDates.clear();;
			}
			try {
				//读取缓存中的广告条
				ggDates.addAll(SpUtils.getInstance(this).getObject(
						AppKey_BeginActivity_List_GGDatas, new ArrayList<GGDate>()));

			} catch (Exception e) {
				// If the cache read fails, the field is replaced with a new empty list, so only
				// the twelve fixed tiles are shown. The adapter and listener read the field on
				// each use, so they see the new list.
				ggDates = new ArrayList<GGDate>();
				LogUtil.logException(e);
				
			}

			for (GGDate date : ggDates) {
				titles.add(date.name);
			}

			gridAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	/**
	 * getItem and getItemId return placeholders; the click listener works from the position alone.
	 */
	private class GridAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		/**
		 * A single holder field reused by every getView call; it is reassigned from the new or
		 * recycled view each time.
		 */
		ViewHolder holder = null;


		public GridAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount(){
			return titles.size();
		}
		
		@Override
		public Object getItem(int position){
			return null;
		}
		
		@Override
		public long getItemId(int position){
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			// A recycled view already carries its ViewHolder in its tag, so views are looked up
			// only when inflating.
			if (convertView == null){
				holder  = new ViewHolder();  
				convertView = LayoutInflater.from(BeginActivity.this).inflate(R.layout.gvitem, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.gvImgView);
				holder.title = (TextView) convertView.findViewById(R.id.gvTextView);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(titles.get(position));
			
			// Ad tiles load their image from the ad's url, e.g. position 13 uses
			// ggDates.get(1).url. Load errors are printed, not rethrown.
			if(position < 12){
				holder.icon.setImageResource(icons[position]);
			}else{
				try {
					ImageUtils.loadWithOptions(context, ggDates.get(position - 12).url, holder.icon, null, new int[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return convertView; 
		}

		class ViewHolder{
			TextView title;
			TextView subtitle;
			ImageView icon;
		}
	}

	public  void requestAds() {
		// GET request to PUB_URL formatted with 104. onError is empty, so on failure the grid
		// keeps showing the cached ads.
		getNetworkHelper().sendGet(String.format(ServerUrls.PUB_URL, 104), new NetworkHelper.ResultCallback() {
			@Override
			public void onSuccess(String response) {
				handleGGResponse(response);
			}

			@Override
			public void onError(VolleyError error) {
			}
		});

	}

	/**
	 * The reply is split on "<|>". Field 0 must be "1" for the ads to be cached, and field 2 holds
	 * entries split on "<~>". Each entry splits on "<^>" into businessid, image url, name, type
	 * and target url. For example, "a<^>u<^>n<^>2<^>t" gives businessid a and type 2. Any other
	 * status skips caching but still rebuilds from the existing cache.
	 */
	private void handleGGResponse(String respString) {
		try {
			//解析返回的字符
			String[] replyFields = AppUtil.splitNonEmpty(respString, "<\\|>");		
			LogUtil.logSplitLines("resData==>>" + respString);	
			// A reply with fewer than three fields throws on the array access. The catch below
			// logs it, and rebuildTitles is not reached.
			if (TextUtils.equals(replyFields[0], "1")) {
				// "0" means no ads: an empty list is cached and drawn, so withdrawn ads go.
				if (TextUtils.equals(replyFields[2], "0"))
					replyFields[2] = "";
				String[] entrys = AppUtil.splitNonEmpty(replyFields[2], "<~>");
				ArrayList<GGDate> ggDateList = new ArrayList<GGDate>();
				
				for (int j = 0; j < entrys.length; j++) {											

					String[] adFields = AppUtil.splitText(entrys[j], "<\\^>");				
					// Entries with fewer than the five fields are skipped.
					if(adFields.length < 5) continue;
					GGDate data = new GGDate();
					data.businessid = adFields[0];
					data.url = adFields[1];
					data.name = adFields[2];
					data.type = AppUtil.parseInt(adFields[3]);
					data.tourl = adFields[4];
					ggDateList.add(data);
				}
				
				// Replaces the whole cached list. rebuildTitles then reads it back from the store
				// instead of using ggDateList directly, so the screen always shows what was saved.
				SpUtils.getInstance(BeginActivity.this).putObject(AppKey_BeginActivity_List_GGDatas, ggDateList);
			}
			rebuildTitles();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	
	}

	/**
	 * 保存在sp中的List<GGDatas>key
	 */
	private final static String AppKey_BeginActivity_List_GGDatas="BeginActivity_List_GGDatas";

}

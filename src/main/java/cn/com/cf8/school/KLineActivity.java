/*
 * Lists one of two lesson catalogues, chart-pattern lessons or technical indicators, chosen by the
 * "typeid" extra, and opens the tapped lesson in ShowHTML. onCreate reads the extras, picks the
 * title array for that type and feeds it to a SimpleAdapter. The click listener then uses the same
 * typeId and the row position to pick a folder, a page name and a title. Because one position
 * indexes both the titles and one of the page-name arrays, each row's text and page stay matched
 * only while those arrays line up.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KLineActivity extends TitleBarActivity {
	
	private TextView titleView;
	private ImageView backButton;
	private ListView lessonList = null;
	/**
	 * Indexed by typeId to set the header text: position 0 goes with the pattern lessons and 1
	 * with the indicators.
	 */
	private String[] typeNames = {"K线学习","技术指标"};
	private String[] titles;
	/**
	 * Must stay index-aligned with titlesByType[0]. A row's position picks both its page name
	 * and its title, so both hold 21 entries.
	 */
	private String[] kLineHtmlNames = {"kxrm","fzxt","tmxt","wygd","ctxt","qmx",
		    "hhx","szqm","lxxt","dczx","yxxt","szyx","ptdb","zydx",
		    "xstk","szwy","ssxt","sz3","yxdb","txdb","cxxt"};
	/**
	 * Index-aligned with titlesByType[1], 24 entries each. Adding to one array without the
	 * other shifts every later row onto the wrong page.
	 */
	private String[] indicatorHtmlNames = {"macd","kdjs","boll","blas","crzb","obvz","vrcj","brar","wrjs","rsiz",
										    "psyx","bbid","ccis","mtmd","zdsj","bssl","wrjs","expm","trix",
										    "dmiz","sarz","dmaz","asiz","emvz"};
	
    /**
     * Row titles per type; onCreate copies the row for typeId into titles, which then both fills
     * the list and supplies the title passed on tap.
     */
    private String[][] titlesByType = {
    	{"K线入门-5分钟学会看K线","反转形态-锤子线和上吊线","反转形态-吞没形态","反转形态-乌云盖顶形态","反转形态-刺透形态（斩回线形态）","星线家族-启明星形态",
    	 "星线家族-黄昏星形态","星线家族-十字启明星形态和十字黄昏星形态","星线家族-流星形态","星线家族-倒锤子线形态","其他反转形态-孕线形态",
    	 "其他反转形态-十字孕线形态","其他反转形态-平头顶部形态和平头底部形态","其他反转形态-捉腰带线形态","其他反转形态-向上跳空两只乌鸦",
    	 "其他反转形态-三只乌鸦","其他反转形态-反击线形态（约会线形态）三山形态和三川","其他反转形态-数字3在蜡烛图技术中的重要性",
    	 "其他反转形态-圆形顶部形态和平底锅底部形态（圆形底部形态）","其他反转形态-塔形顶部形态和塔型底部形态","持续形态—窗口"},
    	 
    	{"MACD使用入门图解","KDJ使用入门图解","BOLL指标应用图解（布林线）","BIAS使用入门图解","CR指标入门讲解",
    	 "OBV指标入门图解","VR（成交变量变异率）指标讲解","BRAR指标入门讲解","WR技术指标讲解","RSI技术指标讲解",
    	 "PSY心理线指标讲解","BBI多控空指数","cci顺势指标","MTM动力指标","振动升降指标ASI","变动速率ROC","WR威廉指标讲解",
    	 "EXPMA指标的使用方法","TRIX指标详解和应用","DMI指标使用入门（图）","SAR指标详解（停损点）","DMA指标详解和应用","ASI指标详解（振动升降指标）","EMV指标详解（简易波动指标）"}
	};
	                                   	    
	
	private String file = null;
	private int typeId = 0;
	/**
	 * One listener shared by every row; it reads typeId at tap time, so it relies on onCreate
	 * having set typeId and titles first.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Type 0 serves pages from the kLineHtml/ folder, and any other typeId uses jszbHtml/
			// with the indicator names. Example: typeId 1, position 2 sends file jszbHtml/,
			// htmlname boll and title BOLL指标应用图解（布林线）.
			if(typeId == 0){
				Intent intent = new Intent(KLineActivity.this, ShowHTML.class);
				Bundle bundle = new Bundle();
				bundle.putString("file", "kLineHtml/");
				bundle.putString("htmlname", KLineActivity.this.kLineHtmlNames[position]);
				bundle.putString("title", KLineActivity.this.titles[position]);
				intent.putExtras(bundle);
				// With CLEAR_TOP, if a ShowHTML instance is already in the task, Android closes
				// the activities above it instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				KLineActivity.this.startActivity(intent);
			}else {
				Intent intent = new Intent(KLineActivity.this, ShowHTML.class);
				Bundle bundle = new Bundle();
				bundle.putString("file", "jszbHtml/");
				bundle.putString("htmlname", KLineActivity.this.indicatorHtmlNames[position]);
				bundle.putString("title", KLineActivity.this.titles[position]);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				KLineActivity.this.startActivity(intent);
			}
			
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kline);
		
		titleView = (TextView) findViewById(R.id.titleText);
		backButton = (ImageView) findViewById(R.id.leftBtn);
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				KLineActivity.this.finish();
			}	
		});
		
		// The launching Intent must carry extras. typeid is read as 0 when absent and indexes both
		// typeNames and titlesByType, so only 0 and 1 are valid.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			file = extras.getString("file");
			typeId = extras.getInt("typeid");
			titleView.setText(typeNames[typeId]);
			titles = titlesByType[typeId];
		}
			
		// Builds one map per title under the key "name". SimpleAdapter binds that key to
		// R.id.LessonText, pairing its from and to arrays by index.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for(int i=0; i<titles.length; i++)
		{
			Map<String, String> map = new HashMap<String,String>();
			map.put("name", titles[i]);
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this,data,R.layout.item_lesson, new String[]{"name"},
			new int[]{R.id.LessonText});
		lessonList = (ListView)findViewById(R.id.lelist);
	
		lessonList.setAdapter(adapter);
		lessonList.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onResume() {
	 super.onResume();
	 // Umeng analytics expects this call to be paired with the one in onPause so that it can track
	 // this screen's session.
	 com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	 super.onPause();
	 com.umeng.analytics.MobclickAgent.onPause(this);
	}
}

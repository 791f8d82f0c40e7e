/*
 * Lists the lessons of one study category, chosen by the "typeid" extra, and opens the tapped
 * lesson in ShowHTML. onCreate picks the header text and the title group for that typeId and fills
 * the list through a SimpleAdapter. The click listener turns typeId and the row position into a
 * page name, and it passes the "file" extra on unchanged as the folder.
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

public class Lesson extends TitleBarActivity {
	private TextView titleView;
	private ImageView backButton;
	private ListView lessonList = null;
	/**
	 * Index-aligned with lessonGroups. Slots 1 to 4 hold blank names and empty groups, so those
	 * typeIds show a blank header over an empty list.
	 */
	private String[] typeNames = {"基础知识", " "," "," "," ","经典理论","技术指标"};
	private String[] lessonTitles;
	
/**
 * Seven groups, so each typeId from 0 to 6 has an entry. A title's position inside its group
 * becomes the second part of its page name.
 */
private String[][] lessonGroups = {
		
		{"为什么要买股票","什么是股票","股票种类","股票红利","股票指数","股票市场","股份公司",
		"股票发行","股票风险","股票术语","股票获利来源","认识除权除息"},
	       	    
		
		{},
		{},
		{},
		{},
		
		{"技术分析含义","道氏波动理论","波浪理论","成长周期理论 ","信心理论","股票价值理论","亚当理论",
	     "随机漫步理论","相反理论","黄金分割率理论","证券市场分析论","技术分析操作原则"},

		{"OX图 ","移动平均线(MA)","MACD","相对强弱指数(RSI)","腾落指数(ADL)","涨跌比率(ADR)","超买超卖线(OBOS)","OBV线 ","随机指数(KD线)","乖离率(BIAS)",
	     "动向指数(DMI)","心理线(PSY)","人气指标(AR)","动量指标(MTM)","震荡量指标(OSC)","威廉指数(%R)","成交量比率(VR)","均量线","抛物线转向(SAR)","逆势操作系统","成交笔数","指数点成交值","宝塔线","逆时钟曲线"}	
};

	private String file = null;
	private int typeId = 0;
	
private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            Intent intent = new Intent(Lesson.this, ShowHTML.class);
            Bundle bundle = new Bundle();
            bundle.putString("file", Lesson.this.file);
            // Page names follow the form type.position. For example, typeId 5 and position 2 give
            // "5.2" with the title 波浪理论.
            bundle.putString("htmlname", Lesson.this.typeId + "." + position);
            bundle.putString("title", Lesson.this.lessonTitles[position]);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Lesson.this.startActivity(intent);
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_list_lesson);
           
		titleView = (TextView) this.findViewById(R.id.titleText);
		backButton = (ImageView) this.findViewById(R.id.leftBtn);
		
		// typeid reads as 0 when the key is missing, and it must stay within 0 to 6 to index both
		// typeNames and lessonGroups.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			file = extras.getString("file");
			typeId = extras.getInt("typeid");
			titleView.setText(typeNames[typeId]);
			lessonTitles = lessonGroups[typeId];
		}
		
		// Both branches close the activity with finish(), so the back button behaves the same for
		// every type.
		if(typeId == 0)
		{
			backButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Lesson.this.finish();
				}	
			});
		}else {
			backButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Lesson.this.finish();
				}	
			});
		}
		
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for(int i=0; i<lessonTitles.length; i++)
		{
			Map<String, String> map = new HashMap<String,String>();
			map.put("name", lessonTitles[i]);
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this,data,R.layout.item_lesson, new String[]{"name"},
			new int[]{R.id.LessonText});
		lessonList = (ListView)findViewById(R.id.lelist);
	
		lessonList.setAdapter(adapter);
		lessonList.setOnItemClickListener(itemClickListener);

	}

}

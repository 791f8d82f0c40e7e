/*
 * Shows the lesson list for one of six teacher categories. onCreate reads the typeid and file
 * extras, picks the matching title from typeNames and row from lessonTitlesByType, and binds those
 * titles into the list through a SimpleAdapter. Tapping a row opens ShowHTML with the same file
 * folder, a page name built from the category and row position, and that row's title. onResume and
 * onPause report the screen session to the analytics agent.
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

/**
 * 老师讲堂
 */
public class TeacherLesson extends TitleBarActivity {
	/**
	 * Titles for the chosen category. The list rows and the click handler both index into it, so a
	 * row's position equals its array index.
	 */
	private String[] lessonTitles;// 课程标题
	private TextView titleView;/* 标题 */
	private ImageView backButton;/* 返回按钮 */
	private ListView lessonList = null;/* 课程列表 */
	/**
	 * Folder taken from the incoming extras and passed on unchanged to ShowHTML.
	 */
	private String file = null;
	/**
	 * Indexed by typeId in parallel with lessonTitlesByType. Both have six entries, so typeid must
	 * be 0 to 5.
	 */
	private String[] typeNames = { "巴菲特", "索罗斯", "彼得林奇", "罗杰斯", "杨百万", "林园" };// 讲堂类型名称
	private String[][] lessonTitlesByType = {
			{ "看：巴菲特如何精明地选择股票", "巴菲特赚钱经验教训 退休前指点了这几句话",
					"巴菲特：年度投资“圣经”发布 曝六条投资箴言", "巴菲特称将把150亿美元太阳能和风电投资翻倍",
					"巴菲特：将加大投资可再生能源", "巴菲特收购美国食品巨头亨氏的交易正式完成",
					"巴菲特的“老师”教你财务成功诀窍", "巴菲特：五大投资秘诀", "巴菲特：投资之道很简单",
					"巴菲特：如何在中国寻找好公司" },
			{ "乔治·索罗斯：“世纪投机客” 人性积累于市场起伏", "索罗斯：先投资 后调查", "索罗斯的经典名言 金融投资秘诀",
					"大师索罗斯重返日本市场 日银决议前日元承压", "索罗斯：经济增长是唯一出路", "索罗斯：公布自己去年购买的股票",
					"索罗斯最难过的一道关", "中国顾问：与索罗斯一起走过的日子", "巴菲特和索罗斯的23个制胜投资习惯",
					"索罗斯炒股技巧：以长期优异业绩致胜" },
			{ "彼得·林奇：投资天使”的股票投资法则", "彼得林奇：如何分析股票性价比", "彼得·林奇的“鸡尾酒会”理论",
					"彼得·林奇：如何成长为一个选股者", "彼得林奇投资法则 四招引关注", "彼得·林奇其成长股选股策略",
					"彼得·林奇投资有“四不信原则”", "彼得·林奇：没有极好的理由时不要抛掉", "彼得·林奇：完美公司应具备的13个特点",
					"A股已贱过菜价别再喊跌 彼得林奇三建议或可参考" },
			{ "罗杰斯在投资操作应用的七大规则", "罗杰斯：股民炒股不成熟的五大特征", "罗杰斯：2015年投资什么赚钱？",
					"罗杰斯投资以增加RO3000(R)电介质材料的产能", "吉姆·罗杰斯：投资从来不是轻易的事", "人民币将升值5倍？ 媒体：罗杰斯言论不着调",
					"罗杰斯：做空中国为时尚早 推荐关注数字文化产业", "罗杰斯再度高价购买朝鲜金币",
					"罗杰斯称欧元难以为继 目前正做空全球股市", "罗杰斯：现阶段不会投资中国股市" },
			{ "杨百万：“中国第一股民”的炒股故事", "杨百万：牛市行情 应对“牛市”只需三点",
					"杨百万：选择好股票必须学会用技巧", "杨百万：“第一股民”不言退休 敢吃高科技螃蟹", "杨百万炒股最妙的几招(精选)",
					"杨百万：暴跌后最佳操作策略", "杨百万：早盘大跌是否抄底", "杨百万炒股的3绝招",
					"杨百万：大盘底部在7月 下半年会有行情",
					"杨百万：透露熊市炒股赚钱诀窍" },
			{ "林园：炒股技术","股神林园选择股票的财务指标", "林园炒股秘籍：熊市策略与牛市策略", "我跟林园学炒股技术",
					"林园：未来三年最赚钱的20只股票（推荐）", "林园：投资与“嘴”有关的股票",
					"散户炒股被套30% 割肉or换股？ 林园：要做阿Q", "中国股神林园炒股精髓（独家版）",
					"林园等待股市吹泡泡", "民间股神林园：牛市已到 砸锅卖铁买股票" } };// 讲堂课程标题
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	private int typeId = 0;// 讲堂类型ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_lesson);
		titleView = (TextView) findViewById(R.id.titleText);
		backButton = (ImageView) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			typeId = bundle.getInt("typeid");
			file = bundle.getString("file");
			titleView.setText(typeNames[typeId]);
			lessonTitles = lessonTitlesByType[typeId];
		}
		// Each row is a one-entry map whose "name" key the SimpleAdapter binds to the LessonText
		// view.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < lessonTitles.length; i++) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("name", lessonTitles[i]);
			list.add(mp);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.item_lesson, new String[] { "name" },
				new int[] { R.id.LessonText });
		lessonList = (ListView) findViewById(R.id.lelist);
		lessonList.setAdapter(adapter);
		lessonList.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(TeacherLesson.this, ShowHTML.class);
			Bundle bundle = new Bundle();
			bundle.putString("file", file);
			// The page name is the category and the row joined by a dot. For example, typeId 2 and
			// the fourth row (position 3) give "2.3".
			bundle.putString("htmlname", typeId + "." + position);
			bundle.putString("title", lessonTitles[position]);
			intent.putExtras(bundle);
			// If ShowHTML is already in the task, CLEAR_TOP closes the activities above it instead
			// of stacking another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

}

/*
 * Lists fourteen fixed video-lesson plans, each row showing a banner image, a headline and
 * subline, and a progress badge, and opens a detail screen when a row is tapped. The per-plan
 * arrays are parallel: entry i of each one belongs to plan i, the adapter reads them by list
 * position, and the click listener packs that same index into extras. Progress lives in shared
 * preferences keyed by the plan's headline. A stored "speed" list may promote a plan to finished
 * before its state is read. onResume re-renders the rows so state changed elsewhere shows on
 * return.
 */
package cn.com.cf8.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class LearningPlanActivity extends TitleBarActivity {

	private ListView planList = null;
	private PlanAdapter planAdapter;
	private Context context;
	private List<String> planNames = new ArrayList<String>();
	/**
	 * Set once in onCreate and applied to every newly inflated row's banner image, so all banners
	 * share one size.
	 */
	int screenWidth;
	int imageHeight;
	/**
	 * Row order of the list; getCount uses this array's length, so each other per-plan array needs
	 * at least this many entries at matching indexes.
	 */
	private int[] planImages = { R.drawable.pr, R.drawable.swgz,
			R.drawable.jztz, R.drawable.zttz, R.drawable.pk, R.drawable.meun1,
			R.drawable.meun2, R.drawable.meun3, R.drawable.meun4,
			R.drawable.pq, R.drawable.jszb, R.drawable.jztz1, R.drawable.p5,
			 R.drawable.pt };
	private String[] planImageNames = { "pr", "swgz", "jztz", "zttz", "pk",
			"meun1", "meun2", "meun3", "meun4", "pq", "jszb", "jztz1", "p5", "pt" };

	/**
	 * Entry [0] is shown as the headline and also serves as the preferences key for the plan's
	 * state and, with "speed" appended, for its progress list; changing the text detaches any
	 * state already stored.
	 */
	private String[][] planSlogans = { { "1小时学炒股", "11节课带你快速学炒股" },
			{ "50分钟成为炒股高手", "筹码选股战法-王明" },
			{ "7年赚了20倍股市高手的赚钱经", "价值投资探秘-陈建国" },
			{ "如何及时发现热点题材股票", "学主题投资-赵文华" },
			{ "2小时学会K线分析", "认识K线与组合K线的研判与攻防战法" },
			{ "40分钟读懂单根K线密码", "认识不同形态的K线意义和预示现象" },
			{ "50分钟看懂K线", "K线是新股民学会盈利的开始" },
			{ "40分钟股市高手速成", "学会盘口技术做大师赚大钱" },
			{ "18分钟新股申购流程细解", "打新前先务必先搞懂IPO规则" },
			{ "20分钟学趋势分析", "4节课教您简明实用的分析方法" },
			{ "3小时学指标分析", "各种技术指标详解及实战用法和密笈" },
			{ "如何在中国做价值投资", "价值投资基础课-云溪居士" },
			{ "7分钟了解基本面分析", "1节课带你初步了解什么是基本面" },
			{ "20分钟学会正确的投资理念", "这是每一位投资者都需要具备的能力" } };
	/**
	 * The length of each inner array is the lesson count that a stored progress list has to match
	 * before the plan is marked finished.
	 */
	private String[][] lessonTitles = {
			{ "第1课：股票基本概念", "第2课：股票交易规则", "第3课：投资分析方法概述",
					"第4课：K线基础知识", "第5课：移动平均线", "第6课：量能分析",
					"第7课：如何看盘与看盘思路", "第8课：趋势理论和趋势线", "第9课：趋势线支撑和阻力",
					"第10课：什么是筹码分布", "第11课：头部压力和底部支撑" },
			{ "筹码理论精讲第一课", "筹码理论精讲第二课", "筹码理论精讲第三课" },
			{ "现金流量表分析第一课", "固定收益类资产投资第二课", "个人投资经验分享第三课" },
			{ "主题投资第一课", "主题投资第二课" },
			{ "第1课：认识K线与K线组合", "第2课：研判与攻防战法" },
			{ "第1课：如何看股票K线" },
			{ "第1课：50分钟看懂K线" },
			{ "第1课：K线研判", "第2课：均线研判", "第3课：规则与盘口解读 ", "第4课：高手课程" },
			{ "第1课：新股申购流程细解" },
			{ "第1课：反转形态", "第2课：整理形态", "第3课：趋势线与缺口", "第4课：实际案例分析" },
			{ "第1课：何为技术分析", "第2课：MACD指标", "第3课：ADVOL指标",
					"第4课：DMI指标", "第5课：CCI指标", "第6课：BIAS指标",
					"第7课：3-6乖离指标", "第8课：RSI指标", "第9课：KDJ指标",
					"第10课：何谓超买超卖", "第11课：趋势与N型波动", "第12课：震荡与乖离",
					"第13课：DPO指标", "第14课：CSI指标", "第15课：MOM指标" },
			{ "价值投资第一课", "价值投资第二课", "基本面分析第三课", "资产倍增第四课" },
			{ "第1课：基本面分析" },
			{ "第1课：证券的投资理念-上", "第2课：证券的投资理念-下" } };
	/**
	 * Inner arrays pair by index with lessonTitles, for example plan 1 has three titles and three
	 * durations.
	 */
	private String[][] lessonDurations = {
			{ "6分钟", "8分钟", "7分钟", "9分钟", "8分钟", "7分钟", "8分钟", "10分钟",
					"9分钟", "8分钟", "8分钟" }, { "13分钟", "21分钟", "19分钟" },
			{ "21分钟", "44分钟", "39分钟" }, { "25分钟", "32分钟" },
			{ "47分钟", "42分钟" }, { "40分钟" }, { "50分钟" },
			{ "8分钟", "8分钟", "8分钟", "15分钟" }, { "18分钟" },
			{ "7分钟", "2分钟", "2分钟", "9分钟" },
			{ "13分钟", "19分钟", "8分钟", "17分钟", "12分钟", "12分钟", "10分钟",
					"22分钟", "13分钟", "5分钟", "9分钟", "8分钟", "13分钟",
					"8分钟", "24分钟" }, { "43分钟", "43分钟", "85分钟", "38分钟" },
			{ "7分钟" }, { "8分钟", "10分钟" } };
	/**
	 * One intro text per plan, passed to the detail screen as "introducer".
	 */
	private String[] lecturerIntros = {
			"1小时股票入门\n\n想知道股票到底是什么，股票有什么用，股票是如何交易买卖的吗？股票操作是种很有意思的投资活动，收益与亏损见效很快，它的操作有一套完整的游戏规则，如果真想参与这个游戏，靠人帮忙不太现实，主要靠自学。\n\n《1小时股票入门》将引领初学者们走进丰富多彩的股票世界。在学习初期，熟知股票的基本交易规则和分析方法是非常重要的，这些包括看懂K线，技术分析，看盘方法，趋势量能分析等等。\n\n通过11节竟然后续的课程安排，您讲学会：\r1.股票基础概念，了解股票的作用\r2.股票买卖交易规则都有哪些-- 涨跌幅限制  Ｔ＋１交易制度，交易竞价原则，成交原则，交易费用\r3.投资方法概述\n\n您可以每天花上７分钟时间学习股票入门知识，您不仅能够提升股票技巧，培养自己的证券投资理念，增强理财投资意识，最重要的是，您还可以通过股票来赚取更多的财富。",
			"讲师介绍\n\n王明  示例投资专家投资顾问\n执业证号：A0000000000001\n\n资深证券投资顾问、注册理财规划师、知名财经网站名家，曾担任CCTV证券资讯频道等多家卫视财经特邀嘉宾，拥有丰富的实盘分析经验和市场风向判断能力。在十五年的证券从业经历中，经历多轮牛熊市场的洗礼，成功独创“三维量价分析法”，形成了成熟稳定的盈利模式。\n\n投资理念：\n        政策引导、资金推动、技术突破，掌握股票启动的原动力，是成功投资的要诀。",
			"讲师介绍\n\n陈建国  示例投资专家投资顾问\n执业证号：A0000000000002\n\n十年A股征战经验，擅长行业分析、主题投资，善于分析强势资金思路，精于波段操作。\n\n课程简介\n从基本的固定收益投资到财务报表研究，同时分析个人多年行业经验，使普通人都立即价值投资。真正的价值分析人士倾向于问题的简单化，即，投资是平常普通的事，不需要多少高深的学问和复杂的技术，坚持一些最基本的原则后，其他的一切靠时间和心态去获取稳定的利润，讲究的是一个确定性，几乎人人都可以复制.",
			"讲师简介\n\n赵文华 示例投资专家投资顾问\n执业证号：A0000000000003\n\n十年A股征战经验，擅长行业分析、主题投资，善于分析强势资金思路，精于波段操作。\n\n课程介绍\n通过分析实体经济中结构性、周期性及制度性变动的趋势，挖掘出对经济变迁具有大范围影响的潜在因素，对受益的行业和公司进行投资分析方法的介绍\n主题投资的特点在于它并不按照一般的行业划分方法来选择股票，而是将驱动经济体长期发展趋势的某个因素作为“主题”，来选择地域、行业、板块或个股。",
			"2小时学会K线分析\n\n认识K线与组合K线的研判与攻防战法\n\nK线图这种图表源处于日本德川幕府时代，被当时日本米市的商人用来记录米市的行情与价格波动，后因其细腻独到的标画方式而被引入到股市及期货市场。\n\n《2天学会K线分析》从浅入深，带您了解K线的起源，发展，带您看懂K线。其中介绍多种K线组合形态，和研判方法。能够全面透彻地观察到市场的真正变化，也同时可以了解到每日市况的波动情形。有效的面对股市的变化，应对自如。",
			"本课程主要讲述如何定性阴阳线，对于十字线 、光头光脚线、上吊线、倒锤子线及墓碑线、一字线等K线认识其意义，同时根据K线实体大小来区分不同K线的预示作用，另外结合成交量来说明不同K线的含义。\n\n讲师：晨风观盘",
			"股票是一个高风险高收益的投资市场，对于新股民来说高收益总是与我们无缘，高风险却是常伴左右。所以作为新股民学会盈利是我们重中之重。首先我们要从股票基础知识学习开始，而股票基础知识最基础的就是K线图的学习。本课程从K线起源，K线原理，k线画法 周期 颜色，单根K线，K线组合形态，带您全方面了解K线。\n\n讲师：青山阁-趋势操盘心法",
			"读懂盘面，只是扫盲，会看开线，只是小学，善用技术，只是初中，赔了大钱，做个老股民，也只能做到不赚少赔，唯有大师，才能大成。掌握股海绝学之奥妙，让你在选股操作和风控一步到位，做到先知先觉，胜券在握。\n盘面技术，越会越不会，越精越赔钱，但也得会识别，因此我们只简单引导大家熟悉盘面语言即可，想做大师做高手赚大钱，请听我们第二节课：【股票高手】全球独家首创宇宙系统定律，不看k线不靠技术，精准预知股市，掌握奥妙，做个高手!\n盘面知识：大家会读k线、均线、盘口和交易规则即可！看多了自然就熟练了！没必要花大力气专研，因为就算超过老股民乃至技术专家的水平也没用，他们一直赔钱！\n\n讲师：远航课堂",
			"根据IPO新规则，新股申购预缴款取消，即投资者申购时(T日)无需缴纳申购款，T+2日根据网上中签结果公告或网下初步配售结果公告确认获得配售后须足额缴纳认购款。投资者朋友在参与打新前，务必先搞懂新规下打新疑问。\n\n讲师：盘中老将",
			" 趋势分析是技术分析领域中比较简明实用的分析方法，把股价走势中若干典型的形态作出归纳，并命名之。被分为两大类：反转形态和中继形态。\n\n《20分钟学趋势分析中》详细介绍 反转形态、整理形态、趋势线与缺口理论。并进行实际案例进行说明\n\n反转形态表示趋势有重要的反转现象，整理形态则表示市场正逢盘整，也许在修正短线的超卖或超买之后，仍往原来的趋势前进。\n\n反转形态：头肩型 多重顶与底，双重顶与底，V型顶与底，圆型 ，顶部岛型反转与底部岛型反转，潜伏底，向上跳空缺口与向下跳空缺口，底部三角型还有 三角形,菱形,楔形,矩形。\n\n整理形态：三角型 ：对称三角型 上升三角型 下降三角型 扩散三角形 菱型 旗型 楔型 矩型",
			"3小时学指标分析\n\n各种技术指标详解及实战用法和密笈\n\n目前,证券市场上的各种技术指标数不胜数。在《3小时学指标分析中》,全面详细讲解股市中各种技术指标参数的来源.设置及实战应用秘笈。相对 强弱指标(RSI)、随机指标(KD)、趋向指标(DMI)、平滑异同平均线(MACD)、乖离率等。这些都是很著名的技术指标,在股市应用中长盛不衰。\n\n主讲老师周立新是台湾股市著名的技术分析大师。也是中国股市技术分析的奠基人",
			"价值投资体系介绍及未来30年中国投资策略\n\n本课程主要讲解价值投资体系及经济、历史、心理学等多种分析方法，我会将课程简单明了、通俗易懂、逻辑清晰，能让每个学员都会学透。\n\n价值投资课程包括《基本面讲解》，《资产倍增》",
			"7分钟了解基本面分析\n\n 基本面是股票长期投资价值的唯一决定因素，每一个价值投资者选择股票前必须要做的就是透彻地分析企业的基本面。许多投资者没有系统的分析方法，甚至仅仅凭某一短暂的或局部的利好因素就作出草率的买入决定。投资者很容易受一些感性因素的影响而作出错误的操作，如听信其他投资者的言论，或者生活中对某一消费品牌情有独钟，就买入其股票等等。怎样才能理性地投资呢?建立系统是一个最好和最理性的方法。《7分钟了解基本面分析》从行业、企业和宏观经济三方面并具体结合苏宁对基本面涉及的要素进行简单的分析。",
			"20分钟学会正确的投资理念\n\n作为一个投资者，投资方向决定了投资收益的大小。而拥有正确的投资理念，才能帮助你在实战中不断总结提高，发现更多的投资机会，从而赢得更多的财富。投资理念决定了你的投资模式、心态和收益，因此，建立正确的投资理念，确保你的收益稳定丰厚，这是每一位投资者都需要具备的能力。\n\n 那么，如何建立正确的投资理念呢？《20分钟学会正确的投资理念》从思想观念，投资模式等方面，全面进行介绍。" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_plan);
		context = this;
		setTitleText("学习计划");
		screenWidth = (int) ScreenUtil.getScreenWidth(this);
		// Banner height is 60% of screen width, multiplied before dividing so integer division
		// loses little: a width of 1080 gives 1080 * 6 / 10 = 648.
		imageHeight = screenWidth * 6 / 10;
		planList = (ListView) findViewById(R.id.plan_list);
		planAdapter = new PlanAdapter(this);
		planList.setAdapter(planAdapter);
		planAdapter.notifyDataSetChanged();

		planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String eventName = "";
				// Picks an analytics event name per row; the fourteen cases cover every position
				// the adapter reports, so the empty default is only reached if more rows are
				// added.
				switch (position) {
				case 0:
					eventName="spxx_yxsxcg";
					break;
				case 1:
					eventName="spxx_wangming";
					break;
				case 2:
					eventName="spxx_chenjianguo";
					break;
				case 3:
					eventName="spxx_zhaowenhua";
					break;
				case 4:
					eventName="spxx_2xsxkx";
					break;
				case 5:
					eventName="spxx_dgkxmm";
					break;
				case 6:
					eventName="spxx_50kdkx";
					break;
				case 7:
					eventName="spxx_gssc";
					break;
				case 8:
					eventName="spxx_xgsg";
					break;
				case 9:
					eventName="spxx_xqsfx";
					break;
				case 10:
					eventName="spxx_zbfx";
					break;
				case 11:
					eventName="spxx_sqdr";
					break;
				case 12:
					eventName="spxx_jbmfx";
					break;
				case 13:
					eventName="spxx_tzln";
					break;
				default:
					break;
				}
				com.umeng.analytics.MobclickAgent.onEvent(context, eventName);
				Intent intent = new Intent(LearningPlanActivity.this,
						PlanningDetailsActivity1.class);
				// Bundles plan i's image, its image name, intro, slogans, durations, titles and
				// index, all taken from the same position as the tapped row.
				Bundle bundle = new Bundle();
				bundle.putInt("img", planImages[position]);
				bundle.putString("imgName", planImageNames[position]);
				bundle.putString("introducer", lecturerIntros[position]);
				bundle.putStringArray("slogans", planSlogans[position]);
				bundle.putStringArray("times", lessonDurations[position]);
				bundle.putStringArray("titles", lessonTitles[position]);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				// With CLEAR_TOP, if a detail screen already sits in the task, the activities
				// above it are removed rather than stacking another copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows so badges reflect any state written while the user was on the detail
		// screen.
		planAdapter.notifyDataSetChanged();
	}

	class PlanAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		/**
		 * Shared across calls and reassigned on every getView, so it only refers to the row
		 * currently being bound.
		 */
		ViewHolder currentHolder = null;

		public PlanAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count comes from the image array; the other per-plan arrays are indexed with the
			// same position.
			return planImages.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns nothing because the click listener reads the arrays by position and never
			// asks the adapter for an item.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;

			RelativeLayout.LayoutParams layoutParams;
			// Inflates a row, caches its views in a holder and sizes the banner only when no
			// recycled view is offered; recycled rows keep the size set when they were first
			// inflated.
			if (convertView == null) {
				currentHolder = new ViewHolder();
				view = LayoutInflater.from(LearningPlanActivity.this).inflate(
						R.layout.item_plan_layout, null);
				currentHolder.stateText = (TextView) view
						.findViewById(R.id.state_text);
				currentHolder.bigTitle = (TextView) view
						.findViewById(R.id.plan_bigTitle);
				currentHolder.smallTitle = (TextView) view
						.findViewById(R.id.plan_smallTitle);
				currentHolder.backImage = (ImageView) view
						.findViewById(R.id.plan_backImg);
				layoutParams = (RelativeLayout.LayoutParams) currentHolder.backImage
						.getLayoutParams();
				layoutParams.width = screenWidth;
				layoutParams.height = imageHeight;
				currentHolder.backImage.setLayoutParams(layoutParams);
				view.setTag(currentHolder);
			} else {
				currentHolder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			try {
				// a stored progress list as long as this plan's lessons marks the plan as finished (state "2")
				String key = SpUtils.getInstance(LearningPlanActivity.this).getPreferences().getString(planSlogans[position][0]+"speed", null);
				if(key!=null){
					if(key.split(",").length == lessonTitles[position].length){
						// Writes "2" through putCache under the headline key, the same key the
						// state lookup below reads.
						SpUtils.getInstance(LearningPlanActivity.this).putCache(planSlogans[position][0], "2");
					}
				}
				
				String state = SpUtils
						.getInstance(LearningPlanActivity.this)
						.getPreferences()
						.getString(
								planSlogans[position][0], null);
				// A missing state or "0" hides the badge, "1" shows in progress, and any other
				// value shows finished.
				if (state != null && (!state.equals("0"))) {
					if (state.equals("1")) {
						currentHolder.stateText.setVisibility(View.VISIBLE);
						// 进度
						currentHolder.stateText.setText("进行中");
					} else {
						currentHolder.stateText.setVisibility(View.VISIBLE);
						// 完成进度
						currentHolder.stateText.setText("已完成");
					}
				} else {
					currentHolder.stateText.setVisibility(View.GONE);
				}
				// Text and image are rebound on every call, including for recycled rows, so a
				// reused view never keeps another plan's content.
				currentHolder.backImage.setImageResource(planImages[position]);
				currentHolder.bigTitle.setText(planSlogans[position][0]);
				currentHolder.smallTitle.setText(planSlogans[position][1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		/**
		 * Holds the row's looked-up views in the row's tag so that recycled rows skip the
		 * findViewById calls.
		 */
		class ViewHolder {
			TextView stateText, bigTitle, smallTitle;
			ImageView backImage;
		}

	}

}

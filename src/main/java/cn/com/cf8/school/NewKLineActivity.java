/*
 * Shows the K-line lessons as a list of sections, each holding a grid of lesson titles. Tapping a
 * title opens ShowHTML with that lesson's page name and records the title in the comma-joined
 * preference "isLookKLineStr". onStart reloads that preference into viewedList and refreshes the
 * section adapter. The item grids then compare each title against viewedList to pick a viewed or
 * unviewed background. The three lesson arrays are parallel, so sectionTitles[s],
 * sectionItems[s][i] and htmlNames[s][i] must all describe the same lesson.
 */
package cn.com.cf8.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewKLineActivity extends TitleBarActivity {

	private ListView listView;
	private KLineSectionAdapter sectionAdapter;
	private KLineItemAdapter itemAdapter;

	/**
	 * Indexed by section position. sectionItems and htmlNames must have the same number of rows,
	 * and matching row lengths, because a grid tap reads both arrays with the same pair of
	 * indexes.
	 */
	private String[] sectionTitles;
	private String[][] sectionItems;
	private String[][] htmlNames;
	/**
	 * Titles already opened, read from the preference. Both onStart and recordViewed replace the
	 * whole list, and the item adapter reads it when binding. It must be non-null before any grid
	 * cell is drawn.
	 */
	List<String> viewedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_kline);

		sectionTitles = new String[] { "K线入门", "反转形态", "星线家族", "其他反转形态",
				"持续形态", "神奇十字线", "技术汇总", "K线与趋势线" };

		sectionItems = new String[][] {
				{ "K线起源", "K线入门" },
				{ "锤子线", "吞没形态", "乌云盖顶", "刺透形态" },
				{ "启明星", "黄昏星", "十字启明星", "流星形态", "倒锤子线" },
				{ "孕育线", "十字孕育线", "平头顶部", "捉腰带线", "向上跳空两只乌鸦", "三只乌鸦", "反击线形态",
						"数字三的重要性", "圆形顶底形态", "塔形顶底形态" },
				{ "窗口", "跳空", "高位跳空", "跳空伴阳线", "上升下降三法", "前进红三兵", "分手K线形态" },
				{ "神奇的十字线", "十字线重要性", "顶部十字", "长阳线后十字", "长腿十字线", "墓碑十字线",
						"支撑压力十字线", "三星形态" },
				{ "K线技术汇总", "多种技术参照", "多种技术参照实例", "K线信号汇总" }, { "K线与趋势线", "支撑与阻力线" } };

		// htmlNames[s][i] is sent as "htmlname" when sectionItems[s][i] is tapped. For example,
		// section 1, item 0 ("锤子线") opens "fzxt". A row shorter than its sectionItems row would
		// throw on tapping the last titles.
		htmlNames = new String[][] {
				{ "0.0.0lsbj", "kxrm" },
				{ "fzxt", "tmxt", "wygd", "ctxt" }, // 反转形态
				{ "qmx", "hhx", "szqm", "lxxt", "dczx" }, // 星线家族
				{ "yxxt", "szyx", "ptdb", "zydx", "xstk", "szwy", "ssxt", "sz3",
						"yxdb", "txdb" }, // 其他反转形态
				{ "cxxt", "0.0.1xstk", "0.0.2gjwh", "0.0.3tkbl", "0.0.4sssf",
						"0.0.5qjbs", "0.0.6fslz" }, // 持续形态
				{ "0.0.7dszx", "0.0.8szxd", "0.0.9scdb", "1.0.0ccdb",
						"1.0.1ctsz", "1.0.2mbsz", "1.0.3zcsp", "1.0.4sxxt" }, // 神奇十字线
				{ "1.0.5lztj", "1.0.6djsf", "1.0.7djsf", "1.0.8lztx" }, // 技术汇总
				{ "1.0.9lztx", "2.0.0lztx" } };

		setTitleText("K线学习");

		// A blank 10dp strip the full screen width, added as the list header so the first section
		// is not flush with the top.
		TextView tv = new TextView(this);
		tv.setBackgroundColor(this.getResources().getColor(R.color.back_color));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(ScreenUtil.dip2px(this, 8.0F), 0, 0, 0);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		params.width = (int) ScreenUtil.getScreenWidth(this);
		params.height = ScreenUtil.dip2px(this, 10.0F);
		tv.setLayoutParams(params);

		listView = (ListView) this.findViewById(R.id.new_kline);
		// The header is added before setAdapter, which older platform versions require for
		// ListView headers.
		listView.addHeaderView(tv);
		sectionAdapter = new KLineSectionAdapter(this);
		listView.setAdapter(sectionAdapter);

	}

	// 记录已经看过的标题
	public void recordViewed(String title) {
		// 存放已经看过的 内容
		viewedList = new ArrayList<String>();
		// Rereads the preference instead of trusting viewedList, then appends title only if it is
		// absent, so the stored list has no duplicates. Matching is by title text, and a title
		// containing a comma would split into several entries on the next read.
		String str = SpUtils.getInstance(this).getPreferences()
				.getString("isLookKLineStr", null);
		if (str != null) {
			LogUtil.logInfo("1111", str);
			String[] split = str.split(",");
			viewedList.addAll(Arrays.asList(split));
		}
		// The loop does not stop at the first match. isViewed only records whether any stored
		// entry equals title.
		boolean isViewed = false;
		for (int i = 0; i < viewedList.size(); i++) {
			if (viewedList.get(i).equals(title)) {
				isViewed = true;
			}

		}
		if (!isViewed) {
			viewedList.add(title);
			StringBuffer buffer = new StringBuffer();
			for (String string : viewedList) {
				buffer.append(string).append(",");
			}
			String s = buffer.toString();
			// The buffer always ends with a comma, which the substring removes. For example, "锤子线"
			// gives "锤子线," (length 4) and stores "锤子线". A string of length 2 or less (only a
			// one-character title) removes the key instead.
			if (s.length() > 2) {
				String substring = s.substring(0, s.length() - 1);
				SpUtils.getInstance(this).putCache("isLookKLineStr",
						substring);
			} else {
				SpUtils.getInstance(this).removeCache("isLookKLineStr");
			}

		}
	}

	/**
	 * Binds one row per section title: a heading plus a grid with its own KLineItemAdapter over
	 * that section's titles.
	 */
	private class KLineSectionAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		/**
		 * Reassigned on every getView call, so it only refers to the row being bound at that
		 * moment.
		 */
		SectionHolder holder = null;

		public KLineSectionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		class SectionHolder {
			TextView titleView;
			MyGridView gridView;

		}

		@Override
		public int getCount() {
			return sectionTitles.length;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			// View-holder pattern: a new row is inflated once and its child views are cached in
			// the tag, so a recycled row skips findViewById.
			if (convertView == null) {
				holder = new SectionHolder();
				view = LayoutInflater.from(NewKLineActivity.this).inflate(
						R.layout.new_kline_item, null);

				holder.titleView = (TextView) view
						.findViewById(R.id.new_k_title);
				holder.gridView = (MyGridView) view.findViewById(R.id.new_kg);

				view.setTag(holder);

			} else {
				holder = (SectionHolder) convertView.getTag();
				view = convertView;
			}
			try {

				holder.titleView.setText(sectionTitles[position]);
				// A fresh item adapter is built on every bind. A notifyDataSetChanged on the
				// section adapter therefore rebuilds every grid against the current viewedList.
				KLineItemAdapter adapter = new KLineItemAdapter(
						sectionItems[position]);
				holder.gridView.setAdapter(adapter);

				// The listener is replaced on each bind and captures the final position. The
				// tapped grid index i then selects htmlNames[position][i] and
				// sectionItems[position][i].
				holder.gridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int i, long arg3) {
								Intent intent = new Intent(
										NewKLineActivity.this, ShowHTML.class);

								Bundle bundle = new Bundle();
								// ShowHTML gets the folder "kLineHtml/", the page name and the
								// lesson title as extras.
								bundle.putString("file",
										"kLineHtml/");
								bundle.putString("htmlname",
										htmlNames[position][i]);
								bundle.putString("title",
										sectionItems[position][i]);
								intent.putExtras(bundle);
								// If a ShowHTML instance is already in the task, the activities
								// above it are cleared and that instance receives the intent.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								// Runs after startActivity. The updated preference is picked up by
								// onStart when the user returns here.
								recordViewed(sectionItems[position][i]);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Fills one section's grid. Each cell shows a title, and its background marks whether that
	 * title is in viewedList.
	 */
	private class KLineItemAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		ItemHolder holder = null;

		private String[] items;

		/**
		 * This is the constructor the section adapter uses. It leaves inflater null because
		 * getView inflates through the activity.
		 */
		public KLineItemAdapter(String[] items) {
			this.items = items;
		}

		public KLineItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ItemHolder {
			ImageView icon;
			TextView label;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 是否看过这个内容
			boolean isSee = false;
			if (convertView == null) {
				holder = new ItemHolder();

				convertView = LayoutInflater.from(NewKLineActivity.this)
						.inflate(R.layout.new_gvitem, null);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.gv_imgView);
				holder.label = (TextView) convertView
						.findViewById(R.id.gv_textView);

				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// Exact text match. For example, with viewedList ["锤子线"], the cell "锤子线" gets
			// btton_select and every other cell gets btton_back.
			for (int i = 0; i < viewedList.size(); i++) {
				if (items[position].equals(viewedList.get(i))) {
					isSee = true;
				}
			}
			
			if (isSee) {
				holder.label.setBackgroundResource(R.drawable.btton_select);
				LogUtil.logInfo("这个内容", items[position]);
			} else {
				holder.label.setBackgroundResource(R.drawable.btton_back);
				LogUtil.logInfo("这个内容", "没有看过");

			}

			holder.label.setText(items[position]);
			return convertView;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Rebuilds viewedList from the preference every time the screen becomes visible, including
		// on return from ShowHTML.
		viewedList = new ArrayList<String>();
		String str = SpUtils.getInstance(this).getPreferences()
				.getString("isLookKLineStr", null);
		if (str != null) {
			// For example, "锤子线,启明星" splits into two entries. String.split drops trailing empty
			// strings.
			String[] split = str.split(",");
			viewedList.addAll(Arrays.asList(split));
		}

		for (int i = 0; i < viewedList.size(); i++) {
			LogUtil.logInfo("哈哈哈哈哈哈哈哈哈哈", viewedList.get(i));
		}

		// Rebinds every section row. That creates new item adapters, so viewed highlights reflect
		// the list loaded above.
		sectionAdapter.notifyDataSetChanged();

		LogUtil.logInfo("哈哈哈哈哈哈哈哈哈哈", "走着了");

	}
}

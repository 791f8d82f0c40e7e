/*
 * Shows a titled screen with a grid of four entries, each pairing a label from titles with the
 * icon at the same index in icons. The inner adapter draws the cells with a view holder. A tap on
 * any cell calls ActionHelper.open whatever its position, and the left button closes the screen.
 * onResume and onPause report the screen to the analytics agent.
 */
package cn.com.cf8.school;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.action.ActionHelper;
import cn.com.cf8.util.ScreenUtil;

public class SimulationActivity extends Activity {

	// 标题
	private TextView titleView;
	private ImageView leftButton;

	int screenWidth;
	/**
	 * For a 1080 px screen, itemWidth = (1080 - 20) / 3 = 353 with integer division.
	 */
	int itemWidth;

	private GridView gridView;
	private GridAdapter gridAdapter;
	/**
	 * titles and icons must stay the same length and order: getCount uses titles.length, and
	 * getView reads icons at the same position.
	 */
	String[] titles = new String[] { "模拟炒股", "有奖大赛", "股市直播", "高手追踪" };
	int[] icons = new int[] { R.drawable.icon_mncgc, R.drawable.icon_yjds,
			R.drawable.icon_gszb, R.drawable.icon_gszz };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulation);

		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("模拟炒股");

		leftButton = (ImageView) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		screenWidth = (int) ScreenUtil.getScreenWidth(this);
		itemWidth = (screenWidth - 20) / 3;
		gridView = (GridView) findViewById(R.id.gview);
		gridAdapter = new GridAdapter(this);
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is not read, so every cell opens the same action.
				ActionHelper.open(SimulationActivity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics session follows the screen's resume and
		// pause.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	private class GridAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		/**
		 * Shared across getView calls; each call points it at the holder of the row being drawn.
		 */
		ViewHolder holder = null;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		/**
		 * The grid needs no item data: getItem returns null and getItemId returns 0, and the click
		 * listener reads neither.
		 */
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

			// Inflates a cell only when there is no recycled view; a recycled cell brings its
			// holder in its tag, so findViewById runs once per cell.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SimulationActivity.this)
						.inflate(R.layout.publicgvitem, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.gvImgView);
				holder.textView = (TextView) convertView
						.findViewById(R.id.gvTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(titles[position]);
			holder.imageView.setImageResource(icons[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView textView;
		}
	}
}

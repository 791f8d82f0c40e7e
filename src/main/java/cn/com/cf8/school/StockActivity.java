/*
 * Shows a fixed five-row list under a title bar whose back button finishes the activity. The
 * private adapter fills each row by position from four parallel arrays: a coloured title, a
 * description line and an icon.
 */
package cn.com.cf8.school;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;

public class StockActivity extends TitleBarActivity {

	private ImageView backButton;
	
	private TextView titleView;
	private ListView listView;
	private StockAdapter adapter;
	
	/**
	 * These four arrays are parallel, so index i of colors, titles, descriptions and icons fills
	 * row i. Each array must hold at least getCount() entries, or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String [] colors = new String[] { "#ed8722", "#29b6e4", "#3c9ad5",
			                           "#ec683d", "#8b7cb8", };
	String [] titles = new String[] {"基本面分析", "K线学习", "技术指标",
			                          "量价关系", "趋势形态", };
	String [] descriptions = new String[] {"万2.5,极速开户", "万2.5,极速开户", "万2.5,极速开户",
								            "万2.5,极速开户", "万2.5,极速开户"};
	int [] icons = new int[] {R.drawable.icon_zst, R.drawable.icon_ggfx, R.drawable.icon_gpfx,
			                   R.drawable.icon_gpfx, R.drawable.icon_rjrm};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock);

		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("股票分析");
		
		backButton = (ImageView) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.xsrmList);
		adapter = new StockAdapter(this);
		listView.setAdapter(adapter);
		
	}

	// 竖着排版的类
	private class StockAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		// 使用ViewHolder缓存item的子view
		ViewHolder holder = null;

		public StockAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count is hardcoded, not taken from an array length, so adding a row means
			// changing this value and all four arrays together.
			return 5;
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
			// convertView is null only when the ListView has no recycled row to offer. Otherwise
			// the holder stored in the view's tag is reused, which skips repeated findViewById
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(StockActivity.this).inflate(
						R.layout.cell_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.headImg);
				holder.title = (TextView) convertView
						.findViewById(R.id.titleText);
				holder.content = (TextView) convertView
						.findViewById(R.id.contentText);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(titles[position]);
			// Color.parseColor throws IllegalArgumentException if a colors entry is not a valid
			// colour string such as "#ed8722".
			holder.title.setTextColor(Color.parseColor(colors[position]));
			holder.content.setText(descriptions[position]);
			holder.icon.setImageResource(icons[position]);
			 
			return convertView;
		}
		
		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView content;
		}

	}
}

/*
 * Shows a fixed five-row menu, where each row has a colored title, a caption and an icon, under a
 * title bar whose back button finishes the screen. ItemAdapter builds every row from the four
 * parallel arrays colors, titles, contents and icons, looking each one up by row position. No item
 * click listener is set, so the rows only display content.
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

public class KillerActivity extends TitleBarActivity {
	
	private TextView titleView;
	private ImageView backButton;
	private ListView lessonList;
	private ItemAdapter adapter;
	
	/**
	 * Parallel arrays indexed by row position; each holds five entries to match getCount.
	 */
	String[] colors = {"#ed8722","#29b6e4","#3c9ad5","#ec683d","#8b7cb8"};
	String[] titles = {"基本面分析","K线学习","技术指标","量价关系","趋势形态"};
	String[] contents = {"万2.5,极速开户","万2.5,极速开户","万2.5,极速开户","万2.5,极速开户","万2.5,极速开户"};
	int[] icons = {R.drawable.icon_zst,R.drawable.icon_ggfx,R.drawable.icon_gpfx,R.drawable.icon_gpfx,R.drawable.icon_rjrm};
	

 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_killer);
		
		titleView = (TextView) this.findViewById(R.id.titleText);
		titleView.setText("高手之路");
		
		backButton = (ImageView) this.findViewById(R.id.leftBtn);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				KillerActivity.this.finish();
			}	
		});
		
		lessonList = (ListView) this.findViewById(R.id.xsrmList);
		adapter = new ItemAdapter(this);
		lessonList.setAdapter(adapter);
	}
	
	private class ItemAdapter extends BaseAdapter{
		LayoutInflater inflater = null;
		ViewHolder holder = null;
		
		public ItemAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Fixed at 5 rather than read from an array. A row added to the arrays stays hidden until
		 * this changes, and a shorter array throws ArrayIndexOutOfBoundsException at the missing
		 * index.
		 */
		@Override
		public int getCount() {
			return 5;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Inflates the row and looks up its child views only when no recycled view is
			// supplied. A recycled row instead reuses the holder stored in its tag, which skips
			// the findViewById calls.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(KillerActivity.this).inflate(R.layout.cell_item, null);
				        
				holder.headImage = (ImageView)convertView.findViewById(R.id.headImg);
				holder.titleView = (TextView)convertView.findViewById(R.id.titleText);
				holder.contentView = (TextView)convertView.findViewById(R.id.contentText);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			    holder.titleView.setText(titles[position]);
			    // Color.parseColor accepts #rrggbb strings such as #ed8722 and throws
			    // IllegalArgumentException on anything it cannot parse.
			    holder.titleView.setTextColor(Color.parseColor(colors[position]));
			    holder.contentView.setText(contents[position]);
			    holder.headImage.setImageResource(icons[position]);
			
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView headImage;
			TextView titleView;
			TextView contentView;
		}
	}
}

/*
 * Shows a titled screen with a grid of four analysis topics and opens the matching local HTML page
 * when one is tapped. onCreate sets up the title bar, the back button and the grid. GridAdapter
 * draws each cell from the parallel titles and icons arrays. The item listener maps the tapped
 * position to a page name, starts ShowHTML with it and records an analytics event.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.ScreenUtil;

public class TrainActivity extends TitleBarActivity {
	private TextView titleText;
	private ImageView leftButton;
	private GridAdapter gridAdapter;
	private GridView gridView;
	/**
	 * titles and icons are read by the same index, so they must stay the same length and order;
	 * titles.length sets the cell count.
	 */
	String[] titles= {"公司分析","财务分析","宏观分析","行业分析"};
	int[] icons = {R.drawable.icon_gsfx,R.drawable.icon_jb,R.drawable.icon_hg,R.drawable.icon_hyfx};
	int screenWidth;
	int itemWidth;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train);
		titleText = (TextView) findViewById(R.id.titleText);
		this.titleText.setText("价值分析");
		this.leftButton = ((ImageView) findViewById(R.id.leftBtn));
		this.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		screenWidth = (int) ScreenUtil.getScreenWidth(this);
		// Takes the width left after 20 pixels and splits it into thirds with integer division, so
		// a 1080-pixel screen gives 353.
		itemWidth = (screenWidth-20)/3;
		gridView = (GridView) findViewById(R.id.gview);
		gridAdapter = new GridAdapter(this);
		this.gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Every branch passes the folder jzfxHtml/, a page name and a title to ShowHTML with
			// FLAG_ACTIVITY_CLEAR_TOP. Positions 0 to 2 map to pages 3.2 to 3.4, and any other
			// position, here 3, falls through to page 3.5.
			public void onItemClick(AdapterView<?> arg0, View arg1, int clickedIndex, long arg3) {
				String eventName;
				if(clickedIndex == 0 )
				{
					eventName="jzfx_gsfx";
					Intent intent = new Intent(TrainActivity.this,ShowHTML.class);
				    Bundle bundle = new Bundle();
				    bundle.putString("file","jzfxHtml/");
					bundle.putString("htmlname", "3.2");
					bundle.putString("title","公司分析");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}  
				else if(clickedIndex==1){
					eventName="jzfx_cwfx";
					Intent intent = new Intent(TrainActivity.this,ShowHTML.class);
				    Bundle bundle = new Bundle();
				    bundle.putString("file","jzfxHtml/");
					bundle.putString("htmlname", "3.3");
					bundle.putString("title","财务分析");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(clickedIndex==2){
					eventName="jzfx_hgfx";
					Intent intent = new Intent(TrainActivity.this,ShowHTML.class);
				    Bundle bundle = new Bundle();
				    bundle.putString("file","jzfxHtml/");
					bundle.putString("htmlname", "3.4");
					bundle.putString("title","宏观分析");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else{
					eventName="jzfx_hyfx";
					Intent intent = new Intent(TrainActivity.this,ShowHTML.class);
				    Bundle bundle = new Bundle();
				    bundle.putString("file","jzfxHtml/");
					bundle.putString("htmlname", "3.5");
					bundle.putString("title","行业分析");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				// Runs after whichever branch started the page, so each tap also logs one
				// analytics event named after its topic.
				com.umeng.analytics.MobclickAgent.onEvent(TrainActivity.this, eventName);
			}
		});

	}
	private class GridAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		/**
		 * One holder field is reused across getView calls; each call reassigns it before reading
		 * it.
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
		 * Items are not looked up through the adapter: getItem returns null, getItemId returns 0,
		 * and clicks use only the position.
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
			// A fresh cell is inflated and its two views are cached in a ViewHolder stored as the
			// tag. A recycled cell reads them back from the tag, so only the text and the image
			// need setting.
			if(convertView==null){
    			holder=new ViewHolder();
    			convertView=LayoutInflater.from(TrainActivity.this).inflate(R.layout.publicgvitem, null);
    			holder.icon=(ImageView) convertView.findViewById(R.id.gvImgView);
    			holder.label=(TextView) convertView.findViewById(R.id.gvTextView);
    			convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.label.setText(titles[position]);
			holder.icon.setImageResource(icons[position]);
			return convertView;
		}

		class ViewHolder {

			ImageView icon;

			TextView label;

		}
	}
	
}

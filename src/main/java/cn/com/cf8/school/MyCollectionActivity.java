/*
 * Lists saved items read from a single comma-joined preference string under "collectionStr". Each
 * entry is a pipe-separated record whose third field is its title. onResume rebuilds collections
 * from the preference every time the screen comes back, so items saved elsewhere appear, and
 * CollectionAdapter draws that list. A tap opens either a web address in ContentActivity or a
 * local page in ShowHTML, chosen by the entry's second field.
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
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyCollectionActivity extends TitleBarActivity {

	private TextView titleView;
	private TextView emptyView;
	private ImageView backButton;
	private ListView listView;	
	private CollectionAdapter adapter;
	private int pendingCount;
	/**
	 * Shared by the adapter and the click handler; created in onCreate, then filled by onResume,
	 * which runs after it.
	 */
	List<String> collections = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);

		// ---------------init-------------------
		collections = new ArrayList<String>();
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("我的收藏");
		backButton = (ImageView) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = (TextView) findViewById(R.id.kc);
		listView = (ListView) findViewById(R.id.downLv);
		adapter = new CollectionAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// When temp[1] is "internet", temp[0] is a URL opened in ContentActivity.
					// Otherwise temp[0] and temp[1] name a file and page for ShowHTML. An entry
					// with too few fields throws and is caught below. The limit -1 keeps an empty
					// title as the third field.
					String[] temp = collections.get(position).split("\\|", -1);
					if (temp[1].equals("internet")) {
						Intent intent = new Intent(MyCollectionActivity.this,
								ContentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("txUrl", temp[0]);
						bundle.putString("title", temp[2]);
						bundle.putString("htmlname", "internet");
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MyCollectionActivity.this,
								ShowHTML.class);
						Bundle bundle = new Bundle();
						bundle.putString("file", temp[0]);
						bundle.putString("htmlname", temp[1]);
						bundle.putString("title", temp[2]);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session timing is paired: started here and ended in onPause.
		com.umeng.analytics.MobclickAgent.onResume(this);
		LogUtil.logInfo("fffffffffffff", "每次调用");
		// Clearing before the reload stops entries piling up across resumes; an empty stored
		// string still splits into one empty entry and hides the empty view.
		collections.clear();
		String str = SpUtils.getInstance(MyCollectionActivity.this)
				.getPreferences().getString("collectionStr", null);
		LogUtil.logInfo("22222222222", str+"该部分该部分不规范不规范");
		// null means nothing is stored, so the empty view is shown and the list stays empty;
		// otherwise it is hidden (it may show from an earlier visit).
		if (str == null)
			emptyView.setVisibility(View.VISIBLE);
		else {
			emptyView.setVisibility(View.GONE);
			// Example: "a|internet|A,b|p1|B" gives two entries, the first opened as web address a
			// titled A, the second as file b, page p1, titled B.
			String[] values = str.split(",");
			collections.addAll(Arrays.asList(values));
		}
		adapter.notifyDataSetChanged();
		LogUtil.logInfo("fffffffffffff", "zouzhele");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	/**
	 * Binds each stored entry to a row showing its title.
	 */
	private class CollectionAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		CollectionHolder holder = null;

		public CollectionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Each row is inflated once and its title view kept in the tag; the holder field only
			// carries the views for the current call.
			if (convertView == null) {
				holder = new CollectionHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this)
						.inflate(R.layout.item_collection, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.collection_title);
				convertView.setTag(holder);
			} else {
				holder = (CollectionHolder) convertView.getTag();
			}
			// Each bind splits the entry again with the same -1 limit as the click handler,
			// logging every field, and takes the third field as the title; entries with at most
			// one field leave the title view untouched.
			String[] temp = collections.get(position).split("\\|", -1);
			for (int i = 0; i < temp.length; i++)
				LogUtil.logInfo("333333333", temp[i]);
			if (temp.length > 1)
				holder.titleView.setText(temp[2]);
			return convertView;
		}

		@Override
		public int getCount() {
			return collections.size();
		}

		/**
		 * No item objects or ids are exposed; callers read collections by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class CollectionHolder {
			TextView titleView;
		}
	}
}

/*
 * Builds a screen with a banner list of ads above a four-cell grid of sections. onCreate first
 * shows the ad list cached in preferences under "MasterActivity_List_GGDatas", then calls
 * requestAds. On success, parseAds writes the parsed list to that same key and refills `ads` from
 * it. The cache is therefore what the ad list is always filled from. AdAdapter reads the `ads`
 * field, and GridAdapter reads the parallel `labels` and `icons` arrays; the grid click handler
 * uses the same positions to choose a target screen.
 */
package cn.com.cf8.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cf8.action.ActivityRouter;
import cn.com.cf8.action.NetworkHelper;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.school.bean.GGDate;
import cn.com.cf8.util.ImageUtils;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;
import cn.com.cf8.weiget.NoScrollListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 高手之路
 *
 */
public class MasterActivity extends TitleBarActivity {
	
	private NoScrollListView adListView; 
	private TextView titleView;
	private ImageView backButton;
	
	private AdAdapter adAdapter;
	/**
	 * Backing list for AdAdapter; it is refilled only from the preference cache (in onCreate and
	 * parseAds), never straight from the network response.
	 */
	private ArrayList<GGDate> ads = new ArrayList<GGDate>();
	
	private GridView gridView;
	private GridAdapter gridAdapter;
	/**
	 * labels and icons are parallel: cell i shows labels[i] with icons[i], GridAdapter takes its
	 * count from labels alone, and the click branches in onCreate assume this same order.
	 */
	String labels[] = { "经典理论", "实战技巧", "名师导读", "投资心得" };
	int[] icons = { R.drawable.icon_jdll, R.drawable.icon_szjq,
			R.drawable.icon_msfd, R.drawable.icon_tzxd };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);
		titleView = (TextView)findViewById(R.id.titleText);
		titleView.setText("高手之路");
		backButton = (ImageView)findViewById(R.id.leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The cached list is shown before the request returns; if reading it fails, an empty list
		// is used and the error is logged.
		try {
			ads.addAll(SpUtils.getInstance(MasterActivity.this)
					.getObject("MasterActivity_List_GGDatas",new ArrayList<GGDate>()));
		} catch (Exception e) {
			ads = new ArrayList<GGDate>();
			LogUtil.logException(e);
		}
		
		adListView = (NoScrollListView)findViewById(R.id.lv_gg);
		adAdapter = new AdAdapter();
		adListView.setAdapter(adAdapter);
				
		gridView = (GridView)findViewById(R.id.gview);
		gridAdapter = new GridAdapter(this);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The index chooses both the target screen and the analytics key; 3 and anything
				// above it fall to the last branch. CLEAR_TOP removes the activities above an
				// existing instance of the target in the task.
				String keyString="";
				if(index == 0){
					keyString="gszl_jdll";
					Intent intent = new Intent(MasterActivity.this,
							Lesson.class);
				
					Bundle bundle = new Bundle();
					// Lesson gets a folder prefix and a type id; TeacherActivity at index 2 gets a
					// different prefix and no type id; the other two targets get no extras.
					bundle.putString("file", "www/");
					bundle.putInt("typeid", 5);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(index ==1){
					keyString="gszl_szjq";
					Intent intent = new Intent(MasterActivity.this,
							SkillActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(index ==2){
					keyString="gszl_mszd";
					Intent intent = new Intent(MasterActivity.this,
							TeacherActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("file", "www2/");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else{
					keyString="gszl_tzxd";
					Intent intent = new Intent(MasterActivity.this,
							ExperienceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				// One event per click, sent after the target has been started, using the key set
				// in the chosen branch.
				com.umeng.analytics.MobclickAgent.onEvent(MasterActivity.this, keyString);
			}
		});
		
		requestAds();
	}

	/**
	 * Requests the ad list for ad slot 106 formatted into PUB_URL. Errors are ignored, so the
	 * cached ads stay on screen.
	 */
	public void requestAds() {
		int adSlotId = 106;
		String urlString = String.format(ServerUrls.PUB_URL, adSlotId);
		getNetworkHelper().sendGet(urlString, new NetworkHelper.ResultCallback() {
					@Override
					public void onError(VolleyError error) {

					}

					@Override
					public void onSuccess(String response) {
						parseAds(response);
					}
				});
	}

	/**
	 * Splits the response with the separators passed below; field 0 is a status and field 2 the ad
	 * payload, and field 1 is not read. With status "1", payload "0" stores an empty list and
	 * returns early; any other payload is split into entries and fields, and the built list
	 * replaces the cache. In every case except that early return, ads is reloaded from the cache
	 * and redrawn, so a status other than "1" just redisplays what was stored before.
	 */
	private void parseAds(String resData) {
		try {
			String result[] = AppUtil.splitNonEmpty(resData, "<\\|>");
			LogUtil.logSplitLines("resData==>>" + resData);
			// 成功
			if (TextUtils.equals(result[0], "1")) {
				// 更新数据
				if (TextUtils.equals(result[2], "0")) {
					// "0" stores an empty list and empties the one shown.
					SpUtils.getInstance(MasterActivity.this)
							.putObject("MasterActivity_List_GGDatas",
									new ArrayList<GGDate>());
					ads.clear();
					adAdapter.notifyDataSetChanged();
					return;
				} else {
					String entries[] = AppUtil.splitNonEmpty(result[2],"<~>");
					ArrayList<GGDate> adList = new ArrayList<GGDate>();
					for (int i = 0; i < entries.length; i++) {
						String fields[] = AppUtil.splitText(entries[i],"<\\^>");
						// Entries with fewer than five fields are dropped and any fields after the
						// fifth are ignored; the order is business id, image url, name, numeric
						// type, target.
						if (fields.length >= 5) {
							GGDate ad = new GGDate();
							ad.businessid = fields[0];
							ad.url = fields[1];
							ad.name = fields[2];
							ad.type = AppUtil.parseInt(fields[3]);
							ad.tourl = fields[4];
							adList.add(ad);
						}
					}
					// Only the cache is written here; ads is refilled from it below, so a payload
					// with no valid entries stores and shows an empty list.
					SpUtils.getInstance(MasterActivity.this)
							.putObject("MasterActivity_List_GGDatas", adList);
				}
			}
			// 加载数据
			if (ads.size() > 0) {
				ads.clear();
			}
			try {
				ads.addAll(SpUtils.getInstance(MasterActivity.this).getObject("MasterActivity_List_GGDatas",new ArrayList<GGDate>()));
			} catch (Exception e) {
				// On a failed read the field is replaced with an empty list, which the adapter
				// then reads on the redraw below.
				ads = new ArrayList<GGDate>();
				LogUtil.logException(e);
			}
			adAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Draws each ad as a single image sized to the screen width; tapping it routes to the ad's
	 * target.
	 */
	private class AdAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ads.size();
		}

		/**
		 * No item objects or ids are exposed; getView and the click handler read ads directly by
		 * position.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			AdHolder holder;
			// Each row is inflated once and its ImageView kept in an AdHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(MasterActivity.this).inflate(
						R.layout.item_gg_iv, null);
				holder = new AdHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_gg);
				convertView.setTag(holder);
			} else {
				holder = (AdHolder) convertView.getTag();
			}
			// ------------------------------------------------------------
			GGDate ad = ads.get(position);
			// The image spans the screen width less 22 dp (an 11 dp margin each side) at a 720:200
			// ratio; e.g. a 720 px screen at density 2 gives 720 - 44 = 676 px wide and 676 * 200
			// / 720 = 187 px high after truncation.
			int wPadding = ScreenUtil.dp2px(MasterActivity.this, 22);
			float width = ScreenUtil.getScreenWidth(MasterActivity.this)
					- wPadding;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) width, (int) (200.0F * width / 720.0F));
			lp.setMargins(ScreenUtil.dp2px(MasterActivity.this, 11), 0, ScreenUtil.dp2px(MasterActivity.this, 11), 0);
			holder.image.setLayoutParams(lp);
			String url = ad.url;
			ImageUtils.loadUrlWithPlaceholder(
					5, url, holder.image,
					null);
			// --------------------------------------------------------
			holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								GGDate ad = ads.get(position);
								ActivityRouter.route(MasterActivity.this,
										ad.businessid, "" + ad.type, ad.tourl);
							} catch (Exception e) {
								LogUtil.logException(e);
							}
						}
					});
			return convertView;
		}

		class AdHolder {
			ImageView image;
		}
	}

	/**
	 * Shows one cell per label with its matching icon; the holder field only carries the views for
	 * the current getView call.
	 */
	private class GridAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		GridHolder holder = null;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return labels.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same recycling as AdAdapter: views are looked up once and reused through the tag.
			if (convertView == null) {
				holder = new GridHolder();
				convertView = LayoutInflater.from(MasterActivity.this).inflate(
						R.layout.publicgvitem, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.gvImgView);
				holder.label = (TextView) convertView
						.findViewById(R.id.gvTextView);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			// position indexes both arrays, so icons needs at least as many entries as labels.
			holder.label.setText(labels[position]);
			holder.image.setImageResource(icons[position]);
			return convertView;
		}

		class GridHolder {
			ImageView image;
			TextView label;
		}
	}
}

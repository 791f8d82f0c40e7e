/*
 * Runs a paging ad banner. Construction sizes the ViewPager and shows one placeholder page, then
 * renders ads from the SharedPreferences cache and requests fresh ones, caching the raw response
 * under "gg"+key. parseAds splits the delimited response into AdItems and hides the container when
 * none are usable; populateViews then builds one dot per real ad and one image page per padded ad.
 * A background thread advances the page about every 6 seconds while the shared volatile autoPlay
 * flag is true. Taps on a page go to ActivityRouter.
 */
package cn.com.cf8.action;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.scan.FixedSpeedScroller;
import cn.com.cf8.school.MainActivity;
import cn.com.cf8.school.R;
import cn.com.cf8.school.storage.SPUtils;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.ImageUtils;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.ToastUtil;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class AdBanner {

	Activity activity;
	Handler handler = new Handler();
	private ViewPager viewPager;
	private LinearLayout dotGroup;
	private ImageView[] pageViews;
	private NetworkHelper networkHelper;// 网络请求
	private FrameLayout frameLayout;// 广告容器
	private AdItem[] ads;// 广告
	/**
	 * Only used to name the cache entry ("gg"+key); the request URL in fetchAds is always
	 * formatted with 0.
	 */
	private int key = 0;// 广告位key，用于缓存
	private ImageView[] dotViews;
	private TextView lineView;
	Thread autoPlayThread;// 自动轮播
	/**
	 * Volatile because the UI thread writes it through stopAutoPlay and setAutoPlay while the
	 * auto-play thread reads it.
	 */
	private volatile boolean autoPlay = true;// 自动轮播

	/**
	 * setupViews must run before the cache and network parses, because parseAds and populateViews
	 * use viewPager and dotGroup. The divider line is only looked up inside MainActivity, so
	 * hideAds and showAds skip it elsewhere.
	 */
	public AdBanner(Activity activity, View v, NetworkHelper networkHelper, int key) {
		this.activity = activity;
		this.networkHelper = networkHelper;
		this.key = key;
		this.frameLayout = (FrameLayout) v.findViewById(R.id.gg_layout);
		this.viewPager = (ViewPager) v.findViewById(R.id.gg_vp);
		this.dotGroup = (LinearLayout) v.findViewById(R.id.gg_group);
		if (activity != null && activity instanceof MainActivity) {
			lineView = (TextView) v.findViewById(R.id.tv_gg_line);
		}
		setupViews();
		loadCachedAds();
		fetchAds();
	}

	public AdBanner(Activity activity, NetworkHelper networkHelper, int key,
					FrameLayout frameLayout, ViewPager vp, LinearLayout group) {
		this.activity = activity;
		this.networkHelper = networkHelper;
		this.key = key;
		this.frameLayout = frameLayout;
		this.viewPager = vp;
		this.dotGroup = group;
		setupViews();
		loadCachedAds();
		fetchAds();
	}

	private void loadCachedAds() {
		try {
			// On a cache miss getString returns null, and parseAds then hides the banner until the
			// network response arrives.
			String result = SPUtils.getCachePrefs().getString("gg" + key, null);
			parseAds(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With fewer than 3 ads the list is repeated three times, e.g. [A,B] becomes [A,B,A,B,A,B].
	 * The pager keeps the current page and both neighbours attached, and the padding makes those
	 * three positions map to different ImageViews.
	 */
	public AdItem[] padAds() {
		if (ads.length < 3) {
			AdItem[] tmps = new AdItem[ads.length * 3];
			for (int i = 0; i < tmps.length; i++) {
				tmps[i] = ads[i % ads.length];
			}
			ads = tmps;
		}
		return ads;
	}

	public void fetchAds() {
		networkHelper.sendGet(String.format(ServerUrls.PUB_URL, Integer.valueOf(0)),
				new NetworkHelper.ResultCallback() {
					@Override
					public void onSuccess(String response) {
						// The raw text is cached before parsing, so the next launch replays
						// exactly this response.
						SPUtils.putCacheData("gg" + key, response);
						parseAds(response);
					}

					// On a network error nothing changes, and the cached ads, if any, stay on
					// screen.
					@Override
					public void onError(VolleyError error) {
					}
				});
	}

	private void hideAds() {
		if (frameLayout != null) {
			frameLayout.setVisibility(View.GONE);
		}
		if (lineView != null) {
			lineView.setVisibility(View.GONE);
		}
	}

	private void showAds() {
		if (frameLayout != null) {
			frameLayout.setVisibility(View.VISIBLE);
		}
		if (lineView != null) {
			lineView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expected format: parts split on "<|>", where part 0 is the status ("1" for success), part 1
	 * is a message toasted on any other status, and part 2 is either "0" for no ads or a
	 * "<~>"-separated list.
	 */
	private void parseAds(String resData) {
		if (TextUtils.isEmpty(resData)) {
			hideAds();
			return;
		} else {
			showAds();
		}

		String[] parts = resData.split("<\\|>");
		LogUtil.logSplitLines("resData==>>" + resData);
		if (parts[0].equals("1")) {
			String ggString = parts[2];
			if (ggString.equals("0")) {
				hideAds();
				return;
			} else {
				String[] ggs = ggString.split("<~>");
				ads = new AdItem[ggs.length];
				int count = 0;

				for (int i = 0; i < ggs.length; i++) {
					// Each ad has five fields in order: action code, image URL, label, an integer
					// extra and a link URL. Entries with fewer fields are skipped, and the array
					// is then trimmed to the count kept.
					String[] adStrings = AppUtil.splitText(ggs[i], "<\\^>");
					if (adStrings.length >= 5) {
						AdItem adItem = new AdItem();
						adItem.actionCode = adStrings[0];
						adItem.imageUrl = adStrings[1];
						adItem.label = adStrings[2];
						adItem.extra = AppUtil.parseInt(adStrings[3]);
						adItem.linkUrl = adStrings[4];
						ads[count++] = adItem;
					} else {
						continue;
					}
				}
				ads = java.util.Arrays.copyOf(ads, count);
				if (count == 0) {
					hideAds();
					return;
				}
				// A new adapter is set on every successful parse, so the fresh network response
				// replaces pages built from the cache.
				viewPager.setAdapter(new AdPagerAdapter());
				populateViews();
			}
		} else {
			ToastUtil.showShort(activity, parts[1]);
		}
	}

	/**
	 * The banner keeps a 750:177 ratio to the screen width, e.g. 1080 px wide gives
	 * (int)(177*1080/750) = 254 px tall.
	 */
	public void setupViews() {
		// 设置广告容器大小
		float w = ScreenUtil.getScreenWidth(activity);
		android.widget.FrameLayout.LayoutParams vpParams = new FrameLayout.LayoutParams(
				(int) (w), (int) (177.0F * w / 750.0F));
		viewPager.setLayoutParams(vpParams);
		viewPager.setBackgroundColor(activity.getResources().getColor(
				R.color.main_itme_color));

		// 小圆点的第一个
		dotViews = new ImageView[1];

		dotGroup.removeAllViews();
		for (int i = 0; i < dotViews.length; i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setPadding(0, 0, 0, 0);

			dotViews[i] = imageView;
			if (i == 0) {
				dotViews[i].setImageResource(R.drawable.circle_darkgray);
			} else {
				dotViews[i].setImageResource(R.drawable.circle_white);
			}
			dotGroup.addView(imageView);
		}

		pageViews = new ImageView[1];
		for (int i = 0; i < pageViews.length; i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			imageView.setImageResource(R.drawable.morentu);
			pageViews[i] = imageView;
		}
		// 滑动翻页
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		// Reflection swaps ViewPager's private scroller for FixedSpeedScroller so each page change
		// animates in 200 ms. If the field cannot be set, the exception is printed and the default
		// scroller stays.
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
					new AccelerateInterpolator());
			mScroller.set(viewPager, scroller);
			scroller.setScrollDuration(200); // 轮换时间
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewPager.setCurrentItem((pageViews.length - 1) * 100);
	}

	/**
	 * Dots are created from the unpadded ad count. updateDots and the click handler both take the
	 * pager position modulo their own array length, so with 2 ads and 6 pages position 5 shows ad
	 * B and lights dot 1.
	 */
	private void populateViews() {
		try {
			dotViews = new ImageView[ads.length];
			dotGroup.removeAllViews();
			for (int i = 0; i < dotViews.length; i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setPadding(ScreenUtil.dpToPx(activity, 5.0F), 0, 0, 0);
				dotViews[i] = imageView;
				if (i == 0) {
					dotViews[i].setImageResource(R.drawable.circle_darkgray);
				} else {
					dotViews[i].setImageResource(R.drawable.circle_white);
				}
				dotGroup.addView(imageView);
			}

			// A single ad is not padded, so the adapter's count of 1 matches one page.
			if (ads != null && ads.length != 1) {
				padAds();
			}
			pageViews = new ImageView[ads.length];
			for (int i = 0; i < pageViews.length; i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageUtils.loadUrl(activity, ads[i].imageUrl, null)
						.placeholder(ImageUtils.noImageRes).error(ImageUtils.noImageRes)
						.into(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 友盟统计
						if (activity != null
								&& activity instanceof MainActivity) {
							MobclickAgent.onEvent(activity, "sy_gg");
						}
						// The current position is reduced by the page count to index the padded
						// ads array. That array has the same length as pageViews.
						AdItem ad = ads[viewPager.getCurrentItem()
								% pageViews.length];
						ActivityRouter.route(activity, ad.actionCode, ad.extra
								+ "", ad.linkUrl);
					}
				});
				pageViews[i] = imageView;
			}

			// With one ad, auto-play is switched off, and the thread started next exits at once
			// because its loop condition is already false.
			if (ads != null && ads.length == 1) {
				this.autoPlay = false;
			}

			startAutoPlay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only one auto-play thread runs at a time. After stopAutoPlay lets the thread end,
	 * setAutoPlay(true) and another startAutoPlay call are both needed to resume.
	 */
	public void startAutoPlay() {
		if (autoPlayThread != null && autoPlayThread.isAlive()) {
			// do nothing
		} else {
			autoPlayThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (autoPlay) {
						try {
							int loop = 0;
							// Waits 600 × 10 ms = 6 s in short steps, so clearing autoPlay ends
							// the wait within about 10 ms instead of a full 6 s.
							while (autoPlay && loop < 600) {
								Thread.sleep(10);
								loop++;
							}
							// The page change is posted to the handler, which is bound to the
							// looper of the thread that built the banner, so the ViewPager is only
							// touched on that thread.
							handler.postDelayed(new Runnable() { // UI线程执行更新
										@Override
										public void run() {
											int currentItem = viewPager
													.getCurrentItem();
											currentItem++;
											viewPager.setCurrentItem(currentItem);
										}
									}, 0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			});
			autoPlayThread.start();
		}
	}

	public void stopAutoPlay() {
		autoPlay = false;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public Thread getAutoPlayThread() {
		return autoPlayThread;
	}

	public void updateDots(int pos) {
		// Position modulo the dot count gives the real ad index, e.g. position 4 with 3 dots
		// lights dot 1.
		int which = pos % dotViews.length;
		for (int i = 0; i < dotViews.length; i++) {
			if (i == which) {
				dotViews[i].setImageResource(R.drawable.circle_darkgray);
			} else {
				dotViews[i].setImageResource(R.drawable.circle_white);
			}
		}

	}

	/**
	 * Reports Integer.MAX_VALUE pages so the user can keep swiping in both directions, and each
	 * position is mapped back onto pageViews by modulo.
	 */
	private class AdPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			if (ads == null || ads.length != 1) {
				return Integer.MAX_VALUE;
			} else {
				return 1;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// addView throws IllegalStateException when the view is still attached from an
				// earlier position. The exception is ignored, and the same view is returned as the
				// page.
				container.addView(pageViews[position % pageViews.length]);
			} catch (Exception e) {

			}

			return pageViews[position % pageViews.length];
		}
	}

	/**
	 * One parsed ad. extra is stored as an int and turned back into a string when passed to
	 * ActivityRouter.
	 */
	private class AdItem {
		String actionCode;
		int extra;
		String linkUrl = "";
		String imageUrl = "";
		String label = "";
	}
}

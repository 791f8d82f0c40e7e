/*
 * Hosts an offline-content screen with two pager tabs, articles and videos, under a header that
 * holds a back button and a delete toggle. onCreate wires the header first, then gives the
 * ViewPager its adapter and links the tab strip to the pager. Tapping the delete icon swaps it for
 * the delete text, sets isDeleting and puts the video fragment into edit mode; tapping the text
 * reverses all three. The page listener keeps the header in step with isDeleting when tabs change,
 * and the adapter stores its fragments in the activity fields so these handlers reach them.
 */
package cn.com.cf8.school;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("NewApi")
public class DownContentActivity extends FragmentActivity{
	/* 视图 */
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private ImageView leftBtn;
	ImageView deleteImg;
	private TextView titleText;
	TextView deleteText;
	/* fragment */
	private DownArticleFragment articleFragment;
	DownVideoFragment videoFragment;
	/**
	 * True between a tap on the delete icon and a tap on the delete text; onPageSelected reads it
	 * to decide which of the two header views to show.
	 */
	boolean isDeleting;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_content);
		isDeleting=false;
		leftBtn=(ImageView) findViewById(R.id.down_leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titleText = (TextView) findViewById(R.id.down_titleText);
		titleText.setText("离线内容");

		deleteText = (TextView) findViewById(R.id.down_delet_text);

		deleteImg = (ImageView) findViewById(R.id.down_delet_img);

		deleteImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteImg.setVisibility(View.GONE);
				deleteText.setVisibility(View.VISIBLE);
				isDeleting=true;
				// videoFragment is set only once the adapter builds or restores page 1, so a tap
				// before that switches the header but reaches no fragment.
				if (videoFragment != null) {
					videoFragment.startEdit();
				}
			}
		});
		deleteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteImg.setVisibility(View.VISIBLE);
				deleteText.setVisibility(View.GONE);
				isDeleting=false;
				if (videoFragment != null) {
					videoFragment.cancelEdit();
				}
			}
		});

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.psts);
		viewPager = (ViewPager) findViewById(R.id.vp);

		viewPager.setAdapter(new DownContentPagerAdapter(getSupportFragmentManager()));

		tabStrip.setViewPager(viewPager);
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting the article tab first cancels video editing and shows the icon; the
				// isDeleting check below then runs for every position, so if isDeleting is still
				// true the delete text is shown again.
				if(position==0){
					//弹窗取消,编辑隐藏
					videoFragment.cancelEdit();
					deleteText.setVisibility(View.GONE);
					deleteImg.setVisibility(View.VISIBLE);

				}
				//为真时已经有弹窗了
				if(isDeleting){
					deleteText.setVisibility(View.VISIBLE);
					deleteImg.setVisibility(View.GONE);
				}else{
				//否则,弹窗取消并选择了删除
					deleteText.setVisibility(View.GONE);
					deleteImg.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});



	}

	/**
	 * Fragments are built on first request and kept in the activity fields; after the screen is
	 * recreated the pager reuses its restored fragments without asking getItem, so instantiateItem
	 * keeps the field too. This way the header handlers reach the same video fragment the pager
	 * shows.
	 */
	public class DownContentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		/**
		 * Tab titles in page order; their count is also the number of pages.
		 */
		private final String[] titles = { "文章", "视频" };

		public DownContentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;

			// Position 0 is the article tab and 1 the video tab, matching the titles array; any
			// other position returns null.
			switch (position) {
				case 0:
					if (articleFragment == null)
						articleFragment = new DownArticleFragment();
					f = articleFragment;
					break;
				case 1:
					if (videoFragment == null)
						videoFragment = new DownVideoFragment();
					f = videoFragment;
					break;
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object f = super.instantiateItem(container, position);
			if (position == 1)
				videoFragment = (DownVideoFragment) f;
			return f;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(videoFragment!=null){
			
		}
	}
}

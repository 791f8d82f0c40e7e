/*
 * Shows the personal page: a titled screen whose back button finishes it, plus four public
 * handlers. Each handler records an analytics event and then opens one target activity with
 * CLEAR_TOP.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;

/**
 * 我
 */
public class MeActivity extends TitleBarActivity {
	
	private ImageView backButton;
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		titleView = (TextView)findViewById(R.id.titleText);
		titleView.setText("我");
		backButton = (ImageView)findViewById(R.id.leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The View argument is never read; each handler has the View-taking form Android uses for
	 * click callbacks, and CLEAR_TOP removes the activities above an existing instance of the
	 * target.
	 */
	public void collection(View v) {
		com.umeng.analytics.MobclickAgent.onEvent(MeActivity.this, "wo_wdsc");  //我的收藏
		Intent intent = new Intent(this, MyCollectionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void down(View v) {
		com.umeng.analytics.MobclickAgent.onEvent(MeActivity.this, "wo_lxnr");  //离线内容
		Intent intent = new Intent(this, DownActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void sugges(View v) {
		com.umeng.analytics.MobclickAgent.onEvent(MeActivity.this, "wo_yjfk");  //意见反馈
		Intent intent = new Intent(this, SubmitActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void set(View v) {
		com.umeng.analytics.MobclickAgent.onEvent(MeActivity.this, "wo_sz");  //设置
		Intent intent = new Intent(this, SetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}

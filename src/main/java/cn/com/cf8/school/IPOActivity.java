/*
 * Shows a fixed title, a back button that finishes the activity, and one image sized from the
 * screen: its width is the full screen width and its height is six times that, so a screen 1080
 * pixels wide gives a view of 1080 by 6480.
 */
package cn.com.cf8.school;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cf8.util.ScreenUtil;

public class IPOActivity extends Activity {

	/**
	 * 标题
	 */
	private TextView titleView;

	/**
	 * 左侧按钮
	 */
	private ImageView leftButton;
	
	private ImageView ipoImage;
	int imageWidth,imageHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipo);

		titleView = (TextView) this.findViewById(R.id.titleText);
		titleView.setText("打新指南");

		leftButton = (ImageView) this.findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ipoImage = (ImageView) this.findViewById(R.id.ipoImg);
		// The cast requires the image's parent to be a LinearLayout; any other parent makes it
		// throw ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ipoImage.getLayoutParams();
		imageWidth = (int) ScreenUtil.getScreenWidth(this);
		imageHeight = imageWidth * 6;
		
		params.width = imageWidth;
		params.height = imageHeight;
		ipoImage.setLayoutParams(params);
	}

}

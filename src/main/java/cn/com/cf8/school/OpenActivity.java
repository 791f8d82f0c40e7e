/*
 * Shows the activity_open layout and holds no other state or logic.
 */
package cn.com.cf8.school;

import android.app.Activity;
import android.os.Bundle;

public class OpenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open);

	}

}

/*
 * Lists the offline content names passed in by the caller and opens the matching page in
 * WebDownActivity when one is tapped. The "namearr" list fills a SimpleAdapter that maps each name
 * to the row's LessonText view. The tapped row's position is sent on as "htmlid", together with
 * the "fileid" received here. Page resumes and pauses are reported to the analytics agent.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线内容页面
 *
 */
public class PushDownActivity extends TitleBarActivity {

	/**
	 * Received from the launching intent and passed unchanged to every page opened from this list.
	 */
	private int fileId;
	private ArrayList<String> names;
	private TextView titleView;
	private ImageView backButton;
	private ListView listView = null;
	private String[] lessonNames;
	private String selectedName = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_down);

		titleView = (TextView)findViewById(R.id.titleText);
		this.titleView.setText("离线内容");
		backButton = (ImageView) findViewById(R.id.leftBtn);//返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fileId = bundle.getInt("fileid");
			names = bundle.getStringArrayList("namearr");
		}
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < names.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", names.get(i));
			data.add(map);
		}
		// Each row map has only the "name" key, which the adapter binds to LessonText.
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.item_lesson, new String[] { "name" },
				new int[] { R.id.LessonText });

		listView = (ListView) findViewById(R.id.lelist);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time the page.
		com.umeng.analytics.MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(PushDownActivity.this,
					WebDownActivity.class);
			Bundle myBundle = new Bundle();
			myBundle.putInt("fileid", fileId);
			// The list has no header, so the position is the index in names: htmlid 0 is the first
			// name.
			myBundle.putInt("htmlid", position);
			intent.putExtras(myBundle);
			// CLEAR_TOP closes any activities above an existing WebDownActivity in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
}

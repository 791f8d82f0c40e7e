/*
 * Lists six fixed names under a title bar with a back button. Tapping row i opens TeacherLesson
 * with i as the "typeid" extra and forwards the "file" extra this screen was started with.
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

public class TeacherActivity extends TitleBarActivity {

	private ImageView backButton;
	
	private TextView titleView;
	private ListView listView = null;
	private String file = null;
	/**
	 * The row position, not the name, is sent as typeid, so reordering this array changes the
	 * typeid each name sends.
	 */
	private String[] names = new String[] { "巴菲特", "索罗斯", "彼得林奇", "罗杰斯", "杨百万",
			"林园" };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_lesson);

		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("名师导读");

		backButton = (ImageView) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// file stays null when the activity is started without extras, and it is then
			// forwarded as null.
			file = bundle.getString("file");
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < names.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", names[i]);
			list.add(map);
		}
		// SimpleAdapter copies each map's "name" value into the row's LessonText view, in list
		// order.
		SimpleAdapter mSimplAda = new SimpleAdapter(this, list,
				R.layout.item_lesson, new String[] { "name" },
				new int[] { R.id.LessonText });
		listView = (ListView) findViewById(R.id.lelist);
		listView.setAdapter(mSimplAda);
		listView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(TeacherActivity.this,
					TeacherLesson.class);
			Bundle bundle = new Bundle();
			bundle.putString("file", file);
			bundle.putInt("typeid", position);
			intent.putExtras(bundle);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing TeacherLesson in the task is brought
			// forward, and the activities above it are cleared, instead of a new instance being
			// stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
	
}

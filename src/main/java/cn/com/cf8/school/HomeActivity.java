/*
 * Serves as a menu screen whose click handlers each open another screen, most passing a Bundle
 * with a "file" folder and either a "typeid" number for Lesson or an "htmlname" and "title" for
 * ShowHTML. onCreate reads "skill" and "experience" values from the launching intent and shows the
 * matching update badge when a value equals 1. The static click counters outlive any single
 * instance, so once the skill or experience handler has run, later instances leave that badge's
 * visibility alone. The search handler checks for a local database file before it opens the search
 * screen.
 */
package cn.com.cf8.school;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.cf8.action.ActionHelper;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.jiaoyi.GuideActivity;

import java.io.File;

public class HomeActivity extends TitleBarActivity {

	/**
	 * Set from the launching intent; Bundle.getInt yields 0 when the key is absent, so a missing
	 * extra leads to a hidden badge.
	 */
	private int skill;
	private int experience;
	/**
	 * Static, so the count is shared by every HomeActivity instance for the life of the process;
	 * once nonzero, onCreate skips the skill badge and the freshly inflated view keeps the
	 * layout's own visibility.
	 */
	public static int skillClicks = 0;
	public static int experienceClicks = 0;
	private ImageView skillUpdateView;
	private ImageView experienceUpdateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		Bundle b = getIntent().getExtras();
		if (null != b) {
			skill = b.getInt("skill");
			experience = b.getInt("experience");
		}

		skillUpdateView = (ImageView) findViewById(R.id.img_update1);
		experienceUpdateView = (ImageView) findViewById(R.id.img_update2);

		// The badge shows only when the extra was exactly 1; with no extra, skill is 0 and the
		// badge is set to GONE.
		if (skillClicks == 0) {
			if ("1".equals(skill) || 1 == skill) {
				skillUpdateView.setVisibility(View.VISIBLE);
			} else {
				skillUpdateView.setVisibility(View.GONE);
			}
		}

		if (experienceClicks == 0) {
			if ("1".equals(experience) || 1 == experience) {
				experienceUpdateView.setVisibility(View.VISIBLE);
			} else {
				experienceUpdateView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP: if GuideActivity already sits in the task, the activities above it
	 * are closed and that instance is brought forward instead of stacking a new copy; the other
	 * handlers use the flag the same way.
	 */
	public void Title11(View v) {
		Intent intent = new Intent(HomeActivity.this, GuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}

	public void Title12(View v) {
		ActionHelper.launch(this);
	}

	public void Title13(View v) {
		// typeid 0 with the "www/" folder; Title34 and Title41 open the same Lesson screen with 6
		// and 5.
		Intent intent = new Intent(this, Lesson.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putInt("typeid", 0);

		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void search(View v) {
		// The database is looked up under a fixed name at the root of external storage, so both a
		// missing SD card and a missing file end in the dialog below.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/search.db";

		File file = new File(path);
		if (!file.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
			
			builder.setMessage("数据不存在,请检查是否有SD卡");
			
			builder.setTitle("温馨提示");
			
			builder.setIcon(R.drawable.ccc);
			
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.show();
			
			// Returning here keeps both the search screen and the parent's search handling from
			// running when the data is absent.
			return;
		}

		Intent intent = new Intent(this, SearchAllActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		// The parent's search runs only on the found-file path, after SearchAllActivity has been
		// started.
		super.search(v);
	}

	// 第二个页面
	public void Title21(View v) {
		// ShowHTML receives a folder, a page name and a title; the second- and third-page handlers
		// differ only in htmlname ("3.4", "3.5", "3.2", "3.3", "2.0", "2.1", "2.2") and title.
		Intent intent = new Intent(this, ShowHTML.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putString("htmlname", "3.4");
		b.putString("title", "宏观分析");

		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title22(View v) {

		Intent intent = new Intent(this, ShowHTML.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putString("htmlname", "3.5");
		b.putString("title", "行业分析");

		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title23(View v) {
		Intent intent = new Intent(this, ShowHTML.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putString("htmlname", "3.2");
		b.putString("title", "公司分析");

		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title24(View v) {
		Intent intent = new Intent(this, ShowHTML.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putString("htmlname", "3.3");
		b.putString("title", "财务分析");

		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// 第三个页面
	public void Title31(View v) {
		Intent intent = new Intent(this, ShowHTML.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putString("htmlname", "2.0");
		b.putString("title", "K线学习");

		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title32(View v) {
		Intent intent = new Intent(this, ShowHTML.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putString("htmlname", "2.1");
		b.putString("title", "量价关系");
		
		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title33(View v) {
		Intent intent = new Intent(this, ShowHTML.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putString("htmlname", "2.2");
		b.putString("title", "趋势形态");

		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title34(View v) {
		Intent intent = new Intent(this, Lesson.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putInt("typeid", 6);

		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// 第四个页面
	public void Title41(View v) {
		Intent intent = new Intent(this, Lesson.class);
		Bundle b = new Bundle();// 存放数据
		b.putString("file", "www/");
		b.putInt("typeid", 5);

		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title42(View v) {
		// Bumping the static counter means any HomeActivity created later will not show the skill
		// badge again, and hiding it here covers this instance when the user comes back to it.
		skillClicks++;
		skillUpdateView.setVisibility(View.GONE);
		Intent intent = new Intent(this, SkillActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title43(View v) {
		Intent intent = new Intent(this, TeacherActivity.class);
		Bundle b = new Bundle();// 存放数据
		// TeacherActivity alone gets the "www2/" folder, and it gets no other keys.
		b.putString("file", "www2/");
		intent.putExtras(b);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title44(View v) {
		// Same pattern as Title42, applied to the experience badge and counter.
		experienceClicks++;
		experienceUpdateView.setVisibility(View.GONE);
		Intent intent = new Intent(this, ExperienceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// 第五个页面
	public void Title51(View v) {
		Intent intent = new Intent(this, AboutUsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title52(View v) {
		Intent intent = new Intent(this, SubmitActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void Title53(View v) {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);

			// NEW_TASK makes the store open in its own task rather than on top of this one.
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(localIntent);
		} catch (Exception e) {
			Toast.makeText(this, "手机中未安装应用市场", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Close-button handler: ends this activity and returns to whatever lies beneath it.
	 */
	public void Finish(View v) {
		finish();
	}

}

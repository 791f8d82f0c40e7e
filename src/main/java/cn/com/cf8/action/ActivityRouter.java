/*
 * Turns a server-supplied action code into a screen launch. The code is first mapped to a small
 * index, and an Intent is then built for that index. Only the seven listed codes start anything;
 * any other code leaves the intent null, so the call does nothing. Every exception is logged and
 * swallowed, so callers never see a failure.
 */
package cn.com.cf8.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.cf8.school.BaseKnowledgeActivity;
import cn.com.cf8.school.ContentActivity;
import cn.com.cf8.school.LearningPlanActivity;
import cn.com.cf8.school.NewKLineActivity;
import cn.com.cf8.util.LogUtil;

import com.torvora.app.sjkh.MainActivity;

/** 简单路由 **/
public class ActivityRouter {

	public static void route(Activity activity, String action, String extra,
			String linkUrl) {
		try {
			int whichDo = -1;
			Intent intent = null;
			Bundle bundle = new Bundle();
			// A null action makes this string switch throw NullPointerException, which the outer
			// catch logs.
			switch (action) {
			case "100":
				whichDo = 0;
				break;
			case "101":
				whichDo = 1;
				break;
			case "102":
				whichDo = 2;
				break;
			case "106":
				whichDo = 3;
				break;
			case "107":
				whichDo = 4;
				break;
			case "108":
				whichDo = 5;
				break;
			case "109":
				whichDo = 6;
				break;
			default:
				whichDo = -1;
				break;
			}
			// Case 0 ("100") shows linkUrl inside the app. Cases 1 ("101") and 3 ("106") build the
			// same ACTION_VIEW intent, which hands linkUrl to whatever external app handles the
			// URI.
			switch (whichDo) {
			case 0:
				intent = new Intent(activity, ContentActivity.class);
				// The title is only passed when extra is non-empty, so ContentActivity gets no
				// "title" key at all for a blank label.
				if (!TextUtils.isEmpty(extra)) {
					bundle.putString("title", extra);
				}
				bundle.putString("txUrl", linkUrl);
				bundle.putString("htmlname", "internet");
				intent.putExtras(bundle);
				break;
			case 1:
				try {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkUrl));
				} catch (Exception e) {
					LogUtil.logException(e);
				}
				break;
			case 2:
				intent = new Intent(activity, MainActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("channel", "gprm");
				break;
			case 3:
				try {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkUrl));
				} catch (Exception e) {
					LogUtil.logException(e);
				}
				break;
			case 4:
				intent = new Intent(activity, BaseKnowledgeActivity.class);
				break;
			case 5:
				intent = new Intent(activity, NewKLineActivity.class);
				break;
			case 6:
				intent = new Intent(activity, LearningPlanActivity.class);
				break;
			default:
				intent = null;
				break;
			}
			if (intent != null) {
				// setFlags replaces any flags already on the intent, so CLEAR_TOP is the only flag
				// set.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}

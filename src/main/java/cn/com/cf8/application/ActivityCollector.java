/*
 * Process-wide static list of activities, changed only through the two methods below.
 */
package cn.com.cf8.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的页面: 创建时加入, 销毁时移除.
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes only the first equal entry, so an activity added twice stays listed once.
        activities.remove(activity);
    }
}

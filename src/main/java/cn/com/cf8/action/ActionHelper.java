/*
 * Static entry points: open, launch and handleButtonClick all delegate to openApp, which tries in
 * turn the installed package named by ContentActivity.PACKAGE_NAME, a market: link and then
 * APK_URL. handleUrl turns a link into an action code for ActivityRouter.
 */
package cn.com.cf8.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import cn.com.cf8.school.ContentActivity;

/**
 * 页面按钮与 cf8: 链接的动作.
 */
public class ActionHelper {

    /**
     * 打开模拟炒股应用; 未安装时打开应用商店页面, 没有应用商店时用浏览器下载.
     */
    public static void openApp(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(ContentActivity.PACKAGE_NAME);
        if (launch != null) {
            activity.startActivity(launch);
            return;
        }
        // startActivity throws ActivityNotFoundException when no app handles market: links, and
        // the catch then opens APK_URL instead.
        try {
            Uri uri = Uri.parse("market://details?id=" + ContentActivity.PACKAGE_NAME);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ContentActivity.APK_URL));
            activity.startActivity(intent);
        }
    }

    public static void open(Activity activity) {
        openApp(activity);
    }

    public static void launch(Activity activity) {
        openApp(activity);
    }

    /** 标题栏按钮 */
    public static void handleButtonClick(Activity activity) {
        openApp(activity);
    }

    /**
     * cf8 链接, 如 cf8://100?extra=标题&amp;url=http://...: 主机名 (或第一段路径) 是动作码, 交给 ActivityRouter.
     */
    public static void handleUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String action = uri.getHost();
        if (TextUtils.isEmpty(action)) {
            List<String> segments = uri.getPathSegments();
            action = segments.isEmpty() ? "" : segments.get(0);
        }
        ActivityRouter.route(activity, action, uri.getQueryParameter("extra"), uri.getQueryParameter("url"));
    }
}

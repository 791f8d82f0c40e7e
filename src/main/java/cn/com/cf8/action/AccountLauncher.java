/*
 * Starts the launcher activity of an installed package as soon as it is constructed; the object
 * keeps no state.
 */
package cn.com.cf8.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * 打开券商开户应用. 未安装时构造函数抛出 ActivityNotFoundException, 调用方改为打开网页.
 */
public class AccountLauncher {

    public AccountLauncher(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new ActivityNotFoundException(packageName + " is not installed");
        }
        // Needed because the given Context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

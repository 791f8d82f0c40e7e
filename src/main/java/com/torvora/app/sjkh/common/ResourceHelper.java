package com.torvora.app.sjkh.common;

import android.content.Context;

/**
 * 按名字查资源 id(开户模块的布局、控件、文字都按名字取)
 */
public class ResourceHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @param type 资源类型，如 layout、id、string、array
     * @param name 资源名
     * @return 资源 id，找不到时为 0
     */
    public static int getId(String type, String name) {
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }
}

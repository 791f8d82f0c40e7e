/*
 * Holds one UserManager and one AppInfo for the whole process. init creates both on its first call
 * and ignores every later call, so getUserManager returns null until init has run.
 */
package cn.com.cf8.school.storage;

import android.content.Context;

import cn.com.cf8.action.AppInfo;

/**
 * 控制管理者
 */
public class ManagerHolder {

    /**
     * The JVM loads this nested class on the first getInstance call, so INSTANCE is built lazily
     * and only once.
     */
    private static class InstanceHolder {
        private static final ManagerHolder INSTANCE = new ManagerHolder();


    }

    public static ManagerHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UserManager userManager;
    private AppInfo appInfo;

    public void init(Context context) {
        if (appInfo == null) {
            appInfo = new AppInfo();
            userManager = new UserManager(context);
        }
    }

    /**
     * 登录成功保存用户数据
     */
    public void saveLogin(String username, String password, int serverUid) {
        // The uid must be stored first, because saveAccount reads it back to choose which per-user
        // record to update.
        userManager.setServerUid(serverUid);
        userManager.saveAccount(username, password);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

}

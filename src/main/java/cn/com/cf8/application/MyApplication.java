/*
 * Application subclass whose onCreate sets up the preferences helper, the manager holder, the file
 * downloader and push registration, in that order, before any activity is created. It also keeps a
 * static night-mode flag and one Volley request queue per application.
 */
package cn.com.cf8.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.liulishuo.filedownloader.FileDownloader;
import com.xiaomi.mipush.sdk.MiPushClient;

import cn.com.cf8.school.storage.ManagerHolder;
import cn.com.cf8.school.storage.SPUtils;
import cn.com.cf8.util.AppConfig;

/**
 * 应用入口: 初始化 SPUtils、ManagerHolder、文件下载和小米推送.
 */
public class MyApplication extends Application {

    /** 全局夜间模式标志, 由每个页面按自己的主题设置 */
    private static boolean nightMode = false;

    /** 网络请求队列 (NetworkHelper 使用), 第一次取用时创建 */
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // SPUtils 必须在Application中初始化
        SPUtils.init(this);
        // 用户信息和设备信息管理者
        ManagerHolder.getInstance().init(this);
        // 课程视频下载
        FileDownloader.setup(this);
        // 注册小米推送
        MiPushClient.registerPush(this, AppConfig.appId, AppConfig.appKey);
    }

    public static void setNightMode(boolean night) {
        nightMode = night;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use and then reused, so every caller shares the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}

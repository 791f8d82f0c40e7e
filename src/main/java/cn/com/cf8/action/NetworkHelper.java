package cn.com.cf8.action;

import android.app.Activity;

import cn.com.cf8.application.MyApplication;
import cn.com.cf8.school.storage.ManagerHolder;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.SpUtils;
import cn.com.cf8.util.ToastUtil;

import com.a.a.a.t;
import com.a.a.r;
import com.a.a.s;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests go to the object returned by MyApplication.getImageLoader. Each is tagged with the
 * activity's canonical class name, and cancelAll passes that tag back.
 */
public class NetworkHelper {
    private Activity activity;
    private boolean useDefaultParams = true;
    private com.a.a.m requestQueue;
    private static String TAG_DEFAULT = "";
    private String tag;

    public NetworkHelper(Activity activity) {
        this.activity = activity;
        this.requestQueue = ((MyApplication) activity.getApplication()).getImageLoader();
        tag = activity.getClass().getCanonicalName();
    }

    /**
     * The whole response is logged. Exceptions from onSuccess are printed and swallowed; onError
     * is not wrapped.
     */
    public void sendGet(String url, final ResultCallback callback) {
        LogUtil.logPlain("请求：" + url);
        t request = new t(url, new com.a.a.n.b_2<String>() {
            @Override
            public void a(String response) {
                LogUtil.logPlain("返回值：\n" + response);
                try {
                    callback.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.a.a.n.a_2() {
            @Override
            public void a(s error) {
                handleError(error);
                callback.onError(error);
            }
        }) {
            @Override
            public Map<String, String> a() throws com.a.a.a_2 {
                Map<String, String> params;
                // useDefaultParams starts true and is never reassigned in this class. So this
                // always returns new uid, app, ver, imei and theme fields ("1" night, "0" day),
                // built fresh on each call.
                if (!NetworkHelper.this.useDefaultParams){
                    params = super.a();
                }else {
                    params = new HashMap<>();
                    params.put("uid", ""+ ManagerHolder.getInstance().getUserManager().getUid());
                    params.put("app", "cn.com.cf8.school");
                    params.put("ver", AppInfo.getVersionName(activity));
                    params.put("imei", AppInfo.getDeviceId2(activity));
                    final boolean isNight = SpUtils.getInstance(activity).getPreferences().getBoolean("theme", false);
                    params.put("theme", isNight?"1":"0");
                }
                return params;

            }

            @Override
            protected com.a.a.n<String> a(com.a.a.i response) {
                return super.a(response);
            }
        };
        request.a(new com.a.a.d(15000, 1, 1.0f));
        request.a((Object) tag);
        requestQueue.a(request);
    }

    /**
     * params must not be null. It is returned as given, and every entry, values included, is
     * logged.
     */
    public void sendPost(final Map<String, String> params, String url, final ResultCallback callback) {
        LogUtil.logPlain("请求：" + url);
        t request = new t(
                1,
                url,
                new com.a.a.n.b_2<String>() {
                    @Override
                    public void a(String response) {
                        LogUtil.logPlain("返回值：\n" + response);
                        try {
                            callback.onSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.a.a.n.a_2() {
            @Override
            public void a(s error) {
                handleError(error);
                callback.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> b() throws com.a.a.a_2 {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    LogUtil.logPlain("=== "+tag+" ==参数=", entry.getKey() + " ---> " + entry.getValue());
                }
                return params;
            }

            @Override
            public Map<String, String> a() throws com.a.a.a_2 {
                Map<String,String> sparams;
                // Same fields as sendGet in a different insertion order; HashMap keeps no order
                // anyway.
                if(!NetworkHelper.this.useDefaultParams){
                    sparams = super.a();
                }else {
                    sparams = new HashMap<>();
                    sparams.put("app","cn.com.cf8.school");
                    sparams.put("imei",AppInfo.getDeviceId2(activity));
                    sparams.put("uid",""+ManagerHolder.getInstance().getUserManager().getUid());
                    sparams.put("ver",AppInfo.getVersionName(activity));
                    final boolean isNight = SpUtils.getInstance(activity).getPreferences().getBoolean("theme",false);
                    sparams.put("theme",isNight?"1":"0");

                }
                return sparams;
            }

            @Override
            protected com.a.a.n<String> a(com.a.a.i response) {
                return super.a(response);
            }
        };
        request.a(new com.a.a.d(15000, 1, 1.0f));
        request.a((Object) tag);
        requestQueue.a(request);
    }
        public void cancelAll(){
            // Cancels everything tagged with this activity's class name, including requests from
            // other live instances of the same class.
            requestQueue.a(tag);    // 取消所有标记为 tag 的请求
    }

    /**
     * Each error type listed here gets its own toast; any other type shows none. Runs before
     * callback.onError, so the user already sees a message by then.
     */
    public void handleError(s error) {
        if (error instanceof com.a.a.a_2) {
            ToastUtil.showShort(activity, "请求失败-1");
        } else if (error instanceof com.a.a.h) {
            ToastUtil.showShort(activity, "网络不给力啊");
        } else if (error instanceof com.a.a.k) {
            ToastUtil.showShort(activity, "请求失败-3");
        } else if (error instanceof com.a.a.q) {
            ToastUtil.showShort(activity, "服务器响应错误");
        } else if (error instanceof r) {
            ToastUtil.showShort(activity, "请求超时");
        }

    }

    public interface ResultCallback {
        void onSuccess(String response);

        void onError(s error);
    }

}

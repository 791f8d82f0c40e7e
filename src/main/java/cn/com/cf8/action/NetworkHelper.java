/*
 * Wraps Volley string requests for one activity: sendGet and sendPost each build a StringRequest,
 * add app headers and a retry policy, tag it and add it to the queue fetched once in the
 * constructor. Responses are logged and passed to a ResultCallback. Failures first show a toast
 * through handleError, then reach the callback. onDestroy in TitleBarActivity calls cancelAll to
 * drop the activity's pending requests.
 */
package cn.com.cf8.action;

import android.app.Activity;

import cn.com.cf8.application.MyApplication;
import cn.com.cf8.school.storage.ManagerHolder;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.SpUtils;
import cn.com.cf8.util.ToastUtil;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests go to the object returned by MyApplication.getRequestQueue. Each is tagged with the
 * activity's canonical class name, and cancelAll passes that tag back.
 */
public class NetworkHelper {
    private Activity activity;
    /**
     * Nothing in this class changes it from true, so both request types replace Volley's default
     * headers with the app header map; when false, the superclass headers would be used.
     */
    private boolean useDefaultParams = true;
    private com.android.volley.RequestQueue requestQueue;
    private static String TAG_DEFAULT = "";
    private String tag;

    public NetworkHelper(Activity activity) {
        this.activity = activity;
        this.requestQueue = ((MyApplication) activity.getApplication()).getRequestQueue();
        tag = activity.getClass().getCanonicalName();
    }

    /**
     * Any exception thrown by onSuccess is printed and swallowed here, so it never turns into an
     * onError call.
     */
    public void sendGet(String url, final ResultCallback callback) {
        LogUtil.logPlain("请求：" + url);
        StringRequest request = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.logPlain("返回值：\n" + response);
                try {
                    callback.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
                callback.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> params;
                if (!NetworkHelper.this.useDefaultParams){
                    params = super.getHeaders();
                }else {
                    // Headers are rebuilt every time Volley calls getHeaders: the uid from the
                    // user manager, a fixed app id, the version name, the device id, and theme "1"
                    // for night or "0" for day, read fresh from the "theme" preference.
                    params = new HashMap<>();
                    params.put("uid", ""+ ManagerHolder.getInstance().getUserManager().getServerUid());
                    params.put("app", "cn.com.cf8.school");
                    params.put("ver", AppInfo.getVersionName(activity));
                    params.put("imei", AppInfo.getDeviceId(activity));
                    final boolean isNight = SpUtils.getInstance(activity).getPreferences().getBoolean("theme", false);
                    params.put("theme", isNight?"1":"0");
                }
                return params;

            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        // Starts with a 15000 ms timeout and allows one retry; Volley grows the timeout by timeout
        // × multiplier, so the retry waits 15000 + 15000 × 1.0 = 30000 ms.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 1.0f));
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Same flow as sendGet but as a form POST; getParams returns the caller's own params map, read
     * when Volley encodes the body, not when this method runs.
     */
    public void sendPost(final Map<String, String> params, String url, final ResultCallback callback) {
        LogUtil.logPlain("请求：" + url);
        StringRequest request = new StringRequest(
                com.android.volley.Request.Method.POST,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.logPlain("返回值：\n" + response);
                        try {
                            callback.onSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
                callback.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // Logs every key/value under the activity tag each time Volley asks for the body.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    LogUtil.logPlain("=== "+tag+" ==参数=", entry.getKey() + " ---> " + entry.getValue());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Same header set as sendGet, only inserted in a different order, which a HashMap
                // does not keep anyway.
                Map<String,String> sparams;
                if(!NetworkHelper.this.useDefaultParams){
                    sparams = super.getHeaders();
                }else {
                    sparams = new HashMap<>();
                    sparams.put("app","cn.com.cf8.school");
                    sparams.put("imei",AppInfo.getDeviceId(activity));
                    sparams.put("uid",""+ManagerHolder.getInstance().getUserManager().getServerUid());
                    sparams.put("ver",AppInfo.getVersionName(activity));
                    final boolean isNight = SpUtils.getInstance(activity).getPreferences().getBoolean("theme",false);
                    sparams.put("theme",isNight?"1":"0");

                }
                return sparams;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 1.0f));
        request.setTag(tag);
        requestQueue.add(request);
    }
        /**
         * Volley delivers neither the response nor the error of a cancelled request, so no
         * callback runs for requests cancelled here.
         */
        public void cancelAll(){
            requestQueue.cancelAll(tag);    // 取消所有标记为 tag 的请求
    }

    /**
     * Only the five listed subclasses produce a toast; NoConnectionError extends NetworkError and
     * shows that message, while any other VolleyError shows nothing.
     */
    public void handleError(VolleyError error) {
        if (error instanceof com.android.volley.AuthFailureError) {
            ToastUtil.showShort(activity, "请求失败-1");
        } else if (error instanceof com.android.volley.NetworkError) {
            ToastUtil.showShort(activity, "网络不给力啊");
        } else if (error instanceof com.android.volley.ParseError) {
            ToastUtil.showShort(activity, "请求失败-3");
        } else if (error instanceof com.android.volley.ServerError) {
            ToastUtil.showShort(activity, "服务器响应错误");
        } else if (error instanceof TimeoutError) {
            ToastUtil.showShort(activity, "请求超时");
        }

    }

    /**
     * Per delivered request one of the two methods runs: onSuccess with the raw response text, or
     * onError after handleError has shown its toast.
     */
    public interface ResultCallback {
        void onSuccess(String response);

        void onError(VolleyError error);
    }

}

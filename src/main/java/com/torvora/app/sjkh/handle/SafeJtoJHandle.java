/*
 * Forwards page calls to a single listener held in a static field. Each static method drops its
 * WebView argument, passes the rest unchanged to the listener method of the same name, and does
 * nothing when no listener is set. No method returns a value to the page.
 */
package com.torvora.app.sjkh.handle;

import android.webkit.WebView;

import java.util.Map;

/**
 * 页面调用原生的入口(JS → Java)。
 * JsChromeClient("jtoJHandle", SafeJtoJHandle.class) 把这里每个第一个参数为 WebView 的 public static 方法
 * 注入成同名的 window.jtoJHandle.xxx(...)，页面的调用经 prompt() 到这里，再转给 MainFragment 设置的监听者。
 * 监听者放在静态字段里，因为注入的方法都是静态的。
 */
public class SafeJtoJHandle {

    /**
     * Starts as null. Every forwarder checks for null, so page calls made before registration are
     * silently dropped.
     */
    private static wvClientClickListener listener;

    /**
     * An instance method that writes the shared static field, so the last caller wins for every
     * page. Passing null turns all forwarding off.
     */
    public void setWvClientClickListener(wvClientClickListener clickListener) {
        listener = clickListener;
    }

    /**
     * 页面可调用的操作，由 MainFragment.WebviewClick 实现
     */
    public interface wvClientClickListener {
        void clearSessionCookie();
        /**
         * The takePictures variants differ only in their parameter lists. Each maps one-to-one to
         * a static forwarder below, so adding a parameter means changing both sides.
         */
        void takePictures(int picNo, String strCookies, String bizStr);
        void takePictures(int picNo, String strCookies);
        void takePictures(int picNo, String uploadUrl, String strCookies, String cookieDomain, String cookiePath);
        void takePictures2(int picNo, String strCookies, String bizStr);
        void closeSJKH();
        void closeAndClearCookie();
        void getType(String arg);
        void uploadLog();
        void witeMobile(String mobileNo);
        void quickDial(String telephoneNo);
        void getRegistMobileNo();
        void checkAppVersion(String callbackFunc);
        void syncOpenInfo(String status, String idno, String userName, String mobileNo, String cpzh, String sourceNo, String openTime);
        void location(String arg);
        void getNetInfo(String funcName);
        void clearCookie();
        void closeBg();
        void getMacAddress();
        void saveUser(String userName, String password);
        void getUser(String arg);
        void checkSJKHSDKVersion(String callbackFunc);
        void pushUploadAddr(String _uploadUrl, String _cookieDomain, String _cookiePath, String bizStr);
        /**
         * texts is the only parameter typed Object, so the implementation must check what actually
         * arrived.
         */
        void startSVideo(String title, int allTime, int duration, String userId, String userName, String domain, String cookieString, String videoUploadUrl, Object texts);
        void getProd(String arg);
        void openWebNatrue(String url);
        void getChnlExtInfo(String callback);
        void getAccountInfo(String callbackFunc);
        void reloadModelView(int type);
        void toggle(int type);
        void openExtraModule(String params);
        void openExtraModule(String moduleClassName, String startParamKey, String startParamValue);
        void openPassGuard(String callback, String cipherKey, String publicKey);
        void openInnerModule(int type);
        /**
         * Overloaded with the Map version at the end of this interface, and both have static entry
         * points.
         */
        void wvHasClickEnvent(int type);
        void openOwnPage(int type, String extParam);
        void getDeviceInfo(String callbackFun);
        void getPicture(String callback);
        void getNetworkDelay(String domain, int allowMaxDelay, String callback);
        void getNetworkSpeed(int delayMill, String callback);
        void stopGetNetwork(String extra);
        void copy(String msg);
        void getBrokerCode(String callBack);
        void download(String url);
        void updateApp(String isCompelent, String url);
        void findClientId(String extra);
        void getStatusBarColor(String callBack);
        void bankCardManagement();
        void openSDZKModule();
        void takeIdCard(int picNo, String takeIdCardCallback);
        void callOtherLogin();
        void crhLogin();
        void crhLoginOut();
        void crhLoginOutTime();
        void doEnter(String extra);
        void openSDURL(String url, String title);
        void openSDURL(String url);
        void share(String title, String desc, String contentUrl, String imageUrl);
        void closeLoading();
        void goServiceHall();
        void wechatPay(String body, String outTradeNO, String totalFee);
        void aliPay(String body, String outTradeNO, String totalFee);
        void switchPicture(int picNo, String cookies, String bizStr);
        void openCamera(int picNo, String cookies, String bizStr);
        void openPreviewVideo(String localVideoPath);
        void scanQRCode(String callBack);
        void checkCameraPermission(String callback);
        void checkRecordAudioPermission(String callback);
        void checkWriteExternalStoragePermission(String callback);
        void checkReadExternalStoragePermission(String callback);
        void checkAccessFineLocation(String callback);
        void checkCallPhonePermission(String callback);
        void wvHasClickEnvent(Map<String, String> map);
    }

    /**
     * Every forwarder has this shape: the WebView is required by the injection rule but is not
     * passed on, and a missing listener makes the call a no-op.
     */
    public static void clearSessionCookie(WebView webView) {
        if (listener != null) {
            listener.clearSessionCookie();
        }
    }

    /**
     * One of three same-named entry points, each forwarding to the listener overload with the same
     * remaining parameters.
     */
    public static void takePictures(WebView webView, int picNo, String strCookies, String bizStr) {
        if (listener != null) {
            listener.takePictures(picNo, strCookies, bizStr);
        }
    }

    public static void takePictures(WebView webView, int picNo, String strCookies) {
        if (listener != null) {
            listener.takePictures(picNo, strCookies);
        }
    }

    public static void takePictures(WebView webView, int picNo, String uploadUrl, String strCookies, String cookieDomain, String cookiePath) {
        if (listener != null) {
            listener.takePictures(picNo, uploadUrl, strCookies, cookieDomain, cookiePath);
        }
    }

    /**
     * Kept separate from takePictures: it calls a different listener method even though its
     * parameters match the first takePictures overload.
     */
    public static void takePictures2(WebView webView, int picNo, String strCookies, String bizStr) {
        if (listener != null) {
            listener.takePictures2(picNo, strCookies, bizStr);
        }
    }

    public static void closeSJKH(WebView webView) {
        if (listener != null) {
            listener.closeSJKH();
        }
    }

    public static void closeAndClearCookie(WebView webView) {
        if (listener != null) {
            listener.closeAndClearCookie();
        }
    }

    public static void getType(WebView webView, String arg) {
        if (listener != null) {
            listener.getType(arg);
        }
    }

    /**
     * Only the WebView comes from the page, so the listener gets no arguments.
     */
    public static void uploadLog(WebView webView) {
        if (listener != null) {
            listener.uploadLog();
        }
    }

    public static void witeMobile(WebView webView, String mobileNo) {
        if (listener != null) {
            listener.witeMobile(mobileNo);
        }
    }

    public static void quickDial(WebView webView, String telephoneNo) {
        if (listener != null) {
            listener.quickDial(telephoneNo);
        }
    }

    public static void getRegistMobileNo(WebView webView) {
        if (listener != null) {
            listener.getRegistMobileNo();
        }
    }

    public static void checkAppVersion(WebView webView, String callbackFunc) {
        if (listener != null) {
            listener.checkAppVersion(callbackFunc);
        }
    }

    /**
     * Seven Strings are forwarded by position. Because they all share one type, swapping two here
     * would compile and silently mix the fields.
     */
    public static void syncOpenInfo(WebView webView, String status, String idno, String userName, String mobileNo, String cpzh, String sourceNo, String openTime) {
        if (listener != null) {
            listener.syncOpenInfo(status, idno, userName, mobileNo, cpzh, sourceNo, openTime);
        }
    }

    public static void location(WebView webView, String arg) {
        if (listener != null) {
            listener.location(arg);
        }
    }

    public static void getNetInfo(WebView webView, String funcName) {
        if (listener != null) {
            listener.getNetInfo(funcName);
        }
    }

    public static void clearCookie(WebView webView) {
        if (listener != null) {
            listener.clearCookie();
        }
    }

    public static void closeBg(WebView webView) {
        if (listener != null) {
            listener.closeBg();
        }
    }

    public static void getMacAddress(WebView webView) {
        if (listener != null) {
            listener.getMacAddress();
        }
    }

    /**
     * The username and password are forwarded exactly as received.
     */
    public static void saveUser(WebView webView, String userName, String password) {
        if (listener != null) {
            listener.saveUser(userName, password);
        }
    }

    public static void getUser(WebView webView, String arg) {
        if (listener != null) {
            listener.getUser(arg);
        }
    }

    public static void checkSJKHSDKVersion(WebView webView, String callbackFunc) {
        if (listener != null) {
            listener.checkSJKHSDKVersion(callbackFunc);
        }
    }

    /**
     * Domain, path and bizStr are all Strings, so their order must match the interface exactly.
     */
    public static void pushUploadAddr(WebView webView, String _uploadUrl, String _cookieDomain, String _cookiePath, String bizStr) {
        if (listener != null) {
            listener.pushUploadAddr(_uploadUrl, _cookieDomain, _cookiePath, bizStr);
        }
    }

    /**
     * Nine values are forwarded by position. The two ints and the untyped texts are passed on
     * unconverted.
     */
    public static void startSVideo(WebView webView, String title, int allTime, int duration, String userId, String userName, String domain, String cookieString, String videoUploadUrl, Object texts) {
        if (listener != null) {
            listener.startSVideo(title, allTime, duration, userId, userName, domain, cookieString, videoUploadUrl, texts);
        }
    }

    public static void getProd(WebView webView, String arg) {
        if (listener != null) {
            listener.getProd(arg);
        }
    }

    public static void openWebNatrue(WebView webView, String url) {
        if (listener != null) {
            listener.openWebNatrue(url);
        }
    }

    public static void getChnlExtInfo(WebView webView, String callback) {
        if (listener != null) {
            listener.getChnlExtInfo(callback);
        }
    }

    public static void getAccountInfo(WebView webView, String callbackFunc) {
        if (listener != null) {
            listener.getAccountInfo(callbackFunc);
        }
    }

    public static void reloadModelView(WebView webView, int type) {
        if (listener != null) {
            listener.reloadModelView(type);
        }
    }

    public static void toggle(WebView webView, int type) {
        if (listener != null) {
            listener.toggle(type);
        }
    }

    /**
     * Two same-named entry points, one taking a single params string and one taking a class name
     * plus one key/value pair, each forwarding to its matching overload.
     */
    public static void openExtraModule(WebView webView, String params) {
        if (listener != null) {
            listener.openExtraModule(params);
        }
    }

    public static void openExtraModule(WebView webView, String moduleClassName, String startParamKey, String startParamValue) {
        if (listener != null) {
            listener.openExtraModule(moduleClassName, startParamKey, startParamValue);
        }
    }

    public static void openPassGuard(WebView webView, String callback, String cipherKey, String publicKey) {
        if (listener != null) {
            listener.openPassGuard(callback, cipherKey, publicKey);
        }
    }

    public static void openInnerModule(WebView webView, int type) {
        if (listener != null) {
            listener.openInnerModule(type);
        }
    }

    /**
     * The int form of wvHasClickEnvent. The Map form at the end of this class forwards to the
     * other listener overload.
     */
    public static void wvHasClickEnvent(WebView webView, int type) {
        if (listener != null) {
            listener.wvHasClickEnvent(type);
        }
    }

    public static void openOwnPage(WebView webView, int type, String extParam) {
        if (listener != null) {
            listener.openOwnPage(type, extParam);
        }
    }

    public static void getDeviceInfo(WebView webView, String callbackFun) {
        if (listener != null) {
            listener.getDeviceInfo(callbackFun);
        }
    }

    public static void getPicture(WebView webView, String callback) {
        if (listener != null) {
            listener.getPicture(callback);
        }
    }

    /**
     * allowMaxDelay is forwarded as an int, with no range check here.
     */
    public static void getNetworkDelay(WebView webView, String domain, int allowMaxDelay, String callback) {
        if (listener != null) {
            listener.getNetworkDelay(domain, allowMaxDelay, callback);
        }
    }

    public static void getNetworkSpeed(WebView webView, int delayMill, String callback) {
        if (listener != null) {
            listener.getNetworkSpeed(delayMill, callback);
        }
    }

    public static void stopGetNetwork(WebView webView, String extra) {
        if (listener != null) {
            listener.stopGetNetwork(extra);
        }
    }

    public static void copy(WebView webView, String msg) {
        if (listener != null) {
            listener.copy(msg);
        }
    }

    public static void getBrokerCode(WebView webView, String callBack) {
        if (listener != null) {
            listener.getBrokerCode(callBack);
        }
    }

    public static void download(WebView webView, String url) {
        if (listener != null) {
            listener.download(url);
        }
    }

    /**
     * isCompelent arrives as a String and is forwarded unparsed.
     */
    public static void updateApp(WebView webView, String isCompelent, String url) {
        if (listener != null) {
            listener.updateApp(isCompelent, url);
        }
    }

    public static void findClientId(WebView webView, String extra) {
        if (listener != null) {
            listener.findClientId(extra);
        }
    }

    public static void getStatusBarColor(WebView webView, String callBack) {
        if (listener != null) {
            listener.getStatusBarColor(callBack);
        }
    }

    public static void bankCardManagement(WebView webView) {
        if (listener != null) {
            listener.bankCardManagement();
        }
    }

    public static void openSDZKModule(WebView webView) {
        if (listener != null) {
            listener.openSDZKModule();
        }
    }

    public static void takeIdCard(WebView webView, int picNo, String takeIdCardCallback) {
        if (listener != null) {
            listener.takeIdCard(picNo, takeIdCardCallback);
        }
    }

    public static void callOtherLogin(WebView webView) {
        if (listener != null) {
            listener.callOtherLogin();
        }
    }

    public static void crhLogin(WebView webView) {
        if (listener != null) {
            listener.crhLogin();
        }
    }

    public static void crhLoginOut(WebView webView) {
        if (listener != null) {
            listener.crhLoginOut();
        }
    }

    public static void crhLoginOutTime(WebView webView) {
        if (listener != null) {
            listener.crhLoginOutTime();
        }
    }

    public static void doEnter(WebView webView, String extra) {
        if (listener != null) {
            listener.doEnter(extra);
        }
    }

    /**
     * Two openSDURL entry points: with and without a title.
     */
    public static void openSDURL(WebView webView, String url, String title) {
        if (listener != null) {
            listener.openSDURL(url, title);
        }
    }

    public static void openSDURL(WebView webView, String url) {
        if (listener != null) {
            listener.openSDURL(url);
        }
    }

    public static void share(WebView webView, String title, String desc, String contentUrl, String imageUrl) {
        if (listener != null) {
            listener.share(title, desc, contentUrl, imageUrl);
        }
    }

    public static void closeLoading(WebView webView) {
        if (listener != null) {
            listener.closeLoading();
        }
    }

    public static void goServiceHall(WebView webView) {
        if (listener != null) {
            listener.goServiceHall();
        }
    }

    /**
     * Body, trade number and fee all arrive as Strings and are forwarded unparsed. aliPay below
     * takes the same three values.
     */
    public static void wechatPay(WebView webView, String body, String outTradeNO, String totalFee) {
        if (listener != null) {
            listener.wechatPay(body, outTradeNO, totalFee);
        }
    }

    public static void aliPay(WebView webView, String body, String outTradeNO, String totalFee) {
        if (listener != null) {
            listener.aliPay(body, outTradeNO, totalFee);
        }
    }

    public static void switchPicture(WebView webView, int picNo, String cookies, String bizStr) {
        if (listener != null) {
            listener.switchPicture(picNo, cookies, bizStr);
        }
    }

    public static void openCamera(WebView webView, int picNo, String cookies, String bizStr) {
        if (listener != null) {
            listener.openCamera(picNo, cookies, bizStr);
        }
    }

    public static void openPreviewVideo(WebView webView, String localVideoPath) {
        if (listener != null) {
            listener.openPreviewVideo(localVideoPath);
        }
    }

    public static void scanQRCode(WebView webView, String callBack) {
        if (listener != null) {
            listener.scanQRCode(callBack);
        }
    }

    /**
     * This and the permission checks that follow take only a callback string, and any result comes
     * from the listener.
     */
    public static void checkCameraPermission(WebView webView, String callback) {
        if (listener != null) {
            listener.checkCameraPermission(callback);
        }
    }

    public static void checkRecordAudioPermission(WebView webView, String callback) {
        if (listener != null) {
            listener.checkRecordAudioPermission(callback);
        }
    }

    public static void checkWriteExternalStoragePermission(WebView webView, String callback) {
        if (listener != null) {
            listener.checkWriteExternalStoragePermission(callback);
        }
    }

    public static void checkReadExternalStoragePermission(WebView webView, String callback) {
        if (listener != null) {
            listener.checkReadExternalStoragePermission(callback);
        }
    }

    public static void checkAccessFineLocation(WebView webView, String callback) {
        if (listener != null) {
            listener.checkAccessFineLocation(callback);
        }
    }

    public static void checkCallPhonePermission(WebView webView, String callback) {
        if (listener != null) {
            listener.checkCallPhonePermission(callback);
        }
    }

    /**
     * The map is forwarded as received, with no copy and no null check.
     */
    public static void wvHasClickEnvent(WebView webView, Map<String, String> map) {
        if (listener != null) {
            listener.wvHasClickEnvent(map);
        }
    }
}

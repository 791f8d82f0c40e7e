/*
 * Robolectric tests for the account-opening module's MainActivity: how KHActivity and
 * ContentActivity start it, what its web view loads, and how calls from its page reach native
 * handlers. call() imitates the page's injected bridge. It sends a JSON message of method name,
 * argument types and values to the chrome client's onJsPrompt with "jsbridge:jtoJHandle" as the
 * default value, and returns the prompt's answer, whose code is 200 on success and 500 on failure.
 * Handlers answer the page by loading a "javascript:callback('...')" URL, so most checks read the
 * web view's last loaded URL through last(). module() and hosted() settle 100 ms after building
 * the screen so its page load has happened before any call.
 */
package com.torvora.app.sjkh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.cf8.AppRun;
import cn.com.cf8.school.ContentActivity;
import cn.com.cf8.school.KHActivity;
import cn.com.cf8.school.R;

import com.torvora.app.sjkh.common.SdkLog;
import com.torvora.app.sjkh.util.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account-opening module: reached from the app's callers, its page, the page's bridge and its handlers. */
@RunWith(RobolectricTestRunner.class)
public class AccountOpeningTest {
    /**
     * The module page's URL up to "?". The query after it begins with accessKey, clientCode,
     * clientId and appId, in that order.
     */
    private static final String PAGE = "http://kh.broker.example/m/open/index.html?";

    @Before
    public void serverUp() {
        // The server is started before each test. The page fetch in the first test and the log
        // upload rely on it answering.
        AppRun.server();
    }

    // ---- 1. entry ----

    @Test
    public void khActivityOpensTheModuleWhichLoadsItsPageUntilDone() throws Exception {
        KHActivity kh = Robolectric.buildActivity(KHActivity.class).setup().get();
        WebView khWeb = kh.findViewById(R.id.webview);
        // The KH page's own web view also never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, khWeb.getSettings().getMixedContentMode());
        openAccount(khWeb);
        Intent intent = AppRun.started(MainActivity.class);
        assertEquals(0, intent.getIntExtra("type", -1));
        assertEquals("gprm", intent.getStringExtra("channel"));
        // The module is built from the exact intent KHActivity started, so it sees the same type
        // and channel.
        ActivityController<MainActivity> module = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Activity screen = module.get();
        AppRun.settle(100);
        WebView web = screen.findViewById(R.id.webview);
        // the bridge's page: no insecure parts in a secure page, and a file page reads only itself
        WebSettings settings = web.getSettings();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        String url = shadowOf(web).getLastLoadedUrl();
        // With no key or appId supplied, the query has accessKey=null, the app's package as
        // clientId, and appId 200.
        assertTrue(url, url.startsWith(PAGE + "accessKey=null&clientCode=1&clientId=cn.com.cf8.school&appId=200&"));
        // While the page loads, the loading layout is shown, the web view is hidden and a progress
        // dialog is up.
        View loading = screen.findViewById(R.id.layout_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(get(url).contains("手机开户")); // the stand-in server serves the page

        // Progress 100 followed by onPageFinished swaps the two views and dismisses the dialog.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(progress.isShowing());

        // a load error reported after the screen has closed is dropped
        WebViewClient client = shadowOf(web).getWebViewClient();
        module.pause().stop().destroy();
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_FAILED", url);
    }

    @Test
    public void fragmentArgumentsGiveWhatTheIntentLacks() {
        Bundle args = new Bundle();
        args.putString("prodCode", "P01");
        args.putString("appId", "300");
        // The intent has no appId or prodCode, so both come from the fragment's arguments; getProd
        // then answers with P01.
        WebView web = hosted(new Bundle(), args);
        assertTrue(last(web), last(web).contains("&appId=300&"));
        call(web, "getProd", "prodCb");
        assertEquals("javascript:prodCb('P01')", last(web));
        // the intent's appId wins over the arguments
        Bundle extras = new Bundle();
        extras.putString("appId", "400");
        // Here the arguments are empty, so appId 400 can come only from the intent's extras.
        assertTrue(last(hosted(extras, new Bundle())).contains("&appId=400&"));
    }

    @Test
    public void contentActivityPageOpensTheModule() throws Exception {
        Intent in = new Intent().putExtra("txUrl", "http://news.cf8.example/article/1.html").putExtra("title", "文章")
                .putExtra("htmlname", "internet");
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, in).setup().get();
        // ContentActivity's bridge also has openAccount, reached by reflection because its class
        // differs from KHActivity's.
        openAccount(content.findViewById(R.id.knowledgeWeb));
        assertModuleOpens(AppRun.started(MainActivity.class));
    }

    // ---- 2. bridge ----

    @Test
    public void bridgeInjectsOneFunctionPerHandlerAndConvertsArguments() throws Exception {
        Activity screen = module();
        WebView web = screen.findViewById(R.id.webview);
        // A progress report of 30 makes the module inject its bridge script: a javascript: URL
        // that sets window.jtoJHandle to an object with one function per handler name.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        String inject = shadowOf(web).getLastLoadedUrl();
        assertTrue(inject.startsWith("javascript:") && inject.contains("window.jtoJHandle=b"));
        assertTrue(inject.contains("b.getType=") && inject.contains("b.wvHasClickEnvent=") && inject.contains("b.takePictures="));

        assertOk(call(web, "getType", "typeCb")); // string
        assertEquals("javascript:typeCb('0')", last(web));
        // An object argument. Its type 9 and sn "none" lead the handler to answer its callback
        // with '-1'.
        JSONObject check = new JSONObject().put("type", 9).put("sn", "none").put("callback", "snCb");
        assertOk(call(web, "wvHasClickEnvent", check)); // object, its number value handed on as a String
        assertEquals("javascript:snCb('-1')", last(web));
        // With these granted, startSVideo starts the recording screen for a result instead of
        // asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Numbers and a JSON array pass through the bridge; the array arrives in the started
        // intent as the String[] extra "texts".
        assertOk(call(web, "startSVideo", "t", 30, 10, "7", "张三", "kh.broker.example", "sid=1",
                "http://kh.broker.example/m/open/upload", new JSONArray(Arrays.asList("第一句", "第二句")))); // number, array
        Intent video = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("第一句", "第二句"), Arrays.asList(video.getStringArrayExtra("texts")));

        // a handler that throws, an unknown name and a wrong kind answer 500; the page carries on
        assertEquals(500, new JSONObject(call(web, "wvHasClickEnvent", new JSONObject())).getInt("code"));
        assertEquals(500, new JSONObject(call(web, "noSuchMethod")).getInt("code"));
        assertEquals(500, new JSONObject(call(web, "toggle", "0")).getInt("code"));
        assertFalse(screen.isFinishing());
        assertOk(call(web, "getType", "again"));
        assertEquals("javascript:again('0')", last(web));
    }

    // ---- 3. handlers ----

    @Test
    public void sessionAndCookieHandlersClearAndClose() throws Exception {
        Activity screen = module();
        WebView web = screen.findViewById(R.id.webview);
        String page = last(web);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("http://kh.broker.example/", "sid=abc");
        // A stored preference, so the test can see that clearSessionCookie wipes stored values as
        // well as cookies.
        PreferenceUtil.put(screen, "city", "上海");
        call(web, "clearSessionCookie");
        // The read gives the default "" because the stored value is gone. The cookie is gone too,
        // and the page reloads once.
        assertEquals("", PreferenceUtil.get(screen, "city", ""));
        // getCookie returns null once no cookie is left, so String.valueOf turns null into text
        // that contains() can check.
        assertFalse(String.valueOf(cookies.getCookie("http://kh.broker.example/")).contains("abc"));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        cookies.setCookie("http://kh.broker.example/", "sid=def");
        call(web, "clearCookie");
        assertFalse(String.valueOf(cookies.getCookie("http://kh.broker.example/")).contains("def"));
        // clearCookie also clears the web view's cache and then loads the module page again, not a
        // reload.
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(page, last(web)); // the page again

        // After closeBg the newest dialog is showing, and closeLoading then dismisses it.
        call(web, "closeBg");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        call(web, "closeLoading");
        assertFalse(progress.isShowing());
        call(web, "closeSJKH");
        assertTrue(screen.isFinishing());

        Activity second = module();
        cookies.setCookie("http://kh.broker.example/", "sid=ghi");
        // closeAndClearCookie both finishes the screen and removes the cookie.
        call(second.findViewById(R.id.webview), "closeAndClearCookie");
        assertTrue(second.isFinishing());
        assertFalse(String.valueOf(cookies.getCookie("http://kh.broker.example/")).contains("ghi"));
    }

    @Test
    public void modulePageHandlersLoadTheModulesPageOrOpenAnother() {
        Activity screen = module();
        WebView web = screen.findViewById(R.id.webview);
        for (String method : new String[] {"reloadModelView", "toggle", "openInnerModule"}) {
            // A blank page is loaded first, so the check below can only pass if the handler itself
            // loaded the module page.
            web.loadUrl("about:blank");
            assertOk(call(web, method, 0));
            assertTrue(method + ": " + last(web), last(web).startsWith(PAGE + "accessKey=null&clientCode=1"));
        }
        // openOwnPage starts a new module screen whose type and ext come from the call's
        // arguments.
        call(web, "openOwnPage", 1, "ext1");
        Intent own = AppRun.started(MainActivity.class);
        assertEquals(1, own.getIntExtra("type", -1));
        assertEquals("ext1", own.getStringExtra("ext"));
    }

    @Test
    public void userFieldHandlersAnswerTheirCallbacks() {
        WebView web = module().findViewById(R.id.webview);
        call(web, "getRegistMobileNo");
        // This handler always answers the fixed callback getRegistMobileNoCallback with '0', an
        // empty mobile number and the channel.
        assertEquals("javascript:getRegistMobileNoCallback('0','','gprm')", last(web));
        // saveUser stores the name and password, and both getUser and getAccountInfo answer them
        // back with an empty third field.
        call(web, "saveUser", "zhang", "secret");
        call(web, "getUser", "userCb");
        assertEquals("javascript:userCb('zhang','secret','')", last(web));
        call(web, "getAccountInfo", "accCb");
        assertEquals("javascript:accCb('zhang','secret','')", last(web));
        call(web, "getType", "typeCb");
        assertEquals("javascript:typeCb('0')", last(web));
        call(web, "getStatusBarColor", "colorCb");
        assertEquals("javascript:colorCb('#ff3b30')", last(web));
        call(web, "getBrokerCode", "brokerCb");
        // Only this answer ends with a semicolon.
        assertEquals("javascript:brokerCb('0001');", last(web));
        call(web, "checkAppVersion", "verCb");
        assertEquals("javascript:verCb('1','24')", last(web));
        call(web, "checkSJKHSDKVersion", "");
        // The empty callback argument is not used; the answer goes to the fixed
        // checkSJKHSDKVersionCallBack.
        assertEquals("javascript:checkSJKHSDKVersionCallBack('1','5012210')", last(web));
        call(web, "getProd", "prodCb"); // the app gives no product code: nothing goes back
        // The last URL is still the version answer, which shows getProd loaded nothing.
        assertEquals("javascript:checkSJKHSDKVersionCallBack('1','5012210')", last(web));
    }

    @Test
    public void deviceAndNetworkHandlersAnswerWithoutADevice() {
        WebView web = module().findViewById(R.id.webview);
        call(web, "getMacAddress");
        // The address comes back as 32 lowercase hex characters inside a fixed callback, not the
        // callback name passed in.
        assertTrue(last(web), last(web).matches("javascript:getMacAddrCallBack\\('[0-9a-f]{32}'\\);"));
        call(web, "getDeviceInfo", "devCb");
        assertTrue(last(web), last(web).startsWith("javascript:devCb('{\"deviceId\":"));
        assertTrue(last(web), last(web).contains("\"apptype\":\"android\"") && last(web).contains("\"mac\":\""));
        call(web, "getNetInfo", "netCb");
        assertTrue(last(web), last(web).startsWith("javascript:netCb('"));
        // Host, timeout in ms and callback. After settling, the delay is reported as a whole
        // number followed by "ms".
        call(web, "getNetworkDelay", "kh.broker.example", 3000, "delayCb");
        AppRun.settle(1500);
        assertTrue(last(web), last(web).matches("javascript:delayCb\\('\\d+ms'\\)"));
        // A 100 ms sampling interval. With no traffic, the speed comes back as "0.0KB/s".
        call(web, "getNetworkSpeed", 100, "speedCb");
        AppRun.settle(300);
        assertEquals("javascript:speedCb('0.0KB/s')", last(web));
        // After stopGetNetwork, nothing loads over blank within 300 ms, so no further speed
        // callback is sent.
        call(web, "stopGetNetwork", "");
        web.loadUrl("about:blank");
        AppRun.settle(300);
        assertEquals("about:blank", last(web));
        // without the phone-state permission (the package manager sees it unasked) the device id is the placeholder
        shadowOf(web.getContext().getPackageManager()).getInternalMutablePackageInfo(web.getContext().getPackageName()).requestedPermissions = new String[0];
        shadowOf((TelephonyManager) web.getContext().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        call(web, "getDeviceInfo", "devCb");
        // With the phone-state permission neither requested nor granted, deviceId is "000000".
        assertTrue(last(web), last(web).startsWith("javascript:devCb('{\"deviceId\":\"000000\","));
    }

    @Test
    public void outwardHandlersStartTheirActionsAndOthersDoNothing() {
        Activity screen = module();
        WebView web = screen.findViewById(R.id.webview);
        // With CALL_PHONE granted, quickDial starts ACTION_DIAL with the number exactly as given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call(web, "quickDial", "400-800-1234");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        // a phone link below Android 6, where the permission is granted at install, dials at once
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:400-800-5678"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        AppRun.settle(50);
        // The dialed number loses its dashes: "400-800-5678" becomes "4008005678".
        assertEquals("tel:4008005678", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // copy puts the text on the clipboard and shows a "复制成功" toast.
        call(web, "copy", "KH0001");
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("KH0001", clip.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Both handlers hand the link to the system as ACTION_VIEW.
        for (String method : new String[] {"openWebNatrue", "download"}) {
            call(web, method, "http://s.download.example/app.apk");
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(method, Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://s.download.example/app.apk", view.getDataString());
        }
        // With sdkfrom=crh, openSDURL loads the link in the module's own web view.
        call(web, "openSDURL", "http://kh.broker.example/m/open/index.html?sdkfrom=crh");
        assertEquals("http://kh.broker.example/m/open/index.html?sdkfrom=crh", last(web));
        // openExtraModule starts the named class with the key-value pair as a string extra.
        call(web, "openExtraModule", "cn.com.cf8.school.AboutUsActivity", "k", "v");
        Intent extra = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cn.com.cf8.school.AboutUsActivity", extra.getComponent().getClassName());
        assertEquals("v", extra.getStringExtra("k"));
        // host listeners the app never sets: nothing happens, nothing throws
        for (String method : new String[] {"openExtraModule", "findClientId", "openSDURL"}) {
            assertOk(call(web, method, "x?sdkfrom=sd"));
        }
        assertOk(call(web, "crhLogin"));
        assertOk(call(web, "aliPay", "b", "o", "1"));
        assertOk(call(web, "syncOpenInfo", "0", "id", "u", "m", "c", "s", "t"));
        assertFalse(screen.isFinishing());
        // updateApp with "2" opens the link and also finishes the screen.
        call(web, "updateApp", "2", "http://update.example/app.apk");
        assertEquals("http://update.example/app.apk", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionChecksAnswerGrantedOrAskThenAnswer() {
        Activity screen = module();
        WebView web = screen.findViewById(R.id.webview);
        // Each row pairs a check handler with the single permission it asks for.
        String[][] checks = {
            {"checkCameraPermission", Manifest.permission.CAMERA},
            {"checkRecordAudioPermission", Manifest.permission.RECORD_AUDIO},
            {"checkWriteExternalStoragePermission", Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {"checkReadExternalStoragePermission", Manifest.permission.READ_EXTERNAL_STORAGE},
            {"checkAccessFineLocation", Manifest.permission.ACCESS_FINE_LOCATION},
            {"checkCallPhonePermission", Manifest.permission.CALL_PHONE},
        };
        for (String[] check : checks) {
            assertOk(call(web, check[0], "permCb"));
            // Nothing is granted yet, so the handler must have asked for exactly this one
            // permission.
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(check[0], Arrays.asList(check[1]), Arrays.asList(asked.requestedPermissions));
            // A denial answers '-1' and a grant answers '0', both delivered to the callback after
            // the permission result arrives.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
            AppRun.settle(50);
            assertEquals(check[0], "javascript:permCb('-1')", last(web));
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            AppRun.settle(50);
            assertEquals(check[0], "javascript:permCb('0')", last(web));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(check[1]);
            // Once the permission is already held, the check answers '0' straight away. The blank
            // page makes sure this answer is a new load.
            web.loadUrl("about:blank");
            call(web, check[0], "grantedCb");
            assertEquals(check[0], "javascript:grantedCb('0')", last(web));
        }
    }

    @Test
    public void uploadLogSendsTheModulesLogToTheServer() throws Exception {
        WebView web = module().findViewById(R.id.webview);
        File uploads = new File("target/contentserver-store/uploads");
        // The count is taken before uploading, since earlier runs can leave files in the store.
        int before = count(uploads);
        SdkLog.log("开户日志一行");
        call(web, "uploadLog");
        // The upload gets 1500 ms of settling before the store is checked for exactly one new
        // file.
        AppRun.settle(1500);
        File[] stored = uploads.listFiles((dir, name) -> name.endsWith("crh_sdk.log"));
        assertNotNull(stored);
        assertEquals(before + 1, count(uploads));
        Arrays.sort(stored);
        // The file that sorts last by path is read, and it must hold the line logged above.
        String text = new String(java.nio.file.Files.readAllBytes(stored[stored.length - 1].toPath()), "UTF-8");
        assertTrue(text, text.contains("开户日志一行"));
    }

    @Test
    public void aNewScreenshotReachesThePage() throws Exception {
        File shot = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/Screenshot_1.jpg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real 40x40 JPEG on disk at the path the provider will report.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Media.path = shot.getPath();
        // Registering Media under the media store's authority sends the module's image queries to
        // it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        WebView web = module().findViewById(R.id.webview);
        // DATE_ADDED is in seconds, so now/1000 + 1 is one second ahead. The value is set only
        // after the module is up, just before the change is announced.
        Media.added = System.currentTimeMillis() / 1000 + 1;
        // The change notification on the external images URI is what the module reacts to.
        // Settling then lets it answer screenCaptureCallback with an imageJsonStr.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        AppRun.settle(200);
        assertTrue(last(web), last(web).startsWith("javascript:screenCaptureCallback('{\"imageJsonStr\":\""));
    }

    // ---- helpers ----

    /** The media store's image table: one image, the one the test names. */
    public static class Media extends ContentProvider {
        /**
         * Static because the provider instance is created by Robolectric; the test sets these
         * values before a query runs.
         */
        static String path;
        static long added;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The query ignores its arguments and returns one row with the path and the date
            // added.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED});
            cursor.addRow(new Object[] {path, added});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void openAccount(WebView web) throws Exception {
        // The bridge's class differs per page, so openAccount is found by name on whichever object
        // is registered as "demoMncg".
        Object bridge = shadowOf(web).getJavascriptInterface("demoMncg");
        java.lang.reflect.Method open = bridge.getClass().getMethod("openAccount");
        // setAccessible lets the call through even when the bridge class itself is not public.
        open.setAccessible(true);
        open.invoke(bridge);
    }

    private static void assertModuleOpens(Intent intent) {
        assertEquals(0, intent.getIntExtra("type", -1));
        assertEquals("gprm", intent.getStringExtra("channel"));
        Activity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppRun.settle(100);
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        // The module started with this intent must load its page with accessKey=null and
        // clientCode=1.
        assertTrue(url, url.startsWith(PAGE + "accessKey=null&clientCode=1"));
    }

    /** The module's screen holding a fragment made with these arguments, as a host of the module would; its web view. */
    private static WebView hosted(Bundle extras, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 0).putExtras(extras);
        // The activity is created but not started, so the fragment is added before any lifecycle
        // step that would show it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create(new Bundle());
        // The fragment is added to the window's content view, as a host of the module would do.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, MainFragment.newInstance(args)).commit();
        controller.start().resume().visible();
        AppRun.settle(100);
        return controller.get().findViewById(R.id.webview);
    }

    /** The module as the app opens it, its page loaded. */
    private static Activity module() {
        // The same type and channel the app's bridges send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 0).putExtra("channel", "gprm");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppRun.settle(100);
        return controller.get();
    }

    /** The page's call window.jtoJHandle.method(args...), as its injected function makes it; the prompt's answer. */
    private static String call(WebView web, String method, Object... args) {
        try {
            JSONArray types = new JSONArray();
            JSONArray values = new JSONArray();
            for (Object arg : args) {
                // Type tags follow the arguments' Java classes. Null becomes "null", Number
                // "number", String "string", JSONArray "array", and anything else, including
                // JSONObject, "object". The JSONArray test must come before the fallback so arrays
                // aren't tagged as objects.
                types.put(arg == null ? "null" : arg instanceof Number ? "number" : arg instanceof String ? "string"
                        : arg instanceof JSONArray ? "array" : "object");
                // JSONObject.NULL keeps a slot in values for a null argument, so types and values
                // stay the same length.
                values.put(arg == null ? JSONObject.NULL : arg);
            }
            String message = new JSONObject().put("method", method).put("types", types).put("args", values).toString();
            final String[] answer = new String[1];
            // The answer is captured only when the handler completes the prompt result; otherwise
            // call returns null.
            JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
            // The current page is passed as the prompt's origin, and the default value marks the
            // prompt as a bridge call.
            shadowOf(web).getWebChromeClient().onJsPrompt(web, last(web), message, "jsbridge:jtoJHandle", result);
            // Settling lets any callback URL the handler posted load before the test reads last().
            AppRun.settle(100);
            return answer[0];
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void assertOk(String answer) {
        // The answer must start with {"code":200 exactly, so the key order of the JSON matters. A
        // null answer fails with the message "null".
        assertTrue(answer, answer != null && answer.startsWith("{\"code\":200"));
    }

    private static String last(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    private static int count(File dir) {
        String[] names = dir.list();
        // list() returns null when the directory doesn't exist yet, which counts as 0 files.
        return names == null ? 0 : names.length;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        // The \A delimiter makes the whole body one token; an empty body gives "".
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}

/*
 * Drives the account-opening page's device jobs under Robolectric, from the page's bridge call to
 * the javascript: callback the fragment loads back into the WebView. Each test first runs open(),
 * which starts MainActivity and sets host and web. It then sends page calls with call(), which
 * packs the method name, argument types and values into the JSON message JsChromeClient's
 * onJsPrompt receives. The test then plays the device side (chooser clicks, camera screens, album
 * results, permission answers) and polls with awaitJs for the callback url. Uploads are checked
 * through the tab-separated log under target/contentserver-store: rows are counted before an
 * action, and lastUpload then demands exactly one new row.
 */
package com.torvora.app.sjkh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.com.cf8.AppRun;
import cn.com.cf8.school.R;

import com.torvora.app.sjkh.common.JsChromeClient;
import com.torvora.app.sjkh.ui.DoubleVideoController;
import com.torvora.app.sjkh.ui.FZDoubleVideoActivity;
import com.torvora.app.sjkh.ui.FaceCameraActivity;
import com.torvora.app.sjkh.ui.SingleVideoActivity;
import com.torvora.app.sjkh.ui.TakePictureActivity;
import com.torvora.app.sjkh.ui.VideoActivity;
import com.torvora.app.sjkh.ui.VideoPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account-opening page's device jobs (issue 15), each from the page's bridge call (window.jtoJHandle through
 * JsChromeClient's prompt) to the javascript: callback the fragment loads into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Cookie string the page hands to upload calls; it is compared with the server's Cookie header
     * through cookies(), so order and spacing of the pairs do not matter.
     */
    private static final String COOKIES = "sid=s15; u=7";
    private Application app;
    /**
     * Set by open() and read by every helper that touches the activity or page, so open() has to
     * run first in each test.
     */
    private MainActivity host;
    private WebView web;

    @Before
    public void setUp() {
        // Must run before the activity opens, because the upload assertions read the log under
        // target/contentserver-store.
        AppRun.server();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers a back camera as id 0 and a front camera as id 1, so the screens that look up
        // a facing find both; the face photo relies on the front one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void photoFromTheChooserIsTakenCompressedAndUploadedWithThePageCookies() throws Exception {
        // Camera and storage are granted up front so the call goes straight to the chooser instead
        // of stopping at a permission request.
        open(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertOk(call("takePictures", 1, COOKIES, "biz15"));
        AppRun.settle(100);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照", chooser.getListView().getAdapter().getItem(0));
        assertEquals("从相册选择", chooser.getListView().getAdapter().getItem(1));
        // Item 0 of the chooser is the camera; the screen it starts for result carries the target
        // path in fileFullName.
        chooser.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TakePictureActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(camera.intent.getStringExtra("fileFullName"));

        shoot(TakePictureActivity.class, camera.intent);
        assertTrue(photo.length() > 0);
        int uploads = uploadCount();
        // Only this RESULT_OK delivery makes the fragment upload the photo, so the upload count is
        // taken just before it.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String js = awaitJs("uploadPictureCallback(");
        // picNo 1 is reported to the page as 'back' in the first callback argument.
        assertTrue(js, js.startsWith("javascript:uploadPictureCallback('back','{\"error_no\":\"0\""));
        String[] row = lastUpload(uploads);
        assertEquals("kh.broker.example/m/open/upload", row[0]);
        assertEquals(cookies(COOKIES), cookies(row[2]));
        // Fields 3 and 4 of the upload row are the form fields, in the order the fragment sends
        // them.
        assertEquals(Arrays.asList("picType=back", "bizStr=biz15"), Arrays.asList(row).subList(3, 5));
        // the server got the JPEG the fragment compressed from the photo (upload_image/temp1.jpg)
        File stored = new File("target/contentserver-store/uploads", row[1]);
        assertTrue(stored.getName().endsWith("temp1.jpg"));
        assertNotNull(BitmapFactory.decodeFile(stored.getPath()));
    }

    @Test
    public void eachPhotoFormReachesItsScreenAndTheFaceAndIdCardCallbacks() throws Exception {
        open(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the face photo (picNo 2) skips the chooser and takes the front camera screen; takeIdCard names the callback
        call("takeIdCard", 2, "idCardDone");
        AppRun.settle(100);
        ShadowActivity.IntentForResult face = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(FaceCameraActivity.class.getName(), face.intent.getComponent().getClassName());
        shoot(FaceCameraActivity.class, face.intent);
        shadowOf(host).receiveResult(face.intent, Activity.RESULT_OK, null);
        // The callback named by takeIdCard gets 'face' for picNo 2 and the upload's JSON answer.
        assertTrue(awaitJs("idCardDone(").startsWith("javascript:idCardDone('face','{\"error_no\":\"0\""));

        // the other forms: the camera directly, or the chooser first
        call("takePictures2", 0, COOKIES, "x");
        AppRun.settle(100);
        assertEquals(0, cameraIntent().getIntExtra("picNo", -1));
        call("openCamera", 3, COOKIES, "0");
        AppRun.settle(100);
        Intent police = cameraIntent();
        assertEquals("0", police.getStringExtra("bizStr"));
        // For picNo 3 the file goes to temp_image/temp3.jpg, while picNo 1 in the first test ended
        // at upload_image/temp1.jpg.
        assertTrue(police.getStringExtra("fileFullName").endsWith("temp_image/temp3.jpg"));
        // These three forms all show the chooser: the short and long takePictures, the latter with
        // an explicit url, cookie host and path (six values after the name), and switchPicture.
        for (Object[] form : new Object[][] {{"switchPicture", 0, COOKIES, "x"}, {"takePictures", 0, COOKIES},
                {"takePictures", 0, "http://kh.broker.example/m/open/upload2", COOKIES, "kh.broker.example", "/"}}) {
            // Clears the previous dialog so the assertion below only passes if this call opened a
            // new one.
            ShadowAlertDialog.reset();
            assertOk(call((String) form[0], Arrays.copyOfRange(form, 1, form.length)));
            AppRun.settle(100);
            assertNotNull(form[0] + "/" + form.length, ShadowAlertDialog.getLatestAlertDialog());
        }
        // from the album (the last form): the picked picture goes up to the url the page gave
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        int uploads = uploadCount();
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("album.jpg"))));
        // Waits for "front'" rather than "idCardDone(" because the face callback is still the last
        // loaded url and would match at once; the callback name set by takeIdCard is still the one
        // used.
        assertTrue(awaitJs("front'").startsWith("javascript:idCardDone('front','{\"error_no\":\"0\""));
        String[] row = lastUpload(uploads);
        // The long takePictures form sends the upload to the url it carried, not the default
        // upload path.
        assertEquals("kh.broker.example/m/open/upload2", row[0]);
        assertTrue(row[1].endsWith("album.jpg"));
    }

    @Test
    public void withoutAPreviewFrameTheShutterFailsAndTheScreenStays() {
        Intent intent = new Intent(app, TakePictureActivity.class).putExtra("fileFullName",
                new File(app.getCacheDir(), "none.jpg").getPath()).putExtra("picNo", 0);
        TakePictureActivity screen = Robolectric.buildActivity(TakePictureActivity.class, intent).setup().get();
        screen.findViewById(R.id.crh_camera_shutter).performClick();
        AppRun.settle(100);
        // The toast reads "photo failed, please retry"; the screen stays open and writes no file.
        assertEquals("拍照失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(new File(app.getCacheDir(), "none.jpg").exists());
    }

    @Test
    public void getPictureHandsTheAlbumPictureToItsCallbackAsBase64() throws Exception {
        open(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("getPicture", "gotPicture");
        AppRun.settle(100);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("p.jpg"))));
        // The callback gets a JSON object whose imageJsonStr holds the picture as Base64; the
        // regex accepts only Base64 characters, so a line-wrapped encoding would fail.
        Matcher m = Pattern.compile("javascript:gotPicture\\('\\{\"imageJsonStr\":\"([A-Za-z0-9+/=]+)\"\\}'\\)")
                .matcher(awaitJs("gotPicture("));
        assertTrue(m.matches());
        byte[] jpeg = Base64.decode(m.group(1), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void selfVideoShowsTheTextsRecordsUploadsAndFinishes() throws Exception {
        open(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Arguments: title, two numbers, userId, userName, cookie host, cookies, upload url, and
        // the texts to read out.
        assertOk(call("startSVideo", "视频录制", 60, 30, "u15", "张三", "kh.broker.example", COOKIES,
                "http://kh.broker.example/m/open/video", new JSONArray("[\"我自愿开户\",\"已知晓风险\"]")));
        AppRun.settle(100);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SingleVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        SingleVideoActivity screen = Robolectric.buildActivity(SingleVideoActivity.class, started.intent).setup().get();
        // The texts array is shown on the screen joined with a newline.
        assertTrue(AppRun.texts(screen).contains("我自愿开户\n已知晓风险"));
        int uploads = uploadCount();
        screen.findViewById(R.id.crh_video_record).performClick(); // start
        AppRun.settle(100);
        screen.findViewById(R.id.crh_video_record).performClick(); // stop: upload
        // Polls up to 100 times with AppRun.settle(50) between checks until the upload ends and
        // the screen finishes.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            AppRun.settle(50);
        }
        assertTrue(screen.isFinishing());
        String[] row = lastUpload(uploads);
        assertEquals("kh.broker.example/m/open/video", row[0]);
        assertEquals(cookies(COOKIES), cookies(row[2]));
        // The upload's form fields are the user id and user name, in that order.
        assertEquals(Arrays.asList("userId=u15", "userName=张三"), Arrays.asList(row).subList(3, 5));
        Intent result = shadowOf(screen).getResultIntent();
        // status 0 in the result intent leads to error_no "0" in finishSVideo.
        assertEquals(0, result.getIntExtra("status", -1));
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        String js = awaitJs("finishSVideo(");
        assertTrue(js, js.startsWith("javascript:finishSVideo('{\"error_no\":\"0\""));
        // The callback carries the stored file name the server logged.
        assertTrue(js, js.contains(row[1]));

        // the page can play a recorded file
        File video = new File(app.getFilesDir(), "recorded.mp4");
        // A one-byte file is enough, since only the path handed to the player is checked.
        Files.write(video.toPath(), new byte[] {0});
        call("openPreviewVideo", video.getPath());
        AppRun.settle(100);
        Intent preview = AppRun.started(VideoPreviewActivity.class);
        assertEquals(video.getPath(), preview.getStringExtra("videoFilePath"));
        VideoPreviewActivity player = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        assertFalse(player.isFinishing());
        assertEquals(video.getPath(), shadowOf((android.widget.VideoView) player.findViewById(R.id.crh_preview_video)).getVideoPath());
    }

    @Test
    public void witnessVideoConnectsAndReportsItsStatus() throws Exception {
        open(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // type "3" selects the witness video; every value is a string, and the assertions below
        // show the numeric ones arriving as int extras, for example "8906" becoming videoPort
        // 8906.
        JSONObject map = new JSONObject("{\"type\":\"3\",\"userId\":\"12\",\"empNo\":\"34\",\"videoServer\":\"av.broker.example\","
                + "\"videoPort\":\"8906\",\"roomId\":\"5\",\"appGuid\":\"guid15\"}");
        assertOk(call("wvHasClickEnvent", map));
        AppRun.settle(100);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12, started.intent.getIntExtra("userId", 0));
        // empNo from the page arrives under the extra name empId.
        assertEquals(34, started.intent.getIntExtra("empId", 0));
        assertEquals(8906, started.intent.getIntExtra("videoPort", 0));
        assertEquals(5, started.intent.getIntExtra("roomId", 0));
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        assertTrue(screen.getRemoteSurfaceView() != null && screen.getLocalSurfaceView() != null);
        // logged in, the call enters its room and opens the camera
        AppRun.settle(100);
        // controller is private in FZDoubleVideoActivity, so it is read through reflection;
        // GetCameraState(-1) returning 2 is what the test expects once the call has entered its
        // room.
        java.lang.reflect.Field controller = FZDoubleVideoActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        assertEquals(2, ((DoubleVideoController) controller.get(screen)).anychat.GetCameraState(-1));
        screen.findViewById(R.id.crh_video_hang_up).performClick();
        AppRun.settle(100);
        // Hanging up asks for confirmation first; only the positive button finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The result the screen finishes with reaches the page as APP_video.finishVideo with
        // status '2'.
        assertEquals("javascript:APP_video.finishVideo('2')", awaitJs("finishVideo("));
    }

    @Test
    public void locationAnswersTheFixWithProvinceAndCity() throws Exception {
        open(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        fix.setTime(System.currentTimeMillis());
        // The fix and the geocoder answer are stubbed before the call, so the fragment can answer
        // at once.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Address address = new Address(Locale.SIMPLIFIED_CHINESE);
        address.setAdminArea("湖北省");
        address.setLocality("武汉市");
        shadowOf(fragment().mLocationClient.getGeocoder()).setFromLocation(Arrays.asList(address));
        assertOk(call("location", "gotPlace"));
        // The callback gets "latitude,longitude" as one string, then the admin area and the
        // locality of the first geocoder address.
        assertEquals("javascript:gotPlace('30.5,114.25','湖北省','武汉市');", awaitJs("gotPlace("));
    }

    @Test
    public void certificateRequestSaveCheckAndSign() throws Exception {
        open();
        // type "6" creates a key pair and a certification request protected by pass, answering
        // csrDone with 0 and the Base64 request.
        call("wvHasClickEnvent", new JSONObject("{\"type\":\"6\",\"pass\":\"p@ss15\",\"callback\":\"csrDone\"}"));
        Matcher m = Pattern.compile("javascript:csrDone\\(0,'([A-Za-z0-9+/=]+)'\\)").matcher(awaitJs("csrDone("));
        assertTrue(m.matches());
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(m.group(1), Base64.DEFAULT));
        assertEquals("CN=" + app.getPackageName(), csr.getSubject().toString());
        // the CA issues the certificate for the request
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair ca = generator.generateKeyPair();
        JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(csr);
        // The request's subject and public key go into a certificate with serial 1515, valid for
        // one day (86400000 ms), signed by a freshly generated CA key.
        byte[] cert = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.valueOf(1515),
                new Date(), new Date(System.currentTimeMillis() + 86400000L), csr.getSubject(), request.getPublicKey())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();

        // type "9" checks for the certificate with serial 1515; before installation, and with no
        // callback given, it reports '-1' to APP_cert.certSignCallBack.
        call("wvHasClickEnvent", new JSONObject().put("type", "9").put("sn", "1515"));
        assertEquals("javascript:APP_cert.certSignCallBack('-1')", awaitJs("certSignCallBack("));
        // type "7" installs the Base64 certificate under its serial and answers 0.
        call("wvHasClickEnvent", new JSONObject().put("type", "7").put("sn", "1515")
                .put("cert", Base64.encodeToString(cert, Base64.DEFAULT)));
        assertEquals("javascript:APP_cert.downInstalCertCallBack(0)", awaitJs("downInstalCertCallBack("));
        call("wvHasClickEnvent", new JSONObject().put("type", "9").put("sn", "1515").put("callback", "snDone"));
        assertEquals("javascript:snDone('0')", awaitJs("snDone("));
        // type "8" signs the text with the key behind the request; the signature is checked below
        // as SHA256withRSA over the UTF-8 bytes of the text.
        call("wvHasClickEnvent", new JSONObject().put("type", "8").put("sn", "1515").put("text", "同意开户").put("callback", "signDone"));
        m = Pattern.compile("javascript:signDone\\(0,'','([A-Za-z0-9+/=]+)'\\)").matcher(awaitJs("signDone("));
        assertTrue(m.matches());
        Signature verify = Signature.getInstance("SHA256withRSA");
        verify.initVerify(request.getPublicKey());
        verify.update("同意开户".getBytes(StandardCharsets.UTF_8));
        assertTrue(verify.verify(Base64.decode(m.group(1), Base64.DEFAULT)));
    }

    @Test
    public void passGuardHandsTheEncryptedPasswordAndItsRandomKey() throws Exception {
        open();
        // Arguments: callback name, AES key text and RSA public key; with an empty public key the
        // password is encrypted with AES.
        assertOk(call("openPassGuard", "passDone", "key15", ""));
        AppRun.settle(100);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.crh_pass_edit)).setText("135790");
        popup.getContentView().findViewById(R.id.crh_pass_ok).performClick();
        // The callback gets the Base64 ciphertext and 32 lowercase hex digits that serve as the IV
        // below.
        Matcher m = Pattern.compile("javascript:passDone\\('([A-Za-z0-9+/=]+)','([0-9a-f]{32})'\\)").matcher(awaitJs("passDone("));
        assertTrue(m.matches());
        assertFalse(popup.isShowing());
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the UTF-8 bytes of "key15" padded with zero bytes to 16 by Arrays.copyOf. The
        // IV comes from the hex with a "1" in front: 33 hex digits become 17 bytes, the first
        // 0x01. Offset 1, length 16 then keeps all 16 bytes, including leading zero bytes that
        // parsing the hex alone would drop.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("key15".getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(new BigInteger("1" + m.group(2), 16).toByteArray(), 1, 16));
        assertEquals("135790", new String(aes.doFinal(Base64.decode(m.group(1), Base64.DEFAULT)), StandardCharsets.UTF_8));

        // with an RSA public key the password is encrypted for the holder of its private key
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair server = generator.generateKeyPair();
        // The public key goes as Base64 without line breaks, and the AES key text is left empty.
        call("openPassGuard", "rsaDone", "", Base64.encodeToString(server.getPublic().getEncoded(), Base64.NO_WRAP));
        AppRun.settle(100);
        popup = shadowOf(app).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.crh_pass_edit)).setText("246800");
        popup.getContentView().findViewById(R.id.crh_pass_ok).performClick();
        // The second argument is still 32 hex digits, but only the ciphertext is checked, by
        // decrypting it with the matching private key.
        m = Pattern.compile("javascript:rsaDone\\('([A-Za-z0-9+/=]+)','[0-9a-f]{32}'\\)").matcher(awaitJs("rsaDone("));
        assertTrue(m.matches());
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        assertEquals("246800", new String(rsa.doFinal(Base64.decode(m.group(1), Base64.DEFAULT)), StandardCharsets.UTF_8));
    }

    @Test
    public void missingPermissionsAreAskedOneByOneAndARefusalIsExplained() throws Exception {
        open();
        // Nothing is granted, so the call answers 200 but only asks for fine location.
        assertOk(call("location", "gotPlace"));
        AppRun.settle(100);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), lastAsked());
        Object[] video = {"视频录制", 60, 30, "u15", "张三", "kh.broker.example", COOKIES, "http://kh.broker.example/m/open/video",
                new JSONArray("[\"我自愿开户\"]")};
        // Each startSVideo call asks for just the first permission still missing, in this order,
        // and starts no screen; granting it lets the next call move on to the next one.
        for (String permission : new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO}) {
            assertOk(call("startSVideo", video));
            AppRun.settle(100);
            assertEquals(Arrays.asList(permission), lastAsked());
            assertNoScreenStarted();
            shadowOf(app).grantPermissions(permission);
        }
        // the system answers the last request (the microphone) with a refusal: the fragment says why it needs it
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        AppRun.settle(100);
        // The dialog says the microphone was not allowed and the video cannot go on until it is
        // enabled in the phone settings.
        assertEquals("您未允许系统访问您的麦克风，视频操作无法继续进行，请到手机设置中打开相关设置进行视频",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refusal answers the page with no javascript: callback.
        assertFalse(shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void failedUploadsReachThePageAsErrors() throws Exception {
        open(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // a photo whose upload url cannot be reached
        call("takePictures", 0, "https://kh.broker.example/m/open/upload", COOKIES, "kh.broker.example", "/");
        AppRun.settle(100);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("a.jpg"))));
        // A failed photo upload still calls back, with error_no "-1" and an upload-failed text.
        assertEquals("javascript:uploadPictureCallback('front','{\"error_no\":\"-1\",\"error_info\":\"图片上传失败\"}')",
                awaitJs("uploadPictureCallback("));

        // a self video whose upload fails: its error number, text and file
        call("startSVideo", "视频录制", 60, 30, "u15", "张三", "kh.broker.example", COOKIES,
                "https://kh.broker.example/m/open/video", new JSONArray("[\"我自愿开户\"]"));
        AppRun.settle(100);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        SingleVideoActivity screen = Robolectric.buildActivity(SingleVideoActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.crh_video_record).performClick();
        AppRun.settle(100);
        screen.findViewById(R.id.crh_video_record).performClick();
        // Allows up to 200 polls here, twice the success case, for the failing upload to finish
        // the screen.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            AppRun.settle(50);
        }
        Intent result = shadowOf(screen).getResultIntent();
        String file = result.getStringExtra("videoFilePath");
        // The recorded file is kept after a failed upload and its path is handed back in the
        // result intent.
        assertTrue(file, new File(file).exists());
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        // The failure form differs from success: a number -1, the error text, the local file path
        // and an empty last argument.
        assertEquals("javascript:finishSVideo(-1,'视频上传失败，请检查网络','" + file + "','')", awaitJs("finishSVideo("));
    }

    // ---- helpers ----

    /** Opens the account-opening screen as the app does (type 0, channel gprm), with these permissions granted. */
    private void open(String... granted) {
        // Permissions are granted before the activity starts, so the fragment sees them on its
        // first check.
        shadowOf(app).grantPermissions(granted);
        // type 0 and channel "gprm" are the extras the screen is opened with.
        Intent intent = new Intent(app, MainActivity.class).putExtra("type", 0).putExtra("channel", "gprm");
        host = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppRun.settle(200);
        web = (WebView) host.findViewById(R.id.webview);
    }

    private List<String> lastAsked() {
        // Only the most recent request is returned, so earlier requests are not seen here.
        return Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions);
    }

    /** Only the system's permission prompts were started, no screen of the module. */
    private void assertNoScreenStarted() {
        // Drains every intent started for result; permission prompts carry no component, so any
        // intent naming a class means a screen of the module was opened.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            assertNull(String.valueOf(r.intent), r.intent.getComponent());
        }
    }

    private MainFragment fragment() {
        // The fragment is looked up in android.R.id.content, so this only works once open() has
        // built the activity.
        return (MainFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The page's call window.jtoJHandle.method(args...), as its injected function sends it through prompt(). */
    private String call(String method, Object... args) throws Exception {
        // Builds the types and args arrays in step. For example, call("takePictures", 1, COOKIES,
        // "biz15") sends types ["number","string","string"]. A JSONObject gets "object", and a
        // null gets "null" with JSONObject.NULL as its value.
        JSONArray types = new JSONArray();
        JSONArray values = new JSONArray();
        for (Object arg : args) {
            types.put(arg == null ? "null" : arg instanceof Integer ? "number" : arg instanceof String ? "string"
                    : arg instanceof JSONArray ? "array" : "object");
            values.put(arg == null ? JSONObject.NULL : arg);
        }
        String message = new JSONObject().put("method", method).put("types", types).put("args", values).toString();
        final String[] answer = new String[1];
        // The result records the page's answer when the prompt is confirmed; if onJsPrompt never
        // confirms it, call returns null.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        JsChromeClient bridge = (JsChromeClient) shadowOf(web).getWebChromeClient();
        // The default value "jsbridge:jtoJHandle" is the marker the bridge looks for; onJsPrompt
        // must return true to show it took the message.
        assertTrue(bridge.onJsPrompt(web, web.getUrl(), message, "jsbridge:jtoJHandle", result));
        return answer[0];
    }

    private static void assertOk(String answer) {
        // The answer a call returns when the bridge accepted it: code 200 and a null result.
        assertEquals("{\"code\":200,\"result\":null}", answer);
    }

    /** Waits for the fragment to load a javascript: url containing the text into the page, and returns it. */
    private String awaitJs(String text) {
        // Polls up to 200 times, 50 apart, but checks only the latest loaded url, so a callback
        // that a later load replaces before a check is missed.
        for (int i = 0; i < 200; i++) {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:") && url.contains(text)) {
                return url;
            }
            AppRun.settle(50);
        }
        // On timeout the message includes the last url seen, to show which callback arrived
        // instead.
        throw new AssertionError("no callback with " + text + ", last " + shadowOf(web).getLastLoadedUrl());
    }

    /** Opens a camera screen, feeds it a preview frame and presses the shutter: it writes the JPEG and returns OK. */
    private <T extends TakePictureActivity> void shoot(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // camera is declared on TakePictureActivity, so the same reflection works for subclasses
        // such as FaceCameraActivity.
        java.lang.reflect.Field field = TakePictureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        // One preview frame of 640 by 480 at 1.5 bytes per pixel, 460800 zero bytes, gives the
        // shutter a frame to save.
        shadowOf((Camera) field.get(activity)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        activity.findViewById(R.id.crh_camera_shutter).performClick();
        AppRun.settle(100);
        // Pressing the shutter must write the file, set RESULT_OK and finish the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private Intent cameraIntent() {
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(TakePictureActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private File picture(String name) throws Exception {
        // Writes a 40 by 30 solid-color JPEG at quality 90 into the external cache, so
        // BitmapFactory can decode what is uploaded from it.
        File file = new File(app.getExternalCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static java.util.Set<String> cookies(String header) {
        // Splits on ";" with optional spaces into a sorted set. For example, "sid=s15; u=7" and
        // "u=7;sid=s15" both give {sid=s15, u=7}.
        return new java.util.TreeSet<>(Arrays.asList(header.split(";\\s*")));
    }

    private static List<String> uploadLog() throws Exception {
        File log = new File("target/contentserver-store/uploads.tsv");
        // A missing log counts as no uploads, so uploadCount() is 0 before the first upload.
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : java.util.Collections.<String>emptyList();
    }

    private static int uploadCount() throws Exception {
        return uploadLog().size();
    }

    /** The server's record of the one upload made since: host and path, stored file, Cookie header, form fields. */
    private static String[] lastUpload(int before) throws Exception {
        List<String> log = uploadLog();
        // Fails unless exactly one row was added since the count was taken. Fields are split on
        // tabs: 0 host and path, 1 stored file, 2 Cookie header, 3 and on form fields.
        assertEquals(before + 1, log.size());
        return log.get(before).split("\t");
    }
}

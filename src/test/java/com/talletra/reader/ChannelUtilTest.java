/*
 * Tests that the channel stored in the APK file at applicationInfo.sourceDir decides which account
 * page KHActivity loads. apk() builds a small zip and, when given ids, inserts an APK Signing
 * Block of ID-value pairs before the central directory, then rewrites the end record's
 * central-directory offset. installApk writes those bytes to a temp file and points sourceDir at
 * it, so it must run before KHActivity is built. A block whose channel pair carries a channel
 * switches the page to the s.broker host. No block at all, or a block without that pair, leaves
 * the knowledge.broker page.
 */
package com.talletra.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.com.cf8.school.KHActivity;
import cn.com.cf8.school.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel the APK's signing block names decides KHActivity's page; without one the app's default applies. */
@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {
    private static final int CHANNEL_ID = 0x71777777;
    private static final int V2_SIGNATURE_ID = 0x7109871a;

    @Test
    public void channelFromTheSigningBlockPicksThePage() throws Exception {
        installApk(apk(new int[] {V2_SIGNATURE_ID, CHANNEL_ID}, new String[] {"sig", "{\"channel\":\"baidu\",\"from\":\"x\"}"}));
        assertEquals("http://s.broker.example/m/broker/openaccount.php", khPage());
    }

    @Test
    public void withoutTheChannelPairTheDefaultApplies() throws Exception {
        installApk(apk(null, null)); // a plain zip: no signing block
        assertEquals("http://knowledge.broker.example/m/broker/openaccount.php", khPage());
        installApk(apk(new int[] {V2_SIGNATURE_ID}, new String[] {"sig"})); // a signing block without the pair
        assertEquals("http://knowledge.broker.example/m/broker/openaccount.php", khPage());
        // With no channel pair, getChannelOrDefault returns the default it is given.
        assertEquals("school", ChannelUtil.getChannelOrDefault(RuntimeEnvironment.getApplication(), "school"));
    }

    private static String khPage() {
        KHActivity kh = Robolectric.buildActivity(KHActivity.class).setup().get();
        return shadowOf((WebView) kh.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void installApk(byte[] bytes) throws Exception {
        File file = File.createTempFile("app", ".apk");
        Files.write(file.toPath(), bytes);
        // Pointing sourceDir at the file makes the next KHActivity read its channel from these
        // bytes.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = file.getPath();
    }

    /** A zip with one entry; with ids, an APK signing block holding those ID-value pairs before its central directory. */
    private static byte[] apk(int[] ids, String[] values) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
        }
        byte[] plain = zip.toByteArray();
        if (ids == null) {
            return plain;
        }
        // The end record is the last 22 bytes only because this zip has no comment. Its offset 16
        // holds the central directory's start offset, little-endian as in the ZIP format.
        ByteBuffer eocd = ByteBuffer.wrap(plain, plain.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int cdOffset = eocd.getInt(16);
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        for (int i = 0; i < ids.length; i++) {
            byte[] value = values[i].getBytes("UTF-8");
            // Each pair is an 8-byte length, counting the 4-byte id plus the value, then the id,
            // then the value. For "sig", which is 3 bytes, the length is 7 and the pair takes 15
            // bytes.
            pairs.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(value.length + 4).putInt(ids[i]).array());
            pairs.write(value);
        }
        // size counts everything after the first size field: the pairs, the second size field (8)
        // and the magic (16). For the lone "sig" pair that is 15+8+16 = 39, and the whole block is
        // 39+8 = 47 bytes.
        long size = pairs.size() + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).put(pairs.toByteArray()).putLong(size).put("APK Sig Block 42".getBytes("US-ASCII"));
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // The block goes right after the entries and just before the central directory, where a
        // signing block belongs.
        apk.write(plain, 0, cdOffset);
        apk.write(block.array());
        apk.write(plain, cdOffset, plain.length - cdOffset);
        byte[] bytes = apk.toByteArray();
        // The central directory has moved forward by the block's length, so its offset field in
        // the end record is rewritten. With the lone "sig" block that is cdOffset + 47.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length - 22 + 16, cdOffset + block.capacity());
        return bytes;
    }
}

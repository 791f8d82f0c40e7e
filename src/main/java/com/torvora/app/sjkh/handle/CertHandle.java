/*
 * Manages the client certificate in two steps. setPassword creates an RSA key pair, stores the
 * encrypted private key as the pending key and returns a CSR. saveCert then binds the issued
 * certificate to that pending key under the certificate's serial number. checkSn and sign use only
 * keys that have already been moved under a serial. Calling setPassword again before saveCert
 * overwrites both the pending key file and its stored password.
 */
package com.torvora.app.sjkh.handle;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 数字证书处理：生成密钥对和证书请求、保存证书、查询证书、私钥签名。
 * 私钥以 PKCS#8 加密格式（PBES2/AES-256，口令为设置的密码）存在应用私有目录 crh_cert 下：
 * 申请中的私钥为 pending.key，证书保存后随证书一起以序列号命名（sn.key、sn.cer）。
 * 签名时要用的密码与私钥对应，存在私有的 SharedPreferences 里。
 */
public class CertHandle {
    private static final String TAG = "CRH_CertHandle";
    private static final String PREFS = "crh_cert";
    private static final String PENDING = "pending";
    private static final String SIGN_ALGORITHM = "SHA256withRSA";
    /**
     * Passed explicitly to each builder through setProvider. KeyPairGenerator, KeyFactory and
     * Signature in this class use the default providers instead.
     */
    private static final Provider BC = new BouncyCastleProvider();

    private final Context context;

    public CertHandle(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 设置证书密码：生成 RSA 2048 密钥对，私钥用该密码加密保存，
     * 返回 PKCS#10 证书请求（DER 的 Base64，不换行）；失败时返回空串
     */
    public String setPassword(String password) {
        try {
            // RSA 2048 from the default provider. The CSR is signed with the new private key, and
            // its subject is CN=<package name>.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();

            ContentSigner signer = new JcaContentSignerBuilder(SIGN_ALGORITHM).setProvider(BC)
                    .build(keyPair.getPrivate());
            PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(
                    new X500Name("CN=" + context.getPackageName()), keyPair.getPublic()).build(signer);

            // PrivateKeyInfo wraps the PKCS#8 encoding of the key. That encoding is then encrypted
            // with a password-based AES-256-CBC scheme.
            PKCS8EncryptedPrivateKeyInfo encryptedKey = new PKCS8EncryptedPrivateKeyInfoBuilder(
                    PrivateKeyInfo.getInstance(keyPair.getPrivate().getEncoded()))
                    .build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC)
                            .setProvider(BC).build(password.toCharArray()));
            // The key file is written before the password is committed. If the write throws, the
            // method returns "" and no password is stored.
            writeFile(keyFile(PENDING), encryptedKey.getEncoded());
            prefs().edit().putString("pass_" + PENDING, password).commit();
            return Base64.encodeToString(csr.getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "setPassword: " + e.getMessage());
            return "";
        }
    }

    /**
     * 保存签发的证书（Base64 的 DER，可带 PEM 头尾），与申请中的私钥一起按序列号保存
     */
    public void saveCert(String sn, String cert) throws Exception {
        // Example: a PEM block of the form "-----BEGIN CERTIFICATE-----", Base64 lines, "-----END
        // CERTIFICATE-----" loses both marker lines and all whitespace, leaving only the bare
        // Base64.
        String b64 = cert.replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
        byte[] der = Base64.decode(b64, Base64.DEFAULT);
        // 能解析才保存
        new X509CertificateHolder(der);
        // A failed parse above throws before this point, so for bad input no file is written and
        // the pending key stays.
        File pendingKey = keyFile(PENDING);
        // A pending key is claimed by this serial: copied, its password moved from pass_pending to
        // pass_<sn>, then the pending file deleted. With no pending key, saving again for a serial
        // whose key is already stored is allowed, and any other serial throws.
        if (pendingKey.exists()) {
            writeFile(keyFile(sn), readFile(pendingKey));
            prefs().edit().putString("pass_" + sn, prefs().getString("pass_" + PENDING, ""))
                    .remove("pass_" + PENDING).commit();
            pendingKey.delete();
        } else if (!keyFile(sn).exists()) {
            throw new IllegalStateException("no private key for cert " + sn);
        }
        // The certificate is written last, after its key, so checkSn returns "0" only once both
        // files are in place.
        writeFile(certFile(sn), der);
    }

    /**
     * 查询序列号对应的证书：已保存（证书和私钥都在）返回 "0"，否则返回 "-1"
     */
    public String checkSn(String sn) {
        // Neither file is parsed; the existence of both is enough. A null sn returns "-1" before
        // fileName could throw on it.
        if (sn != null && certFile(sn).exists() && keyFile(sn).exists()) {
            return "0";
        }
        return "-1";
    }

    /**
     * 用序列号对应证书的私钥对 text 签名（SHA256withRSA），返回 Base64（不换行）；失败时返回空串
     */
    public String sign(String sn, String text) {
        try {
            // A serial with no stored password is tried with the empty password.
            String password = prefs().getString("pass_" + sn, "");
            PKCS8EncryptedPrivateKeyInfo encryptedKey = new PKCS8EncryptedPrivateKeyInfo(readFile(keyFile(sn)));
            PrivateKeyInfo keyInfo = encryptedKey.decryptPrivateKeyInfo(
                    new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(password.toCharArray()));
            // The decrypted PrivateKeyInfo is re-encoded as a PKCS8EncodedKeySpec so the platform
            // KeyFactory can rebuild the RSA key.
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(keyInfo.getEncoded()));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(privateKey);
            // Null text signs the empty string. Text is encoded as UTF-8 before signing.
            signature.update((text == null ? "" : text).getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "sign: " + e.getMessage());
            return "";
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private File certDir() {
        return context.getDir("crh_cert", Context.MODE_PRIVATE);
    }

    private File keyFile(String name) {
        return new File(certDir(), fileName(name) + ".key");
    }

    private File certFile(String sn) {
        return new File(certDir(), fileName(sn) + ".cer");
    }

    // 序列号只取字母数字等可做文件名的字符
    private static String fileName(String name) {
        // Example: "AB:12/34" becomes "AB_12_34". Different serials can map to one file name
        // ("a.b" and "a:b"), while the password entry uses the raw serial.
        return name.replaceAll("[^0-9A-Za-z_-]", "_");
    }

    /**
     * Replaces any existing file. The stream is closed even when the write fails.
     */
    private static void writeFile(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Reads until end of stream in 4 KB chunks, so a file of any size comes back whole.
     */
    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

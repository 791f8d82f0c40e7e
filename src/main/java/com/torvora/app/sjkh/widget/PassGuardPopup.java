/*
 * Popup that takes a password in place of a secure keyboard. Confirming reads the field and makes
 * a fresh 16-byte random factor. It then encrypts the text with the key given to the constructor,
 * clears the field, dismisses, and passes ciphertext and factor to sureClick, which subclasses
 * override. An empty field or an encryption error stops this chain early and leaves the popup
 * open.
 */
package com.torvora.app.sjkh.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.com.cf8.school.R;

/**
 * 密码输入弹窗（代替安全键盘）：输入密码后点确定，把加密后的密码和本次的随机因子交给 sureClick。
 * 给了 RSA 公钥（publicKey，或形如公钥的 cipherKey：X.509 的 Base64，可带 PEM 头尾）时用
 * RSA/ECB/PKCS1Padding 加密；否则用 cipherKey 作 AES 密钥（AES/CBC/PKCS5Padding，不足位补 0），
 * 随机因子作 IV。密文为 Base64，随机因子为 32 位十六进制（16 字节）。
 */
public class PassGuardPopup extends PopupWindow {
    private static final String TAG = "CRH_PassGuardPopup";

    private final Context context;
    private final String cipherKey;
    /**
     * When non-empty, this key wins over cipherKey for the RSA path.
     */
    private final String publicKey;
    private final EditText passEdit;

    public PassGuardPopup(Context context, String cipherKey, String publicKey) {
        super(context);
        this.context = context;
        this.cipherKey = cipherKey;
        this.publicKey = publicKey;
        View view = LayoutInflater.from(context).inflate(R.layout.crh_pass_guard_popup, null);
        passEdit = (EditText) view.findViewById(R.id.crh_pass_edit);
        view.findViewById(R.id.crh_pass_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        view.findViewById(R.id.crh_pass_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focus lets the EditText take typing; outside touches together with the background
        // drawable let a tap outside dismiss the popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    private void onOk() {
        String pass = passEdit.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            Toast.makeText(context, R.string.crh_pass_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new factor per confirm, so the AES IV differs each time even for the same password.
        String randomKey = newRandomKey();
        String encryptedPass;
        try {
            encryptedPass = encrypt(pass, randomKey);
        } catch (Exception e) {
            // On failure nothing is cleared or dismissed and sureClick is not called, so the user
            // can try again.
            Log.e(TAG, "encrypt: " + e.getMessage());
            return;
        }
        // The plain password is wiped from the field before the popup goes away.
        passEdit.setText("");
        dismiss();
        sureClick(encryptedPass, randomKey);
    }

    /**
     * 点确定后调用：encryptedPass 为加密后的密码，randomKey 为本次的随机因子
     */
    protected void sureClick(String encryptedPass, String randomKey) {
    }

    private String encrypt(String pass, String randomKey) throws Exception {
        String rsaKey = !TextUtils.isEmpty(publicKey) ? publicKey : (isRsaKey(cipherKey) ? cipherKey : null);
        byte[] data = pass.getBytes("UTF-8");
        if (rsaKey != null) {
            // Drops PEM lines such as -----BEGIN PUBLIC KEY----- and all whitespace, leaving only
            // the Base64 of the X.509 key.
            String b64 = rsaKey.replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(b64, Base64.DEFAULT)));
            // PKCS#1 v1.5 padding allows at most the key size in bytes minus 11 of input, e.g. 245
            // UTF-8 bytes for a 2048-bit key; a longer password throws and is only logged.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        }
        byte[] keyBytes = (cipherKey == null ? "" : cipherKey).getBytes("UTF-8");
        // Rounds the key up to an AES size and zero-pads it: 10 bytes become 16, 20 become 24, 30
        // become 32; anything over 32 is cut to 32 by copyOf.
        int keyLength = keyBytes.length <= 16 ? 16 : (keyBytes.length <= 24 ? 24 : 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(keyBytes, keyLength), "AES"),
                new IvParameterSpec(hexToBytes(randomKey)));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    private static boolean isRsaKey(String key) {
        // Guesses an RSA key by a PEM label, or by a long string starting with MI, the usual
        // Base64 start of a DER SEQUENCE.
        return key != null && (key.contains("PUBLIC KEY") || (key.length() > 100 && key.startsWith("MI")));
    }

    private static String newRandomKey() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps negative bytes positive, e.g. (byte) -1 becomes ff, so each byte gives
            // exactly two lowercase digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}

/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS7 padding, producing and
 * accepting Base64 text. The constructor prepares the key and IV once. Encrypt and decrypt then
 * re-initialise the one shared Cipher in their own mode on every call, so one instance can
 * alternate between them freely.
 */
package cn.com.cf8.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static final String KEY = "YOUR_AES_PASSWORD";

    private final Cipher cipher;
    private final SecretKeySpec keySpec;
    private AlgorithmParameterSpec ivSpec;

    public AesCipher() throws Exception {
        // hash password with SHA-256 and use the full 256-bit output as key
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(KEY.getBytes("UTF-8"));
        byte[] keyBytes = new byte[32];
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        keySpec = new SecretKeySpec(keyBytes, "AES");
        ivSpec = createIv();
    }

    /**
     * Returns a 16-byte IV, the AES block size; encrypt and decrypt both use the one built in the
     * constructor, which is what lets decrypt reverse encrypt's output.
     */
    public AlgorithmParameterSpec createIv() {
      
    	  byte[] ivBytes = {
    	            0x00, 0x00, 0x00, 0x00,
    	            0x00, 0x00, 0x00, 0x00,
    	            0x00, 0x00, 0x00, 0x00,
    	            0x00, 0x00, 0x00, 0x00 };
          
        return new IvParameterSpec(ivBytes);
    }

    public String encrypt(String normal) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(normal.getBytes("UTF-8"));
        // Base64.DEFAULT breaks long output into lines, and decrypt's DEFAULT decoding accepts
        // those line breaks.
        return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
    }

    public String decrypt(String encoded) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = Base64.decode(encoded, Base64.DEFAULT);
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted, "UTF-8");
    }


}

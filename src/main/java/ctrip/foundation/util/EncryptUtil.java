/*
 * Encrypts and decrypts text with AES under the fixed key in KEY and passes the ciphertext around
 * as single-line Base64, so decrypt can only read output made with the same key and mode.
 */
package ctrip.foundation.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts account names and passwords before they are sent or stored: AES (ECB, PKCS5 padding)
 * over the UTF-8 text, written as Base64 without line breaks. decrypt reverses it; the servers
 * that check passwords use decrypt too.
 */
public class EncryptUtil {

    /**
     * AES accepts only 16-, 24- or 32-byte keys, so Cipher.init throws if this array's length
     * changes to any other size.
     */
    private static final byte[] KEY = "vbk-account-key1".getBytes();

    public static String encrypt(String plain) throws Exception {
        if (plain == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // PKCS5 padding rounds the UTF-8 bytes up to a multiple of 16, so a 5-byte text, or even
        // "", becomes 16 bytes and then 24 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws Exception {
        if (encrypted == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // Bad Base64, or text that encrypt did not produce, throws out of this method; only null
        // input returns null.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
    }
}

/*
 * Masks bytes with one XOR routine, so Encode and Decode are the same operation and either undoes
 * the other. setInfo stores a flag and a context, and isTestEnv reads the flag back; the masking
 * itself never depends on them.
 */
package ctrip.foundation.util;

import android.content.Context;

/**
 * The app's reversible byte encoding for data it stores or uploads (user model cache, crash
 * reports, package reports): each byte is XORed with a rolling key, so Decode(Encode(b)) == b.
 */
public class EncodeUtil {

    /** Never true; code tests it to keep a class reference that the compiler must not drop. */
    public static boolean classVerify = false;

    private static final byte[] KEY = "vbk-encode-key-1".getBytes();
    private static boolean isTestEnv = false;
    private static Context context;

    /** Records the environment and context the encoding is used in. */
    public static void setInfo(boolean testEnv, Context ctx) {
        isTestEnv = testEnv;
        context = ctx;
    }

    public static boolean isTestEnv() {
        return isTestEnv;
    }

    public static byte[] Encode(byte[] data) {
        return xor(data);
    }

    public static byte[] Decode(byte[] data) {
        return xor(data);
    }

    private static byte[] xor(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each position is XORed with its key byte and with the low 8 bits of its index, so
            // index 300 is also XORed with 44. Applying the same mask twice restores the byte, the
            // output length always equals the input length, and null gives null.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ (i & 0xFF));
        }
        return out;
    }
}

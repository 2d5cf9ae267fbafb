/*
 * Collects static helpers for screen metrics in pixels, random identifiers, JSON field lookup and
 * Base64 text encoding. getScreenHeight depends on getStatusBarHeight, which reads the status bar
 * dimension through reflection and falls back to 0 on any failure. decodeString expects Base64 of
 * URL-encoded text. encodeString and encodeByte produce plain Base64 without URL encoding, so the
 * two directions are not exact inverses.
 */
package ctrip.vbooking.link.vbk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
    public static final String UA = "_ctripAdvisorWireless_android_";

    /**
     * 返回状态栏高度
     *
     * @param activity activity
     * @return al
     */
    public static int getStatusBarHeight(Context activity) {
        Class<?> c;
        Object obj;
        Field field;
        int x;
        int statusBarHeight = 0;
        try {
            // Looks up the status_bar_height resource id by reflection on the internal dimen
            // class. The id is then resolved against the given context's resources.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * dp转为px
     *
     * @param context  context
     * @param dpValue  dp
     * @return al
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, which
        // is cast to 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        // Subtracts the status bar, so a 1920 px display with a 63 px bar reports 1857. A null
        // context gives 0.
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context);
    }

    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 生成GUID
     *
     * @return
     */
    public static String GenerateGUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();

    }

    /**
     * 将返回的字符串转换为json，再把里面的value取出来
     *
     * @param data data
     * @param key  key
     * @return str
     */
    public static String getValueFromJson(String data, String key) {
        String string = null;
        try {
            JSONObject dataJson = new JSONObject(data);
            // getString throws when the key is absent, so a missing key or malformed data logs the
            // error and returns null. Non-string values are returned as their text form.
            string = dataJson.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 获取随机数
     * @return random
     */
    public static int getRandomNumber() {
        Random random = new Random();
        // The range is 0 to Integer.MAX_VALUE minus one, and a new Random is created on each call.
        return random.nextInt(Integer.MAX_VALUE);
    }

    /**
     * 解码
     *
     * @param encodeString 需要解码的字符串
     * @return 解码完的字符串
     */
    public static String decodeString(String encodeString) {
        String outString = null;
        try {
            byte[] bt = Base64.decode(encodeString, Base64.DEFAULT);
            // The decoded bytes are read with the platform default charset before URL decoding.
            // Any failure, including invalid Base64, returns null.
            outString = URLDecoder.decode(new String(bt), "UTF-8");
        } catch (Exception e) {

        }
        return outString;
    }

    public static String encodeString(String decodeString) {
        String encodeString = null;
        // Null or empty input returns null rather than an empty string.
        if (TextUtils.isEmpty(decodeString)) {
            return encodeString;
        }
        // Base64.DEFAULT wraps lines every 76 characters and ends with a newline, so the output
        // may contain line breaks.
        byte[] bt = Base64.encode(decodeString.getBytes(), Base64.DEFAULT);
        encodeString = new String(bt);
        return encodeString;
    }

    /**
     * 把byte数据转为encodeString base64 编码(进行了长度校验)
     *
     * @param decodeString
     * @return
     */
    public static String encodeByte(byte[] decodeString) {
        String encodeString = null;
        // A null or zero-length array returns null, which getBase64ByBitmap and getBase64ByPath
        // pass on to their callers.
        if (null == decodeString || decodeString.length == 0) {
            return encodeString;
        }
        byte[] bt = Base64.encode(decodeString, Base64.DEFAULT);
        encodeString = new String(bt);
        return encodeString;
    }

    /**
     * 判断字符串是否Null或空字符
     *
     * @param str 需要判断的字符串
     * @return 是否为空字符串
     */
    public static boolean emptyOrNull(String str) {
        return str == null || str.length() == 0;
    }


}

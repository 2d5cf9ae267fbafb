/*
 * Static helpers: a centred custom toast whose duration depends on the measured width of its text,
 * layout and WebView rendering tweaks, a password mask that draws stars, a double-click guard, and
 * format checks for verification codes and mobile numbers. The methods are independent of one
 * another; the only shared state is the static click timestamp that every caller of
 * isFastDoubleClick reads and updates.
 */
package ctrip.android.view.util;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.login.R;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 *
 */
public class CommonUtil {

    private static int mToastCount = 5;
    private static long lastClickTime = 0;


    /**
     * 显示Toast
     *
     * @param message toast上显示的文字
     */
    public static void showToast(String message) {
        // Nothing is shown when StringUtil.emptyOrNull reports the message empty; the TextView is
        // passed to computeMsgLength only for its Paint, and the message string is measured there.
        if (!StringUtil.emptyOrNull(message)) {
            Toast toast = new Toast(FoundationContextHolder.context);
            View v = LayoutInflater.from(FoundationContextHolder.context).inflate(
                    R.layout.common_toast, null);
            TextView tv = (TextView) v.findViewById(R.id.toast_message);
            tv.setText(message);
            toast.setView(v);
            toast.setDuration(CommonUtil.computeMsgLength(tv, message));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    // 根据文字长度 来判断提示框显示时间
    private static int computeMsgLength(TextView tv, String msg) {

        int duration = 0;

        Paint p = tv.getPaint();

        if (p != null) {

            // Available width is the screen width minus the pixels DeviceInfoUtil gives for 50 dip
            // minus 24 px; e.g. a 1080 px screen at density 3 gives 1080 - 150 - 24 = 906.
            int width = DeviceInfoUtil.getScreenSize(FoundationContextHolder.context.getResources().getDisplayMetrics())[0] - DeviceInfoUtil.getPixelFromDip(FoundationContextHolder.context.getResources().getDisplayMetrics(), 50.0F) - 24;

            float mFontWidth = p.measureText(msg);

            // Text measuring wider than that, say 950 against 906, gets LENGTH_LONG; otherwise, or
            // with a null Paint, 0 is returned, which is Toast.LENGTH_SHORT.
            if (mFontWidth > width) {

                duration = Toast.LENGTH_LONG;
            }
        }

        return duration;
    }

    /**
     * 给广告加动画
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void addAnimForAds(View rootView) {
        // Only ViewGroups on API 11 or later get the transition, after which children added,
        // removed or shown or hidden animate over 300 ms; other views are left unchanged.
        if (DeviceInfoUtil.getSDKVersionInt() >= 11) {
            if (rootView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) rootView;
                LayoutTransition layoutTransition = new LayoutTransition();
                layoutTransition.setDuration(300);
                vg.setLayoutTransition(layoutTransition);
            }
        }
    }

    // 处理webview，特定机型及API 19以上使用软件绘制
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void processSpecialModel(WebView webView) {
        if (webView != null) {
            if (DeviceInfoUtil.getSDKVersionInt() >= 11) {
                // Software layer rendering is applied on API 11 or later for one brand and model
                // code, and on API 19 or later for every device; a null WebView is ignored.
                if ("Huawei".equalsIgnoreCase(Build.BRAND) && android.os.Build.MODEL != null && (Build.MODEL.contains("T8951") || Build.MODEL.contains("t8951"))) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } else if (DeviceInfoUtil.getSDKVersionInt() >= 19) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }
    }

    /**
     * 将密码框中的转为 小星星
     */
    public static void convertPasswordCharToStar(EditText editText) {

        // Every typed character is then drawn as '*'; editText must not be null.
        editText.setTransformationMethod(new StarPasswordTransformationMethod());
    }

    /**
     * 密码转星号显示类
     */
    private static class StarPasswordTransformationMethod
            extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // A new view over source each time, so the masked length follows later edits of the
            // same text.
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            @Override
            public char charAt(int index) {
                return '*'; // This is the important part
            }

            @Override
            public int length() {
                return mSource.length(); // Return default
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    /**
     * 防多次点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // lastClickTime is static, so all callers share one window, and the first call sees a huge
        // gap. E.g. accepted click at 1000 ms; a call at 1300 returns true without moving the
        // timestamp; at 1600 the gap is 600, so it returns false and records 1600.
        long timeD = time - lastClickTime;
        boolean flag = false;
        if (0 < timeD && timeD < 500) {
            flag = true;
        } else {
            lastClickTime = time;
        }
        return flag;
    }

    //判断是否是验证码
    public static int isVerifyCode(String verifycode, int length) {
        //判断验证码长度和格式
        if (verifycode.length() != length || StringUtil.isNumString(verifycode) != 1) {
            // 0 when the length differs from length or StringUtil.isNumString does not return 1,
            // else 1; verifycode must not be null.
            return 0;//验证码格式不符
        }
        return 1;
    }

    /**
     * 验证手机号
     */
    public static int isMobileNumber_login(String phone_number) {
        // Anchored: 13x, 15x except 154, 170, 176 to 178, 145, 147 or 18x, then eight digits; e.g.
        // 13812345678 gives 1, 15412345678 gives 0.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(17[0,6-8])|(147)|(145)|(18[0-9]))\\d{8}$";
        final Pattern p = Pattern.compile(telRegex);
        final Matcher m = p.matcher(phone_number);

        if (phone_number.length() != 11 || StringUtil.isNumString(phone_number) != 1 || !m.find()) {
            return 0;//手机号码格式不正确
        }

        return 1;
    }
}

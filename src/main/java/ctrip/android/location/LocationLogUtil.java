/*
 * Writes debug log lines, gated by a static switch, and forwards trace and metric events to an
 * agent class that is looked up by name through reflection, so nothing here depends on that class
 * at compile time. If the class or its methods cannot be found, the exception is caught and
 * printed, and the call has no other effect.
 */
package ctrip.android.location;

import android.util.Log;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

import java.lang.reflect.Method;
import java.util.Map;

class LocationLogUtil {


    public static final String TAG="ctlocation_tag";


    /**
     * Off by default. Because it is static, setLogEnable changes logging for every caller in the
     * process.
     */
    private static boolean mLogEnable = false;

    LocationLogUtil() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    public static void setLogEnable(boolean enable){
        mLogEnable = enable;
    }

    public static void i(String msg) {
        if(mLogEnable){
            Log.d(TAG, msg);
        }
    }

    public static void logTrace(String trace,Object description) {
        i("logTrace trace:" + trace);
        try{
            // Reflection runs again on each call. A missing class or method raises an exception
            // that the catch below handles.
            Class<?> UBTMobileAgentClass = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstanceMethod = UBTMobileAgentClass.getMethod("getInstance");
            // Method.invoke ignores its receiver argument for static methods, so passing the class
            // object here is enough to call getInstance.
            Object UBTMobileAgentObj = getInstanceMethod.invoke(UBTMobileAgentClass);
            Method logTraceMethod = UBTMobileAgentClass.getMethod("trace", String.class, Object.class);
            logTraceMethod.invoke(UBTMobileAgentObj, trace, description);
        }catch(Exception e){
            e.printStackTrace();
            i("logTrace exception:" + e.getMessage());
        }
    }

    /**
     * Unlike logTrace, a failure here is only printed and is not written through i.
     */
    public static void logMonitor(String metricsName,Number value,Map<String,String> tags) {
        try{
            Class<?> UBTMobileAgentClass = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method getInstanceMethod = UBTMobileAgentClass.getMethod("getInstance");
            Object UBTMobileAgentObj = getInstanceMethod.invoke(UBTMobileAgentClass);
            Method sendMetricMethod = UBTMobileAgentClass.getMethod("trackMonitor", String.class, Number.class, Map.class);
            sendMetricMethod.invoke(UBTMobileAgentObj, metricsName,value,tags);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}

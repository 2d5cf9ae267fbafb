/*
 * Turns React Native exception reports into analytics records. The listener's fatal and soft hooks
 * log the message and pass the call stack to logRNErrorMessage. That method flattens each stack
 * frame into plain values and adds the message, id and type. When the first frame's file maps to
 * an installed package, it also adds that package's details before handing the map to
 * UBTMobileAgent.
 */
package ctrip.crn.handler;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.modules.core.CRNErrorReportListener;

import ctrip.android.view.h5.pkg.H5DBUtil;
import ctrip.android.view.h5.pkg.H5DownloadedPackageModel;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CRNErrorHandler {

    public static void logRNErrorMessage(String message, ReadableArray stack, int exceptionId, String errorType) {
        //解析ReadableArray
        HashMap<String, Object> userInfo = new HashMap<>();
        String filePath = null;
        if (stack != null) {
            ArrayList<HashMap<String, Object>> stackList = new ArrayList<>();
            for (int i = 0; i < stack.size(); i++) {
                ReadableMap map = stack.getMap(i);
                // Only the first frame's file is used later, to find which downloaded package
                // raised the error.
                if (i == 0) {
                    filePath = map.getString("file");
                }
                HashMap<String, Object> item = new HashMap<>();
                ReadableMapKeySetIterator iterator = map.keySetIterator();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    ReadableType readableType = map.getType(key);
                    // Only scalar values are copied; numbers become doubles, and nested maps or
                    // arrays are logged and skipped. For a frame {file: a.js, lineNumber: 12,
                    // extra: {...}} the item holds file a.js and lineNumber 12.0, and extra is
                    // dropped.
                    switch (readableType) {
                        case Null:
                            item.put(key, null);
                            break;
                        case Boolean:
                            item.put(key, map.getBoolean(key));
                            break;
                        case Number:
                            item.put(key, map.getDouble(key));
                            break;
                        case String:
                            item.put(key, map.getString(key));
                            break;
                        default:
                            LogUtil.f("CRN_ERROR", "Parse call stack Error[key=" + key + "]!");
                            break;
                    }
                }
                // A frame with no scalar keys is left out, and the stack key is added only when at
                // least one frame survives.
                if (item.size() > 0) {
                    stackList.add(item);
                }
            }
            if (stackList.size() > 0) {
                userInfo.put("stack", stackList);
            }
        }

        userInfo.put("message", message);
        userInfo.put("execptionId", exceptionId);
        userInfo.put("type", errorType);

        //获取ReactNative的包信息
        if (filePath != null) {
            // Package fields are added only when the file path yields a product name and a
            // downloaded package of that name is recorded as in use; otherwise the report goes out
            // without them.
            String productName = CRNURL.getProductName(filePath);
            if (productName != null) {
                H5DownloadedPackageModel model = H5DBUtil
                        .getInUsedDownloadedHybridPackageModel(productName);
                if (model != null) {
                    userInfo.put("pkgName", model.productName);
                    userInfo.put("pkgId", model.pkgId);
                    userInfo.put("pkgDataVersion", model.pkgDataVersion);
                    userInfo.put("pkgURL", model.pkgURL);
                }
            }
        }
        UBTMobileAgent.getInstance().wrapReactJSException(userInfo);
    }

    private static CRNErrorReportListener errorReportListener = new CRNErrorReportListener() {
        @Override
        public void reportFatalException(String message, ReadableArray stack, int exceptionId) {
            LogUtil.e("Fatal Error:", message);
            logRNErrorMessage(message, stack, exceptionId, "Fatal");
        }

        @Override
        public void reportSoftException(String message, ReadableArray stack, int exceptionId) {
            LogUtil.e("Soft Error:", message);
            logRNErrorMessage(message, stack, exceptionId, "Soft");
        }

        // Updates to an existing exception's message produce no report.
        @Override
        public void updateExceptionMessage(String message, ReadableArray stack, int exceptionId) {

        }
    };

    public static CRNErrorReportListener getErrorReportListener() {
        return errorReportListener;
    }
}

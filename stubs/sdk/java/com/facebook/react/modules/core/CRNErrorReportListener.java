// Stand-in for the maker's React Native fork's com.facebook.react.modules.core.CRNErrorReportListener
// (React Native is a JNI-backed host that can't run here): told of the JS exceptions the
// framework's exception manager receives.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.ReadableArray;

public interface CRNErrorReportListener {
    void reportFatalException(String message, ReadableArray stack, int exceptionId);

    void reportSoftException(String message, ReadableArray stack, int exceptionId);

    void updateExceptionMessage(String message, ReadableArray stack, int exceptionId);
}

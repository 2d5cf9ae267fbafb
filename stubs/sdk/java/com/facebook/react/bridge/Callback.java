// Stand-in for React Native's com.facebook.react.bridge.Callback (React Native is a JNI-backed
// host that can't run here): a JS callback a native module answers through.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}

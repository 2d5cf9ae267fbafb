// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (React Native is a JNI-backed
// host that can't run here): a JS object handed to native code, with the members the app reads.
// WritableNativeMap is the implementation.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    ReadableType getType(String name);

    String getString(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    ReadableMapKeySetIterator keySetIterator();
}

// Stand-in for React Native's com.facebook.react.bridge.ReadableArray (React Native is a
// JNI-backed host that can't run here): a JS array handed to native code, with the members the
// app reads.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}

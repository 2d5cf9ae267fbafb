// Stand-in for React Native's com.facebook.react.bridge.ReadableMapKeySetIterator (React Native is
// a JNI-backed host that can't run here): walks the keys of a ReadableMap.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}

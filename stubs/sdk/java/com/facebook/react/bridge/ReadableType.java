// Stand-in for React Native's com.facebook.react.bridge.ReadableType (React Native is a
// JNI-backed host that can't run here): the JS type of a value in a ReadableMap.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}

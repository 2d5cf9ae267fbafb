// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap (React Native is a
// JNI-backed host that can't run here; the real class lives in native memory). Here it is a plain
// Java map, in key insertion order, that native code fills and hands to a Callback, and that can
// be read back as a ReadableMap (as the framework's JavaOnlyMap is).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements ReadableMap {

    private final Map<String, Object> mBackingMap = new LinkedHashMap<String, Object>();

    public WritableNativeMap() {
    }

    public void putNull(String key) {
        mBackingMap.put(key, null);
    }

    public void putBoolean(String key, boolean value) {
        mBackingMap.put(key, value);
    }

    public void putDouble(String key, double value) {
        mBackingMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mBackingMap.put(key, value);
    }

    public void putString(String key, String value) {
        mBackingMap.put(key, value);
    }

    public void putMap(String key, WritableNativeMap value) {
        mBackingMap.put(key, value);
    }

    @Override
    public boolean hasKey(String name) {
        return mBackingMap.containsKey(name);
    }

    @Override
    public ReadableType getType(String name) {
        Object value = mBackingMap.get(name);
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Invalid value " + value + " for key " + name);
    }

    @Override
    public String getString(String name) {
        return (String) mBackingMap.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) mBackingMap.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) mBackingMap.get(name)).doubleValue();
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<String>(mBackingMap.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    /** A plain copy, nested maps copied too: what JS would receive. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : mBackingMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof WritableNativeMap) {
                value = ((WritableNativeMap) value).toHashMap();
            }
            copy.put(entry.getKey(), value);
        }
        return copy;
    }

    @Override
    public String toString() {
        return mBackingMap.toString();
    }
}

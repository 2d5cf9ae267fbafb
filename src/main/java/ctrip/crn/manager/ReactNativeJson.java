/*
 * Walks a JSONObject's keys and writes each value into a new WritableNativeMap with the matching
 * put call, recursing into nested objects; a JSONException from reading a value is passed to the
 * caller.
 */
package ctrip.crn.manager;

import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to React Native maps.
 */
public class ReactNativeJson {

    /**
     * Copies the object key by key: strings, booleans, numbers (int when integral), null and
     * nested objects keep their type; arrays are passed as their JSON text.
     */
    public static WritableNativeMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableNativeMap map = new WritableNativeMap();
        if (jsonObject == null) {
            // A null object gives an empty map rather than an error.
            return map;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            // JSON null arrives as JSONObject.NULL, not Java null, so both are mapped to putNull.
            if (value == null || value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putString(key, value.toString());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                map.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }
}

/*
 * Adapts Converter so that subclasses only fill or read a JSONObject; a checked JSONException from
 * either step is rethrown as an unchecked RuntimeException.
 */
package ctrip.sender.system.help.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleConverter<T> implements Converter<T> {
    @Override
    public final JSONObject toJson(T t) {
        // A fresh object is created on each call and handed to putData to fill.
        JSONObject jobject = new JSONObject();
        try {
            putData(jobject, t);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return jobject;
    }

    @Override
    public final T toObject(JSONObject jobject) {
        try {
            return newObject(jobject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    public abstract void putData(JSONObject jobject, T t) throws JSONException;

    public abstract T newObject(JSONObject jobject) throws JSONException;
}

/*
 * Contract for converting one object type to a JSONObject and back.
 */
package ctrip.sender.system.help.json;

import org.json.JSONObject;

public interface Converter<T> {

    JSONObject toJson(T obj);

    T toObject(JSONObject jobject);

}

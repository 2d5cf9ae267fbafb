/*
 * Turns registered model types into JSON strings and parses them back. A static registry, filled
 * once at class load, supplies a Converter for each class. Every public method first resolves its
 * converter through getConverter and then hands each object to it.
 */
package ctrip.sender.system.help.json;

import ctrip.business.basicModel.BasicItemSettingModel;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.sender.system.help.json.impl.UserInfoViewModelConverter;
import ctrip.viewcache.system.BasicItemSettingModelConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Keyed by exact class, so only the classes put here in the static block, or their subclasses,
     * can be converted.
     */
    private static Map<Class<?>, Converter<?>> map = new HashMap<Class<?>, Converter<?>>(5);

    static {
        map.put(UserInfoViewModel.class, new UserInfoViewModelConverter());
        map.put(BasicItemSettingModel.class, new BasicItemSettingModelConverter());
    }


    // Looks up a converter for the class or the nearest registered superclass
    private static Converter<?> getConverter(Class<?> clazz) {
        String className = clazz.getName();
        // Tries the class itself first and then each superclass up to Object, so a subclass of
        // UserInfoViewModel resolves to that class's converter. Interfaces are never checked, and
        // the original name is kept for the error message.
        do {
            if (map.containsKey(clazz)) {
                return map.get(clazz);
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null);
        throw new IllegalStateException("Class[" + className + "] is not registed!");
    }


    public static <T> String toJsonString(T obj) {
        @SuppressWarnings("unchecked")
        Converter<T> converter = (Converter<T>) getConverter(obj.getClass());
        return converter.toJson(obj).toString();
    }

    public static <T> String toJsonString(List<T> list) {
        final String result;
        // An empty list is written as "[]" without a converter lookup, so its element type needs
        // no registration.
        if (list.size() == 0) {
            result = "[]";
        } else {
            JSONArray array = new JSONArray();
            @SuppressWarnings("unchecked")
            Converter<T> converter = (Converter<T>) getConverter(list.get(0).getClass());
            for (T elem : list) {
                array.put(converter.toJson(elem));
            }
            result = array.toString();
        }
        return result;
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        @SuppressWarnings("unchecked")
        Converter<T> converter = (Converter<T>) getConverter(clazz);
        JSONObject jobject;
        try {
            jobject = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON surfaces here as an unchecked exception, unlike toList, which logs
            // the error and returns an empty list.
            throw new RuntimeException(e);
        }
        return converter.toObject(jobject);
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        try {
            final JSONArray jarray = new JSONArray(json);
            return jsonArrayToList(jarray, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    public static <T> List<T> jsonArrayToList(JSONArray jarr, Class<T> clazz) {
        @SuppressWarnings("unchecked")
        final Converter<T> conver = (Converter<T>) getConverter(clazz);
        try {

            // A null array is turned into a JSONException so it takes the same path as a bad
            // element: the caller gets an empty list, never a partial one.
            if (jarr == null) {
                throw new JSONException("jsonArray is null");
            }

            final List<T> result = new ArrayList<T>(jarr.length());

            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jobject = jarr.getJSONObject(i);
                T obj = conver.toObject(jobject);
                result.add(obj);
            }

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }
}

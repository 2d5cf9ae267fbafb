/*
 * Looks up configuration entries by category in a list kept inside a public static map, and reads
 * two kinds of content from them: server IP lists and on/off switches. getConfigModels guards the
 * map slot and installs an empty list if anything else is stored there. Lookups then scan that
 * list from the start.
 */
package ctrip.sender.commonality.httpsender.system;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mobile configuration entries (category + JSON content), kept under KEY_CACHED_DATA in
 * cachedMobileConfigModel. The debug screen edits the entries in place.
 */
public class CtripMobileConfigV2Manager {

    public static final String KEY_CACHED_DATA = "KCachedData";
    /**
     * Categories read by the two switch methods at the end.
     */
    public static final String CATEGORY_HTTP_TO_TCP = "MobileHttpToTcpSW";
    public static final String CATEGORY_OVERSEA_SPEED_UP = "OverseaSpeedUpSW";

    public static class CtripMobileConfigV2Model {
        public String configCategory = "";
        public String configContent = "";
    }

    /**
     * Public and mutable: anyone may replace the KCachedData value, and getConfigModels tolerates
     * this by installing a fresh empty list.
     */
    public static final HashMap<String, Object> cachedMobileConfigModel = new HashMap<String, Object>();

    static {
        cachedMobileConfigModel.put(KEY_CACHED_DATA, new ArrayList<CtripMobileConfigV2Model>());
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<CtripMobileConfigV2Model> getConfigModels() {
        Object list = cachedMobileConfigModel.get(KEY_CACHED_DATA);
        // A missing or non-list value is replaced, so callers always get a list, never null. Its
        // elements are cast without a check, so an element that is not a CtripMobileConfigV2Model
        // throws ClassCastException during the scan in getConfigModel.
        if (!(list instanceof List)) {
            list = new ArrayList<CtripMobileConfigV2Model>();
            cachedMobileConfigModel.put(KEY_CACHED_DATA, list);
        }
        return (List<CtripMobileConfigV2Model>) list;
    }

    public static CtripMobileConfigV2Model getConfigModel(String category) {
        if (category == null) {
            return null;
        }
        for (CtripMobileConfigV2Model model : getConfigModels()) {
            // The first entry with a matching category wins, so later duplicates are never
            // returned.
            if (model != null && category.equals(model.configCategory)) {
                return model;
            }
        }
        return null;
    }

    /**
     * The IPs configured for a server category: content is a JSON array of IPs or an object whose
     * "IPList" holds that array. Null when the category is absent or unreadable.
     */
    public static ArrayList<String> getServerIPListForCategory(String category) {
        CtripMobileConfigV2Model model = getConfigModel(category);
        if (model == null || model.configContent == null) {
            return null;
        }
        try {
            String content = model.configContent.trim();
            // Content starting with [ is read as the array itself; anything else must be an
            // object, and an object without an IPList array gives null.
            JSONArray array = content.startsWith("[") ? new JSONArray(content)
                    : new JSONObject(content).optJSONArray("IPList");
            if (array == null) {
                return null;
            }
            ArrayList<String> ips = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                // Elements are trimmed and blank ones skipped, so ["a", " ", "b"] yields [a, b];
                // an empty array yields an empty list, not null.
                String ip = array.optString(i, "").trim();
                if (ip.length() > 0) {
                    ips.add(ip);
                }
            }
            return ips;
        } catch (Exception e) {
            // Malformed JSON returns null rather than a partial list.
            return null;
        }
    }

    private static boolean isSwitchOn(String category, String key) {
        CtripMobileConfigV2Model model = getConfigModel(category);
        if (model == null) {
            return false;
        }
        try {
            // Only the text "1" turns a switch on: {"IsHttpToTcpEnable":"1"} or a numeric 1 gives
            // true, while "true", 0 or a missing key (defaulting to "0") gives false. Content that
            // cannot be parsed also gives false.
            return "1".equals(new JSONObject(model.configContent).optString(key, "0"));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isHttpToTcpEnabled() {
        return isSwitchOn(CATEGORY_HTTP_TO_TCP, "IsHttpToTcpEnable");
    }

    public static boolean isOverseaSpeedUpEnabled() {
        return isSwitchOn(CATEGORY_OVERSEA_SPEED_UP, "IsOverseaSpeedUpEnable");
    }
}

/*
 * Looks up this device model's memory threshold in the cached mobile config, returning 0 whenever
 * no threshold applies.
 */
package ctrip.android.view.h5.util;

import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;

import java.util.List;

import org.json.JSONObject;

/**
 * Which devices get the memory monitor, from the mobile config category "H5MemoryMonitor",
 * whose content maps device models to a memory threshold in MB, e.g. {"MI 2S":300}.
 */
public class H5MemoryMonitor {
    public static final String kConfigCategory = "H5MemoryMonitor";

    /** The threshold for this device model, 0 when the model is not listed (no monitoring). */
    @SuppressWarnings("unchecked")
    public static int getCheckMemoryByDeviceModel(String model) {
        if (model == null) {
            return 0;
        }
        try {
            // Anything other than a List under "KCachedData", including nothing cached yet, means
            // no monitoring.
            Object cached = CtripMobileConfigV2Manager.cachedMobileConfigModel.get("KCachedData");
            if (!(cached instanceof List)) {
                return 0;
            }
            for (CtripMobileConfigV2Manager.CtripMobileConfigV2Model config : (List<CtripMobileConfigV2Manager.CtripMobileConfigV2Model>) cached) {
                // Every entry of the category is searched in order; an entry that lacks the model
                // does not stop the search.
                if (config != null && kConfigCategory.equalsIgnoreCase(config.configCategory) && config.configContent != null) {
                    JSONObject models = new JSONObject(config.configContent);
                    java.util.Iterator<String> keys = models.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Models match case-insensitively after the given name is trimmed: " mi
                        // 2s" matches the key "MI 2S".
                        if (key.equalsIgnoreCase(model.trim())) {
                            // A negative value gives 0, and a value that is not a number gives 0
                            // through optInt's fallback.
                            return Math.max(0, models.optInt(key, 0));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}

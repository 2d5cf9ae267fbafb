/*
 * Keeps a process-wide registry of native plugins and routes JavaScript calls to them by plugin
 * name. The lazily created singleton loads the core plugins from the bus at construction. Dispatch
 * looks a plugin up and forwards the call, and bridge teardown is passed to each plugin in the
 * name map.
 */
package ctrip.crn.manager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.business.bus.Bus;
import ctrip.crn.coreplugin.CRNPlugin;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CRNPluginManager {

    private Map<String, CRNPlugin> pluginMap;
    private List<CRNPlugin> plugins;

    public CRNPluginManager() {
        pluginMap = new HashMap<>();
        plugins = new ArrayList<>();
        initPlugins();
    }

    public void addPlugin(CRNPlugin plugin) {
        plugins.add(plugin);
        // A duplicate name replaces the earlier plugin in the map while the list keeps both.
        pluginMap.put(plugin.getPluginName(), plugin);
    }

    public void initPlugins() {

        List<CRNPlugin> corePlugins = (List<CRNPlugin>) Bus.callData(null, "reactnative/crn_core_plugins");

        for (CRNPlugin plugin : corePlugins) {
            addPlugin(plugin);
        }

    }

    private static class CRNPluginHolder {
        /**
         * The holder class is initialized only on the first get, and the JVM runs that
         * initialization once across threads.
         */
        private final static CRNPluginManager INSTANCE = new CRNPluginManager();
    }

    public static CRNPluginManager get() {
        return CRNPluginHolder.INSTANCE;
    }

    public void invokeNativeClassMethod(String pluginName, String method, ReadableMap param, Callback callback) {
        CRNPlugin plugin = pluginMap.get(pluginName);
        if (plugin != null) {
            try {
                plugin.callFunction(method, param, callback);
            } catch (Exception e) {
                LogUtil.e("invokeNativeClassMethod error", e);
                // An exception from the plugin becomes a failure reply, so the JavaScript caller
                // still gets an answer.
                CRNPlugin.invokeCallback(callback, CRNPlugin.buildFailedMap(method, "invokeNativeClassMethod error"));
            }
        } else {
            // An unknown plugin is only logged; the callback is never invoked.
            LogUtil.e("invokeNativeClassMethod error : plugin " + pluginName + "not found");
        }
    }

    public void onCatalystInstanceDestroy() {
        for (CRNPlugin crnPlugin : pluginMap.values()) {
            crnPlugin.onCatalystInstanceDestroy();
        }
    }
}

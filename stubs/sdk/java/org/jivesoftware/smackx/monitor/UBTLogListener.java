// Stand-in for the maker's Smack addition org.jivesoftware.smackx.monitor.UBTLogListener (part of
// a Smack fork served by no registry): where the MonitorManager reports its traces and metrics,
// for the app to hand on to its analytics.
package org.jivesoftware.smackx.monitor;

import java.util.Map;

public interface UBTLogListener {
    void LogTrace(String key, Map map);

    void LogMonitor(String key, Double values, Map<String, String> tags);
}

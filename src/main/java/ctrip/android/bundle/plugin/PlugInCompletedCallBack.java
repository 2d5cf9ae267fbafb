/*
 * PlugInManager calls exactly one of these per install, on the main thread.
 */
package ctrip.android.bundle.plugin;

/**
 * Stands in for the host's plug-in bundle framework: told how a plug-in install ended.
 */
public interface PlugInCompletedCallBack {
    void successed();

    void failed(Exception e);
}

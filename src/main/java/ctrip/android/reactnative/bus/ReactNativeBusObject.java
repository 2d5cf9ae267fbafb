/*
 * Answers the bus's data-job calls for two job names and ignores every other kind of call. The
 * async data job and both URL jobs do nothing: their listeners are never called and doURLJob
 * always returns null. Callers reach this object through the bus by job name, not directly, so the
 * two job-name strings are the contract to keep.
 */
package ctrip.android.reactnative.bus;

import android.content.Context;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.BusObject;
import ctrip.crn.coreplugin.CRNAddressBookPlugin;
import ctrip.crn.coreplugin.CRNPlugin;
import ctrip.crn.coreplugin.CRNURLPlugin;
import ctrip.crn.coreplugin.CRNUserPlugin;
import ctrip.crn.manager.CRNHelp;
import ctrip.crn.url.CRNURL;

import java.util.ArrayList;
import java.util.List;

/**
 * Bus host "reactnative": the CRN core plug-ins for CRNPluginManager, and starting a CRN page.
 */
public class ReactNativeBusObject extends BusObject {

    /**
     * host is handed to BusObject unchanged.
     */
    public ReactNativeBusObject(String host) {
        super(host);
    }

    /**
     * "reactnative/crn_core_plugins" → a new List of the core plug-ins;
     * "reactnative/START_CRN_ACTIVITY" (CRNURL) → Boolean, the CRN page started. Other names → null.
     */
    @Override
    public Object doDataJob(Context context, String bizName, Object... params) {
        // Names are compared ignoring case, so "ReactNative/CRN_CORE_PLUGINS" matches too.
        if ("reactnative/crn_core_plugins".equalsIgnoreCase(bizName)) {
            // A new list and new plug-in objects are built on every call, so a caller may change
            // or keep the list without affecting later calls.
            List<CRNPlugin> plugins = new ArrayList<CRNPlugin>();
            plugins.add(new CRNURLPlugin());
            plugins.add(new CRNUserPlugin());
            plugins.add(new CRNAddressBookPlugin());
            return plugins;
        } else if ("reactnative/START_CRN_ACTIVITY".equalsIgnoreCase(bizName)) {
            // A missing, empty or wrongly typed argument returns false without trying to open
            // anything. Only params[0] is looked at; any further arguments are ignored.
            if (params == null || params.length == 0 || !(params[0] instanceof CRNURL)) {
                return false;
            }
            // A null context falls back to the application instance, so the page can still be
            // started from code that has no Activity at hand.
            Context from = context != null ? context : CtripBaseApplication.getInstance();
            // The result is whatever CRNHelp.startReactNativeActivity returns, boxed as the job's
            // result.
            return CRNHelp.startReactNativeActivity((CRNURL) params[0], from);
        }
        // Unknown job names give null, which callers can tell apart from the false of a failed
        // start.
        return null;
    }

    /**
     * Left empty: the listener is never called, so a caller waiting on it gets no answer.
     */
    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... params) {
    }

    @Override
    public Object doURLJob(Context context, String url) {
        // This host handles no URLs.
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
    }
}

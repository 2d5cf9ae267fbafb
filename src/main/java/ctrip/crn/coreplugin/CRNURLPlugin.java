/*
 * Bridges the JavaScript openURL call to native navigation and answers it later through the event
 * bus. callFunction opens the URL on the UI thread and keeps the caller's callback. onEvent runs
 * when a ToggleUrlCallbackEvent is posted; it answers that callback once with the shared H5Global
 * callback string, then clears both.
 */
package ctrip.crn.coreplugin;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.view.h5.util.H5Global;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;

import org.greenrobot.eventbus.Subscribe;

public class CRNURLPlugin extends CRNPlugin {

    private Callback urlCallback;

    @Override
    public String getPluginName() {
        // Registration happens as a side effect of asking for the name; without it the event bus
        // would not deliver ToggleUrlCallbackEvent to onEvent.
        CtripEventBus.register(this);
        return "URL";
    }

    @Override
    public void callFunction(final String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "openURL")) {
            final String urlString = checkValidString(param, "url");
            final String title = checkValidString(param, "title");
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the H5 manager reports it could not open the URL, the URL is handed to
                    // the system as an ACTION_VIEW intent started from the current activity.
                    boolean success = CtripH5Manager.openUrl(CtripBaseApplication.getInstance(), urlString, title);
                    if (!success) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlString));
                        CtripBaseApplication.getInstance().getCurrentActivity().startActivity(intent);
                    }
                }
            });

            // Only the latest callback is kept: a second openURL before the event replaces the
            // first callback, which then never gets an answer.
            urlCallback = callback;
        }
    }

    @Subscribe
    public void onEvent(ToggleUrlCallbackEvent toggleUrlCallbackEvent) {
        if (urlCallback != null) {
            invokeCallback(urlCallback, buildSuccessMap("openURL"), H5Global.h5WebViewCallbackString);
            H5Global.h5WebViewCallbackString = "";
            urlCallback = null;
        }
    }

    public static class ToggleUrlCallbackEvent {

    }
}

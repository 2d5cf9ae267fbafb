// Stand-in for React Native's com.facebook.react.views.imagehelper.ResourceDrawableIdHelper with
// the maker's fork's local source handler (React Native is a JNI-backed host that can't run here):
// turns an image name of a JS bundle into a drawable resource id.
package com.facebook.react.views.imagehelper;

import android.content.Context;

public class ResourceDrawableIdHelper {

    private static volatile LocalSourceHandler sLocalSourceHandler;

    public static void setLocalSourceHandler(LocalSourceHandler handler) {
        sLocalSourceHandler = handler;
    }

    /**
     * The id the handler finds; without a handler (or when it finds none), the drawable of that
     * name in the app's own package, as the framework does. 0 when there is none.
     */
    public static int getResourceDrawableId(Context context, String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        String key = name.toLowerCase().replace("-", "_");
        LocalSourceHandler handler = sLocalSourceHandler;
        if (handler != null) {
            int id = handler.resolveResourceId(context, key);
            if (id != 0) {
                return id;
            }
        }
        // Resolved anew on every call, whereas React Native's helper caches the ids it finds by
        // name.
        return context.getResources().getIdentifier(key, "drawable", context.getPackageName());
    }
}

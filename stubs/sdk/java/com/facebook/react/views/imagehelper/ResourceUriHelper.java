// Stand-in for the maker's React Native fork's com.facebook.react.views.imagehelper.ResourceUriHelper
// (React Native is a JNI-backed host that can't run here): holds the handler that resolves image
// asset uris; the image views would ask it before loading.
package com.facebook.react.views.imagehelper;

import android.content.Context;
import android.net.Uri;

public class ResourceUriHelper {

    private static volatile AssetResourceHandler sAssetResourceHandler;

    public static void setAssetResourceHandler(AssetResourceHandler handler) {
        sAssetResourceHandler = handler;
    }

    /** The uri the handler gives, or the raw uri when there is no handler or it gives none. */
    public static Uri resolveResource(Context context, Uri rawUri) {
        AssetResourceHandler handler = sAssetResourceHandler;
        if (handler != null) {
            Uri resolved = handler.resolveResource(context, rawUri);
            if (resolved != null) {
                return resolved;
            }
        }
        return rawUri;
    }
}

// Stand-in for the maker's React Native fork's com.facebook.react.views.imagehelper.AssetResourceHandler
// (React Native is a JNI-backed host that can't run here): maps an image asset uri of a bundle to
// the uri to load (null when it can't).
package com.facebook.react.views.imagehelper;

import android.content.Context;
import android.net.Uri;

public interface AssetResourceHandler {
    Uri resolveResource(Context context, Uri rawUri);
}

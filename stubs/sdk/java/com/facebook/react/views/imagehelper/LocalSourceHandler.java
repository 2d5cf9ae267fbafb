// Stand-in for the maker's React Native fork's com.facebook.react.views.imagehelper.LocalSourceHandler
// (React Native is a JNI-backed host that can't run here): resolves an image name a JS bundle
// uses to a drawable resource id (0 when none).
package com.facebook.react.views.imagehelper;

import android.content.Context;

public interface LocalSourceHandler {
    int resolveResourceId(Context context, String name);
}

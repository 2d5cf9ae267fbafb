/*
 * Adds nothing to H5Plugin; it only lets the Image_a name be registered with an object.
 */
package ctrip.android.view.h5.plugin;

/**
 * The "Image_a" plug-in: image picking for hybrid pages. The container registers it under TAG; it offers no JS method in
 * this app.
 */
public class H5ImagePlugin extends H5Plugin {
    public static final String TAG = "Image_a";

    public H5ImagePlugin() {
        super();
    }
}

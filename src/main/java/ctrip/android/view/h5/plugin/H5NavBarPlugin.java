/*
 * Adds no behavior to H5Plugin; it only gives the NavBar_a name an object to register.
 */
package ctrip.android.view.h5.plugin;

/**
 * The "NavBar_a" plug-in: title bar control for hybrid pages. The container registers it under TAG; it offers no JS method in
 * this app.
 */
public class H5NavBarPlugin extends H5Plugin {
    public static final String TAG = "NavBar_a";

    public H5NavBarPlugin() {
        super();
    }
}

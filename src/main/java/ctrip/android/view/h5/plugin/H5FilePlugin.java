/*
 * Adds no behavior to H5Plugin; it only gives the File_a name an object to register.
 */
package ctrip.android.view.h5.plugin;

/**
 * The "File_a" plug-in: file access for hybrid pages. The container registers it under TAG; it offers no JS method in
 * this app.
 */
public class H5FilePlugin extends H5Plugin {
    public static final String TAG = "File_a";

    public H5FilePlugin() {
        super();
    }
}

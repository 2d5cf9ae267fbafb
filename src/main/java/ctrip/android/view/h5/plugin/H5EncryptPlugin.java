/*
 * Adds nothing to H5Plugin; it only lets the Encrypt_a name be registered with an object.
 */
package ctrip.android.view.h5.plugin;

/**
 * The "Encrypt_a" plug-in: encryption helpers for hybrid pages. The container registers it under TAG; it offers no JS method in
 * this app.
 */
public class H5EncryptPlugin extends H5Plugin {
    public static final String TAG = "Encrypt_a";

    public H5EncryptPlugin() {
        super();
    }
}

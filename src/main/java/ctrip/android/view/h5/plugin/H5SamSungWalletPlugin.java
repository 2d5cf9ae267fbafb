/*
 * Binds this plug-in to a fragment at construction through H5Plugin(H5Fragment), so its activity,
 * context and web view come from that fragment. It adds no behavior of its own.
 */
package ctrip.android.view.h5.plugin;

import ctrip.android.view.h5.view.H5Fragment;

/**
 * The "SamSungWallet_a" plug-in of H5Fragment pages (wallet passes). The container registers it
 * under TAG; it offers no JS method in this app.
 */
public class H5SamSungWalletPlugin extends H5Plugin {
    public static final String TAG = "SamSungWallet_a";

    public H5SamSungWalletPlugin(H5Fragment fragment) {
        super(fragment);
    }
}

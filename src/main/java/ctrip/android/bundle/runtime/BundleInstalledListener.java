/*
 * BundleCore calls this on the installing thread after each install, repeat installs of a name
 * included.
 */
package ctrip.android.bundle.runtime;

/**
 * Stands in for the host's plug-in bundle framework: told when a bundle has been installed.
 */
public interface BundleInstalledListener {
    void onBundleInstalled(String bundleName);
}

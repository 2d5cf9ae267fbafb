/*
 * Holds no state; its constructor does nothing, so creating one has no side effects.
 */
package ctrip.crn;

import com.facebook.react.ReactPackage;

/**
 * The app's React package: the native side of CRN pages (its modules route to CRNPluginManager).
 */
public class CRNBaseReactPackage implements ReactPackage {
    public CRNBaseReactPackage() {
    }
}

/*
 * Callback contract for network changes; implementers receive only the new state's name.
 */
package ctrip.android.imlib.service;

/**
 * Told when the device's network changes, with the new state's name.
 */
public interface LocalNetWorkListener {
    void onNetWorkChange(String networkState);
}

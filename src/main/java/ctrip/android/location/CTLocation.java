/*
 * Groups locating result types; its only member lists why a locating run failed, from locating
 * being switched off to a key error.
 */
package ctrip.android.location;

/**
 * Locating result types.
 */
public class CTLocation {

    /**
     * Why a locating run failed.
     */
    public enum CTLocationFailType {
        CTLocationFailTypeNotEnabled,
        CTLocationFailTypeCoordinate,
        CTLocationFailTypeTimeout,
        CTLocationFailTypeGeoAddress,
        CTLocationFailTypeCtripCity,
        CTLocationFailTypeKeyError
    }
}

/*
 * Holds a mutable point plus its coordinate type, so CtripBaiduMapUtil can choose the conversion;
 * toString prints, for example, GPS(31.2,121.5).
 */
package ctrip.base.logical.util.map;

import java.io.Serializable;

/**
 * A point with the coordinate system it is expressed in. Latitude comes first.
 */
public class CtripLatLng implements Serializable {

    /** GPS is WGS-84, COMMON is GCJ-02 (the national survey system), BAIDU is BD-09. */
    public enum CTLatLngType {
        GPS, COMMON, BAIDU
    }

    public double latitude;
    public double longitude;
    /**
     * May be null, in which case CtripBaiduMapUtil treats the point as GPS.
     */
    public CTLatLngType coordinateType;

    public CtripLatLng(double latitude, double longitude, CTLatLngType type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coordinateType = type;
    }

    @Override
    public String toString() {
        return coordinateType + "(" + latitude + "," + longitude + ")";
    }
}

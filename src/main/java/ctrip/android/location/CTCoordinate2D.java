/*
 * Holds a latitude, longitude, accuracy and provider in public mutable fields. clone gives an
 * independent copy for cases where callers may change the fields.
 */
package ctrip.android.location;

/**
 * A located point. Longitude comes first in the constructors. accuracy is the radius in metres
 * (0 when unknown); provider names where the point came from ("baidu_gps", "baidu_net",
 * "internal_mock", "sys_mock", "cache"), null when unset.
 */
public class CTCoordinate2D implements Cloneable {
    public double latitude;
    public double longitude;
    public double accuracy;
    public String provider;

    /**
     * The arguments are longitude then latitude; passing them the other way round silently gives a
     * different point.
     */
    public CTCoordinate2D(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public CTCoordinate2D(double longitude, double latitude, double accuracy) {
        this(longitude, latitude);
        this.accuracy = accuracy;
    }

    @Override
    public CTCoordinate2D clone() {
        try {
            return (CTCoordinate2D) super.clone();
        } catch (CloneNotSupportedException e) {
            CTCoordinate2D copy = new CTCoordinate2D(longitude, latitude, accuracy);
            copy.provider = provider;
            return copy;
        }
    }

    @Override
    public String toString() {
        return "latitude:" + latitude + " longitude:" + longitude + " accuracy:" + accuracy + " provider:" + provider;
    }
}

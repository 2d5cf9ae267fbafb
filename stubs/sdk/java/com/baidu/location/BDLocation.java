// Stand-in for the location SDK's com.baidu.location.BDLocation (Baidu location SDK, a vendor jar
// served by no registry): one fix as the stand-in LocationClient reports it, with the SDK's
// location type codes (61 GPS, 66 offline, 161 network; anything else is a failure code).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String coorType;

    public BDLocation(int locType, double latitude, double longitude, float radius, String coorType) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.coorType = coorType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Coordinate system of the fix ("gcj02", "bd09ll", "wgs84"), as requested in the options. */
    public String getCoorType() {
        return coorType;
    }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", lat=" + latitude + ", lng=" + longitude
                + ", radius=" + radius + ", coorType=" + coorType + "}";
    }
}

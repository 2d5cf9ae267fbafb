// Stand-in for the map SDK's com.baidu.mapapi.model.LatLng (Baidu Map SDK, a vendor jar served by
// no registry): an immutable latitude/longitude pair in degrees.
package com.baidu.mapapi.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}

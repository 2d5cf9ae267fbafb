/*
 * Offers two public conversions built from private steps. GPS or GCJ-02 to BD-09 goes through
 * wgsToGcj when needed and then gcjToBd, while BD-09 back to GCJ-02 uses bdToGcj. wgsToGcj adds an
 * offset computed by the polynomial-and-sine series transformLat and transformLng, taken relative
 * to 105°E and 35°N. The class holds no state, so every method can be called from any thread.
 */
package ctrip.base.logical.util.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Conversions between the coordinate systems used by the map screens: WGS-84 (GPS), GCJ-02 (the
 * system Amap and most Chinese map apps use) and BD-09 (Baidu). The GCJ-02 offset only applies
 * inside China; points outside pass through unchanged.
 */
public class CtripBaiduMapUtil {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** GPS (or an already converted point) to Baidu. Null in, null out. */
    public static LatLng convertGPSToBaidu(CtripLatLng latLng) {
        if (latLng == null) {
            return null;
        }
        double lat = latLng.latitude;
        double lng = latLng.longitude;
        // Already BD-09, so it is only copied into a new LatLng.
        if (latLng.coordinateType == CtripLatLng.CTLatLngType.BAIDU) {
            return new LatLng(lat, lng);
        }
        // Any type other than COMMON, a null type included, is treated as WGS-84 and shifted to
        // GCJ-02 first.
        if (latLng.coordinateType != CtripLatLng.CTLatLngType.COMMON) {
            double[] gcj = wgsToGcj(lat, lng);
            lat = gcj[0];
            lng = gcj[1];
        }
        double[] bd = gcjToBd(lat, lng);
        return new LatLng(bd[0], bd[1]);
    }

    /** Baidu to GCJ-02 (the Amap system). Null in, null out. */
    public static CtripLatLng convertBaiduToAmap(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        // bdToGcj approximately undoes gcjToBd, so the result is tagged COMMON.
        double[] gcj = bdToGcj(latLng.latitude, latLng.longitude);
        return new CtripLatLng(gcj[0], gcj[1], CtripLatLng.CTLatLngType.COMMON);
    }

    private static boolean outOfChina(double lat, double lng) {
        // A plain rectangle of longitude 72.004 to 137.8347 and latitude 0.8293 to 55.8271; any
        // point inside it gets the offset, even one beyond China's border.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] wgsToGcj(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        // Both series take offsets from 105°E and 35°N; the lines below scale their results into
        // degree offsets using A, EE and the point's latitude.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    private static double[] gcjToBd(double lat, double lng) {
        // Adds a small radius and angle perturbation in polar form, then shifts by 0.006 in
        // latitude and 0.0065 in longitude.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double[] bdToGcj(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        // Removes the fixed shift first, then subtracts the perturbation computed from the shifted
        // values, which approximately reverses gcjToBd.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}

/*
 * Holds one reverse-geocoded address: a coordinate plus country, country code, province, city,
 * district and full-address strings. clone gives a copy that never shares its coordinate object
 * with the source, so cached copies and caller copies stay apart. toJSONObjectForHybrid flattens
 * the address into the JSON shape handed to hybrid callers.
 */
package ctrip.android.location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reverse-geocoded address. A new address already holds a (0, 0) coordinate, so callers can
 * fill it in place.
 */
public class CTGeoAddress implements Cloneable {
    /**
     * getAddrByCoordinate writes latitude and longitude straight into this object; clone swaps it
     * for a copy.
     */
    public CTCoordinate2D coordinate = new CTCoordinate2D(0, 0);
    public String country;
    public String province;
    public String city;
    public String district;
    public String formattedAddress;
    public String countryShortName;

    public CTGeoAddress() {
    }

    /**
     * Works in two steps: the field copy through super.clone, or by hand if that throws, then a
     * separate coordinate copy for both paths.
     */
    @Override
    public CTGeoAddress clone() {
        CTGeoAddress copy;
        try {
            copy = (CTGeoAddress) super.clone();
        } catch (CloneNotSupportedException e) {
            // Fallback copy; the coordinate is left to the shared step below.
            copy = new CTGeoAddress();
            copy.country = country;
            copy.province = province;
            copy.city = city;
            copy.district = district;
            copy.formattedAddress = formattedAddress;
            copy.countryShortName = countryShortName;
        }
        // A null coordinate stays null; otherwise the copy gets its own coordinate, so changing
        // one never moves the other.
        copy.coordinate = coordinate == null ? null : coordinate.clone();
        return copy;
    }

    /**
     * The form the hybrid "address" locate result takes: coordinate as strings plus the address
     * parts, empty strings for missing parts.
     */
    public JSONObject toJSONObjectForHybrid() {
        JSONObject obj = new JSONObject();
        try {
            if (coordinate != null) {
                // Written as strings, e.g. latitude 31.2 becomes "31.2"; with a null coordinate
                // both keys are left out.
                obj.put("lat", "" + coordinate.latitude);
                obj.put("lng", "" + coordinate.longitude);
            }
            obj.put("country", nonNull(country));
            obj.put("countryShortName", nonNull(countryShortName));
            obj.put("province", nonNull(province));
            obj.put("city", nonNull(city));
            obj.put("district", nonNull(district));
            obj.put("formattedAddress", nonNull(formattedAddress));
        } catch (JSONException e) {
            // A failed put ends the filling early, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Missing parts become "", so each address key is always present; JSONObject.put with a null
     * value would drop the key.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        // Null parts print as "null".
        return "coordinate:" + coordinate + " country:" + country + " province:" + province + " city:" + city
                + " district:" + district + " address:" + formattedAddress;
    }
}

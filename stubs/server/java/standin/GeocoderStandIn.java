/*
 * Stand-in for the phone's geocoding service behind android.location.Geocoder (Robolectric has no
 * geocoder backend): a Robolectric shadow that reverse-geocodes a point to the city of the table in
 * stubs/cities.json holding it (country, province, city, one address line); a point in no city
 * gives no address. Tests take it with @Config(shadows = GeocoderStandIn.class).
 */
package standin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    /**
     * Always true; Android reports whether a geocoding backend exists.
     */
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> list = new ArrayList<Address>();
        Cities.City city = Cities.find(latitude, longitude);
        if (city != null && maxResults > 0) {
            Address address = new Address(Locale.CHINA);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setCountryName(city.country);
            address.setCountryCode(city.countryCode);
            address.setAdminArea(city.province);
            address.setLocality(city.locality);
            address.setAddressLine(0, city.country + (city.province.equals(city.locality) ? "" : city.province) + city.locality);
            list.add(address);
        }
        return list;
    }
}

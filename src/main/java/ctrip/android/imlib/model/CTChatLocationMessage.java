/*
 * Holds a shared position as latitude and longitude doubles, plus address text and a thumbnail
 * URL. toString gives "[location]" followed by the address, or nothing after the tag when the
 * address is null.
 */
package ctrip.android.imlib.model;

/**
 * A shared position.
 */
public class CTChatLocationMessage extends CTChatMessageContent {

    /**
     * Fixed serialization version; changing it makes positions serialized before the change
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both coordinates default to 0.0 until set. That is also a valid point, so an unset position
     * cannot be told apart by its value.
     */
    private double lat;
    private double lng;
    private String address;
    private String city;
    private String country;
    private String poiname;
    private String thumburl;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPoiname() {
        return poiname;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    @Override
    public String toString() {
        // Example: the address "1 Main St" gives "[location]1 Main St"; city, country and poiname
        // never appear in this text.
        return "[location]" + (address == null ? "" : address);
    }
}

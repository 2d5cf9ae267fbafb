/*
 * Each product carries the integer code given in its constructor, read with getValue; codes run
 * from 1 to 4 and NULL is -1.
 */
package ctrip.business.enumclass;

/**
 * Product a passenger (or other shared data) is edited for; NULL means the basic profile.
 */
public enum BusinessTypeEnum {
    NULL(-1),
    InlandHotel(1),
    OutlandHotel(2),
    InlandFlight(3),
    OutlandFlight(4);

    private final int value;

    BusinessTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Int mapping for gender in which any value other than 1, for example 5 or -1, reads back as MALE.
 */
package ctrip.android.imlib.chatenum;

/**
 * Stored as an int; 0 reads back as MALE.
 */
public enum GenderType {
    MALE(0),
    FEMALE(1);

    private final int value;

    GenderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GenderType fromValue(int value) {
        return value == FEMALE.value ? FEMALE : MALE;
    }
}

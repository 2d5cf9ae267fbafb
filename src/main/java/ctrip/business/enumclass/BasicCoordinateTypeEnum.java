/*
 * getValue returns the integer code each constant is built with; NULL carries -1 rather than 0.
 */
package ctrip.business.enumclass;

/**
 * Coordinate system of a position: 1 Mapbar, 2 Google, 3 Gaode; NULL is unset.
 */
public enum BasicCoordinateTypeEnum {
    NULL(-1),
    MP(1),
    GG(2),
    GD(3);

    private final int value;

    BasicCoordinateTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

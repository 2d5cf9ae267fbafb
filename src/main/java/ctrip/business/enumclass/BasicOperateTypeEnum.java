/*
 * Pairs each kind with an integer code through getValue: add 1, update 2, delete 3, and unset -1.
 */
package ctrip.business.enumclass;

/**
 * Kind of change made to a stored item.
 */
public enum BasicOperateTypeEnum {
    NULL(-1),
    Add(1),
    Update(2),
    Delete(3);

    private final int value;

    BasicOperateTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

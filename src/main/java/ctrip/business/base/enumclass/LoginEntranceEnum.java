/*
 * Maps each login entrance to a fixed int; getValue returns the number passed to its constructor,
 * -1 for NULL.
 */
package ctrip.business.base.enumclass;

/**
 * Login page: 0 opened by the user, 1 opened when a page needs login, 2 other; NULL is unset. The number is the code sent to the server.
 */
public enum LoginEntranceEnum {
    NULL(-1),
    Login(0), LoginMask(1), Other(2);

    private final int value;

    LoginEntranceEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

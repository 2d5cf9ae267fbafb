/*
 * Maps each login type to a fixed int; getValue returns the number passed to its constructor, -1
 * for NULL.
 */
package ctrip.business.base.enumclass;

/**
 * How the user logs in; NULL is unset. The number is the code sent to the server.
 */
public enum LoginTypeEnum {
    NULL(-1),
    MemberLogin(0), ThirdPart(1), Union(2), Card(3), TempUser(4), DynamicPwd(5), Other(6), GetOrder(7);

    private final int value;

    LoginTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

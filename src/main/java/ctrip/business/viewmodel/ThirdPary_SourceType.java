/*
 * Each constant pairs a fixed number with a display name, and NULL means no provider, with value 0
 * and an empty name. Because toString is overridden, name() still returns the constant's
 * identifier, which differs from toString() for every constant except QQ.
 */
package ctrip.business.viewmodel;

/**
 * Third-party account providers a member can log in with. getValue() is the number sent as
 * sourceType; toString() is the name sent as thirdType.
 */
public enum ThirdPary_SourceType {
    NULL(0, ""),
    QQ(1, "QQ"),
    WEIBO(2, "Sina"),
    BAIDU(3, "Baidu"),
    WOPLUS(4, "Unicom"),
    WECHAT(5, "WeChat"),
    MEIZU(6, "Meizu");

    private final int value;
    private final String name;

    ThirdPary_SourceType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}

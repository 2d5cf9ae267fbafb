/*
 * Maps each login channel to a fixed int from 0 to 12; getValue returns the number passed to its
 * constructor, -1 for NULL.
 */
package ctrip.business.base.enumclass;

/**
 * Channel the login comes from; NULL is unset. The number is the code sent to the server.
 */
public enum LoginWayEnum {
    NULL(-1),
    CtripCN(0), CtripEN(1), Html5(2), CorpTravel(3), HHTravel(4), WingonTravel(5), App(6), YouthApp(7), PMSApp(8), GolfApp(9), CorpApp(10), EnglishApp(11), Other(12);

    private final int value;

    LoginWayEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

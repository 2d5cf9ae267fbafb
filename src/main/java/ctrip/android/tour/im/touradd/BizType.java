/*
 * Integer codes for business types, some plain values and some single bits, with a test of the
 * lowest bit.
 */
package ctrip.android.tour.im.touradd;

/**
 * 业务类型
 */

public class BizType {

    public static final int NORMAL = 0;//缺省值0
    public static final int GS = 1;
    public static final int TOUR = 3;
    public static final int MAIKOL = 5;
    public static final int FightHOTEL = 1001;



    public static final int HOLIDAY = 1 << 2;
    public static final int FightHOTELCHAT = 1 << 1;

    public static final int GROUPNORMAL = 1000;
    public static final int NoLeaderFightHOTEL = 1002;

    /**
     * Tests only bit 0, so any odd code counts: GS 1, TOUR 3, MAIKOL 5 and FightHOTEL 1001 all
     * give true.
     */
    public static boolean isGSUser(int bizType) {
        return (bizType & 1) == 1;
    }
}

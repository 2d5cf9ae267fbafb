/*
 * Shared chat constants. The business code selects the chat client in ChatRestConfig, and the test
 * UID list is a comma-separated string forced to uppercase.
 */
package ctrip.android.tour.im.utils;

public final class Constants {
    public static final String CHAT_BIZ_CODE = "TL01";

    public static class NickName {
        public static final int NICKNAME_EDIT = 1;
    }

    private Constants() {

    }

    /**
     * Because of toUpperCase, any lookup in this list must compare uppercase IDs.
     */
    public static final String CHAT_TEST_UIDS =
        "1000000001,e00000002,testuser3,M00000004,testuser5,e00000006,10000000007,1000000008,M00000009,M00000010,M00000011,M00000012,M00000013,E00000014,M00000015,M00000016,M00000017,M00000018,M00000019,M00000020,M00000021,M00000019,M00000020,M00000021,M00000019,M00000022"
            .toUpperCase();
}

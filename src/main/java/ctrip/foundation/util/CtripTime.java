/*
 * Holds one offset between the server and local clocks, set by initServerTime and added to the
 * local clock on each read.
 */
package ctrip.foundation.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The current time as the server sees it: the local clock corrected by the offset learnt from the
 * server's time at start. Calendars are in China Standard Time (GMT+8).
 */
public class CtripTime {

    private static volatile long serverOffset = 0;

    public static void initServerTime(long serverTimeMillis) {
        // Example: a server time 5000 ms ahead of the device stores 5000; before any call the
        // offset is 0 and the device clock is used.
        serverOffset = serverTimeMillis - System.currentTimeMillis();
    }

    public static Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(System.currentTimeMillis() + serverOffset);
        return calendar;
    }
}

/*
 * Mutable holder for one parsed log line's fields, with no logic.
 */
package ctrip.android.crunner.log.logcat;

public class LogEntry {
    public String group;
    public String tag;
    public int    level;
    public long   time;
    public String sTime;
    public String msg;
    public long tid;
}

/*
 * Contract for a line-by-line log reader that reports readiness, exposes its processes and can
 * stop them without throwing.
 */
package ctrip.android.crunner.log.logcat;

import java.io.IOException;
import java.util.List;

public interface LogcatReader {
    public String readLine() throws IOException;

    public void killQuietly();

    public boolean readyToRecord();

    public List<java.lang.Process> getProcesses();
}

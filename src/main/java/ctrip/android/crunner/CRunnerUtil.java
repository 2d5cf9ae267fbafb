/*
 * init starts a background thread whose body is empty and returns at once.
 */
package ctrip.android.crunner;

public class CRunnerUtil {
    public static void init(){
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }
}

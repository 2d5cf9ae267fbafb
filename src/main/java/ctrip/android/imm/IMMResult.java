/*
 * Collects the input method's result code for a show or hide call, so the caller can check it
 * later through getResult.
 */
package ctrip.android.imm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/**
 * Receives the input method's answer to a show or hide request (InputMethodManager.RESULT_*);
 * -1 until it arrives.
 */
public class IMMResult extends ResultReceiver {

    /**
     * volatile because it is written on the main thread and may be read from another.
     */
    private volatile int result = -1;

    public IMMResult() {
        // Results are posted to the main looper, so onReceiveResult always runs on the main
        // thread.
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        result = resultCode;
    }

    public int getResult() {
        return result;
    }
}

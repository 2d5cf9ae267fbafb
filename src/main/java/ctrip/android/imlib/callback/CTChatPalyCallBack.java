/*
 * Callback through which voice playback reports each change of its state to the listener.
 */
package ctrip.android.imlib.callback;

/**
 * Voice playback states.
 */
public interface CTChatPalyCallBack {
    void onPrepared();

    void onComplete();

    void onError();

    void onPause();

    void onResume();

    void onStop();
}

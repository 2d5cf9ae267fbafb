/*
 * Tells the caller whether the recorder got ready, with no detail on a failure.
 */
package ctrip.android.imlib.callback;

/**
 * Recorder preparation result.
 */
public interface CTChatAudioStageCallBack {
    void wellPrepared();

    void failedPrepares();
}

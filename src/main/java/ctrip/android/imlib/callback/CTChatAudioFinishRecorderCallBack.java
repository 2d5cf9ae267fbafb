/*
 * Single callback for the recorder's finished result; the length arrives as float seconds.
 */
package ctrip.android.imlib.callback;

/**
 * Called when a voice recording ends with its length in seconds and the file it was saved to.
 */
public interface CTChatAudioFinishRecorderCallBack {
    void onFinished(float seconds, String filePath);
}

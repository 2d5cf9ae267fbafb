/*
 * Turns touch events into chat bus jobs. ACTION_DOWN starts a recording and registers a callback.
 * Moves toggle between the cancel and recording texts and jobs. ACTION_UP or ACTION_CANCEL stops
 * the recording. The recording and wantToCancel flags carry state between events, and stopRecord
 * checks recording so a stop without a start sends nothing.
 */
package ctrip.android.tour.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import ctrip.android.chat.ChatBusObjectProxy;
import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.tour.R;

/**
 * Hold-to-talk button. Pressing starts a recording through the chat recorder; sliding up out of
 * the button arms cancelling, sliding back re-arms sending; releasing either cancels or finishes.
 * A finished recording reaches the listener with its length in seconds and its file path.
 */
public class AudioRecordButton extends Button {

    /**
     * Passed with every bus job.
     */
    private static final String APP_CODE = "TL01";
    /**
     * How far above the button (in pixels) a finger must move to arm cancelling.
     */
    private static final int CANCEL_DISTANCE = 50;

    /**
     * Read when a recording finishes, not when it starts, so a listener set mid-recording still
     * gets the result.
     */
    private CTChatAudioFinishRecorderCallBack finishRecorderCallBack;
    private boolean recording;
    private boolean wantToCancel;

    public AudioRecordButton(Context context) {
        super(context);
        setText(R.string.cttour_chat_record_normal);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.cttour_chat_record_normal);
    }

    public void setAudioFinishRecorderListener(CTChatAudioFinishRecorderCallBack callBack) {
        this.finishRecorderCallBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // Vertically, a 50-pixel band above and below the button still counts as
                    // inside; horizontally there is no such band. With a height of 100, y from -50
                    // to 150 is inside, and y of -51 arms cancelling.
                    boolean outside = event.getY() < -CANCEL_DISTANCE || event.getY() > getHeight() + CANCEL_DISTANCE
                            || event.getX() < 0 || event.getX() > getWidth();
                    // Jobs and text changes happen only when the state flips, not on every move
                    // event.
                    if (outside && !wantToCancel) {
                        wantToCancel = true;
                        setText(R.string.cttour_chat_record_want_cancel);
                        ChatBusObjectProxy.doBusJob(getContext(), "chat/want_to_cancel_record", APP_CODE);
                    } else if (!outside && wantToCancel) {
                        wantToCancel = false;
                        setText(R.string.cttour_chat_record_recording);
                        ChatBusObjectProxy.doBusJob(getContext(), "chat/is_recording", APP_CODE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release sends the cancel job when the finger was outside at that moment, and the
                // finish job otherwise.
                stopRecord(wantToCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, such as a parent taking over the touch, always discards the
                // recording.
                stopRecord(true);
                break;
            default:
                break;
        }
        // Button still sees the event for its own handling, but true is always returned so this
        // view keeps the whole gesture.
        super.onTouchEvent(event);
        return true;
    }

    private void startRecord() {
        recording = true;
        wantToCancel = false;
        setPressed(true);
        setText(R.string.cttour_chat_record_recording);
        CTChatAudioFinishRecorderCallBack callBack = new CTChatAudioFinishRecorderCallBack() {
            @Override
            public void onFinished(float seconds, String filePath) {
                if (finishRecorderCallBack != null) {
                    finishRecorderCallBack.onFinished(seconds, filePath);
                }
            }
        };
        ChatBusObjectProxy.doBusJob(getContext(), "chat/prepare_record", APP_CODE, callBack);
    }

    private void stopRecord(boolean cancel) {
        if (!recording) {
            return;
        }
        recording = false;
        wantToCancel = false;
        setPressed(false);
        setText(R.string.cttour_chat_record_normal);
        ChatBusObjectProxy.doBusJob(getContext(), cancel ? "chat/cancle_record" : "chat/finish_record", APP_CODE);
    }
}

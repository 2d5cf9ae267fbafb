/*
 * Runs one voice recording at a time for the chat screens, through a single shared instance.
 * prepareAudio registers a stage listener and starts the recorder. When the recorder reports
 * ready, the dialog is built on the main thread and levelUpdater refreshes it every 200 ms until
 * finishRecord or cancelRecord stops it. The caller switches between recordingDialog and
 * wantToCancelRecordDialog as the finger moves, then ends with finishRecord or cancelRecord. The
 * recording flag, the pending callback and the dialog are shared by all these paths, which is why
 * each ending path clears the updater and the dialog.
 */
package ctrip.android.chat.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.callback.CTChatAudioStageCallBack;
import ctrip.android.imlib.manager.CTChatAudioManager;
import ctrip.android.imlib.utils.LogUtils;

/**
 * Voice recording for the chat screens: starts the recorder (CTChatAudioManager), shows a small
 * dialog while recording (with the voice level, or the "release to cancel" hint), and on finish
 * hands the file and its length to the caller. Clips shorter than a second are discarded; a clip
 * reaching the recorder's 60 s limit is finished automatically.
 */
public class RecordManager {

    /**
     * finishRecord discards clips shorter than this.
     */
    public static final float MIN_SECONDS = 1.0f;
    /**
     * levelUpdater finishes the recording by itself once the elapsed time reaches this.
     */
    public static final float MAX_SECONDS = 60.0f;
    /**
     * Number of bars in the level display, and also the scale requested from getVoiceLevel.
     */
    private static final int MAX_LEVEL = 7;
    private static final long LEVEL_INTERVAL_MS = 200;

    /**
     * One instance shared by all screens; getInstance does not use its context argument.
     */
    private static RecordManager instance;

    /**
     * Handler on the main thread, so dialog work and level updates always run there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CTChatAudioManager audioManager = CTChatAudioManager.getInstance();
    private CTChatAudioFinishRecorderCallBack finishCallBack;
    private Dialog dialog;
    private TextView dialogText;
    private boolean recording;
    private boolean wantToCancel;
    private long startTime;
    /**
     * Context from the latest prepareAudio; levelUpdater uses it when it finishes the clip at the
     * time limit.
     */
    private Context context;

    private final Runnable levelUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops the loop after a finish or cancel, even if a post was already queued.
            if (!recording) {
                return;
            }
            float seconds = elapsedSeconds();
            if (seconds >= MAX_SECONDS) {
                // finishRecord clears recording and removes this runnable, so nothing further is
                // posted.
                finishRecord(context);
                return;
            }
            // While the cancel hint is showing, the level text is not written, so the hint stays
            // up. The loop keeps running so the time limit still applies.
            if (!wantToCancel) {
                showText(recordingText(audioManager.getVoiceLevel(MAX_LEVEL), seconds));
            }
            handler.postDelayed(this, LEVEL_INTERVAL_MS);
        }
    };

    private RecordManager() {
    }

    public static synchronized RecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts a recording; the callback gets the clip when {@link #finishRecord} ends it.
     */
    public void prepareAudio(final Context context, CTChatAudioFinishRecorderCallBack callBack) {
        // Replaces the callback of any earlier recording that was never finished.
        this.context = context;
        this.finishCallBack = callBack;
        this.wantToCancel = false;
        audioManager.setOnAudioStageListener(new CTChatAudioStageCallBack() {
            @Override
            public void wellPrepared() {
                // Set before posting, so finishRecord sees the recording at once, even before the
                // dialog appears.
                recording = true;
                // Elapsed time counts from when the recorder is ready, not from when prepareAudio
                // was called.
                startTime = SystemClock.elapsedRealtime();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recordingDialog(context);
                        handler.postDelayed(levelUpdater, LEVEL_INTERVAL_MS);
                    }
                });
            }

            @Override
            public void failedPrepares() {
                recording = false;
                // After a failed prepare the recorder is cancelled rather than released, and the
                // toast asks the user to check the recording permission.
                audioManager.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        toast(context, "录音失败，请检查录音权限");
                    }
                });
            }
        });
        audioManager.prepareAudio();
    }

    /**
     * Shows the recording state (voice level and length).
     */
    public void recordingDialog(Context context) {
        // Clears the cancel state so levelUpdater writes the level text again.
        wantToCancel = false;
        ensureDialog(context);
        showText(recordingText(audioManager.getVoiceLevel(MAX_LEVEL), elapsedSeconds()));
    }

    /**
     * Shows that releasing now cancels the recording.
     */
    public void wantToCancelRecordDialog(Context context) {
        wantToCancel = true;
        ensureDialog(context);
        showText("松开手指，取消发送");
    }

    /**
     * Ends the recording and hands the clip over, unless it is shorter than a second.
     */
    public void finishRecord(Context context) {
        // When not recording (a failed prepare, or already finished), only the dialog is closed
        // and the callback is not called.
        if (!recording) {
            dismissDialog();
            return;
        }
        float seconds = elapsedSeconds();
        // Cleared first, so a levelUpdater run that is still queued returns at once.
        recording = false;
        handler.removeCallbacks(levelUpdater);
        // For example, a 0.8 s clip is dropped through cancel with a too-short toast, while a 1.0
        // s clip passes.
        if (seconds < MIN_SECONDS) {
            audioManager.cancel();
            dismissDialog();
            toast(context, "录音时间太短");
            return;
        }
        String path = audioManager.getCurrentFilePath();
        audioManager.release();
        dismissDialog();
        // The callback is taken and cleared before it is called, so a recording is delivered at
        // most once.
        CTChatAudioFinishRecorderCallBack callBack = finishCallBack;
        finishCallBack = null;
        if (callBack != null && path != null) {
            // The updater checks only every 200 ms, so elapsed time can run slightly past 60 s; it
            // is capped at MAX_SECONDS here.
            callBack.onFinished(Math.min(seconds, MAX_SECONDS), path);
        }
    }

    /**
     * Drops the recording and its file.
     */
    public void cancelRecord(Context context) {
        recording = false;
        wantToCancel = false;
        finishCallBack = null;
        handler.removeCallbacks(levelUpdater);
        audioManager.cancel();
        dismissDialog();
    }

    private float elapsedSeconds() {
        // Returns 0 until a recording has been ready once.
        return startTime == 0 ? 0f : (SystemClock.elapsedRealtime() - startTime) / 1000f;
    }

    private static String recordingText(int level, float seconds) {
        StringBuilder bars = new StringBuilder();
        for (int i = 0; i < MAX_LEVEL; i++) {
            // For example, level 3 of 7 gives "|||....".
            bars.append(i < level ? '|' : '.');
        }
        // Seconds are rounded, so 1.4 shows as 1 and 1.6 as 2.
        return "正在录音 " + Math.round(seconds) + "\"\n" + bars + "\n手指上滑，取消发送";
    }

    private void ensureDialog(Context context) {
        // A dialog already showing is reused. A non-Activity context or a finishing Activity gets
        // no dialog; showText then does nothing while recording goes on.
        if (dialog != null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialogText = new TextView(context);
        dialogText.setGravity(Gravity.CENTER);
        dialogText.setTextColor(Color.WHITE);
        dialogText.setBackgroundColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        dialogText.setPadding(padding, padding, padding, padding);
        dialog.setContentView(dialogText);
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtils.e("record dialog error; message = " + e.getMessage());
            // A dialog that fails to show is dropped, so showText and dismissDialog skip it.
            dialog = null;
            dialogText = null;
        }
    }

    private void showText(String text) {
        if (dialogText != null) {
            dialogText.setText(text);
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtils.e("dismiss record dialog error; message = " + e.getMessage());
            }
        }
        // The fields are cleared even if dismiss threw, so the next ensureDialog builds a new
        // dialog.
        dialog = null;
        dialogText = null;
    }

    private static void toast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}

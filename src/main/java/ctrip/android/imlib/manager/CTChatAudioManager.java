/*
 * Records microphone audio into UUID-named AMR files under an im folder in external storage, using
 * a single recorder. prepareAudio releases any previous recorder, starts a new one, reports
 * wellPrepared or failedPrepares, and then launches a check that reports failure if the amplitude
 * never changes. getVoiceLevel turns the live amplitude into a display level. release stops the
 * recorder, and cancel also deletes the file.
 */
package ctrip.android.imlib.manager;

import android.media.MediaRecorder;
import android.os.Environment;

import ctrip.android.imlib.callback.CTChatAudioStageCallBack;
import ctrip.android.imlib.utils.LogUtils;

import java.io.File;
import java.util.UUID;

public class CTChatAudioManager {
    private static String FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Ctrip/";
    private static String IM_FOLDER = FOLDER + "im";
    private static CTChatAudioManager mInstance;
    public CTChatAudioStageCallBack mListener;
    private MediaRecorder mRecorder;
    private String mDirString = IM_FOLDER;
    private String mCurrentFilePathString;
    /**
     * Set to true only after start succeeds. Until then, getVoiceLevel returns 1.
     */
    private boolean isPrepared;

    private OnAudioErrorListener mErrorListener;

    public void setAudioErrorListener(OnAudioErrorListener audioErrorListener) {
        this.mErrorListener = audioErrorListener;
    }

    private CTChatAudioManager() {
    }

    public interface OnAudioErrorListener {
        void onError();
    }

    public static CTChatAudioManager getInstance() {
        if (mInstance == null) {
            synchronized (CTChatAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new CTChatAudioManager();
                }
            }
        }
        return mInstance;
    }

    public void setOnAudioStageListener(CTChatAudioStageCallBack listener) {
        this.mListener = listener;
    }

    /**
     * The path is stored before setup so that cancel can delete the file even after a failure. The
     * format is AMR-NB mono at 8000 Hz and 16000 bps, capped at 60 seconds. Any failure releases
     * the recorder and reports failedPrepares.
     */
    public void prepareAudio() {
        try {
            isPrepared = false;
            release();
            String fileNameString = generalFilePath();
            this.mCurrentFilePathString = fileNameString;
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1); // MONO
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioEncodingBitRate(16000);
            mRecorder.setMaxDuration(1000 * 60);
            LogUtils.d("Aduio path:" + fileNameString);
            mRecorder.setOutputFile(fileNameString);
            mRecorder.prepare();
            mRecorder.start();
            isPrepared = true;
            if (mListener != null) {
                mListener.wellPrepared();
            }
            startCheckAudio();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (mListener != null) {
                mListener.failedPrepares();
            }
        }
    }

    // Reports a failure when the amplitude stays unchanged over five consecutive checks
    private void startCheckAudio() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first reading only sets the baseline and skips the sleep. A later reading
                // that differs ends the thread silently, while five equal readings 100 ms apart
                // notify both listeners. An exception, for example because the recorder was
                // released, ends the check without a report.
                int voclevel = -1, vol_fix = 0;
                try {
                    while (vol_fix < 5) {
                        int newVol = mRecorder.getMaxAmplitude();
                        if (voclevel == -1) {
                            voclevel = newVol;
                            continue;
                        }
                        if (voclevel != newVol) {
                            return;
                        }
                        vol_fix++;
                        Thread.sleep(100);
                    }
                    if (mListener != null) {
                        mListener.failedPrepares();
                    }
                    if (mErrorListener != null) {
                        mErrorListener.onError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private int BASE = 600;

    /**
     * The result is clamped to between 1 and maxLevel. With maxLevel 7, an amplitude of 1200 gives
     * ratio 2, and 7*0.301 truncates to 2, plus 1 gives 3. An amplitude of 6000 gives 8, which is
     * clamped to 7. A level below 3 becomes a random value from 1 to 3.
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                int ratio = mRecorder.getMaxAmplitude() / BASE;
                int db = 0;
                if (ratio > 1) {
                    db = (int) (maxLevel * Math.log10(ratio)) + 1;
                }
                if (db < 3) {
                    db = (int) (Math.random() * 3) + 1;
                }
                if (db > maxLevel) {
                    return maxLevel;
                }
                return db;
            } catch (Exception e) {

            }
        }
        return 1;
    }

    /**
     * release and nulling run in finally, so they still happen if stop throws. The exception is
     * then printed, not rethrown.
     */
    public void release() {
        try {
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } finally {
                    mRecorder.release();
                    mRecorder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the path as well, so getCurrentFilePath then returns null.
     */
    public void cancel() {
        release();
        if (mCurrentFilePathString != null) {
            File file = new File(mCurrentFilePathString);
            file.delete();
            mCurrentFilePathString = null;
        }

    }

    public String getCurrentFilePath() {
        return mCurrentFilePathString;
    }

    /**
     * Creates the directory if it is missing. Only the path is returned, and the file itself is
     * not created.
     */
    private String generalFilePath() {
        File dir = new File(mDirString);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileNameString = generalFileName();

        File file = new File(dir, fileNameString);
        return file.getAbsolutePath();
    }

    private String generalFileName() {
        String str = UUID.randomUUID().toString();
        return str + ".amr";
    }
}

/*
 * Shadows MediaRecorder for the chat recording tests. Each getMaxAmplitude call steps the
 * amplitude by 1500 modulo 9000, giving 1500, 3000 up to 7500 and then 0, so readings keep
 * changing unless the static silent flag forces 0. stop writes a file starting with an AMR header
 * to the output path.
 */
package ctrip.android.chat;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The phone's microphone for the recording tests: Robolectric's MediaRecorder, hearing a voice (an
 * amplitude that changes) and leaving an AMR file when stopped, as the encoder would. With
 * {@link #silent} it hears nothing, as on a phone where recording is not permitted.
 */
@Implements(MediaRecorder.class)
public class ShadowVoiceRecorder extends ShadowMediaRecorder {

    static volatile boolean silent;
    private int amplitude;

    @Implementation
    protected int getMaxAmplitude() {
        // The amplitude advances even when silent, so clearing silent resumes the cycle where it
        // left off.
        amplitude = (amplitude + 1500) % 9000;
        return silent ? 0 : amplitude;
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            // 1600 zero bytes after the header give the file a length above zero.
            out.write(new byte[32 * 50]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

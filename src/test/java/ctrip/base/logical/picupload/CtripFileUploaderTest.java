/*
 * Tests CtripFileUploader against a StandInServer running on the machine. A picture picked on the
 * SettingCtripIpConfigActivity debug screen is uploaded, and so is a list of audio files. The
 * server is told to cut posts short, so the uploader must fetch the server's offset and post only
 * the rest. setUp clears what the server recorded and sets the FAT environment, which decides the
 * hosts the uploader uses. Network answers are delivered on the main looper, so the tests step it
 * with await until an upload or callback appears.
 */
package ctrip.base.logical.picupload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.squareup.okhttp.MediaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import ctrip.android.debug.R;
import ctrip.android.debug.SettingCtripIpConfigActivity;
import standin.StandInServer;
import standin.Uploads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CtripFileUploaderTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Clearing both lists means every count and size checked below covers only this test's
        // traffic.
        server.requests.clear();
        server.uploads.files.clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE)
                .edit().putString("envType", "FAT").commit();
    }

    /** Runs the main looper, letting network answers come in, until done or the time is up. */
    private static boolean await(Callable<Boolean> done, long millis) throws Exception {
        // Each round idles the main looper for 100 ms of virtual time, then sleeps 60 ms of real
        // time so background threads can post answers. millis counts virtual time: 10000 gives up
        // to 100 rounds, about 6 s of real sleep.
        for (long t = 0; t < millis && !done.call(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
        // Checked once more after the loop, so a condition met in the last round still counts.
        return done.call();
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Written into the app's cache directory under the given name, replacing any file already
        // there.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void aPictureFromTheDebugScreenResumesAtTheServersOffsetAfterAPartialReply() throws Exception {
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "identify.jpg");
        // A real 64x48 JPEG with a filled square gives valid image bytes; they are kept to compare
        // with what the server stores.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 20, 20);
        ImageIO.write(image, "jpg", jpg);
        byte[] picture = Files.readAllBytes(jpg.toPath());
        // Only one post is cut short, to its first 300 bytes; the second post below is smaller by
        // exactly that amount.
        server.uploads.cutShort(300, 1);

        SettingCtripIpConfigActivity menu = Robolectric.buildActivity(SettingCtripIpConfigActivity.class).setup().get();
        // Clicking the identify-image control must ask for content with ACTION_GET_CONTENT;
        // answering it with a file URI hands the picture to the uploader.
        menu.findViewById(R.id.show_Identify_dialog_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));

        assertTrue(await(() -> server.uploads.files.size() == 1, 10000));
        Uploads.Upload upload = server.uploads.files.values().iterator().next();
        assertArrayEquals(picture, upload.bytes);
        // The URL is also the failure message, so a mismatch shows what came back.
        assertTrue(upload.url, upload.url.startsWith("http://image.fat.example/image/v1/api/files/im/"));
        // token, the cut-short post, the server's offset, then only the rest
        assertEquals(1, server.count("/image/v1/api/gettoken"));
        assertEquals(1, server.count("/image/v1/api/getoffset"));
        ArrayList<Integer> posted = new ArrayList<Integer>();
        // Body lengths of the upload posts, in the order the server received them.
        for (StandInServer.Request r : server.requests) {
            if (r.path.endsWith("/image/v1/api/upload")) {
                posted.add(r.bytes.length);
            }
        }
        assertEquals(2, posted.size());
        assertEquals(picture.length, (int) posted.get(0));
        // Worked example: for an N-byte picture the first post carries N bytes and the server
        // keeps 300. It reports offset 300, and the second post carries N−300.
        assertEquals(picture.length - 300, (int) posted.get(1));
    }

    /**
     * process is called once per file with its success flag and complete once with the whole list;
     * complete stays null until then, which is what await polls.
     */
    private static class Results implements CtripFileUploader.UploadFileListCallBack {
        final ArrayList<Boolean> processed = new ArrayList<Boolean>();
        ArrayList<CtripFileUploader.UploadResultInfo> complete;

        @Override
        public void process(CtripFileUploader.UploadResultInfo result) {
            processed.add(result.uploadResult);
        }

        @Override
        public void complete(ArrayList<CtripFileUploader.UploadResultInfo> result) {
            complete = result;
        }
    }

    /**
     * One option per file in the given order, all on channel "imedia" as audio/amr; processed
     * reports results in the same order.
     */
    private static ArrayList<CtripFileUploader.FileUploadOption> voices(File... files) {
        ArrayList<CtripFileUploader.FileUploadOption> options = new ArrayList<CtripFileUploader.FileUploadOption>();
        for (File f : files) {
            CtripFileUploader.FileUploadOption option = new CtripFileUploader.FileUploadOption();
            option.filePath = f.getAbsolutePath();
            option.channel = "imedia";
            option.mediaType = MediaType.parse("audio/amr");
            options.add(option);
        }
        return options;
    }

    @Test
    public void exhaustedRetriesARefusedFileAndAFailedTokenEachReportFailureAndTheListGoesOn() throws Exception {
        // Three inputs: 100 bytes whose every post is cut, a zero-byte file, and a good clip.
        File endless = file("endless.amr", new byte[100]);
        File empty = file("empty.amr", new byte[0]);
        byte[] clip = "#!AMR\n a short clip".getBytes("UTF-8");
        File good = file("good.amr", clip);
        // every post of the first file arrives in part: three offsets, then it gives up
        server.uploads.cutShort(10, 3);
        final Results results = new Results();
        new CtripFileUploader().uploadAudioFileList(voices(endless, empty, good), null, results);
        assertTrue(await(() -> results.complete != null, 10000));
        // endless fails after its retries, empty is refused, good succeeds, in list order.
        assertEquals("[false, false, true]", results.processed.toString());
        assertEquals(3, results.complete.size());
        assertEquals(3, server.count("/voice/v1/api/getoffset"));
        // Worked count: endless makes three cut posts with an offset request after each, then
        // stops. empty is posted once and good once, giving 3+1+1 = 5 posts and 3 offset requests.
        assertEquals(5, server.count("/voice/v1/api/upload"));
        // Only good's bytes are stored; neither of the other two completes.
        assertEquals(1, server.uploads.files.size());
        assertArrayEquals(clip, server.uploads.files.values().iterator().next().bytes);

        // a token service that answers with an error: the file is reported failed and never posted
        final Results noToken = new Results();
        CtripFileUploader uploader = new CtripFileUploader();
        // The v0 path leads to a token service that answers with an error, per the comment above.
        uploader.setUrl("http://voice.fat.example/voice/v0/api/");
        uploader.uploadAudioFileList(voices(good), null, noToken);
        assertTrue(await(() -> noToken.complete != null, 10000));
        assertEquals("[false]", noToken.processed.toString());
        assertEquals(1, server.count("/voice/v0/api/gettoken"));
        // One token request and no posts: a failed token stops the file before upload.
        assertEquals(0, server.count("/voice/v0/api/upload"));
    }
}

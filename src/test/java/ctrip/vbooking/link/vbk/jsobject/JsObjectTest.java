/*
 * Calls the JsObject that WebActivity registers on its web view as the "Util" JavaScript
 * interface, then reads the page's answer through VbkTests.vbridgeCallback. setUp installs
 * MediaStoreImages as the media store provider and opens a page through the "vbk/vbkOpenUrl" bus
 * route, so camera and album flows run against files the tests write. Photo tests write real JPEGs
 * with java.awt and drive the camera or album activities by hand. They feed each result back with
 * receiveResult and check that every photo returned is Base64 of bytes starting with the JPEG
 * marker.
 */
package ctrip.vbooking.link.vbk.jsobject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.activity.PicAlbumActivity;
import ctrip.vbooking.link.vbk.activity.PicChoiceActivity;
import ctrip.vbooking.link.vbk.activity.WebActivity;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.util.PhotoUtil;

import static ctrip.vbooking.link.vbk.VbkTests.run;
import static ctrip.vbooking.link.vbk.VbkTests.vbridgeCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's window.Util bridge, called on a web page as the page would call it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsObjectTest {

    private Application app;
    private WebActivity page;
    private WebView web;
    private JsObject util;
    private MediaStoreImages media;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registered under MediaStore.AUTHORITY before any activity starts, so the app's media
        // queries and calls reach this provider.
        media = Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bus.callData(home, "vbk/vbkOpenUrl", "{\"url\":\"http://mobile.fat.example/webapp/a\",\"title\":\"A\"}");
        Intent open = shadowOf(home).getNextStartedActivity();
        page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        web = page.findViewById(R.id.homeWebView);
        // Fetched by name from the shadow web view, so this is the same object the page would call
        // as window.Util.
        util = (JsObject) shadowOf(web).getJavascriptInterface("Util");
    }

    @Test
    public void deviceTokenAndDeviceInfoComeBackToThePage() throws Exception {
        util.getDeviceToken();
        // The answer reaches the page through the main looper, so it is read only after running
        // it.
        run(100);
        assertEquals(JPushInterface.getRegistrationID(app), vbridgeCallback(web, "getDeviceToken").getString("token"));
        util.getDeviceInfo();
        run(100);
        JSONObject info = vbridgeCallback(web, "getDeviceInfo");
        assertEquals(android.os.Build.MODEL, info.getString("device"));
        assertEquals(android.os.Build.VERSION.RELEASE, info.getString("system"));
        // The app's version is expected to come back as "1.0.0".
        assertEquals("1.0.0", info.getString("version"));
    }

    @Test
    public void browserPlayerAndFileChooserOpen() {
        util.openInBrowser("http://m.vendor.example/x");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.vendor.example/x", browser.getDataString());
        util.openInPlayer("http://m.vendor.example/a.mp3");
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals("audio/*", player.getType());
        assertEquals("http://m.vendor.example/a.mp3", player.getDataString());
        util.chooseFile();
        // chooseFile wraps the ACTION_GET_CONTENT intent in a chooser, so the inner intent is read
        // from EXTRA_INTENT; the request code tells the page which result it is getting.
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AndroidUtil.FILE_SELECT_CODE, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void exitAppClosesEveryScreen() throws Exception {
        util.exitApp();
        // exitApp acts through the looper, and the page finishing shows it reached the open
        // screen.
        run(100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void customShareOffersTheChannelsAndCopiesTheText() throws Exception {
        util.callCustomShare("{\"title\":\"Tour\",\"text\":\"Come along\",\"linkUrl\":\"http://m.vendor.example/t/1\"}");
        run(100);
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = new ArrayList<CharSequence>();
        for (int i = 0; i < sheet.getListView().getAdapter().getCount(); i++) {
            items.add(String.valueOf(sheet.getListView().getAdapter().getItem(i)));
        }
        // The sheet lists seven channels; the last one copies text, joining the text and linkUrl
        // with a space and leaving the title out.
        assertEquals(7, items.size());
        shadowOf(sheet).clickOnItem(items.size() - 1);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Come along http://m.vendor.example/t/1", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cameraPhotoComesBackToThePageAsBase64List() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        util.openCamera();
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output URI the app hands the camera is resolved back to a file through the provider,
        // and it must be PhotoUtil.NAME_CAMERA_IMG; the test then writes the picture there itself.
        File output = media.file(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(PhotoUtil.NAME_CAMERA_IMG, output.getPath());
        writeJpeg(output, Color.RED);
        // RESULT_OK with null data mirrors a camera that wrote to EXTRA_OUTPUT, so the app must
        // read the photo from the file.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        run(1000);
        assertPhotos(vbridgeCallback(web, "openCamera"), 1);
    }

    @Test
    public void twoPicturesPickedFromAnAlbumComeBackToThePage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 1; i <= 3; i++) {
            File file = new File(dir, "IMG_" + i + ".jpg");
            writeJpeg(file, new Color(40 * i, 90, 200));
            // Three pictures in bucket "b1" and one in "b2" give two albums.
            media.add(i, file, "b1", "Camera");
        }
        File shot = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/S_1.jpg");
        shot.getParentFile().mkdirs();
        writeJpeg(shot, Color.GREEN);
        media.add(4, shot, "b2", "Screenshots");

        util.pickPhotos(2);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PicAlbumActivity.PIC_ALBUM, pick.requestCode);
        PicAlbumActivity albums = Robolectric.buildActivity(PicAlbumActivity.class, pick.intent).setup().get();
        ListView list = albums.findViewById(R.id.lv_album);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult choose = shadowOf(albums).getNextStartedActivityForResult();
        PicChoiceActivity grid = Robolectric.buildActivity(PicChoiceActivity.class, choose.intent).setup().get();
        assertEquals("Camera", ((TextView) grid.findViewById(R.id.tv_title)).getText().toString());
        // The limit of 2 passed to pickPhotos must carry through the album list to the grid's
        // subtitle.
        assertEquals("最多可选择2张", ((TextView) grid.findViewById(R.id.tv_sub_title)).getText().toString());
        GridView pictures = grid.findViewById(R.id.album_pic_gv);
        // populateItems lays out the grid's children so their select panels exist and can be
        // clicked.
        shadowOf(pictures).populateItems();
        assertEquals(3, pictures.getChildCount());
        for (int i = 0; i < 3; i++) {
            pictures.getChildAt(i).findViewById(R.id.album_pic_select_panel).performClick();
        }
        // Selecting the third picture is refused with a toast, leaving the selected count at 2.
        assertEquals("最多可上传2张照片", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) grid.findViewById(R.id.album_count_text)).getText().toString());
        grid.findViewById(R.id.album_pic_bottom).performClick();
        run(1500);
        assertTrue(grid.isFinishing());
        // Results go back hop by hop with receiveResult, each using the result code, and for the
        // page the result intent, that the finishing activity set.
        shadowOf(albums).receiveResult(choose.intent, shadowOf(grid).getResultCode(), null);
        assertTrue(albums.isFinishing());
        shadowOf(page).receiveResult(pick.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        run(100);
        assertPhotos(vbridgeCallback(web, "pickPhotos"), 2);
    }

    /** Each photo of the list is a Base64 JPEG. */
    private static void assertPhotos(JSONObject answer, int count) throws Exception {
        JSONArray photos = answer.getJSONArray("photoList");
        assertEquals(count, photos.length());
        for (int i = 0; i < count; i++) {
            byte[] jpeg = Base64.decode(photos.getString(i), Base64.DEFAULT);
            // Only the first two bytes, 0xFF 0xD8, are checked; length > 2 rules out an empty or
            // cut-off string.
            assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        }
    }

    private static void writeJpeg(File file, Color color) throws Exception {
        // An 80×60 solid-colour image is enough to give a decodable JPEG file.
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 80, 60);
        g.dispose();
        ImageIO.write(image, "jpg", file);
    }

    /** The device's media store: the pictures a test puts on the device, and the files it scans. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Each row holds, in the order of query's columns: id, absolute path, bucket id, bucket
         * name, orientation 0, and date added as 1000 - id, so id 1 gets "999" and id 4 gets
         * "996".
         */
        private final List<Object[]> rows = new ArrayList<Object[]>();

        void add(int id, File file, String bucketId, String bucketName) {
            rows.add(new Object[]{id, file.getAbsolutePath(), bucketId, bucketName, 0, String.valueOf(1000 - id)});
        }

        /** The file of a media item. */
        File file(Uri item) {
            for (Object[] row : rows) {
                // Matches the URI's last segment against the row id, so ".../media/3" yields the
                // row added with id 3; an unknown id returns null.
                if (String.valueOf(row[0]).equals(item.getLastPathSegment())) {
                    return new File((String) row[1]);
                }
            }
            return null;
        }

        /** scan_file: the file becomes a media item; its content URI answers. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Every call is treated as a scan of path, whatever method it names.
            File file = new File(path);
            // The id is 100 plus the row count before adding, and after adding, 99 plus the count
            // gives the same number: with four rows, the new row gets id 104 and the URI ends in
            // 104.
            add(100 + rows.size(), file, file.getParent(), file.getParentFile().getName());
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (99 + rows.size())));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_ADDED};
            // The cursor holds exactly the requested columns in the requested order, each looked
            // up by name in columns; selection and sortOrder are ignored, so every row comes back
            // in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    out[i] = row[java.util.Arrays.asList(columns).indexOf(projection[i])];
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every item reports image/jpeg.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

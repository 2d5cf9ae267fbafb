package ctrip.android.tour.im.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import ctrip.android.tour.R;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.business.bus.Bus;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import standin.im.ChatStore;

import static ctrip.android.tour.im.ui.ChatScreens.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Robolectric handle bitmaps with real native code for every test in
 * the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {

    private ChatScreens chats;

    @Before
    public void setUp() throws Exception {
        chats = new ChatScreens();
        // Unlike ChatActivityRulesTest, the member is logged in before every test, so messages
        // arrive while the chat is open.
        chats.host.loginAndWait(chats.me);
    }

    @After
    public void tearDown() throws Exception {
        chats.end();
    }

    private ChatActivity open(Intent intent) throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        chats.host.run(500);
        return chat;
    }

    @Test
    public void callImOpensTheChatAndTextGoesBothWays() throws Exception {
        // callIm takes a JSON request with method "chat" and returns the intent it would start,
        // which must target ChatActivity.
        Intent open = chats.callIm("{\"method\":\"chat\",\"uid\":\"" + chats.partner + "\"}");
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = open(open);
        ((TextView) chat.findViewById(R.id.chat_input)).setText("hello there");
        chat.findViewById(R.id.chat_send_button).performClick();
        // The text must reach the partner, then show in the member's list, and the partner's reply
        // must then appear in the same list.
        assertTrue(chats.host.await(() -> chats.received(chats.partner, "hello there"), 10000));
        XListView list = chat.findViewById(R.id.chat_listview);
        assertTrue(chats.host.await(() -> rowShowing(list, "hello there") >= 0, 5000));
        chats.im.sendAs(chats.partner, chats.me, "hi back");
        assertTrue(chats.host.await(() -> rowShowing(list, "hi back") >= 0, 10000));
    }

    @Test
    public void aChatLinkHandsOnTheWholeShopAddressItCarries() throws Exception {
        String shop = "http://m.fat.example/webapp/shop?id=7&from=im";
        // Uri.encode keeps the shop URL's own ?, & and = from splitting the outer query, so the
        // extra must come back whole, including from=im.
        Intent open = chats.link("ctrip://wireless/tour_chat?uid=" + chats.partner + "&bizType=2&homeUrl=" + Uri.encode(shop));
        assertEquals(shop, open.getStringExtra(ChatActivity.SCHEMA_HOME_URL));
    }

    @Test
    public void pictureFromTheGalleryIsUploadedAndSent() throws Exception {
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        // A small 64 by 48 RGB image with a filled square, written as a real JPEG into the app
        // cache.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 20, 20);
        ImageIO.write(image, "jpg", jpg);
        // The storage permission is granted first so the picker can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = open(chats.link("ctrip://wireless/tour_chat?uid=" + chats.partner + "&bizType=2"));
        GridView more = chat.findViewById(R.id.chat_gridview_msg);
        // Item 0 of the more grid starts a GET_CONTENT pick for result, which the test answers
        // with the file's URI.
        more.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        assertTrue(chats.host.await(() -> chats.host.server.uploads.files.size() == 1, 10000));
        String url = chats.host.server.uploads.files.values().iterator().next().url;
        // The upload must produce an http URL under that files path.
        assertTrue(url, url.startsWith("http://") && url.contains("/image/v1/api/files/im/"));
        assertTrue(chats.host.await(() -> {
            for (ChatStore.Msg m : chats.im.received(chats.partner)) {
                // Slashes are unescaped first because the JSON body may write them as \/, and then
                // the URL is matched as a quoted url field.
                if (m.body.replace("\\/", "/").contains("\"url\":\"" + url + "\"")) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    @Test
    public void longTextIsWarnedAndAPlaceFromTheLocationPageIsSent() throws Exception {
        ChatActivity chat = open(chats.link("ctrip://wireless/tour_chat?uid=" + chats.partner + "&bizType=2"));
        // A 300-character text raises the too-long toast as soon as it is set, before any send.
        char[] text = new char[300];
        java.util.Arrays.fill(text, 'a');
        ((TextView) chat.findViewById(R.id.chat_input)).setText(new String(text));
        assertEquals(chat.getString(R.string.cttour_chat_input_text_to_long), ShadowToast.getTextOfLatestToast());

        // the H5 location page answers with business code 90001
        H5BusinessJob job = (H5BusinessJob) Bus.callData(chat, "tour/hybridBusinessJob");
        // The listener is null, so the job handles this code without any callback.
        job.doBusinessJob("90001", null, new JSONObject("{\"location\":{\"lng\":121.49,\"lat\":31.24,"
                + "\"address\":\"The Bund\",\"city\":\"Shanghai\",\"thumburl\":\"http://pic.fat.example/map.png\"}}"), null);
        assertTrue(chats.host.await(() -> {
            for (ChatStore.Msg m : chats.im.received(chats.partner)) {
                // The sent location is matched by its address and latitude in the partner's
                // received bodies.
                if (m.body.contains("The Bund") && m.body.contains("31.24")) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }
}

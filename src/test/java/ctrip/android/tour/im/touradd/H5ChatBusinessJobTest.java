/*
 * Sends chat codes to the H5 business job handed out by the tour/hybridBusinessJob bus entry and
 * checks its JSON answers against the chat server held by ChatHost. Each test makes two new
 * members. The partner sends messages before the other member logs in, and answer blocks until the
 * job's listener is called, up to 10 seconds. tearDown logs the host out so the next test starts
 * without a session.
 */
package ctrip.android.tour.im.touradd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.imlib.ChatHost;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.business.bus.Bus;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat codes the H5 pages send, answered by the job the tour bus hands out. */
@RunWith(RobolectricTestRunner.class)
public class H5ChatBusinessJobTest {

    private ChatHost host;
    private ImServer im;
    private String me;
    private String partner;

    @Before
    public void setUp() throws Exception {
        host = ChatHost.start(RuntimeEnvironment.getApplication());
        im = host.server.chatRest.im;
        me = host.newMember();
        partner = host.newMember();
    }

    @After
    public void tearDown() throws Exception {
        host.logout();
    }

    private JSONObject answer(String code, JSONObject in) throws Exception {
        // A one-element array lets the anonymous listener hand its result back to the enclosing
        // method.
        final JSONObject[] out = new JSONObject[1];
        // A fresh job is fetched from the bus for every call.
        H5BusinessJob job = (H5BusinessJob) Bus.callData(host.app, "tour/hybridBusinessJob");
        job.doBusinessJob(code, null, in, new H5BusinessJob.BusinessResultListener() {
            @Override
            public void businessResult(H5BusinessJob.eBusinessResultCode code, JSONObject result, String errorInfo) {
                out[0] = result;
            }
        });
        // Polls until the listener sets a result; an answer later than 10 s, or a null result,
        // fails with the code in the message.
        assertTrue(code + " not answered", host.await(() -> out[0] != null, 10000));
        return out[0];
    }

    @Test
    public void pagesReadTheConversationsAndDeleteOne() throws Exception {
        im.sendAs(partner, me, "one");
        im.sendAs(partner, me, "two");
        host.loginAndWait(me);
        // Messages reach the client asynchronously after login, so 80012 is polled for up to 15 s
        // until its unreadCount reads 2; an exception from answer counts as not yet.
        assertTrue(host.await(() -> {
            try {
                return answer("80012", null).optInt("unreadCount") == 2;
            } catch (Exception e) {
                return false;
            }
        }, 15000));
        assertTrue(answer("80012", null).getBoolean("hasMessage"));
        // The 80011 answer lists one conversation for the partner, with the last text and both
        // messages unread.
        JSONArray list = answer("80011", null).getJSONArray("data");
        assertEquals(1, list.length());
        // Compared ignoring case because the partner id in the answer may differ in case from the
        // one created.
        assertTrue(partner.equalsIgnoreCase(list.getJSONObject(0).getString("partnerId")));
        assertEquals("two", list.getJSONObject(0).getString("lastMessage"));
        assertEquals(2, list.getJSONObject(0).getInt("unreadCount"));

        // 80014 is sent the lower-cased partner id and must answer result 1; the conversation then
        // has to be gone from the server store and from the next 80011 list.
        assertEquals(1, answer("80014", new JSONObject().put("id", partner.toLowerCase())).getInt("result"));
        assertTrue(im.store.conversations(me).isEmpty());
        assertEquals(0, answer("80011", null).getJSONArray("data").length());
    }
}

/*
 * Builds the shared chat test setup. The constructor starts a ChatHost on the Robolectric
 * application and registers two members, me and partner, whose ids the tests use to send and check
 * messages through the ImServer. callIm and link drive the two entry points, the home page's
 * CallIM bridge and tour/handleURL, and return the Intent each one starts, which the caller then
 * builds into an activity. rowShowing and hasText search list rows for visible text. end must run
 * after each test so that the next one starts logged out.
 */
package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.chat.utils.LoginInOrOutModel;
import ctrip.android.imlib.ChatHost;
import ctrip.android.tour.im.utils.CtripChatStatusManager;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.VbkTests;
import ctrip.vbooking.link.vbk.activity.WebActivity;
import ctrip.vbooking.link.vbk.webClient.MyWebViewClient;
import standin.im.ChatStore;
import standin.im.ImServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the chat screen tests share: a member logged in to chat, a second member, the home page's CallIM and the lists' texts. */
final class ChatScreens {

    final ChatHost host;
    final ImServer im;
    final String me;
    final String partner;

    ChatScreens() throws Exception {
        host = ChatHost.start(RuntimeEnvironment.getApplication());
        // im comes from the host's own server, so it sees the same messages and stores as the app
        // under test.
        im = host.server.chatRest.im;
        me = host.newMember();
        partner = host.newMember();
    }

    /** Logs out and waits until the chat logout has closed the member's store. */
    void end() throws Exception {
        host.logout();
        // Both must hold before the next test starts: the app-side login status has dropped to
        // none, and the server no longer counts me as online.
        host.await(() -> LoginInOrOutModel.getInstance().getCurrentLoginStatus() == CtripChatStatusManager.UserLoginStatus.none
                && !im.isOnline(me), 10000);
    }

    /** The screen the home page's CallIM bridge starts for the JSON the page sends. */
    Intent callIm(String json) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A web page has to be open first, because CallIM is reached only through the
        // WebActivity's WebViewClient; the page is the next activity home starts.
        Bus.callData(home, "vbk/vbkOpenUrl", "{\"url\":\"http://mobile.fat.example/webapp/a\",\"title\":\"A\"}");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(ctrip.vbooking.link.vbk.R.id.homeWebView);
        MyWebViewClient client = (MyWebViewClient) shadowOf(web).getWebViewClient();
        // A true result shows that the client handled the bridge URL itself instead of letting the
        // WebView load it; the screen it opened is then the page's next started activity.
        assertTrue(client.shouldOverrideUrlLoading(web, VbkTests.bridgeCall("CallIM", json)));
        return shadowOf(page).getNextStartedActivity();
    }

    /** The screen tour/handleURL starts for a chat link. */
    Intent link(String url) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The home activity only serves as the context to start from; tour/handleURL receives the
        // parsed Uri.
        Bus.callData(home, "tour/handleURL", android.net.Uri.parse(url));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * True when any message the server recorded for uid has exactly this body; a body that merely
     * contains the text does not count.
     */
    boolean received(String uid, String body) {
        for (ChatStore.Msg m : im.received(uid)) {
            if (m.body.equals(body)) {
                return true;
            }
        }
        return false;
    }

    /** The list row (adapter position) that shows the text, or -1. */
    static int rowShowing(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // Each row is built from the adapter with no convert view, so rows off screen are checked
        // too, and the result is an adapter position, not a child index.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (hasText(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    static boolean hasText(View v, String text) {
        // A matching TextView counts only if it is itself VISIBLE; the visibility of its parents
        // is not checked.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
            return true;
        }
        // Depth-first over the children, returning at the first match.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

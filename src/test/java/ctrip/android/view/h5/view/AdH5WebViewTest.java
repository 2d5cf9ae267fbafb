/*
 * Builds an AdH5WebView inside a fragment attached to a Robolectric activity, calls init, and
 * checks the web view's resulting settings, WebViewClient and storage JavaScript interface through
 * its shadow.
 */
package ctrip.android.view.h5.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import ctrip.android.view.h5.plugin.H5StoragePlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdH5WebViewTest {

    @Test
    public void initAppliesTheSettingsTheClientAndThePlugins() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        // commitNow attaches the fragment synchronously, so it is already added when init receives
        // it.
        activity.getSupportFragmentManager().beginTransaction().add(page, "ad").commitNow();
        AdH5WebView webView = new AdH5WebView(activity);
        webView.init(page, webView, "http://mobile.fat.example/webapp/ad/index.html", null);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Mixed content must be in compatibility mode, and the user agent must carry the app's
        // marker text.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        assertTrue(webView.getSettings().getUserAgentString().contains("_eb64__Ctrip_CtripWireless_"));
        assertNotNull(shadow.getWebViewClient());
        assertNotNull(shadow.getJavascriptInterface(H5StoragePlugin.TAG));
    }
}

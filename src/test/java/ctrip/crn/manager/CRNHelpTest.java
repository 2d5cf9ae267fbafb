/*
 * Tests CRNHelp. It decides whether a CRN URL can be debugged: for an online bundle outside
 * production, it stores the bundle's host as the React dev host, and the answer needs the overlay
 * permission. It starts a CRN page from the application context and lists the React packages. It
 * resolves local image names and file URIs once a local image handler is set for a URL.
 */
package ctrip.crn.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.facebook.react.views.imagehelper.ResourceUriHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import ctrip.crn.CRNBaseActivity;
import ctrip.crn.CRNBaseReactPackage;
import ctrip.crn.url.CRNURL;
import ctrip.vbooking.link.vbk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CRNHelpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlineBundleOutsideProductionSetsTheDevHostAndNeedsOverlayPermission() {
        // FAT puts the app outside production, where online bundles may be debugged.
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        // The URL names a host and port serving index.android.js, which makes it an online bundle.
        CRNURL online = new CRNURL("http://10.32.25.134:5389/rnmessage/index.android.js?CRNModuleName=RNMessage&CRNType=1");
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(CRNHelp.isCRNCanDebug(online, app));
        // The host is stored even while the overlay permission is missing, so it is in place
        // before the permission is granted.
        assertEquals("10.32.25.134:5389",
                PreferenceManager.getDefaultSharedPreferences(app).getString("debug_http_host", null));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(CRNHelp.isCRNCanDebug(online, app));

        // Cleared, so the null check below proves the local URL wrote no host.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // A "_crn_config" path is a packaged bundle, not online: it cannot be debugged and writes
        // no host.
        assertFalse(CRNHelp.isCRNCanDebug(new CRNURL("/rn_message/_crn_config?CRNModuleName=CtripApp"), app));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("debug_http_host", null));
    }

    @Test
    public void crnPageStartsFromTheApplicationInANewTaskWithItsPackages() {
        CRNURL url = new CRNURL("/rn_tour/_crn_config?CRNModuleName=CtripApp&CRNType=1");
        // Started from the application rather than an activity, which is why NEW_TASK must be set.
        assertTrue(CRNHelp.startReactNativeActivity(url, app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CRNBaseActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The extra holds the CRNURL itself; its toString gives back the URL text.
        assertEquals(url.getUrl(), started.getSerializableExtra(CRNHelp.INTENT_COMPONENT_NAME).toString());

        // MainReactPackage comes first and CRNBaseReactPackage second.
        assertTrue(CRNHelp.getPackages().get(0) instanceof MainReactPackage);
        assertTrue(CRNHelp.getPackages().get(1) instanceof CRNBaseReactPackage);
    }

    @Test
    public void localImagesResolveToTheAppDrawablesAndUnbundleFilesToFileUris() throws Exception {
        CRNHelp.setLocalImageHandler(new CRNURL("/rn_tour/_crn_config?CRNModuleName=CtripApp"));
        assertEquals(R.drawable.common_pic_loading_l, new CRNLocalSourceHandler().resolveResourceId(app, "common_pic_loading_l"));
        // An unknown name resolves to 0 instead of failing.
        assertEquals(0, new CRNLocalSourceHandler().resolveResourceId(app, "no_such_image"));
        // The helper lowercases the name and turns '-' into '_', so "Common-Pic-Loading-L" finds
        // the same drawable.
        assertEquals(R.drawable.common_pic_loading_l, ResourceDrawableIdHelper.getResourceDrawableId(app, "Common-Pic-Loading-L"));

        File image = new File(app.getFilesDir(), "rn_tour_logo.png");
        assertTrue(image.createNewFile());
        assertEquals("file://" + image.getPath(),
                ResourceUriHelper.resolveResource(app, Uri.parse("file://" + image.getPath())).toString());
        Uri missing = Uri.parse("file:///nowhere/logo.png");
        // A missing file's URI comes back unchanged.
        assertEquals(missing, ResourceUriHelper.resolveResource(app, missing));
    }
}

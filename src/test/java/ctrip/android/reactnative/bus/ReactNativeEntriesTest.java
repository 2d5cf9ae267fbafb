/*
 * Starts the debug screen, types a URL into its custom URL field and checks that CRNBaseActivity
 * is launched and shows that URL. It also checks that the START_CRN_ACTIVITY bus entry answers
 * false and starts nothing for a URL that is not a CRN one, and that an unknown reactnative name
 * answers null.
 */
package ctrip.android.reactnative.bus;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.debug.R;
import ctrip.android.debug.SettingCtripIpConfigActivity;
import ctrip.business.bus.Bus;
import ctrip.crn.CRNBaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug screen's React Native entries open the CRN page asked for. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeEntriesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void customUrlOfTheDebugScreenOpensItsCrnPage() {
        SettingCtripIpConfigActivity debug = Robolectric.buildActivity(SettingCtripIpConfigActivity.class).setup().get();
        // RN_debug is clicked and the main looper idled before the field is used, so the work the
        // click posts has run.
        debug.findViewById(R.id.RN_debug).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String url = "http://127.0.0.1:8081/index.android.bundle?CRNModuleName=RNMessage&CRNType=1";
        ((EditText) debug.findViewById(R.id.custom_url_edit)).setText(url);
        debug.findViewById(R.id.custom_url).performClick();

        // getNextStartedActivity takes the intent that the custom_url click started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CRNBaseActivity.class.getName(), started.getComponent().getClassName());
        CRNBaseActivity page = Robolectric.buildActivity(CRNBaseActivity.class, started).setup().get();
        // The page's first content child is read as a TextView and must contain the typed URL.
        TextView shown = (TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().contains(url));
    }

    @Test
    public void startWithoutACrnUrlOpensNothingAndOtherNamesAnswerNull() {
        // The entry returns Boolean false rather than throwing, and the null that follows shows no
        // activity was started.
        assertEquals(false, Bus.callData(app, "reactnative/START_CRN_ACTIVITY", "http://not.a.crnurl"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(Bus.callData(app, "reactnative/unknown"));
    }
}

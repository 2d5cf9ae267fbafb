/*
 * Launches MainActivity and checks three things: the launch toast reads "Not Rooted", and no
 * homeWebView exists. It then finds the button labelled "Test" in the decor view, clicks it, and
 * expects a log line under the zhiji_memory tag made of two numbers.
 */
package ctrip.android.testview;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Depth-first search for the first Button whose text is exactly "Test"; contentEquals compares
     * with the CharSequence without converting it to a String.
     */
    private static Button testButton(View view) {
        if (view instanceof Button && "Test".contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = testButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void testButtonReadsTheProcessFigures() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Resolving the intent first shows the activity is declared in the manifest before it is
        // built.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Not Rooted", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(ctrip.vbooking.link.vbk.R.id.homeWebView));
        Button button = testButton(activity.getWindow().getDecorView());
        // isShown requires the button and all its ancestors to be visible.
        assertTrue(button != null && button.isShown());
        button.performClick();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("zhiji_memory")) {
            // matches needs the whole message to be digits, exactly two spaces, then digits, such
            // as "1234  5678"; one matching line is enough.
            logged |= item.msg.matches("\\d+  \\d+");
        }
        assertTrue(logged);
    }
}

/*
 * Checks how H5URLCommand reads a page's JSON argument. The one-argument form returns the object's
 * fields and also repeats the object as the only entry of dataList. The two-argument form keeps
 * the object for getArgumentsDict2.
 */
package ctrip.android.view.h5.plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class H5URLCommandTest {

    @Test
    public void aPageArgumentIsReadAtTopLevelAndAsTheOnlyDataListEntry() throws Exception {
        H5URLCommand cmd = new H5URLCommand("{\"key\":\"k\",\"callback_tagname\":\"cb\"}");
        assertEquals("cb", cmd.getCallbackTagName());
        assertEquals("k", cmd.getArgumentsDict().getString("key"));
        // A single object with no dataList is wrapped, so dataList[0].key equals the top-level
        // key.
        assertEquals("k", cmd.getArgumentsDict().getJSONArray("dataList").getJSONObject(0).getString("key"));

        H5URLCommand list = new H5URLCommand("{\"dataList\":[{\"title\":\"a\"},{\"title\":\"b\"}]}");
        // A dataList that is already given is kept as it is, with both entries.
        assertEquals(2, list.getArgumentsDict().getJSONArray("dataList").length());
        // A missing callback_tagname gives an empty string, not null.
        assertEquals("", list.getCallbackTagName());
    }

    @Test
    public void theFastFormKeepsTheObjectAndBadTextGivesNoArguments() {
        H5URLCommand fast = new H5URLCommand("{\"url\":\"u\",\"callback_tagname\":\"cb\"}", "fast");
        assertEquals("u", fast.getArgumentsDict2().getString("url"));
        assertEquals("cb", fast.getCallbackTagName());
        // Text that is not JSON gives an empty arguments object, not an exception.
        assertEquals(0, new H5URLCommand("not json").getArgumentsDict().length());
        // An empty second argument gives null from getArgumentsDict2, unlike the fast form.
        assertNull(new H5URLCommand("{\"a\":1}", "").getArgumentsDict2());
    }
}

/*
 * Tests SearchGetSearchTip, which answers through a BusObject listener with a flag, a tip text and
 * a search URL. The first call gets the tip from the server's "/searchapp/search". The second is
 * answered from a cache without any new request.
 */
package ctrip.business.bu.search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import ctrip.base.crash.CrashUtilsTest;
import ctrip.business.bus.BusObject;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchGetSearchTipTest {

    /**
     * A one-element array, so the anonymous listener can write the latest answer into it.
     */
    private final Object[][] answer = new Object[1][];

    private final BusObject.AsyncCallResultListener listener = new BusObject.AsyncCallResultListener() {
        @Override
        public void asyncCallResult(String result, Object... data) {
            // Keeps the result string and the first two data values, the tip text and the URL.
            answer[0] = new Object[]{result, data[0], data[1]};
        }
    };

    private Object[] ask() throws Exception {
        // Cleared first, so the wait below sees only this call's answer.
        answer[0] = null;
        SearchGetSearchTip.getInstance(listener);
        assertTrue(CrashUtilsTest.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        }, 5000));
        return answer[0];
    }

    @Test
    public void tipComesFromTheServerThenFromTheCache() throws Exception {
        StandInServer server = StandInServer.start();
        server.platform.searchTips.put("0", "西湖/灵隐寺");
        Object[] first = ask();
        assertEquals("0", first[0]);
        assertEquals("西湖/灵隐寺", first[1]);
        assertEquals("http://m.search.example/webapp/search?cityid=0", first[2]);

        int requests = server.count("/searchapp/search");
        server.platform.searchTips.put("0", "changed");
        Object[] second = ask();
        // "1" marks the cached answer, against "0" from the server; the tip stays the first one
        // even though the server's tip changed.
        assertEquals("1", second[0]);
        assertEquals("西湖/灵隐寺", second[1]);
        // An unchanged request count shows the second answer made no request.
        assertEquals(requests, server.count("/searchapp/search"));
    }
}

/*
 * Checks that HistoryDialog lists the logged-in member's earlier visits of one business type. The
 * test seeds four visits on StandInServer, sets user_id, and shows the dialog with params naming a
 * tour product. It then finds the dialog's ListView and waits through CrashUtilsTest.runUntil
 * until the adapter fills. Showing it again with no user_id must leave the list empty.
 */
package ctrip.android.view.history;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ctrip.android.view.history.services.JsHistoryParams;
import ctrip.base.crash.CrashUtilsTest;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryDialogTest {

    /**
     * Builds one visit record whose detailURL is made from the type and product id, for example
     * tour/11.
     */
    private static JSONObject visit(String bizType, String productId, String title) {
        JSONObject v = new JSONObject();
        v.put("bizType", bizType);
        v.put("productId", productId);
        v.put("title", title);
        v.put("detailURL", "http://m.fat.example/webapp/" + bizType + "/" + productId);
        return v;
    }

    /**
     * A depth-first search that returns the first ListView under the view, or null if there is
     * none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showListsTheMembersHistoryOfTheBusinessType() throws Exception {
        StandInServer server = StandInServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit()
                .putString("envType", "FAT").commit();
        BusinessController.setAttribute(CacheKeyEnum.user_id, "M7001");
        // Member M7001 gets tour 11, hotel 12 and tour 13; M7002's tour 14 belongs to someone
        // else.
        server.platform.visit("M7001", visit("tour", "11", "西湖一日游"));
        server.platform.visit("M7001", visit("hotel", "12", "湖滨酒店"));
        server.platform.visit("M7001", visit("tour", "13", "灵隐寺半日游"));
        server.platform.visit("M7002", visit("tour", "14", "别人的"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final HistoryDialog dialog = new HistoryDialog(activity);
        JsHistoryParams params = new JsHistoryParams();
        params.bizType = "tour";
        params.productId = "13";
        // The dialog is shown for tour product 13, the product the page is on.
        dialog.show(params);
        final ListView listView = list(dialog.getWindow().getDecorView());
        assertTrue(CrashUtilsTest.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter().getCount() > 0;
            }
        }, 5000));
        // Of the four visits only tour 11 is left: hotel 12 has the wrong type, 13 is the current
        // product, and 14 belongs to M7002.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("西湖一日游", listView.getAdapter().getItem(0));

        // Without a user id the same params give no entries.
        BusinessController.removeAttribute(CacheKeyEnum.user_id);
        dialog.show(params);
        assertTrue(CrashUtilsTest.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter().getCount() == 0;
            }
        }, 2000));
    }
}

/*
 * Drives the invoice title list screen under Robolectric against the server object that
 * PersonInfoRun.start returns. A member is logged in before each test and logged out after it. The
 * open helper starts the activity with a show type and an optional preselected title, lets queued
 * work run, and returns the list fragment. The tap, withText, row and rowTitle helpers click views
 * and read adapter rows as the screen binds them. Each test checks both what the screen shows and
 * what the server kept for UID, so screen and server state must agree.
 */
package ctrip.android.personinfo.invoice.view;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.personinfo.PersonInfoRun;
import ctrip.android.personinfo.R;
import ctrip.android.personinfo.invoice.InvoiceUtil;
import ctrip.business.bus.Bus;
import ctrip.business.other.model.CustomerUserInvoiceModel;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTitleListActivityTest {

    /**
     * The member id under which the server holds invoice titles; the tests seed and read that list
     * under this id, so it must be the user that the setUp login produces.
     */
    private static final String UID = "M00000001";
    /**
     * The edit fragment is looked up with its class name as tag, so a null lookup means the edit
     * screen has closed.
     */
    private static final String EDIT_TAG = InvoiceTitleEditBaseFragment.class.getName();

    private StandInServer server;
    private Application app;
    private InvoiceTitleListActivity page;

    @Before
    public void setUp() throws Exception {
        // start has to come before logIn, because the login goes to the server that start returns.
        server = PersonInfoRun.start();
        app = RuntimeEnvironment.getApplication();
        PersonInfoRun.logIn("advisor", "secret123");
    }

    @After
    public void tearDown() {
        // Logging out through the bus after each test keeps one test's session from reaching the
        // next.
        Bus.callData(app, "login/logOut");
    }

    private InvoiceTitleListBaseFragment open(InvoiceTitleListBaseFragment.ShowType type, String title) throws Exception {
        // The show type travels as its ordinal, so reordering the ShowType constants changes what
        // the extra means; a null title means no title is preselected.
        Intent intent = new Intent(app, InvoiceTitleListActivity.class)
                .putExtra(InvoiceTitleListBaseFragment.KEY_OF_SHOW_TYPE, type.ordinal())
                .putExtra(InvoiceTitleListBaseFragment.KEY_OF_TITLE_DATA, title);
        // setup runs create, start and resume, and run(1000) lets the first title load finish
        // before the fragment is read; get(0) expects the list fragment to be the first one added.
        page = Robolectric.buildActivity(InvoiceTitleListActivity.class, intent).setup().get();
        PersonInfoRun.run(1000);
        return (InvoiceTitleListBaseFragment) fm().getFragments().get(0);
    }

    private FragmentManager fm() {
        return page.getSupportFragmentManager();
    }

    /** Taps a view; taps closer than the app's double-tap window would be dropped. */
    private void tap(View view) throws Exception {
        Thread.sleep(600);
        assertTrue(view.performClick());
        // performClick returns true only when a click listener ran, so the assertion fails on a
        // view nothing listens to; the run afterwards gives the request or fragment change time to
        // finish.
        PersonInfoRun.run(1500);
    }

    /**
     * A depth-first search that returns the first TextView (Button included, as it extends
     * TextView) whose whole text matches, or null; the loop condition doubles as the ViewGroup
     * check, so a leaf view ends the search at once.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String rowTitle(View row) {
        return ((TextView) row.findViewById(R.id.invoice_title_value)).getText().toString();
    }

    /**
     * Asks the adapter for the row directly, so rows can be read without the ListView laying them
     * out; passing an earlier row as convertView exercises the adapter's reuse path.
     */
    private static View row(InvoiceTitleListBaseFragment list, int position, View convertView) {
        ListView listView = list.mListView;
        return listView.getAdapter().getView(position, convertView, listView);
    }

    @Test
    public void titleAddedInTheEditScreenIsListedAndKeptByTheServer() throws Exception {
        InvoiceTitleListBaseFragment list = open(InvoiceTitleListBaseFragment.ShowType.LOOK, null);
        tap(list.getView().findViewById(R.id.add_invoice_title_layout_new));
        InvoiceTitleEditBaseFragment edit = (InvoiceTitleEditBaseFragment) fm().findFragmentByTag(EDIT_TAG);
        // The title is typed with spaces, and the assertions below expect it back without them,
        // both on the server and in the first row.
        edit.mInvoiceTitleInforbar.setEditorText("上海 星辰 贸易有限公司");
        tap(withText(edit.getView(), "完成"));

        // The new title is expected at index 0 of the server's list for the member.
        assertEquals("上海星辰贸易有限公司", server.signIn.personInfo.invoiceTitles(UID).get(0));
        assertNull(fm().findFragmentByTag(EDIT_TAG));
        assertEquals("上海星辰贸易有限公司", rowTitle(row(list, 0, null)));
    }

    @Test
    public void editModeShowsDeleteOnReusedRowsAndDeletesOnTheServer() throws Exception {
        // Seeding before open means the first load already lists this title at position 0.
        server.signIn.personInfo.addInvoiceTitle(UID, "待删除抬头");
        InvoiceTitleListBaseFragment list = open(InvoiceTitleListBaseFragment.ShowType.LOOK, null);
        View first = row(list, 0, null);
        // Outside edit mode the row's delete control is GONE.
        assertEquals(View.GONE, first.findViewById(R.id.invoice_title_delete).getVisibility());

        tap(withText(list.getView(), "编辑"));
        // Passing the old row as convertView checks that a reused row is rebound to edit mode and
        // does not keep its GONE delete control.
        View reused = row(list, 0, first);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.invoice_title_delete).getVisibility());
        tap(reused.findViewById(R.id.invoice_title_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PersonInfoRun.run(1500);

        assertFalse(server.signIn.personInfo.invoiceTitles(UID).contains("待删除抬头"));
        // Every row is scanned, not just position 0, because other titles may remain after the
        // delete.
        for (int i = 0; i < list.mListView.getAdapter().getCount(); i++) {
            assertFalse("待删除抬头".equals(rowTitle(row(list, i, null))));
        }
    }

    @Test
    public void selectModeMarksTheGivenTitleAndReturnsTheTappedOne() throws Exception {
        server.signIn.personInfo.addInvoiceTitle(UID, "北京甲公司");
        server.signIn.personInfo.addInvoiceTitle(UID, "北京乙公司");
        InvoiceTitleListBaseFragment list = open(InvoiceTitleListBaseFragment.ShowType.SELECT, "北京甲公司");
        // The title added second is expected first, so the list is checked in the order opposite
        // to seeding.
        assertEquals(Arrays.asList("北京乙公司", "北京甲公司"),
                Arrays.asList(rowTitle(row(list, 0, null)), rowTitle(row(list, 1, null))));
        // Only the row whose title equals the title passed in the intent is marked selected.
        assertFalse(row(list, 0, null).findViewById(R.id.invoice_title_select).isSelected());
        assertTrue(row(list, 1, null).findViewById(R.id.invoice_title_select).isSelected());

        // The same wait that tap uses, needed here because performItemClick is called directly;
        // the tap must finish the activity and put the tapped title in the result under the same
        // key used for input.
        Thread.sleep(600);
        list.mListView.performItemClick(null, 0, 0);
        assertTrue(page.isFinishing());
        assertEquals("北京乙公司", shadowOf(page).getResultIntent()
                .getStringExtra(InvoiceTitleListBaseFragment.KEY_OF_TITLE_DATA));
    }

    @Test
    public void selectModeStillReturnsTheTappedTitleAfterTheScreenIsRecreated() throws Exception {
        server.signIn.personInfo.addInvoiceTitle(UID, "北京丙公司");
        Intent intent = new Intent(app, InvoiceTitleListActivity.class)
                .putExtra(InvoiceTitleListBaseFragment.KEY_OF_SHOW_TYPE, InvoiceTitleListBaseFragment.ShowType.SELECT.ordinal());
        // recreate destroys and rebuilds the activity, so the item click below must still work on
        // the restored fragment; no preselected title is given.
        page = Robolectric.buildActivity(InvoiceTitleListActivity.class, intent).setup().recreate().get();
        PersonInfoRun.run(1000);
        InvoiceTitleListBaseFragment list = (InvoiceTitleListBaseFragment) fm().getFragments().get(0);
        Thread.sleep(600);
        list.mListView.performItemClick(null, 0, 0);
        assertTrue(page.isFinishing());
        assertEquals("北京丙公司", shadowOf(page).getResultIntent()
                .getStringExtra(InvoiceTitleListBaseFragment.KEY_OF_TITLE_DATA));
    }

    @Test
    public void invalidTitleIsRefusedBeforeSending() throws Exception {
        InvoiceTitleListBaseFragment list = open(InvoiceTitleListBaseFragment.ShowType.LOOK, null);
        tap(list.getView().findViewById(R.id.add_invoice_title_layout_new));
        InvoiceTitleEditBaseFragment edit = (InvoiceTitleEditBaseFragment) fm().findFragmentByTag(EDIT_TAG);
        // The count on this path is taken before saving and compared after, because earlier
        // requests already make it nonzero.
        int saves = server.count("/sotp/95008201");
        // A title made only of spaces, which must be refused with a toast and no request.
        edit.mInvoiceTitleInforbar.setEditorText("   ");
        tap(withText(edit.getView(), "完成"));

        assertEquals(saves, server.count("/sotp/95008201"));
        assertTrue(withText(ShadowToast.getLatestToast().getView(), "请输入正确的发票抬头") != null);
        // Boundary check on the validator: exactly MAX_TITLE_LENGTH characters pass, one more
        // fails, and a title with markup fails too.
        char[] longest = new char[InvoiceUtil.MAX_TITLE_LENGTH];
        Arrays.fill(longest, '甲');
        assertTrue(InvoiceUtil.checkInvoiceTitle(new String(longest)));
        assertFalse(InvoiceUtil.checkInvoiceTitle(new String(longest) + "甲"));
        assertFalse(InvoiceUtil.checkInvoiceTitle("<b>公司</b>"));
    }

    @Test
    public void editScreenWithoutShowTypeOpensWithoutDelete() throws Exception {
        // The list is opened only to get an activity and fragment manager that can host the edit
        // fragment.
        open(InvoiceTitleListBaseFragment.ShowType.LOOK, null);
        CustomerUserInvoiceModel title = new CustomerUserInvoiceModel();
        title.inforID = 7;
        title.title = "广州丙公司";
        Bundle arguments = new Bundle();
        arguments.putSerializable(InvoiceTitleEditBaseFragment.KEY_INVOICE_TITLE, title);
        // The edit fragment gets a title but no show type in its arguments; it must prefill the
        // editor and keep the delete button GONE.
        CtripFragmentExchangeController.addFragment(fm(), InvoiceTitleEditBaseFragment.getNewInstance(arguments), EDIT_TAG);
        PersonInfoRun.run(500);

        InvoiceTitleEditBaseFragment edit = (InvoiceTitleEditBaseFragment) fm().findFragmentByTag(EDIT_TAG);
        assertEquals("广州丙公司", edit.mInvoiceTitleInforbar.getEditorText());
        assertEquals(View.GONE, edit.getView().findViewById(R.id.button_delete_invoice_title).getVisibility());
    }
}

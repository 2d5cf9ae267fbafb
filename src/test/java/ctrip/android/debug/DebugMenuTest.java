/*
 * Opens the debug settings screen the way the app does: MainActivity's debug button, then
 * InputActivity's debug entry. It then checks what the menu's buttons do: which fragment shows,
 * which activity starts, which pages load, whether a saved server address is used by the next
 * request, and how the date dialog limits dates. setUp starts a StandInServer, commits the FAT
 * environment and waits for the application's database. next reads the started activities one at a
 * time, so they must be read in click order.
 */
package ctrip.android.debug;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.debug.console.CtripBirthDialogWithLimite;
import ctrip.android.debug.fragment.SettingCtripIpConfigFragment;
import ctrip.android.debug.fragment.SettingCtripIpFragment;
import ctrip.android.view.h5.pkg.H5PackageManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.business.controller.CtripConfig;
import ctrip.vbooking.link.vbk.activity.InputActivity;
import ctrip.vbooking.link.vbk.VbkTests;
import ctrip.vbooking.link.vbk.activity.MainActivity;
import ctrip.vbooking.link.vbk.activity.WebActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the environment is set before any screen is built.
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        // Waits at most 100 × 20 ms, about 2 s, for the database flag, and carries on without
        // failing if the flag never turns true.
        for (int i = 0; i < 100 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            Thread.sleep(20);
        }
    }

    private Intent next(Class<?> expected) {
        // Takes the oldest started intent not yet read. The test fails if that intent names
        // another activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The debug settings screen, opened as the app opens it: home page debug button, then "debug settings". */
    private SettingCtripIpConfigActivity openMenu() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears any intents started while MainActivity was set up, so next sees the button's
        // intent.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(ctrip.vbooking.link.vbk.R.id.btn).performClick();
        InputActivity input = Robolectric.buildActivity(InputActivity.class, next(InputActivity.class)).setup().get();
        input.findViewById(ctrip.vbooking.link.vbk.R.id.open_debug).performClick();
        return Robolectric.buildActivity(SettingCtripIpConfigActivity.class, next(SettingCtripIpConfigActivity.class)).setup().get();
    }

    private static Fragment shown(SettingCtripIpConfigActivity menu, String tag) {
        // Pending transactions run first, so a fragment added by a click can be found by its tag.
        menu.getSupportFragmentManager().executePendingTransactions();
        return menu.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Collects EditTexts depth first in child order, so they are listed in the order they appear
     * in the layout.
     */
    private static void editTexts(View view, List<EditText> into) {
        if (view instanceof EditText) {
            into.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void theMenuOpensFromTheHomePage() {
        SettingCtripIpConfigActivity menu = openMenu();
        // At first the tag SettingCtripIpConfigFragment holds a SettingCtripIpFragment. The
        // address test finds a SettingCtripIpConfigFragment under the same tag after a click.
        assertTrue(shown(menu, "SettingCtripIpConfigFragment") instanceof SettingCtripIpFragment);
        menu.findViewById(R.id.h5_debug).performClick();
        next(ctrip.android.view.h5.debug.H5TestActivity.class);
    }

    @Test
    public void theDemoButtonsLoadTheirPagesInTheContainer() {
        SettingCtripIpConfigActivity menu = openMenu();
        // Buttons and expected titles are paired by index.
        int[] buttons = {R.id.history_demo, R.id.qunarBind};
        String[] titles = {"History Params Demo", "去哪儿账号测试"};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            WebActivity page = Robolectric.buildActivity(WebActivity.class, next(WebActivity.class)).setup().get();
            assertEquals(titles[i], ((TextView) page.findViewById(ctrip.vbooking.link.vbk.R.id.title)).getText().toString());
            // Both the title bar and the loaded web content must show the title, and the loading
            // layout must show no error view.
            assertEquals(titles[i], VbkTests.pageLoaded((WebView) page.findViewById(ctrip.vbooking.link.vbk.R.id.homeWebView)));
            assertFalse(((CtripLoadingLayout) page.findViewById(ctrip.vbooking.link.vbk.R.id.promotion_loading_content)).getErrorViewVisible());
        }
    }

    @Test
    public void anAddressSavedThereIsUsedByTheNextBusinessRequest() throws Exception {
        // Binds a free port and closes it, so the built-in test address leads nowhere. A request
        // then reaches the server only if the saved address is used.
        ServerSocket closed = new ServerSocket(0);
        CtripConfig.SERVER_IP_TEST = "127.0.0.1";
        CtripConfig.PORT_TEST = closed.getLocalPort();
        closed.close();
        SettingCtripIpConfigActivity menu = openMenu();
        menu.findViewById(R.id.show_serveripset_set).performClick();
        Fragment ipScreen = shown(menu, "SettingCtripIpConfigFragment");
        assertTrue(ipScreen instanceof SettingCtripIpConfigFragment);
        List<EditText> fields = new ArrayList<EditText>();
        editTexts(ipScreen.getView(), fields);
        // The first two EditTexts are taken as host and port, and the last child of the fragment
        // view is clicked to save.
        fields.get(0).setText("127.0.0.1");
        fields.get(1).setText(String.valueOf(server.port()));
        ((ViewGroup) ipScreen.getView()).getChildAt(((ViewGroup) ipScreen.getView()).getChildCount() - 1).performClick();
        // Saving stores the port in SystemParams under androidPhoneEnvPort.
        assertEquals(server.port(), app.getSharedPreferences("SystemParams", Context.MODE_PRIVATE).getInt("androidPhoneEnvPort", 0));

        int before = server.count("/sotp/95009702");
        H5PackageManager.requestAndDownloadH5PackageListForAppStart();
        // Polls up to 50 × 50 ms for the package-list request to arrive, and expects exactly one
        // more than before.
        for (int i = 0; i < 50 && server.count("/sotp/95009702") == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, server.count("/sotp/95009702"));
    }

    @Test
    public void theDateDialogRefusesADateOutsideTheLimitsTyped() {
        openMenu().findViewById(R.id.hotel_birth_dialog_test).performClick();
        CtripBirthDialogWithLimite screen = Robolectric.buildActivity(CtripBirthDialogWithLimite.class, next(CtripBirthDialogWithLimite.class)).setup().get();
        ((EditText) screen.findViewById(R.id.dialog_defaulttime)).setText("20240615");
        ((EditText) screen.findViewById(R.id.dialog_mintime)).setText("20240101");
        ((EditText) screen.findViewById(R.id.dialog_maxtime)).setText("20241231");
        // Default, minimum and maximum are typed as eight-digit year-month-day strings before the
        // dialog is shown.
        screen.findViewById(R.id.dialog_show).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // The picker opens on the day of the typed default.
        assertEquals(15, picker.getDayOfMonth());
        // Picks a date after the typed maximum. DatePicker months are zero-based.
        picker.updateDate(2025, 2, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast reports the typed maximum instead of the picked date, with month 11 being the
        // zero-based last month.
        assertEquals("year : 2024, month : 11, day : 31", ShadowToast.getTextOfLatestToast());
    }
}

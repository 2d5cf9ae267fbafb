/*
 * Reads a CRNURL from its intent and shows a text view describing that page. It turns activity
 * results and visibility changes into event bus posts that the CRN plug-ins subscribe to. The flag
 * set in onPause is consumed by the next onResume, so each return to the foreground posts one
 * toggle event. Results for the login and contact request codes are answered here and not passed
 * to the superclass.
 */
package ctrip.crn;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.crn.coreplugin.CRNAddressBookPlugin;
import ctrip.crn.coreplugin.CRNURLPlugin;
import ctrip.crn.manager.CRNHelp;
import ctrip.crn.url.CRNURL;

/**
 * Host screen of a CRN page, started with the CRNURL in extra CRNHelp.INTENT_COMPONENT_NAME.
 * React Native does not run in this build, so the screen names the page it was asked for.
 * It is the current activity the plug-ins open other screens from, and it tells them, through
 * the event bus, how those screens ended: the login screen (CtripLoginEvent), the contact picker
 * (OnChooseContactEvent), and any page opened over it (ToggleUrlCallbackEvent when it shows again).
 */
public class CRNBaseActivity extends CtripBaseActivityV2 {

    protected CRNURL mCRNURL;
    private boolean mCoveredByPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(CRNHelp.INTENT_COMPONENT_NAME);
        // A missing extra, or one of another type, leaves mCRNURL null, and the screen then shows
        // the missing-address text instead of failing.
        mCRNURL = extra instanceof CRNURL ? (CRNURL) extra : null;
        if (mCRNURL != null) {
            CRNHelp.setLocalImageHandler(mCRNURL);
        }
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        if (mCRNURL == null) {
            text.setText("CRN: 缺少页面地址");
        } else {
            text.setText("CRN 页面: " + mCRNURL.getModuleName() + "\n" + mCRNURL.getUrl()
                    + "\n类型: " + mCRNURL.getRnSourceType() + "\n(本版本不含 React Native 运行环境)");
        }
        setContentView(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCoveredByPage) {
            mCoveredByPage = false;
            CtripEventBus.post(new CRNURLPlugin.ToggleUrlCallbackEvent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause that does not finish the activity sets the flag, whether a new page covers it
        // or not.
        mCoveredByPage = !isFinishing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CtripLoginManager.LOGIN_TAG) {
            // Success needs both RESULT_OK and a user still logged in; loginType is 2 for a
            // non-member login, otherwise 1, and a failure carries the message "cancel login".
            boolean success = resultCode == RESULT_OK && !CtripLoginManager.isLoginOut();
            int loginType = CtripLoginManager.isNonMemberLogin() ? 2 : 1;
            CtripEventBus.post(new CtripLoginManager.CtripLoginEvent(success, loginType, success ? "" : "cancel login"));
            return;
        }
        if (requestCode == CRNAddressBookPlugin.REQUEST_CODE_CHOOSE_CONTACT) {
            // A cancelled picker passes null, which readContact turns into a failure event, so the
            // plug-in's pending call is still answered.
            CtripEventBus.post(readContact(resultCode == RESULT_OK ? data : null));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The name and number of the phone row the picker returned; a failure when there is none. */
    private CRNAddressBookPlugin.OnChooseContactEvent readContact(Intent data) {
        if (data == null || data.getData() == null) {
            return new CRNAddressBookPlugin.OnChooseContactEvent(false, null, null);
        }
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = null;
        try {
            // Only the first row of the returned URI is read, as display name then number in the
            // order of columns.
            cursor = getContentResolver().query(data.getData(), columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new CRNAddressBookPlugin.OnChooseContactEvent(true, cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            // Query errors are printed and fall through to the failure event below; the cursor is
            // closed in every case.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new CRNAddressBookPlugin.OnChooseContactEvent(false, null, null);
    }
}

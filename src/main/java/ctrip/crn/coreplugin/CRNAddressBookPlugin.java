/*
 * Serves one call at a time: callFunction stores the callback and function name, the picker is
 * started on the main thread, and onEvent answers and clears them when the host activity posts the
 * chosen contact. Failures in the launch path go through the same event, so every answer is sent
 * from onEvent. The plug-in registers itself on the event bus when it is constructed.
 */
package ctrip.crn.coreplugin;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.activity.task.UiHandler;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "AddressBook".chooseContact: opens the system contact picker (request code
 * REQUEST_CODE_CHOOSE_CONTACT); the hosting activity posts OnChooseContactEvent with the picked
 * contact, which answers the call with {name, phone}, or a failure when nothing was picked.
 */
public class CRNAddressBookPlugin extends CRNPlugin {

    public static final int REQUEST_CODE_CHOOSE_CONTACT = 0x5A01;

    private Callback chooseCallback;
    private String chooseFunctionName;

    public static class OnChooseContactEvent {
        public boolean success;
        public String name;
        public String phone;

        public OnChooseContactEvent(boolean success, String name, String phone) {
            this.success = success;
            this.name = name;
            this.phone = phone;
        }
    }

    public CRNAddressBookPlugin() {
        CtripEventBus.register(this);
    }

    @Override
    public String getPluginName() {
        return "AddressBook";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        if (isFunctionMatch(function, "chooseContact")) {
            // A second chooseContact before the first is answered replaces the stored callback, so
            // only the latest caller gets the contact.
            chooseCallback = callback;
            chooseFunctionName = function;
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    // When there is no current activity or no app handles the pick intent, a
                    // failure event is posted instead, which answers the call with statusCode 1.
                    if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
                        CtripEventBus.post(new OnChooseContactEvent(false, null, null));
                        return;
                    }
                    activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
                }
            });
        } else {
            invokeCallback(callback, buildFailedMap(function, "unsupported function"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnChooseContactEvent event) {
        // An event with no pending call, such as one after the bridge was destroyed, is ignored.
        if (chooseCallback == null || event == null) {
            return;
        }
        if (event.success) {
            WritableNativeMap contact = new WritableNativeMap();
            // A null name or phone from the picker is sent as an empty string.
            contact.putString("name", event.name == null ? "" : event.name);
            contact.putString("phone", event.phone == null ? "" : event.phone);
            invokeCallback(chooseCallback, buildSuccessMap(chooseFunctionName), contact);
        } else {
            invokeCallback(chooseCallback, buildFailedMap(1, chooseFunctionName, "no contact chosen"));
        }
        // Cleared after answering so a later event cannot invoke the same callback twice.
        chooseCallback = null;
        chooseFunctionName = null;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Dropped so a contact picked after the bridge went away is not sent to it.
        chooseCallback = null;
        chooseFunctionName = null;
    }
}

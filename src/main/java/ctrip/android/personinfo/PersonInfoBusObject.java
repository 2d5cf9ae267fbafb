/*
 * Routes each matching name, case-insensitively, to the CtripPassengerManager singleton and keeps
 * no state of its own. Only the loading-state name returns a value; every other name returns null.
 */
package ctrip.android.personinfo;

import android.content.Context;

import ctrip.android.personinfo.passenger.CtripPassengerManager;
import ctrip.business.bus.BusObject;

/**
 * Answers the "personinfo/..." names the login code calls. The frequent passengers are the
 * "person" data here (LoginSender marks person_loading_state as the passenger download state), so
 * person_download and download_passenger both start the passenger download, with params[0] as
 * isSync; person_loading_state reads or sets its state from the names of an OperateStateEnum and a
 * DownloaderStateEnum and returns the state; logout_action resets the passenger manager. The
 * address and user-info names have no code in this app and answer null.
 */
public class PersonInfoBusObject extends BusObject {

    public PersonInfoBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... params) {
        if ("personinfo/person_download".equalsIgnoreCase(bizName)
                || "personinfo/download_passenger".equalsIgnoreCase(bizName)) {
            // isSync is true only for Boolean.TRUE. A missing param, null or the string "true" all
            // give an async download.
            boolean isSync = params != null && params.length > 0 && Boolean.TRUE.equals(params[0]);
            CtripPassengerManager.getInstance().downloadPassenger(isSync);
        } else if ("personinfo/person_loading_state".equalsIgnoreCase(bizName)) {
            OperateStateEnum operate = OperateStateEnum.Read;
            // When no second param is given, null is passed as the state; a Read call such as
            // ("Read") normally leaves it out.
            DownloaderStateEnum state = null;
            if (params != null && params.length > 0 && params[0] != null) {
                // valueOf matches the constant name exactly and throws IllegalArgumentException
                // otherwise: "Read" works, "read" throws.
                operate = OperateStateEnum.valueOf(params[0].toString());
            }
            if (params != null && params.length > 1 && params[1] != null) {
                state = DownloaderStateEnum.valueOf(params[1].toString());
            }
            // For example, ("Update", "isLoading") asks the manager to set that state, and
            // whatever it returns goes back to the caller.
            return CtripPassengerManager.getInstance().getLoadingState(operate, state);
        } else if ("personinfo/logout_action".equalsIgnoreCase(bizName)) {
            CtripPassengerManager.getInstance().clean();
        }
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... params) {
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
    }
}

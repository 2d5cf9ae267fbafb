/*
 * Callback interface whose single method reports whether the download succeeded, along with the
 * last response entity.
 */
package ctrip.android.personinfo.passenger;

import ctrip.business.BusinessResponseEntity;

/**
 * Told once when a passenger list download ends, with its outcome and the last response.
 */
public interface GetPassengerListInterface {
    void GetPassengerFinished(boolean isSuccess, BusinessResponseEntity responseEntity);
}

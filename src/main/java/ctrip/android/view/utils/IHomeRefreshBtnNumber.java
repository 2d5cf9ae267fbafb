/*
 * Callback with a single refresh hook that implementers run on demand.
 */
package ctrip.android.view.utils;

public interface IHomeRefreshBtnNumber {

    void refresh();

}

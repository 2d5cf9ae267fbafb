/*
 * Receives the single press of a one-button dialog.
 */
package ctrip.android.fragment.dialog;

/**
 * Gets the click of a one-button dialog; the argument is the dialog's tag.
 */
public interface CtripSingleDialogFragmentCallBack {
    void onSingleBtnClick(String tag);
}

/*
 * Receives a two-button dialog's positive and negative presses for the screen that listens.
 */
package ctrip.android.fragment.dialog;

/**
 * Gets the clicks of a two-button dialog; the argument is the dialog's tag.
 */
public interface CtripHandleDialogFragmentEvent {
    void onPositiveBtnClick(String tag);

    void onNegtiveBtnClick(String tag);
}

package ctrip.android.view.fragment.dialog;

import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;

/**
 * The two-button dialog callback under its other name; dialogs deliver to it as to
 * CtripHandleDialogFragmentEvent.
 */
public interface CtripExcuteDialogFragmentCallBack extends CtripHandleDialogFragmentEvent {
}

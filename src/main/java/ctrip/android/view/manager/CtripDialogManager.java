/*
 * One static call builds the dialog fragment, gives it its arguments from the model, wires the
 * click receiver, replaces any dialog already under the same tag, and adds the new one. The
 * activity's tag list then records the order in which dialogs were shown. Nothing is kept in this
 * class between calls.
 */
package ctrip.android.view.manager;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripEditDialogFragment;
import ctrip.android.view.CtripBaseActivity;
import ctrip.android.view.fragment.dialog.CtripProcessDialogFragmentV2;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;

/**
 * Shows the app's dialogs. PROGRESS gives a CtripProcessDialogFragmentV2, EDIT a
 * CtripEditDialogFragment, the other types a CtripBaseDialogFragmentV2. The dialog is added under
 * the model's tag; clicks go to fragment (when given) or else to the activity. A page that is a
 * CtripBaseActivity records the tag, so its back key can find the top dialog.
 */
public class CtripDialogManager {

    public static CtripBaseDialogFragmentV2 showDialogFragment(FragmentManager fragmentManager,
                                                               CtripDialogExchangeModel model,
                                                               Fragment fragment,
                                                               CtripBaseActivity activity) {
        // Without a manager or a model nothing is shown and null is returned.
        if (fragmentManager == null || model == null) {
            return null;
        }
        CtripBaseDialogFragmentV2 dialog;
        CtripDialogType type = model.getDialogType();
        if (type == CtripDialogType.PROGRESS) {
            dialog = new CtripProcessDialogFragmentV2();
        } else if (type == CtripDialogType.EDIT) {
            dialog = new CtripEditDialogFragment();
        } else {
            dialog = new CtripBaseDialogFragmentV2();
        }
        // The model travels as fragment arguments, so the dialog can rebuild its content when the
        // system recreates the fragment.
        dialog.setArguments(CtripBaseDialogFragmentV2.createArguments(model));
        if (fragment != null) {
            // A target fragment must live in the same manager; otherwise it is only remembered.
            if (fragment.getFragmentManager() == fragmentManager) {
                dialog.setTargetFragment(fragment, 0);
            } else {
                dialog.setCallbackFragment(fragment);
            }
        }
        String tag = model.getTag();
        if (!TextUtils.isEmpty(tag)) {
            // An earlier dialog with the same tag is dismissed first, so a tag names at most one
            // dialog on screen. An empty tag skips this step and never replaces anything.
            Fragment old = fragmentManager.findFragmentByTag(tag);
            if (old instanceof DialogFragment) {
                ((DialogFragment) old).dismissAllowingStateLoss();
            }
        }
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost of that add not being restored. The commit runs later on the main
        // thread, so the dialog is not yet attached when this method returns.
        fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        if (activity != null && !TextUtils.isEmpty(tag)) {
            // Removing before adding moves an existing tag to the end instead of listing it twice.
            // Showing A, then B, then A again leaves the list as B, A.
            activity.dialogFragmentTags.remove(tag);
            activity.dialogFragmentTags.add(tag);
        }
        return dialog;
    }
}

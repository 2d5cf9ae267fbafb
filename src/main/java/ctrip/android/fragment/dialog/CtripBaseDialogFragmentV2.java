/*
 * Rebuilds its model in onCreate from the serialized builder that createArguments put in the
 * arguments, so the dialog can be recreated from its arguments alone. onCreateDialog turns the
 * model into an AlertDialog. Each button handler first resolves the callback target, then
 * dismisses, then reports the tag. The target is the target fragment, else a fragment set with
 * setCallbackFragment, else the activity. On destroy the dialog removes its tag from the base
 * activity's record of dialog tags.
 */
package ctrip.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.view.CtripBaseActivity;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel.CtripDialogExchangeModelBuilder;

/**
 * The app's dialog. It shows a one-button (SINGLE) or two-button (EXCUTE, CUSTOMER) dialog from
 * a CtripDialogExchangeModel kept in its arguments, and reports the click with the dialog's tag
 * to the fragment that asked for it, else to its activity: CtripSingleDialogFragmentCallBack for
 * the single button, CtripHandleDialogFragmentEvent for the positive and negative ones.
 * bIsBackable says whether the back key closes it, bIsSpaceable whether a touch outside does.
 */
public class CtripBaseDialogFragmentV2 extends DialogFragment {

    public static final String KEY_MODEL_BUILDER = "CtripDialogExchangeModelBuilder";

    public boolean bIsBackable = true;
    public boolean bIsSpaceable = true;
    protected String mTag = "";
    protected CtripDialogExchangeModel mModel;
    /** the asking fragment when it lives in another fragment manager than this dialog */
    private Fragment mCallbackFragment;

    public static Bundle createArguments(CtripDialogExchangeModel model) {
        Bundle bundle = new Bundle();
        // Stores the builder, not the model, so only the builder needs to be Serializable;
        // onCreate calls creat() to rebuild the model.
        bundle.putSerializable(KEY_MODEL_BUILDER, model.builder);
        return bundle;
    }

    public void setCallbackFragment(Fragment fragment) {
        mCallbackFragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without a builder the field defaults stand: no model, an empty tag, and both flags true.
        if (arguments != null && arguments.getSerializable(KEY_MODEL_BUILDER) instanceof CtripDialogExchangeModelBuilder) {
            mModel = ((CtripDialogExchangeModelBuilder) arguments.getSerializable(KEY_MODEL_BUILDER)).creat();
            mTag = mModel.getTag();
            bIsBackable = mModel.isBackable();
            bIsSpaceable = mModel.isSpaceable();
        }
        // Applies bIsBackable, from the model or the default true, before onCreateDialog builds
        // the dialog.
        setCancelable(bIsBackable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (mModel != null) {
            // The title shows only when the model asks for one and also has non-empty text.
            if (mModel.isHasTitle() && !TextUtils.isEmpty(mModel.getDialogTitle())) {
                builder.setTitle(mModel.getDialogTitle());
            }
            builder.setMessage(mModel.getDialogContext());
            // Every type other than SINGLE, EXCUTE and CUSTOMER included, gets the two-button
            // layout.
            if (mModel.getDialogType() == CtripDialogType.SINGLE) {
                builder.setPositiveButton(textOr(mModel.getSingleText(), "知道了"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSingleBtnClick();
                    }
                });
            } else {
                builder.setPositiveButton(textOr(mModel.getPostiveText(), "确定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveBtnClick();
                    }
                });
                builder.setNegativeButton(textOr(mModel.getNegativeText(), "取消"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeBtnClick();
                    }
                });
            }
        }
        // With no model, the dialog has no title, message or buttons.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(bIsSpaceable);
        return dialog;
    }

    /**
     * Empty means null or zero length; text made only of spaces is kept as it is.
     */
    protected static String textOr(String text, String fallback) {
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    /** the fragment that asked for this dialog, else the activity */
    protected Object getCallbackTarget() {
        // A target fragment wins over the one from setCallbackFragment. The activity is the last
        // resort, and it is null once the fragment is detached.
        Fragment target = getTargetFragment() != null ? getTargetFragment() : mCallbackFragment;
        if (target != null) {
            return target;
        }
        return getActivity();
    }

    protected void onSingleBtnClick() {
        // Order: resolve the target, dismiss, then report, so the callback runs while this dialog
        // is already closing.
        Object target = getCallbackTarget();
        dismissSelf();
        // If the target implements only the two-button interface, a single-button click is
        // reported as positive. A target implementing neither gets no report, but the dialog still
        // closes.
        if (target instanceof CtripSingleDialogFragmentCallBack) {
            ((CtripSingleDialogFragmentCallBack) target).onSingleBtnClick(mTag);
        } else if (target instanceof CtripHandleDialogFragmentEvent) {
            ((CtripHandleDialogFragmentEvent) target).onPositiveBtnClick(mTag);
        }
    }

    protected void onPositiveBtnClick() {
        Object target = getCallbackTarget();
        dismissSelf();
        // A target without the interface gets no report, but the dialog still closes.
        if (target instanceof CtripHandleDialogFragmentEvent) {
            ((CtripHandleDialogFragmentEvent) target).onPositiveBtnClick(mTag);
        }
    }

    protected void onNegativeBtnClick() {
        Object target = getCallbackTarget();
        dismissSelf();
        if (target instanceof CtripHandleDialogFragmentEvent) {
            ((CtripHandleDialogFragmentEvent) target).onNegtiveBtnClick(mTag);
        }
    }

    public void dismissSelf() {
        // Does nothing when no fragment manager is attached. Allowing state loss lets a click that
        // arrives after the activity saved its state still close the dialog.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // Sends a plain dismiss() through dismissSelf, so every close path takes the same route.
        dismissSelf();
    }

    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        // Keeps the activity's record of shown dialog tags in step; other activity types keep no
        // such record here.
        if (activity instanceof CtripBaseActivity) {
            ((CtripBaseActivity) activity).dialogFragmentTags.remove(getTag());
        }
        super.onDestroy();
    }
}

/*
 * Builds a plain progress dialog from the base fragment's model and ties it to one request. The
 * request's end callbacks dismiss it, and cancelling it can cancel the request. The text, the back
 * and outside-touch flags and the tag used as token all come from the base class.
 */
package ctrip.android.view.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.view.interfaces.BaseServerInterface;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * The waiting dialog of a request (CtripDialogType.PROGRESS). Its tag is the request token. It
 * sits in the request's server-interface list and closes when the request ends. When the
 * business may be cancelled, the back key cancels the request and closes it.
 */
public class CtripProcessDialogFragmentV2 extends CtripBaseDialogFragmentV2 implements BaseServerInterface {

    /**
     * Defaults to true, so without a model the back key both closes the dialog and cancels the
     * request.
     */
    private boolean mBussinessCancleable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mModel != null) {
            mBussinessCancleable = mModel.isBussinessCancleable();
        }
        // Back can close the dialog when either the base flag allows it or the business can be
        // cancelled; with both false, only the request's end closes it.
        setCancelable(bIsBackable || mBussinessCancleable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels for the screen density, used around the content and between
        // spinner and text.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        root.addView(new ProgressBar(getActivity()));
        TextView text = new TextView(getActivity());
        text.setTextColor(Color.DKGRAY);
        text.setPadding(pad, 0, 0, 0);
        text.setText(mModel == null ? "" : mModel.getDialogContext());
        root.addView(text);
        dialog.setContentView(root);
        // Touching outside closes the dialog only when the base model allows it, and such a close
        // also runs onCancel, cancelling the request.
        dialog.setCanceledOnTouchOutside(bIsSpaceable);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a non-empty token can name the request: the pool drops its pending response and the
        // state manager marks that thread as cancelled.
        if (mBussinessCancleable && mTag != null && mTag.length() > 0) {
            ThreadPool.getInstance().cancleResponseModel(mTag);
            ThreadStateManager.setThreadState(mTag, ThreadStateEnum.cancel);
        }
    }

    /**
     * Nothing to do at start; the dialog's life ends with the three callbacks below.
     */
    @Override
    public void bussinessStar(SenderResultModel businessModel) {
    }

    @Override
    public void bussinessSuccess(String token, ResponseModel params, boolean isGoBack) {
        dismissSelf();
    }

    @Override
    public void bussinessFail(String token, ResponseModel params, boolean isGoBack) {
        dismissSelf();
    }

    @Override
    public void bussinessCancel(String token, ResponseModel params) {
        dismissSelf();
    }
}

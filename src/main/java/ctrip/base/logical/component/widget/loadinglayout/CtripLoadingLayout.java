/*
 * Both overlays are built in code, start GONE and fill the frame. They are clickable, so touches
 * do not reach the content under them. onFinishInflate moves them back above the inflated
 * children, and showProcess and showErrorInfo bring the overlay they show to the front, each
 * hiding the other one. The BaseServerInterface callbacks drive this: start shows loading, success
 * hides both, failure swaps loading for the error view, and cancel only hides loading. Each
 * callback then passes the outcome to the callback listener when one is set.
 */
package ctrip.base.logical.component.widget.loadinglayout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.view.interfaces.BaseServerInterface;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * A frame that lays a loading view and an error view over its content. The error view tells what
 * went wrong (network errors 90001/90002 get a network message) and has a retry button that calls
 * the refresh listener. As a server interface it shows the loading view while its request runs,
 * hides it at the end, shows the error view on failure, and passes the outcome to its callback
 * listener.
 */
public class CtripLoadingLayout extends FrameLayout implements BaseServerInterface {

    /**
     * Shown for the network error codes, whatever text the response carries.
     */
    public static final String NETWORK_ERROR_TEXT = "网络不给力，请检查网络设置后重试";
    /**
     * Shown when there is no response or it has no error text.
     */
    public static final String DEFAULT_ERROR_TEXT = "加载失败，请稍后重试";

    private LinearLayout mLoadingView;
    private LinearLayout mErrorView;
    private TextView mErrorText;
    private Button mRetryButton;
    /**
     * While null, the error view shows no retry button.
     */
    private OnClickListener mRefreshListener;
    private CtripLoadingCallBackListener mCallBackListener;

    public CtripLoadingLayout(Context context) {
        this(context, null);
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildViews(context);
    }

    /**
     * Truncates like WidgetAttrs.dp; used only for the error text padding.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void buildViews(Context context) {
        mLoadingView = new LinearLayout(context);
        mLoadingView.setOrientation(LinearLayout.VERTICAL);
        mLoadingView.setGravity(Gravity.CENTER);
        mLoadingView.setBackgroundColor(Color.WHITE);
        // Clickable so the overlay consumes taps instead of passing them to the content below.
        mLoadingView.setClickable(true);
        mLoadingView.addView(new ProgressBar(context));
        TextView loadingText = new TextView(context);
        loadingText.setText("加载中…");
        loadingText.setTextColor(Color.DKGRAY);
        mLoadingView.addView(loadingText);
        mLoadingView.setVisibility(GONE);

        mErrorView = new LinearLayout(context);
        mErrorView.setOrientation(LinearLayout.VERTICAL);
        mErrorView.setGravity(Gravity.CENTER);
        mErrorView.setBackgroundColor(Color.WHITE);
        mErrorView.setClickable(true);
        mErrorText = new TextView(context);
        mErrorText.setTextColor(Color.rgb(0xcc, 0x33, 0x33));
        mErrorText.setGravity(Gravity.CENTER);
        mErrorText.setPadding(dp(16), 0, dp(16), dp(12));
        mErrorView.addView(mErrorText);
        mRetryButton = new Button(context);
        mRetryButton.setText("重新加载");
        // The listener is looked up at click time, so replacing it later takes effect without
        // rebuilding.
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshListener != null) {
                    mRefreshListener.onClick(v);
                }
            }
        });
        mErrorView.addView(mRetryButton);
        mErrorView.setVisibility(GONE);

        addView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from the layout come after the two overlays; move the overlays on top.
        removeView(mLoadingView);
        removeView(mErrorView);
        addView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRefreashClickListener(OnClickListener listener) {
        mRefreshListener = listener;
    }

    public void setCallBackListener(CtripLoadingCallBackListener listener) {
        mCallBackListener = listener;
    }

    public void showProcess() {
        // The layout itself may have been hidden, so it is made visible before the overlay can
        // show.
        setVisibility(VISIBLE);
        mErrorView.setVisibility(GONE);
        mLoadingView.setVisibility(VISIBLE);
        // Moves the loading view to the end of the child order so it is drawn above the content.
        mLoadingView.bringToFront();
    }

    public void removeProcess() {
        mLoadingView.setVisibility(GONE);
    }

    public void hideError() {
        mErrorView.setVisibility(GONE);
    }

    public void showErrorInfo(ResponseModel responseModel) {
        // Chosen in order: network codes first, then the response's own text, else the default; a
        // null response keeps the default.
        String text = DEFAULT_ERROR_TEXT;
        if (responseModel != null) {
            int code = responseModel.getErrorCode();
            // For example, code 90002 shows the network text even when getErrorInfo has a message.
            if (code == 90001 || code == 90002) {
                text = NETWORK_ERROR_TEXT;
            } else if (!TextUtils.isEmpty(responseModel.getErrorInfo())) {
                text = responseModel.getErrorInfo();
            }
        }
        showErrorInfo(text);
    }

    public void showErrorInfo(String text) {
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mErrorText.setText(text);
        // Decided at show time: a refresh listener set while the error is showing does not reveal
        // the button until the next show.
        mRetryButton.setVisibility(mRefreshListener != null ? VISIBLE : GONE);
        mErrorView.setVisibility(VISIBLE);
        mErrorView.bringToFront();
    }

    public String getErrorText() {
        return mErrorText.getText().toString();
    }

    public boolean getErrorViewVisible() {
        return mErrorView.getVisibility() == VISIBLE;
    }

    public boolean getLoadingViewVisible() {
        return mLoadingView.getVisibility() == VISIBLE;
    }

    @Override
    public void bussinessStar(SenderResultModel businessModel) {
        showProcess();
    }

    @Override
    public void bussinessSuccess(String token, ResponseModel params, boolean isGoBack) {
        // Success clears both overlays, so an earlier error view also disappears.
        removeProcess();
        hideError();
        if (mCallBackListener != null) {
            mCallBackListener.businessSuccess(token, params, isGoBack);
        }
    }

    @Override
    public void bussinessFail(String token, ResponseModel params, boolean isGoBack) {
        removeProcess();
        // Failure shows the error view from params, which may be null and then gives the default
        // text.
        showErrorInfo(params);
        if (mCallBackListener != null) {
            mCallBackListener.businessFail(token, params, isGoBack);
        }
    }

    @Override
    public void bussinessCancel(String token, ResponseModel params) {
        // Cancel only hides loading; an error view already showing stays visible.
        removeProcess();
        if (mCallBackListener != null) {
            mCallBackListener.businessCancel(token, params);
        }
    }
}

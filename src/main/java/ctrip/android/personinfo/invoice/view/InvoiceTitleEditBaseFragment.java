/*
 * Edits, adds or deletes one invoice title on a single screen, with the mode read from the
 * fragment arguments in onCreate. The layout built in onCreateView holds an editable info bar and
 * a title bar. The info bar's text watcher strips angle brackets and shows or hides the delete
 * button, and the title bar's finish button starts the save. Saving and deleting both pass the
 * shared cache bean to CtripInvoiceManager and post the request through CtripServerManager. The
 * matching callback then reads that bean's success flag, notifies the registered
 * InvoiceTitleOperateInterface and dismisses the fragment. Both dialogs this screen raises report
 * their positive button through onPositiveBtnClick.
 */
package ctrip.android.personinfo.invoice.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.interfaces.BaseServerInterface;
import ctrip.android.view.interfaces.CtripServerInterfaceNormal;
import ctrip.android.view.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;
import ctrip.android.imm.CtripInputMethodManager;
import ctrip.android.personinfo.R;
import ctrip.android.personinfo.invoice.CtripInvoiceManager;
import ctrip.android.personinfo.invoice.InvoiceUtil;
import ctrip.android.personinfo.invoice.model.InvoiceTitleManagerCacheBean;
import ctrip.base.core.util.CallUtil;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.core.util.ResoucesUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripEditableInfoBar;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.ChannelManageUtil;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.other.model.CustomerUserInvoiceModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

public class InvoiceTitleEditBaseFragment extends CtripServiceFragment implements
        View.OnClickListener, CtripHandleDialogFragmentEvent {
    private InvoiceTitleManagerCacheBean mCachebean;

    @Override
    public void onClick(View v) {
        // Drops a second tap that comes too quickly, so a quick double tap on delete cannot open
        // two confirmation dialogs.
        if (CheckDoubleClick.isFastDoubleClick())
            return;
        int id = v.getId();
        if (id == R.id.button_delete_invoice_title) {
            showDeleteAlert();
        } else if (id == R.id.invoice_title_edit_all_bg) {
            if (mInvoiceTitleInforbar != null) {
                CtripInputMethodManager.hideSoftInput(mInvoiceTitleInforbar
                        .getmEditText());
            }
        }
    }

    /**
     * Tag of the delete confirmation dialog, used to match its button callbacks back to this
     * screen.
     */
    private static final String DIALOG_TAG_delete_invoice_title = "dialog_tag_delete_invoice_title";

    @Override
    public void onPositiveBtnClick(String enentFlag) {
        // Both dialogs raised here come back through this handler, told apart by their tag.
        if (DIALOG_TAG_delete_invoice_title.equals(enentFlag)) {
            CtripActionLogUtil.logCode("c_delete");
            deleteInvoiceTitle();
        } else if ("NETFAIL_CALL".equals(enentFlag)) {
            if (getActivity() != null && getActivity() instanceof CtripBaseActivityV2) {
                CallUtil.makeCall((CtripBaseActivityV2) getActivity(),
                        ChannelManageUtil.getTelNumberStr(), null, null);
            }
        }

    }

    @Override
    public void onNegtiveBtnClick(String enentFlag) {
        if (DIALOG_TAG_delete_invoice_title.equals(enentFlag)) {

        }
    }

    /**
     * Holds the title as loaded in onCreate, then is overwritten with the cleaned text on each
     * save attempt; both success callbacks report this value to the listener.
     */
    protected String mInvoiceTitle = "";
    /**
     * Bundle keys read in onCreate: the serialized CustomerUserInvoiceModel to edit, and a boolean
     * that selects add mode.
     */
    public static String KEY_INVOICE_TITLE = "key_invoice_title";
    public static String KEY_IS_ADD_TITLE = "key_is_add_title";
    /**
     * Starts as an empty model so that inforID and title can be read even when no title was passed
     * in, as in add mode.
     */
    private CustomerUserInvoiceModel mCurrentTitle = new CustomerUserInvoiceModel();

    private InvoiceTitleOperateInterface mInvoiceTitleOperateInterface = null;

    public InvoiceTitleOperateInterface getInvoiceTitleOperateInterface() {
        return mInvoiceTitleOperateInterface;
    }

    public void setInvoiceTitleOperateInterface(
            InvoiceTitleOperateInterface mInvoiceTitleSaveInterface) {
        this.mInvoiceTitleOperateInterface = mInvoiceTitleSaveInterface;
    }

    /**
     * Callback to the host, called with the title text after a successful save or delete.
     */
    public interface InvoiceTitleOperateInterface {
        public void onSaveSuccessed(String s);

        public void onDeleteSuccessed(String s);
    }

    public static InvoiceTitleEditBaseFragment getNewInstance(Bundle bundle) {
        InvoiceTitleEditBaseFragment fragment = new InvoiceTitleEditBaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCachebean is assigned only inside this block, so it stays null when the fragment has no
        // arguments; the response callbacks check for that null.
        PageCode = "widget_invoice_edit";
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.getSerializable(KEY_INVOICE_TITLE) != null) {
                mCurrentTitle = (CustomerUserInvoiceModel) bundle
                        .getSerializable(KEY_INVOICE_TITLE);
                mInvoiceTitle = mCurrentTitle.title;
            }

            isAddTitle = bundle.getBoolean(KEY_IS_ADD_TITLE);
            int showTypeInt = getArguments().getInt("key_of_show_type", 0); // missing: SELECT, as on the list page
            InvoiceTitleListBaseFragment.ShowType mCurrentType = InvoiceTitleListBaseFragment.ShowType.valueOf(showTypeInt);
            // The delete button is allowed only when viewing in LOOK mode and editing an existing
            // title, because delete needs mCurrentTitle.inforID.
            if (mCurrentType == InvoiceTitleListBaseFragment.ShowType.LOOK && !isAddTitle) {
                this.isShowDelBtn = true;
            }
            // Reuses the cache bean passed through mViewData when present, so the request and the
            // screen that opened it share one bean.
            if (mViewData != null) {
                mCachebean = (InvoiceTitleManagerCacheBean) mViewData;
            } else {
                mCachebean = new InvoiceTitleManagerCacheBean();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootview = inflater.inflate(
                R.layout.common_base_invoice_title_edit_layout, null);
        mTopTitleView = (CtripTitleView) rootview
                .findViewById(R.id.invoice_title_edit_title);
        mInvoiceTitleInforbar = (CtripEditableInfoBar) rootview
                .findViewById(R.id.invoice_title_editable_infobar);
        // The text is set before the watcher is attached, so this first fill neither toggles the
        // delete button nor runs the bracket filter; the button's first state comes from
        // setTopTitleView.
        mInvoiceTitleInforbar.setEditorText(mInvoiceTitle);

        mInvoiceTitleInforbar.getmEditText().addTextChangedListener(
                mInvoiceTitleTextWatcher);
        mDeleteBtn = (LinearLayout) rootview
                .findViewById(R.id.button_delete_invoice_title);

        rootview.findViewById(R.id.invoice_title_edit_all_bg)
                .setOnClickListener(this);

        // Must run after mDeleteBtn is looked up above, since it changes that button's visibility
        // and listener.
        setTopTitleView();
        return rootview;
    }

    @Override
    public void onResume() {
        // Focus is requested on every resume, so the edit field is active again after returning to
        // this screen.
        if (mInvoiceTitleInforbar != null) {
            mInvoiceTitleInforbar.requestEditFocus();
        }
        super.onResume();
    }

    protected TextWatcher mInvoiceTitleTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Only in delete-enabled mode: the delete button is hidden while the field is empty
            // and shown again once any character is typed.
            if (isShowDelBtn) {
                if (s.length() > 0)
                    mDeleteBtn.setVisibility(View.VISIBLE);
                else
                    mDeleteBtn.setVisibility(View.GONE);

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String orgString = s.toString();

            // 过滤输入中的尖括号
            if (orgString.contains("<") || orgString.contains(">")) {
                EditText editText = mInvoiceTitleInforbar.getmEditText();
                editText.setText(orgString.replace("<", "").replace(">", ""));
                editText.setSelection(editText.getText().length());
            }
        }
    };

    private void setTopTitleView() {
        if (isShowDelBtn) {
            mDeleteBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setOnClickListener(this);
        }
        mTopTitleView.setTitleButtonText(ResoucesUtils
                .getString(R.string.finish));
        if (isAddTitle) {
            mTopTitleView.setTitleText(ResoucesUtils
                    .getString(R.string.add_common_invoice_title));
        } else {
            mTopTitleView.setTitleText(ResoucesUtils
                    .getString(R.string.edit_common_invoice_title));
        }
        // The right-hand button labelled finish saves the title; the logo only hides the keyboard.
        mTopTitleView.setOnTitleClickListener(new CtripTitleView.OnTitleClickListener() {

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onLogoClick(View v) {
                if (mInvoiceTitleInforbar != null) {
                    CtripInputMethodManager.hideSoftInput(mInvoiceTitleInforbar
                            .getmEditText());
                }
            }

            @Override
            public void onButtonClick(View v) {
                CtripActionLogUtil.logCode("c_finish");
                saveEditedInvoiceTitle();

            }
        });
    }

    private CtripTitleView mTopTitleView;
    protected CtripEditableInfoBar mInvoiceTitleInforbar;

    /**
     * @Fields isShowDelBtn : 是否要显示删除按钮（默认不显示）
     */
    private boolean isShowDelBtn = false;
    /**
     * @Fields mDeleteBtn : 删除按钮
     */
    private LinearLayout mDeleteBtn;
    /**
     * @Fields isAddTitle : 新增发票抬头UI与修改UI都是公用的，用此变量判断是新增还是修改（默认false）
     */
    private boolean isAddTitle = false;

    private void saveEditedInvoiceTitle() {
        // The cleaned text is stored in mInvoiceTitle before validation, so a success callback
        // reports exactly what was sent.
        mInvoiceTitle = StringUtil.replaceBlank(mInvoiceTitleInforbar
                .getEditorText());
        if (InvoiceUtil.checkInvoiceTitle(mInvoiceTitle)) {
            SenderResultModel resultModel;
            CustomerUserInvoiceModel tempInvoiceModel = new CustomerUserInvoiceModel();
            tempInvoiceModel.title = mInvoiceTitle;
            // An add sends only the title, while an edit also copies inforID from the loaded model
            // so that the record is updated and not duplicated.
            if (isAddTitle) {
                resultModel = CtripInvoiceManager.getInstance()
                        .sendAddInvoiceTitle(mCachebean, tempInvoiceModel);
            } else {
                tempInvoiceModel.inforID = mCurrentTitle.inforID;
                resultModel = CtripInvoiceManager.getInstance()
                        .sendEditInvoiceTitle(mCachebean, tempInvoiceModel);
            }
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel)
                    .setJumpFirst(false).setProcessText("保存中…")
                    .setbIsShowErrorInfo(true).setbShowCover(true);
            CtripBussinessExchangeModel mBussinessModel = builder.create();
            mBussinessModel.addServerInterface(mCtripServerInterfaceNormal);
            // The unchecked cast requires the host activity to be a CtripBaseActivityV2.
            CtripServerManager.getTargetNow(mBussinessModel, this,
                    (CtripBaseActivityV2) getActivity());
        } else {
            CommonUtil
                    .showToast(ResoucesUtils
                            .getString(R.string.please_input_right_invoice_title));
        }
    }

    private void deleteInvoiceTitle() {
        // The request uses the inforID of the title loaded in onCreate; the delete button is only
        // enabled when such a title exists.
        SenderResultModel resultModel = CtripInvoiceManager.getInstance()
                .sendDeleteInvoiceTitle(mCachebean, mCurrentTitle.inforID);
        CtripBussinessExchangeModel.BussinessSendModelBuilder sendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
        sendModelBuilder.setJumpFirst(false).setbShowProcess(true)
                .setProcessText("删除中…").setbShowCover(true)
                .setbIsShowErrorInfo(true);
        CtripBussinessExchangeModel bussinessExchangeModel = sendModelBuilder
                .create();
        bussinessExchangeModel.addServerInterface(mDeleteTitleCallback);
        CtripServerManager.getTargetNow(bussinessExchangeModel, this,
                (CtripBaseActivityV2) getActivity());
    }

    /**
     * Response handler for add and edit. On success it reads the result from mCachebean, the bean
     * that was passed to the send call, and not from responseModel.
     */
    private CtripServerInterfaceNormal mCtripServerInterfaceNormal = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessSuccess(String sessionID,
                ResponseModel responseModel, boolean isTimeOut) {
            if (mCachebean == null) {
                CommonUtil.showToast("保存失败，请稍后再试");
                return;
            }
            if (mCachebean.isExecuteSuccess) {
                // With no listener registered, a successful save neither hides the keyboard nor
                // closes the screen.
                if (getInvoiceTitleOperateInterface() != null) {
                    mInvoiceTitleOperateInterface.onSaveSuccessed(mInvoiceTitle);
                    if (mInvoiceTitleInforbar != null) {
                        CtripInputMethodManager.hideSoftInput(mInvoiceTitleInforbar
                                .getmEditText());
                    }
                    dismissSelf();
                }

            } else {
                CommonUtil.showToast(mCachebean.result);
            }

        }

        @Override
        public void bussinessFail(String sessionID,
                ResponseModel responseModel, boolean isTimeOut) {
            // Error code 90001 opens a dialog that cannot be dismissed with back, tagged
            // NETFAIL_CALL, whose positive button leads to onPositiveBtnClick and dials the
            // service number. Any other error shows the server's message, and a null response
            // shows nothing.
            if (responseModel != null
                    && responseModel.getErrorCode() == 90001) {
                CtripDialogExchangeModel ctripDialogExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                        CtripDialogType.EXCUTE, "NETFAIL_CALL")
                        .setNegativeText("知道了")
                        .setPostiveText("拨打电话")
                        .setDialogTitle(
                                CtripBaseApplication
                                        .getInstance()
                                        .getResources()
                                        .getString(
                                                R.string.commom_error_net_unconnect_title))
                        .setBackable(false)
                        .setSpaceable(false)
                        .setDialogContext(
                                CtripBaseApplication
                                        .getInstance()
                                        .getResources()
                                        .getString(
                                                R.string.commom_error_net_unconnect))
                        .creat();
                showDialogFragment(ctripDialogExchangeModel);
            } else if (responseModel != null) {
                CommonUtil.showToast(responseModel.getErrorInfo());
            }
        }
    };

    /**
     * Response handler for delete. It mirrors the save handler but reports through
     * onDeleteSuccessed, and it has no special network-failure dialog.
     */
    private BaseServerInterface mDeleteTitleCallback = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessSuccess(String sessionID,
                ResponseModel responseModel, boolean isTimeOut) {
            if (mCachebean == null) {
                CommonUtil.showToast("删除失败，请稍后再试");
                return;
            }
            if (mCachebean.isExecuteSuccess) {
                if (getInvoiceTitleOperateInterface() != null) {
                    // Reports mInvoiceTitle, which still holds the edited text if a save was
                    // attempted before the delete.
                    mInvoiceTitleOperateInterface
                            .onDeleteSuccessed(mInvoiceTitle);
                    if (mInvoiceTitleInforbar != null) {
                        CtripInputMethodManager.hideSoftInput(mInvoiceTitleInforbar
                                .getmEditText());
                    }
                    dismissSelf();
                }
            } else {
                CommonUtil.showToast(mCachebean.result);
            }
        }

        @Override
        public void bussinessFail(String sessionID,
                ResponseModel responseModel, boolean isTimeOut) {
            // Every failure, including network errors, only shows the server's error text here; a
            // null response shows nothing.
            if (responseModel != null) {
                CommonUtil.showToast(responseModel.getErrorInfo());
            }
        }
    };

    private void showDeleteAlert() {
        // The dialog's positive button reaches onPositiveBtnClick with this tag, which logs the
        // click and calls deleteInvoiceTitle; the back key does not dismiss it.
        CtripDialogExchangeModel ctripDialogExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.EXCUTE, DIALOG_TAG_delete_invoice_title)
                .setBackable(false).setSpaceable(true)
                .setDialogContext("确定要删除该发票抬头吗？")
                .creat();
        showDialogFragment(ctripDialogExchangeModel);
    }
}

/*
 * Loads the user's invoice titles into a shared InvoiceTitleManagerCacheBean and shows them in a
 * list whose behaviour depends on a ShowType mode (select, look or edit) taken from the fragment
 * arguments. onCreate reads the arguments and onCreateView inflates the layout and wires the
 * listeners. onActivityCreated then creates the cache bean and sends the list request, whose
 * response reaches mLoadingLayout and then onLoadDataSuccess. That method copies the cached list
 * reference into mInvoiceTitleDatas and refreshes the adapter. Row buttons carry their position as
 * a view tag and all route to this fragment's onClick. Deletion passes through a confirm dialog
 * paired with mCurrentPosition, while add and edit open InvoiceTitleEditBaseFragment with the same
 * cache bean, and its callback reloads the list or returns the saved title.
 */
package ctrip.android.personinfo.invoice.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.interfaces.BaseServerInterface;
import ctrip.android.view.manager.CtripDialogManager;
import ctrip.android.view.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.bundle.log.LogcatLogger;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.personinfo.R;
import ctrip.android.personinfo.invoice.CtripInvoiceManager;
import ctrip.android.personinfo.invoice.model.InvoiceTitleManagerCacheBean;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.core.util.ResoucesUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingCallBackListener;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripPageExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.other.model.CustomerUserInvoiceModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;

/**
 * 发票抬头列表基类界面
 *
 */
public class InvoiceTitleListBaseFragment extends CtripServiceFragment implements CtripHandleDialogFragmentEvent, View.OnClickListener, CtripSingleDialogFragmentCallBack {
    /**
     * Holds the ShowType ordinal as an int. onCreate reads it, and goToInvoiceTitleEdit writes the
     * current mode back under the same key so the edit page sees it.
     */
    public static final String KEY_OF_SHOW_TYPE ="key_of_show_type";//显示类型：选择、编辑、查看
    /**
     * In SELECT mode, the row whose title equals this string is drawn with its select image in the
     * selected state.
     */
    public static final String KEY_OF_TITLE_DATA = "key_of_title_data";//所选择的数据

    /**
     * The dialog callbacks compare the returned tag against these constants, ignoring case, to
     * decide what a button press means.
     */
    private final String TAG_DELETE_DIALOG = "delete_invoice_title";
    private final String TAG_GO_BACK_DIALOG = "tag_go_back_dialog";
    private static final LogcatLogger logger = new LogcatLogger(InvoiceTitleListBaseFragment.class);

    /**
     * Created in onCreateView, so it is null before the view exists; onLoadDataSuccess checks for
     * that.
     */
    protected BaseAdapter mAdapter;
    //发票抬头
    protected ArrayList<CustomerUserInvoiceModel> mInvoiceTitleDatas= new ArrayList<CustomerUserInvoiceModel>();
    //cache 数据类
    protected InvoiceTitleManagerCacheBean mCachebean;
    //显示类型：选择、编辑、查看
    protected ShowType mCurrentType = ShowType.LOOK;
    /**
     * Row position waiting for delete confirmation, or -1 when none is pending.
     * showDelInTitleDialog sets it, onPositiveBtnClick reads it, and deleteInvoiceTitle
     * range-checks it.
     */
    private int mCurrentPosition = -1;
    //所选择的item
    protected String mCurrentTitle = "";
    /**
     * Read from the "BusinessType" argument with a default of 0. Here it only decides whether
     * success toasts appear after the edit page saves or deletes.
     */
    protected int businessType;

    /**
     * Receives the chosen title in SELECT mode. While it is null, selecting a row does nothing and
     * the page stays open.
     */
    protected InvoiceTitleSelectInterface mInvoiceTitleSelectInterface = null;

    /**
     * The bundle should carry the keys read in onCreate; without them the fragment keeps its field
     * defaults.
     */
    public static InvoiceTitleListBaseFragment getNewInstance(Bundle bundle){
        InvoiceTitleListBaseFragment invoiceTitleListBaseFragment = new InvoiceTitleListBaseFragment();
        invoiceTitleListBaseFragment.setArguments(bundle);
        return invoiceTitleListBaseFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageCode = "widget_invoice_main";
        if(getArguments() != null){
            Bundle bundle = getArguments();
            int showTypeInt = bundle.getInt(KEY_OF_SHOW_TYPE, 0);
            mCurrentTitle = bundle.getString(KEY_OF_TITLE_DATA);
            mCurrentType = InvoiceTitleListBaseFragment.ShowType.valueOf(showTypeInt);
            businessType = bundle.getInt("BusinessType", 0);
        }

    }

    /**
     * Subclasses may return another layout, but it must contain every id looked up in onCreateView
     * and the add button id.
     */
    protected int getLayout() {
        return R.layout.common_base_invoice_title_list_layout;
    }

    protected LayoutInflater inflater;

    protected CtripTitleView mTopTitle;
    protected CtripLoadingLayout mLoadingLayout;
    protected ListView mListView;
    private View mListViewBottomDivider;
    private LinearLayout mNoDataView;
    protected RelativeLayout mAddNewInvoiceTitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(getLayout(), null);
        mTopTitle = (CtripTitleView) rootView.findViewById(R.id.invoice_title_list_title);
        if(mCurrentType == ShowType.EDIT){
            mTopTitle.setVisibility(View.GONE);
        }
        mLoadingLayout = (CtripLoadingLayout) rootView.findViewById(R.id.invoice_title_list_loading_content);
        mListView = (ListView) rootView.findViewById(R.id.invoice_title_list);
        mListViewBottomDivider = rootView.findViewById(R.id.listview_bottom_divider);
        mNoDataView = (LinearLayout) rootView.findViewById(R.id.no_invoice_title_alert);

        mListView.setOnItemClickListener(mItemClickListener);
        mLoadingLayout.setCallBackListener(mBusinessSuccessListener);
        mTopTitle.setOnTitleClickListener(mTopTitleOnClickListener);
        rootView.findViewById(R.id.add_invoice_title_layout_new).setOnClickListener(onClickListener);
        mAdapter = new InvoiceTitleAdapter();
        mListView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cache bean must exist before the request is sent, because the manager fills this
        // object and every later callback reads from it.
        mCachebean = new InvoiceTitleManagerCacheBean();
        getInvoiceTitleList();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // On first resume the list is still empty, so LOOK and EDIT hide the title button until
        // the data has loaded.
        setTopTitleStatus();
        super.onResume();
    }

    public InvoiceTitleSelectInterface getInvoiceTitleSelectInterface() {
        return mInvoiceTitleSelectInterface;
    }

    public void setInvoiceTitleSelectInterface(InvoiceTitleSelectInterface invoiceTitleSelectInterface) {
        this.mInvoiceTitleSelectInterface = invoiceTitleSelectInterface;
    }

    @Override
    public void onClick(View v) {
        if(!CheckDoubleClick.isFastDoubleClick()){
            int i = v.getId();
            if (i == R.id.invoice_title_edit) {
                if (v.getTag() instanceof Integer) {
                    goToInvoiceTitleEdit(mInvoiceTitleDatas.get((Integer) v.getTag()), false);
                }

            } else if (i == R.id.invoice_title_delete) {
                if (v.getTag() instanceof Integer) {
                    showDelInTitleDialog((Integer) v.getTag());
                }
            } else if (i == R.id.invoice_title_select) {
                if (v.getTag() instanceof Integer) {
                    selectTitleAndBack(mInvoiceTitleDatas.get((Integer) v.getTag()).title);
                }
            } else if (i == R.id.invoice_title_list_exchange) {
                if (this.mCurrentType == ShowType.SELECT || this.mCurrentType == ShowType.LOOK) {
                    if (v.getTag() instanceof Integer) {
                        goToInvoiceTitleEdit(mInvoiceTitleDatas.get((Integer) v.getTag()), false);
                    }
                } else if (this.mCurrentType == ShowType.EDIT) {
                    if (v.getTag() instanceof Integer) {
                        showDelInTitleDialog((Integer) v.getTag());
                    }
                }
            }
        }


    }

    /**
     * Passes the model, the add flag and the mode ordinal, plus this same cache bean wrapped under
     * "CtripBaseExchangeModel". The edit page therefore works on shared state and reports back
     * through mInvoiceTitleOperateInterface. Nothing opens once the fragment is detached from its
     * activity.
     */
    protected void goToInvoiceTitleEdit(CustomerUserInvoiceModel invoiceTitle, boolean isAdd) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(InvoiceTitleEditBaseFragment.KEY_INVOICE_TITLE,invoiceTitle);
        bundle.putBoolean(InvoiceTitleEditBaseFragment.KEY_IS_ADD_TITLE,isAdd);
        bundle.putInt(KEY_OF_SHOW_TYPE, mCurrentType.ordinal());
        CtripPageExchangeModel baseExchangeModel = new CtripPageExchangeModel();
        baseExchangeModel.setViewData(mCachebean);
        bundle.putParcelable("CtripBaseExchangeModel", baseExchangeModel);
        InvoiceTitleEditBaseFragment invoiceTitleEditBaseFragment = InvoiceTitleEditBaseFragment.getNewInstance(bundle);
        invoiceTitleEditBaseFragment.setInvoiceTitleOperateInterface(mInvoiceTitleOperateInterface);
        if (getActivity() != null) {
            CtripFragmentExchangeController.addFragment(getFragmentManager(),
                    invoiceTitleEditBaseFragment, invoiceTitleEditBaseFragment.getTagName());
        }
    }

    /**
     * Notifies the listener and closes the page only when both the title and the listener are
     * non-null; otherwise the call has no effect.
     */
    private void selectTitleAndBack(String title) {
        if (title != null && getInvoiceTitleSelectInterface() != null) {
            getInvoiceTitleSelectInterface().onTitleSelected(title);
            dismissSelf();
        }
    }

    /**
     * In SELECT mode the button is always hidden. In LOOK and EDIT it is hidden only for a
     * non-null empty list, so a null list still shows it. The label is "edit" in LOOK and "finish"
     * in EDIT, which is the action a press performs.
     */
    private void setTopTitleStatus() {
        if (mCurrentType == ShowType.SELECT) {
            mTopTitle.setTitleButtonVisible(false);
        } else if (mCurrentType == ShowType.LOOK) {
            if (mInvoiceTitleDatas != null && mInvoiceTitleDatas.size() == 0) {
                mTopTitle.setTitleButtonVisible(false);
            } else {
                mTopTitle.setTitleButtonVisible(true);
                mTopTitle.setTitleButtonText(CtripBaseApplication.getInstance().getResources().getString(R.string.edit));
            }
        } else if (mCurrentType == ShowType.EDIT) {
            if (mInvoiceTitleDatas != null && mInvoiceTitleDatas.size() == 0) {
                mTopTitle.setTitleButtonVisible(false);
            } else {
                mTopTitle.setTitleButtonVisible(true);
                mTopTitle.setTitleButtonText(CtripBaseApplication.getInstance().getResources().getString(R.string.finish));
            }
        }
    }

    @Override
    public void onPositiveBtnClick(String tag) {
        if (StringUtil.equalsIgnoreCase(tag, TAG_DELETE_DIALOG)) {
            deleteInvoiceTitle(mCurrentPosition);
        }
    }

    @Override
    public void onNegtiveBtnClick(String tag) {

    }

    @Override
    public void onSingleBtnClick(String tag) {
        if (StringUtil.equalsIgnoreCase(tag, TAG_GO_BACK_DIALOG)) {
            dismissSelf();
        }
    }

    private void showDelInTitleDialog(final int delPosition) {
        // The position is stored because the dialog callback reports only its tag, not the row.
        mCurrentPosition = delPosition;
        showDialog(CtripDialogType.EXCUTE, ResoucesUtils.getString(R.string.sure_delete), "", "", TAG_DELETE_DIALOG);

    }

    /**
     * Callback for the list request that mLoadingLayout forwards. A failure shows a single-button
     * dialog tagged for going back, so the page closes once the user confirms.
     */
    private CtripLoadingCallBackListener mBusinessSuccessListener = new CtripLoadingCallBackListener() {

        @Override
        public void businessSuccess(String token, ResponseModel jsonModel, boolean goBack) {
            onLoadDataSuccess();
        }

        @Override
        public void businessFail(String token, ResponseModel jsonModel, boolean goBack) {
            showDialog(CtripDialogType.SINGLE, jsonModel.getErrorInfo(), "", "", TAG_GO_BACK_DIALOG);
        }

        @Override
        public void businessCancel(String token, ResponseModel jsonModel) {
        }
    };
    //删除发票抬头
    private BaseServerInterface mOperateInvoiceTitleCallBack = new BaseServerInterface() {

        @Override
        public void bussinessStar(SenderResultModel senderResultModel) {
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel jsonModel, boolean goBack) {
            if (mCachebean == null) {
                CommonUtil.showToast("删除失败，请稍后再试");
                return;
            }
            if (mCachebean.isExecuteSuccess) {
                onLoadDataSuccess();
            } else {
                CommonUtil.showToast(mCachebean.result);
            }
        }

        @Override
        public void bussinessFail(String token, ResponseModel jsonModel, boolean goBack) {
            // The empty tag matches neither constant, so dismissing this dialog leaves the page
            // open.
            showDialog(CtripDialogType.SINGLE, jsonModel.getErrorInfo(), "", "", "");
        }

        @Override
        public void bussinessCancel(String token, ResponseModel jsonModel) {
        }
    };

    private void deleteInvoiceTitle(int delPosition) {
        // Guards against a stale or unset position, for example -1 or an index past the end after
        // the list has shrunk.
        if (mInvoiceTitleDatas == null || delPosition < 0 || delPosition >= mInvoiceTitleDatas.size()) {
            return;
        }
        SenderResultModel sendResult = CtripInvoiceManager.getInstance().sendDeleteInvoiceTitle(mCachebean, mInvoiceTitleDatas.get(delPosition).inforID);
        CtripBussinessExchangeModel.BussinessSendModelBuilder sendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                sendResult);
        // The delete request shows a cover and a progress message while it runs, and its result
        // arrives in mOperateInvoiceTitleCallBack.
        sendModelBuilder.setJumpFirst(false).setbShowCover(true).setbShowProcess(true).setProcessText("删除中...");

        CtripBussinessExchangeModel bussinessExchangeModelmodel = sendModelBuilder.create();
        bussinessExchangeModelmodel.addServerInterface(mOperateInvoiceTitleCallBack);
        getServerTargetNow(bussinessExchangeModelmodel);
    }

    private void getInvoiceTitleList() {
        // Runs at start-up and again whenever the edit page reports a save or delete in a mode
        // other than SELECT. The response is routed to mLoadingLayout, which then calls
        // mBusinessSuccessListener.
        SenderResultModel sendResult = CtripInvoiceManager.getInstance().sendGetInvoiceTitleList(mCachebean);
        CtripBussinessExchangeModel.BussinessSendModelBuilder sendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                sendResult);
        sendModelBuilder.setJumpFirst(false);
        CtripBussinessExchangeModel bussinessExchangeModelmodel = sendModelBuilder.create();
        bussinessExchangeModelmodel.addServerInterface(mLoadingLayout);
        getServerTargetNow(bussinessExchangeModelmodel);
    }

    private void getServerTargetNow(CtripBussinessExchangeModel bussinessSendModel) {
        // Sending needs the host activity, and the cast below requires it to be a
        // CtripBaseActivityV2. A detached fragment only logs the problem and sends nothing.
        if (getActivity() == null) {
            logger.e("fragment activity is null!");
        } else {
            CtripServerManager.getTargetNow(bussinessSendModel, this, (CtripBaseActivityV2) getActivity());
        }
    }

    private void onLoadDataSuccess() {
        // mInvoiceTitleDatas now points to the cache bean's own list object. An empty list shows
        // the no-data view and hides the list and the title button. A non-empty list shows the
        // list and reapplies setTopTitleStatus. A null list or adapter falls back to the no-data
        // view.
        mInvoiceTitleDatas = mCachebean.invoiceTitleList;
        if (mAdapter != null && mInvoiceTitleDatas != null) {
            if (mInvoiceTitleDatas.size() == 0) {
                mListViewBottomDivider.setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mTopTitle.setTitleButtonVisible(false);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mListViewBottomDivider.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.GONE);
                setTopTitleStatus();
            }
            mAdapter.notifyDataSetChanged();
        } else {
            mListViewBottomDivider.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }

    }

    private void showDialog(CtripDialogType dialogType, String dialogMsg, String dialogPositive,
                            String dialogNegative, String dialogTag) {
        // An empty or null button text falls back to a default resource string.
        if (StringUtil.emptyOrNull(dialogPositive)) {
            dialogPositive = ResoucesUtils.getString(R.string.myctrip_sure);
        }

        if (StringUtil.emptyOrNull(dialogNegative)) {
            dialogNegative = ResoucesUtils.getString(R.string.cancel);
        }
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder modelBuilder = null;
        // SINGLE uses the positive text as its only button, EXCUTE shows both buttons, and
        // CUSTOMER only turns off the title. Any other type leaves the builder null and no dialog
        // appears.
        if (dialogType == CtripDialogType.SINGLE) {
            modelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(dialogType, dialogTag);
            modelBuilder.setSingleText(dialogPositive).setDialogContext(dialogMsg);
            modelBuilder.setBackable(false).setSpaceable(false);
        } else if (dialogType == CtripDialogType.EXCUTE) {
            modelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(dialogType, dialogTag);
            modelBuilder.setPostiveText(dialogPositive).setDialogContext(dialogMsg)
                    .setNegativeText(dialogNegative);
            modelBuilder.setBackable(false).setSpaceable(false);
        } else if (dialogType == CtripDialogType.CUSTOMER) {
            modelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(dialogType, dialogTag);
            modelBuilder.setHasTitle(false);
        }

        if (modelBuilder != null && getFragmentManager() != null) {
            // This fragment is passed as the handler, so button presses come back to
            // onPositiveBtnClick and onSingleBtnClick with the dialog's tag.
            CtripDialogManager.showDialogFragment(getFragmentManager(), modelBuilder.creat(), this,
                    (CtripBaseActivityV2) getActivity());
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(!CheckDoubleClick.isFastDoubleClick()){
                // Adding opens the same edit page with a new empty model and isAdd set to true.
                if (v.getId() == R.id.add_invoice_title_layout_new) {
                    CtripActionLogUtil.logCode("c_new");
                    goToInvoiceTitleEdit(new CustomerUserInvoiceModel(), true);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if(!CheckDoubleClick.isFastDoubleClick()){
                CtripActionLogUtil.logCode("c_item");
                // A row tap depends on the mode: LOOK opens the editor, EDIT ignores the tap, and
                // SELECT returns the row's title and closes the page.
                if (mCurrentType == ShowType.LOOK) {
                    goToInvoiceTitleEdit(mInvoiceTitleDatas.get(position), false);
                } else if (mCurrentType == ShowType.EDIT) {
                    // 编辑模式下点击条目不做处理
                } else if (mCurrentType == ShowType.SELECT) {
                    selectTitleAndBack(mInvoiceTitleDatas.get(position).title);
                }
            }

        }
    };

    private CtripTitleView.OnTitleClickListener mTopTitleOnClickListener = new CtripTitleView.OnTitleClickListener() {

        @Override
        public void onTitleClick(View v) {

        }

        @Override
        public void onLogoClick(View v) {

        }

        @Override
        public void onButtonClick(View v) {
            // Toggles between LOOK and EDIT and leaves SELECT unchanged. notifyDataSetChanged
            // rebinds every visible row, so each holder takes on the new mode and its button set.
            CtripActionLogUtil.logCode("c_edit");
            if (mCurrentType == ShowType.LOOK) {
                mTopTitle.setTitleButtonText(CtripBaseApplication.getInstance().getResources().getString(R.string.finish));
                mCurrentType = ShowType.EDIT;
            } else if (mCurrentType == ShowType.EDIT) {
                mTopTitle.setTitleButtonText(CtripBaseApplication.getInstance().getResources().getString(R.string.edit));
                mCurrentType = ShowType.LOOK;
            }
            mAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Reads straight from mInvoiceTitleDatas, so the data must be replaced only together with a
     * notifyDataSetChanged call. The item id is simply the position.
     */
    public class InvoiceTitleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInvoiceTitleDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mInvoiceTitleDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a holder kept in the view's tag. The mode is copied into
            // the holder on every bind, because a recycled row may have been built under an
            // earlier mode.
            CustomerUserInvoiceModel invoiceTitle = (CustomerUserInvoiceModel) getItem(position);
            CellViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.common_base_invoice_title_list_item, null);
                holder = new CellViewHolder(mCurrentType);
                holder.item_line = convertView.findViewById(R.id.invoice_title_line);
                holder.item_value = (TextView) convertView.findViewById(R.id.invoice_title_value);
                holder.item_selectedImg = (ImageView) convertView.findViewById(R.id.invoice_title_select);
                holder.item_editImg = (ImageView) convertView.findViewById(R.id.invoice_title_edit);
                holder.item_deleteImg = (ImageView) convertView.findViewById(R.id.invoice_title_delete);
                holder.arrawImg = convertView.findViewById(R.id.invoice_title_arrow);
                holder.right_click_layout = convertView.findViewById(R.id.invoice_title_list_exchange);
                convertView.setTag(holder);
            } else {
                holder = (CellViewHolder) convertView.getTag();
            }
            holder.showType = mCurrentType;
            holder.display(invoiceTitle, position);
            return convertView;
        }
    }

    /**
     * Caches the child views of one row, so that rebinding a recycled row does not need to look
     * them up again.
     */
    private class CellViewHolder {

        View item_line;
        TextView item_value;
        ImageView item_selectedImg;
        ImageView item_editImg;
        ImageView item_deleteImg;
        View arrawImg;
        ShowType showType;
        View right_click_layout;

        /**
         * The mode is set from mCurrentType on every bind, so reused rows follow a LOOK/EDIT
         * toggle.
         */
        public CellViewHolder(ShowType showType) {
            this.showType = showType;
        }

        public void display(CustomerUserInvoiceModel invoiceTitle, int position) {
            // EDIT shows only the delete image and LOOK shows only the arrow. SELECT shows the
            // divider line, the edit image and the select image. The select image is in the
            // selected state when the row title equals mCurrentTitle.
            if (showType == ShowType.EDIT) {
                item_line.setVisibility(View.GONE);
                item_editImg.setVisibility(View.GONE);
                item_deleteImg.setVisibility(View.VISIBLE);
                arrawImg.setVisibility(View.GONE);
                item_selectedImg.setVisibility(View.GONE);
            } else if (showType == ShowType.LOOK) {
                item_line.setVisibility(View.GONE);
                item_editImg.setVisibility(View.GONE);
                item_deleteImg.setVisibility(View.GONE);
                arrawImg.setVisibility(View.VISIBLE);
                item_selectedImg.setVisibility(View.GONE);
            } else if (showType == ShowType.SELECT) {
                item_line.setVisibility(View.VISIBLE);
                item_editImg.setVisibility(View.VISIBLE);
                item_deleteImg.setVisibility(View.GONE);
                arrawImg.setVisibility(View.GONE);
                item_selectedImg.setVisibility(View.VISIBLE);
                if (StringUtil.equals(mCurrentTitle, invoiceTitle.title)) {
                    item_selectedImg.setSelected(true);
                } else {
                    item_selectedImg.setSelected(false);
                }
            }
            item_value.setText(invoiceTitle.title);
            // Tags and listeners are reset on every bind, so a recycled row always reports its
            // current position to onClick.
            item_selectedImg.setTag(Integer.valueOf(position));
            item_editImg.setTag(Integer.valueOf(position));
            item_deleteImg.setTag(Integer.valueOf(position));
            right_click_layout.setTag(Integer.valueOf(position));

            item_selectedImg.setOnClickListener(InvoiceTitleListBaseFragment.this);
            item_editImg.setOnClickListener(InvoiceTitleListBaseFragment.this);
            item_deleteImg.setOnClickListener(InvoiceTitleListBaseFragment.this);
            right_click_layout.setOnClickListener(InvoiceTitleListBaseFragment.this);
        }
    }

    public static enum ShowType {
        /**
         * The ordinals SELECT=0, EDIT=1 and LOOK=2 are the ints stored in bundles, so reordering
         * these constants changes what stored values mean.
         */
        SELECT, EDIT, LOOK;
        /**
         * Maps an int back to a constant and throws IndexOutOfBoundsException outside the range 0
         * to 2.
         */
        public static ShowType valueOf(int ordinal) {
            if (ordinal < 0 || ordinal >= values().length) {
                throw new IndexOutOfBoundsException("Invalid ordinal");
            }
            return values()[ordinal];
        }
    }

    public interface InvoiceTitleSelectInterface {
        /**
         * Called once with the chosen title, just before the list page closes itself.
         */
        public void onTitleSelected(String title);
    }

    /**
     * The edit page calls back here after a save or a delete. A save in SELECT mode returns the
     * saved title and closes this page; any other save or delete reloads the list. The toasts
     * appear only when businessType equals 149.
     */
    protected InvoiceTitleEditBaseFragment.InvoiceTitleOperateInterface mInvoiceTitleOperateInterface = new InvoiceTitleEditBaseFragment.InvoiceTitleOperateInterface() {

        @Override
        public void onSaveSuccessed(String title) {
            if (mCurrentType == ShowType.SELECT) {
                selectTitleAndBack(title);
            } else {
                getInvoiceTitleList();
                if(businessType == 149){
                    CommonUtil.showToast("编辑成功！");
                }
            }

        }

        @Override
        public void onDeleteSuccessed(String title) {
            getInvoiceTitleList();
            if(businessType == 149){
                CommonUtil.showToast("删除成功！");
            }
        }
    };
}

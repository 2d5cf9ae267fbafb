/*
 * Singleton Sender that runs the member's invoice-title requests. Each public method first
 * validates its input through checkValueAndGetSenderResul and sends only when isCanSender is true.
 * Add, change and delete share sendSave and differ only in operation type and checks. Success
 * callbacks write the outcome into the caller's cache bean, and saves also patch the cached list
 * through updateList. Failures all go through reportFail. Callers get the SenderResultModel at
 * once and read the cache bean once the request finishes.
 */
package ctrip.android.personinfo.invoice;

import ctrip.android.personinfo.invoice.model.InvoiceTitleListRequest;
import ctrip.android.personinfo.invoice.model.InvoiceTitleListResponse;
import ctrip.android.personinfo.invoice.model.InvoiceTitleManagerCacheBean;
import ctrip.android.personinfo.invoice.model.InvoiceTitleSaveRequest;
import ctrip.android.personinfo.invoice.model.InvoiceTitleSaveResponse;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.enumclass.BasicOperateTypeEnum;
import ctrip.business.other.model.CustomerUserInvoiceModel;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;

/**
 * The member's invoice titles on the server: list, add, change and delete. Each request reports
 * into the page's cache bean: isExecuteSuccess and result (the server's message), and the
 * title list, which a change updates in place so the list page can redraw without reloading.
 */
public class CtripInvoiceManager extends Sender {

    /**
     * Created lazily in the synchronized getInstance. It holds no request state; every result goes
     * into the cache bean passed in.
     */
    private static CtripInvoiceManager instance;

    private CtripInvoiceManager() {
    }

    public static synchronized CtripInvoiceManager getInstance() {
        if (instance == null) {
            instance = new CtripInvoiceManager();
        }
        return instance;
    }

    public SenderResultModel sendGetInvoiceTitleList(final InvoiceTitleManagerCacheBean cacheBean) {
        // The only check for a list request is that a cache bean exists to receive the result.
        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {
                if (cacheBean == null) {
                    errorInfo.append("cacheBean can't be null");
                    return false;
                }
                return true;
            }
        }, "sendGetInvoiceTitleList");
        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            // The list request carries only its default serviceVersion of 0.
            requestEntity.setRequestBean(new InvoiceTitleListRequest());
            senderService(resultModel, new SenderCallBack() {
                @Override
                public boolean senderSuccess(SenderTask task, int index) {
                    InvoiceTitleListResponse response =
                            (InvoiceTitleListResponse) task.getResponseEntityArr()[index].getResponseBean();
                    // A null list from the server becomes an empty list, so pages can iterate
                    // without a null check.
                    cacheBean.invoiceTitleList = response.invoiceTitleList == null
                            ? new ArrayList<CustomerUserInvoiceModel>() : response.invoiceTitleList;
                    cacheBean.isExecuteSuccess = true;
                    cacheBean.result = response.resultMessage;
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {
                    reportFail(cacheBean, task.getResponseEntityArr()[index]);
                    return false;
                }
            }, requestEntity);
        }
        return resultModel;
    }

    /**
     * An add needs no inforID; the id the server assigns is taken from the save response.
     */
    public SenderResultModel sendAddInvoiceTitle(InvoiceTitleManagerCacheBean cacheBean, CustomerUserInvoiceModel invoiceModel) {
        return sendSave(cacheBean, BasicOperateTypeEnum.Add, invoiceModel, "sendAddInvoiceTitle");
    }

    public SenderResultModel sendEditInvoiceTitle(InvoiceTitleManagerCacheBean cacheBean, CustomerUserInvoiceModel invoiceModel) {
        return sendSave(cacheBean, BasicOperateTypeEnum.Update, invoiceModel, "sendEditInvoiceTitle");
    }

    /**
     * A delete sends a new model holding only the id, which is why the title check skips Delete.
     */
    public SenderResultModel sendDeleteInvoiceTitle(InvoiceTitleManagerCacheBean cacheBean, int inforID) {
        CustomerUserInvoiceModel invoiceModel = new CustomerUserInvoiceModel();
        invoiceModel.inforID = inforID;
        return sendSave(cacheBean, BasicOperateTypeEnum.Delete, invoiceModel, "sendDeleteInvoiceTitle");
    }

    private SenderResultModel sendSave(final InvoiceTitleManagerCacheBean cacheBean, final BasicOperateTypeEnum operateType,
        final CustomerUserInvoiceModel invoiceModel, String senderName) {
        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {
                if (cacheBean == null || invoiceModel == null) {
                    errorInfo.append("cacheBean and invoice can't be null");
                    return false;
                }
                // Rules by operation: Update and Delete need inforID > 0, and Add and Update need
                // a non-empty title. For example, an Update with inforID 0 fails with "inforID is
                // missing".
                if (operateType != BasicOperateTypeEnum.Add && invoiceModel.inforID <= 0) {
                    errorInfo.append("inforID is missing");
                    return false;
                }
                if (operateType != BasicOperateTypeEnum.Delete && StringUtil.emptyOrNull(invoiceModel.title)) {
                    errorInfo.append("title is empty");
                    return false;
                }
                return true;
            }
        }, senderName);
        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            InvoiceTitleSaveRequest request = new InvoiceTitleSaveRequest();
            request.operateType = operateType;
            request.invoiceModel = invoiceModel.clone();
            requestEntity.setRequestBean(request);
            senderService(resultModel, new SenderCallBack() {
                @Override
                public boolean senderSuccess(SenderTask task, int index) {
                    InvoiceTitleSaveResponse response =
                            (InvoiceTitleSaveResponse) task.getResponseEntityArr()[index].getResponseBean();
                    // The list is patched before the success flag and message are set.
                    updateList(cacheBean, operateType, invoiceModel, response.inforID);
                    cacheBean.isExecuteSuccess = true;
                    cacheBean.result = response.resultMessage;
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {
                    reportFail(cacheBean, task.getResponseEntityArr()[index]);
                    return false;
                }
            }, requestEntity);
        }
        return resultModel;
    }

    /**
     * Copies the current entries into a new list, changes the copy, then swaps it in with one
     * assignment, so anyone holding the old list never sees a half-done change. Being static
     * synchronized, two callbacks' updates run one after the other.
     */
    private static synchronized void updateList(InvoiceTitleManagerCacheBean cacheBean, BasicOperateTypeEnum operateType,
        CustomerUserInvoiceModel invoiceModel, int savedID) {
        ArrayList<CustomerUserInvoiceModel> list = new ArrayList<CustomerUserInvoiceModel>();
        if (cacheBean.invoiceTitleList != null) {
            list.addAll(cacheBean.invoiceTitleList);
        }
        // For example, with [A(5), B(7)] and a saved id of 9, adding C gives [C(9), A(5), B(7)].
        if (operateType == BasicOperateTypeEnum.Add) {
            CustomerUserInvoiceModel added = invoiceModel.clone();
            added.inforID = savedID;
            list.add(0, added);
        } else {
            // Walks backwards so that a removal does not shift entries still to be visited. Every
            // entry with the matching id is changed, so deleting 7 from [A(5), B(7)] gives [A(5)];
            // an id not in the list leaves it unchanged.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).inforID == invoiceModel.inforID) {
                    if (operateType == BasicOperateTypeEnum.Delete) {
                        list.remove(i);
                    } else {
                        list.set(i, invoiceModel.clone());
                    }
                }
            }
        }
        cacheBean.invoiceTitleList = list;
    }

    /**
     * Prefers a non-empty resultMessage from a list or save response bean. Any other bean, or a
     * null one, falls back to the entity's error info.
     */
    private static void reportFail(InvoiceTitleManagerCacheBean cacheBean, BusinessResponseEntity responseEntity) {
        cacheBean.isExecuteSuccess = false;
        String message = null;
        Object bean = responseEntity.getResponseBean();
        if (bean instanceof InvoiceTitleSaveResponse) {
            message = ((InvoiceTitleSaveResponse) bean).resultMessage;
        } else if (bean instanceof InvoiceTitleListResponse) {
            message = ((InvoiceTitleListResponse) bean).resultMessage;
        }
        cacheBean.result = StringUtil.emptyOrNull(message) ? responseEntity.getErrorInfo() : message;
    }
}

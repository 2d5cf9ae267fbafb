/*
 * Serialized reply to the title list request: a result code, a message and the titles, in
 * SerializeField index order 0 to 2. CtripInvoiceManager reads the message and the list.
 */
package ctrip.android.personinfo.invoice.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.other.model.CustomerUserInvoiceModel;
import java.util.ArrayList;

/**
 * The member's saved invoice titles.
 */
public class InvoiceTitleListResponse extends CtripBusinessBean implements Cloneable {

    /**
     * 服务调用结果
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int result = 0;

    /**
     * 服务调用结果消息
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String resultMessage = "";

    /**
     * 发票抬头列表
     */
    @SerializeField(index = 2, type = SerializeType.List)
    public ArrayList<CustomerUserInvoiceModel> invoiceTitleList = new ArrayList<CustomerUserInvoiceModel>();

    /**
     * Same service code as InvoiceTitleListRequest, which pairs the two.
     */
    public InvoiceTitleListResponse() {
        this.realServiceCode = "95008101";
    }

    @Override
    public InvoiceTitleListResponse clone() {
        InvoiceTitleListResponse cloneObject = (InvoiceTitleListResponse) super.clone();
        // Builds a new list of cloned items, so the copy's list can change without touching this
        // one. Null items stay null, and a null list is not replaced.
        if (this.invoiceTitleList != null) {
            cloneObject.invoiceTitleList = new ArrayList<CustomerUserInvoiceModel>();
            for (CustomerUserInvoiceModel item : this.invoiceTitleList) {
                cloneObject.invoiceTitleList.add(item == null ? null : item.clone());
            }
        }
        return cloneObject;
    }
}

/*
 * Serialized request behind every title change: an operation and a title model, in SerializeField
 * index order. CtripInvoiceManager fills it with the operation chosen by sendSave and the caller's
 * model.
 */
package ctrip.android.personinfo.invoice.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.enumclass.BasicOperateTypeEnum;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.other.model.CustomerUserInvoiceModel;

/**
 * Request to add (operateType Add, inforID 0), change (Update) or delete (Delete, by inforID) an invoice title.
 */
public class InvoiceTitleSaveRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 操作类型
     */
    @SerializeField(index = 0, type = SerializeType.Enum)
    public BasicOperateTypeEnum operateType = BasicOperateTypeEnum.Add;

    /**
     * 发票抬头
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public CustomerUserInvoiceModel invoiceModel = new CustomerUserInvoiceModel();

    public InvoiceTitleSaveRequest() {
        // Same code as InvoiceTitleSaveResponse and different from the list service, so saves and
        // lists go to separate services.
        this.realServiceCode = "95008201";
    }

    @Override
    public InvoiceTitleSaveRequest clone() {
        InvoiceTitleSaveRequest cloneObject = (InvoiceTitleSaveRequest) super.clone();
        // Gives the copy its own model instead of sharing this one; a null model is not replaced.
        if (this.invoiceModel != null) {
            cloneObject.invoiceModel = this.invoiceModel.clone();
        }
        return cloneObject;
    }
}

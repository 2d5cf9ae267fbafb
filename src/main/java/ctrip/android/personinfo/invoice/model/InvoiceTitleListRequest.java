/*
 * Request bean with a single serialized field; each SerializeField index sets the field's position
 * when serialized.
 */
package ctrip.android.personinfo.invoice.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Request for the member's saved invoice titles.
 */
public class InvoiceTitleListRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 服务版本号
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int serviceVersion = 0;

    public InvoiceTitleListRequest() {
        // Same service code as InvoiceTitleListResponse, which pairs them.
        this.realServiceCode = "95008101";
    }

    @Override
    public InvoiceTitleListRequest clone() {
        // Nothing deeper to copy, since the only field is an int.
        InvoiceTitleListRequest cloneObject = (InvoiceTitleListRequest) super.clone();
        return cloneObject;
    }
}

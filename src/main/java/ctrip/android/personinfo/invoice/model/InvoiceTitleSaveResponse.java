/*
 * Serialized reply to a save, in SerializeField index order. updateList uses inforID as the id of
 * a newly added title, and the message becomes the cache bean's result.
 */
package ctrip.android.personinfo.invoice.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Outcome of an invoice title change; inforID is the id of the saved title.
 */
public class InvoiceTitleSaveResponse extends CtripBusinessBean implements Cloneable {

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
     * 发票抬头ID
     */
    @SerializeField(index = 2, type = SerializeType.Int4)
    public int inforID = 0;

    public InvoiceTitleSaveResponse() {
        this.realServiceCode = "95008201";
    }

    @Override
    public InvoiceTitleSaveResponse clone() {
        // Nothing deeper to copy: the fields are ints and a String.
        InvoiceTitleSaveResponse cloneObject = (InvoiceTitleSaveResponse) super.clone();
        return cloneObject;
    }
}

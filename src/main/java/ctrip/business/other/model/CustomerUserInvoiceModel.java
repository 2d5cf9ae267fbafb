/*
 * Model of one saved invoice title with its server id. Being Serializable, it can also travel in
 * an Intent or Bundle.
 */
package ctrip.business.other.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

import java.io.Serializable;

/**
 * An invoice title saved by the user; inforID identifies it on the server (0 for a new one).
 */
public class CustomerUserInvoiceModel extends CtripBusinessBean implements Cloneable, Serializable {

    /**
     * Stays 0 until the server assigns an id, as for a title not yet saved.
     */
    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    public int inforID = 0;

    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String title = "";

    public CustomerUserInvoiceModel() {
        this.realServiceCode = "";
    }

    @Override
    public CustomerUserInvoiceModel clone() {
        return (CustomerUserInvoiceModel) super.clone();
    }
}

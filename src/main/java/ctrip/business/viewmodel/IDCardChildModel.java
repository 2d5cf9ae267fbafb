/*
 * Holds one identity card as public fields that screens fill and read directly, and can be cloned
 * or serialized.
 */
package ctrip.business.viewmodel;

import java.io.Serializable;

/**
 * One identity card of a passenger: its type (the other_idcard_type ItemID) and name, number,
 * expiry and passport type. operateType says what an edit does with it (2 = delete).
 */
public class IDCardChildModel implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** Operation: delete this card. */
    public static final int OPERATE_DELETE = 2;

    /** 证件名称 */
    public String idCardName = "";
    /** 证件类型 */
    public int iDCardType = 0;
    /** 证件号码 */
    public String iDCardNo = "";
    /** 证件有效期 */
    public String iDCardTimelimit = "";
    /** 护照类型 */
    public String passportType = "";
    /** 操作类型，2为删除 */
    public int operateType = 0;

    public IDCardChildModel() {
    }

    @Override
    public IDCardChildModel clone() {
        try {
            // The shallow copy is independent, because every field is a primitive or an immutable
            // String.
            return (IDCardChildModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable because the class implements Cloneable; wrapped so clone declares no
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}

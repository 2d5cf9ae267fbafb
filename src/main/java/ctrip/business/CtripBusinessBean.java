/*
 * Base bean whose realServiceCode and public data fields travel together, and whose clone makes a
 * shallow copy, so a copy shares any objects its fields point to.
 */
package ctrip.business;

/**
 * Base of every business request, response and model bean. A bean names its service by
 * realServiceCode and carries its data in public fields, which CtripBusiness sends and fills.
 */
public class CtripBusinessBean implements Cloneable {

    /** Service code of the bean, such as "95003601"; requests and responses share it. */
    public String realServiceCode = "";

    public String getRealServiceCode() {
        return realServiceCode;
    }

    @Override
    public CtripBusinessBean clone() {
        try {
            // Object.clone copies field values; the class implements Cloneable, so the catch only
            // wraps a checked exception the call never throws here.
            return (CtripBusinessBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

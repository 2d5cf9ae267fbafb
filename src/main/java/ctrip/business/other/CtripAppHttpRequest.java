/*
 * Business bean that carries one H5 HTTP request as a single text field. The constructor gives it
 * the same service code as CtripAppHttpResponse.
 */
package ctrip.business.other;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * An HTTP request of an H5 page sent through the business channel; body is JSON {header, cookies, url, method, body}.
 */
public class CtripAppHttpRequest extends CtripBusinessBean implements Cloneable {

    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String body = "";

    public CtripAppHttpRequest() {
        this.realServiceCode = "95007002";
    }

    @Override
    public CtripAppHttpRequest clone() {
        return (CtripAppHttpRequest) super.clone();
    }
}

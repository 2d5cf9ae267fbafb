/*
 * Business bean that holds the answer to one H5 HTTP request as a single text field. Its
 * constructor sets the same service code as the request.
 */
package ctrip.business.other;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Answer to CtripAppHttpRequest; body is JSON {headers (with Status), cookies, url, body}.
 */
public class CtripAppHttpResponse extends CtripBusinessBean implements Cloneable {

    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String body = "";

    public CtripAppHttpResponse() {
        this.realServiceCode = "95007002";
    }

    @Override
    public CtripAppHttpResponse clone() {
        return (CtripAppHttpResponse) super.clone();
    }
}

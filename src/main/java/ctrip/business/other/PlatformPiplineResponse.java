/*
 * Business bean with the outcome of a passed-through call: a numeric result, a message, and the
 * other service's head and body as text. It shares the service code of PlatformPiplineRequest.
 */
package ctrip.business.other;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Answer to PlatformPiplineRequest: result 0 is success; resultHead and resultBody are the passed-through answer.
 */
public class PlatformPiplineResponse extends CtripBusinessBean implements Cloneable {

    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    public int result = 0;

    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String resultMessage = "";

    /**
     * resultHead and resultBody are kept as raw text for the caller to parse.
     */
    @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String resultHead = "";

    @SerializeField(format = "", index = 3, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String resultBody = "";

    public PlatformPiplineResponse() {
        this.realServiceCode = "95007001";
    }

    @Override
    public PlatformPiplineResponse clone() {
        return (PlatformPiplineResponse) super.clone();
    }
}

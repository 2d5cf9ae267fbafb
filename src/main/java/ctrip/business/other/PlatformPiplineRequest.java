/*
 * Business bean that wraps a call to another service. The target code and its head and body, all
 * as text, go out under this bean's own service code.
 */
package ctrip.business.other;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Passes a request of another service (serviceCode, head and body as JSON text) through the business channel.
 */
public class PlatformPiplineRequest extends CtripBusinessBean implements Cloneable {

    /**
     * The service the passed-through request is meant for, separate from the realServiceCode set
     * in the constructor.
     */
    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String serviceCode = "";

    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String head = "";

    @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String body = "";

    public PlatformPiplineRequest() {
        this.realServiceCode = "95007001";
    }

    @Override
    public PlatformPiplineRequest clone() {
        return (PlatformPiplineRequest) super.clone();
    }
}

/*
 * Plain pair of two text fields. Each defaults to empty text, so neither is null on a new bean.
 */
package ctrip.business.other.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * A key/value pair of text.
 */
public class KeyValueStringItemModel extends CtripBusinessBean implements Cloneable {

    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String key = "";

    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String value = "";

    public KeyValueStringItemModel() {
        this.realServiceCode = "";
    }

    @Override
    public KeyValueStringItemModel clone() {
        return (KeyValueStringItemModel) super.clone();
    }
}

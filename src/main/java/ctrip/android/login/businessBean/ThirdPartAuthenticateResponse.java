/*
 * Holds the outcome of checking a third-party authorization code: ids of the third-party and bound
 * member accounts, bound contact details, and a list of key-value extension entries. clone()
 * rebuilds that list with cloned entries, so the copy's list and entries can change without
 * touching the original's.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.other.model.KeyValueStringItemModel;
import java.util.ArrayList;

/**
 * Response to the third-party check: the bound member (uID empty when none) and the account's access token.
 */
public class ThirdPartAuthenticateResponse extends CtripBusinessBean implements Cloneable {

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
     * 绑定的用户ID
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String uID = "";

    /**
     * 访问令牌
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String accessToken = "";

    /**
     * 第三方openID
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String openID = "";

    /**
     * 绑定邮箱
     */
    @SerializeField(index = 5, type = SerializeType.Dynamic)
    public String bindedEmail = "";

    /**
     * 绑定手机
     */
    @SerializeField(index = 6, type = SerializeType.Dynamic)
    public String bindedMobilePhone = "";

    /**
     * 扩展信息（如Mobile）
     */
    @SerializeField(index = 7, type = SerializeType.List)
    public ArrayList<KeyValueStringItemModel> extension = new ArrayList<KeyValueStringItemModel>();

    public ThirdPartAuthenticateResponse() {
        this.realServiceCode = "95005201";
    }

    @Override
    public ThirdPartAuthenticateResponse clone() {
        ThirdPartAuthenticateResponse cloneObject = (ThirdPartAuthenticateResponse) super.clone();
        // A null list is left as super.clone() produced it; only a non-null list is rebuilt.
        if (this.extension != null) {
            // A fresh list stops the original and the clone from holding one shared ArrayList.
            cloneObject.extension = new ArrayList<KeyValueStringItemModel>();
            for (KeyValueStringItemModel item : this.extension) {
                // Null entries stay null, so the copy keeps the same size and positions; for
                // example, [a, null, b] becomes [a', null, b'].
                cloneObject.extension.add(item == null ? null : item.clone());
            }
        }
        return cloneObject;
    }
}

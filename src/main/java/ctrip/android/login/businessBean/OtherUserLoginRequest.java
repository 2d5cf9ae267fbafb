/*
 * Request bean for the account and password login, written in SerializeField index order from 0 to
 * 5: the version, the user id and password, a request id, a device token and a context list. The
 * constructor sets the service code that OtherUserLoginResponse also uses. clone copies the
 * context list item by item so the copy can be edited on its own.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.other.model.KeyValueStringItemModel;
import java.util.ArrayList;

/**
 * Request for the account and password login. userId and password are sent encrypted.
 */
public class OtherUserLoginRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 服务版本号
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int serviceVersion = 0;

    /**
     * 用户名（加密）
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String userId = "";

    /**
     * 密码（加密）
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String password = "";

    /**
     * 请求唯一标识
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String uUID = "";

    /**
     * 设备标识（clientID）
     */
    @SerializeField(index = 4, type = SerializeType.Dynamic)
    public String deviceToken = "";

    /**
     * 登录上下文
     */
    @SerializeField(index = 5, type = SerializeType.List)
    public ArrayList<KeyValueStringItemModel> context = new ArrayList<KeyValueStringItemModel>();

    public OtherUserLoginRequest() {
        // OtherUserLoginResponse sets the same service code.
        this.realServiceCode = "95000101";
    }

    @Override
    public OtherUserLoginRequest clone() {
        OtherUserLoginRequest cloneObject = (OtherUserLoginRequest) super.clone();
        if (this.context != null) {
            // A new list so the copy never shares it; a null list is left as super.clone set it.
            cloneObject.context = new ArrayList<KeyValueStringItemModel>();
            for (KeyValueStringItemModel item : this.context) {
                // Null entries stay null and keep their position; the other items are cloned.
                cloneObject.context.add(item == null ? null : item.clone());
            }
        }
        return cloneObject;
    }
}

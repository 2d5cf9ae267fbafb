/*
 * Request bean for logging in with a phone token. The serializer writes the fields in
 * SerializeField index order from 0 to 6, with the enums starting at NULL and the context list
 * starting empty. The constructor sets the service code the request goes out under. clone rebuilds
 * the context list so the copy can be edited on its own.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.base.enumclass.LoginTypeEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.other.model.KeyValueStringItemModel;
import java.util.ArrayList;

/**
 * Request to log in the member that owns a verified phone, with the phone token.
 */
public class LoginByMobileAuthTokenRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 服务版本号
     */
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int serviceVersion = 0;

    /**
     * 手机验证令牌
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String token = "";

    /**
     * 登录类型
     */
    @SerializeField(index = 2, type = SerializeType.Enum)
    public LoginTypeEnum loginType = LoginTypeEnum.NULL;

    /**
     * 登录页面
     */
    @SerializeField(index = 3, type = SerializeType.Enum)
    public LoginEntranceEnum loginEntrance = LoginEntranceEnum.NULL;

    /**
     * 登录渠道
     */
    @SerializeField(index = 4, type = SerializeType.Enum)
    public LoginWayEnum loginWay = LoginWayEnum.NULL;

    /**
     * 是否自动登录
     */
    @SerializeField(index = 5, type = SerializeType.Boolean)
    public boolean autoLogin = false;

    /**
     * 登录上下文
     */
    @SerializeField(index = 6, type = SerializeType.List)
    public ArrayList<KeyValueStringItemModel> contextList = new ArrayList<KeyValueStringItemModel>();

    public LoginByMobileAuthTokenRequest() {
        // LoginByMobileAuthTokenResponse sets the same service code.
        this.realServiceCode = "95004501";
    }

    @Override
    public LoginByMobileAuthTokenRequest clone() {
        // Everything except the context list is used as super.clone returns it.
        LoginByMobileAuthTokenRequest cloneObject = (LoginByMobileAuthTokenRequest) super.clone();
        if (this.contextList != null) {
            // Builds a new list so the copy never shares it with the original; a null list is left
            // as super.clone set it.
            cloneObject.contextList = new ArrayList<KeyValueStringItemModel>();
            for (KeyValueStringItemModel item : this.contextList) {
                // Each item is cloned and null entries stay null, so the size and positions match
                // the original.
                cloneObject.contextList.add(item == null ? null : item.clone());
            }
        }
        return cloneObject;
    }
}

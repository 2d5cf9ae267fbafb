/*
 * Gathers a third-party token and type, the member credentials the token is to be bound to, login
 * options and a key-value context list into one request. The two enum fields start at their NULL
 * constants rather than a Java null, so neither is null on a fresh bean. clone() deep-copies the
 * context list.
 */
package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.other.model.KeyValueStringItemModel;
import java.util.ArrayList;

/**
 * Request to bind a third-party account to a member account and log in.
 */
public class ThirdPartBindAndLoginRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 第三方令牌
     */
    @SerializeField(index = 0, type = SerializeType.Dynamic)
    public String requestToken = "";

    /**
     * 第三方类型
     */
    @SerializeField(index = 1, type = SerializeType.Dynamic)
    public String thirdType = "";

    /**
     * 用户名
     */
    @SerializeField(index = 2, type = SerializeType.Dynamic)
    public String loginName = "";

    /**
     * 密码
     */
    @SerializeField(index = 3, type = SerializeType.Dynamic)
    public String password = "";

    /**
     * 是否自动登录
     */
    @SerializeField(index = 4, type = SerializeType.Boolean)
    public boolean autoLogin = false;

    /**
     * 登录页面
     */
    @SerializeField(index = 5, type = SerializeType.Enum)
    public LoginEntranceEnum loginEntrance = LoginEntranceEnum.NULL;

    /**
     * 登录渠道
     */
    @SerializeField(index = 6, type = SerializeType.Enum)
    public LoginWayEnum loginWay = LoginWayEnum.NULL;

    /**
     * 登录上下文
     */
    @SerializeField(index = 7, type = SerializeType.List)
    public ArrayList<KeyValueStringItemModel> contextList = new ArrayList<KeyValueStringItemModel>();

    public ThirdPartBindAndLoginRequest() {
        this.realServiceCode = "95005401";
    }

    @Override
    public ThirdPartBindAndLoginRequest clone() {
        ThirdPartBindAndLoginRequest cloneObject = (ThirdPartBindAndLoginRequest) super.clone();
        // Skipped when contextList is null, which leaves the field as super.clone() set it.
        if (this.contextList != null) {
            // A new list, so the clone and the original do not share one ArrayList.
            cloneObject.contextList = new ArrayList<KeyValueStringItemModel>();
            for (KeyValueStringItemModel item : this.contextList) {
                // Each non-null item is cloned and each null is kept, so the copy has the same
                // length and order as the original.
                cloneObject.contextList.add(item == null ? null : item.clone());
            }
        }
        return cloneObject;
    }
}

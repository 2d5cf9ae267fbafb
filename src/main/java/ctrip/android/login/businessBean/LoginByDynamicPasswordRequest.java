/*
 * Request for the dynamic-password login service, which sends a mobile number and the verification
 * code received on it. Each public field carries a SerializeField annotation whose index fixes its
 * position on the wire; required fields are marked with require. The constructor sets the service
 * code, which is shared with LoginByDynamicPasswordResponse so the request and response belong to
 * the same service. clone gives the copy its own contextList, so entries added to one object's
 * list do not show up in the other's.
 */
package ctrip.android.login.businessBean;

import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.other.model.KeyValueStringItemModel;
import ctrip.business.util.BusinessListUtil;

import java.util.ArrayList;

public class LoginByDynamicPasswordRequest extends CtripBusinessBean implements Cloneable {

    /**
     * 必填，服务版本号
     */
    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    public int serviceVersion = 0;

    /**
     * 必填，手机号
     */
    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String mobilePhone = "";

    /**
     * 必填，验证码
     */
    @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String code = "";

    /**
     * 必填，登陆页面
     */
    @SerializeField(format = "0=Login=主动登录页;1=LoginMask=被动登录页;2=Other=非网站类型适用", index = 3, length = 0, require = true, serverType = "LoginEntrance", type = SerializeType.Enum)
    public LoginEntranceEnum loginEntrance = LoginEntranceEnum.NULL;

    /**
     * 必填，登陆渠道
     */
    @SerializeField(format = "0=CtripCN=携程主站;1=CtripEN=外文站;2=Html5=Html5;3=CorpTravel=商旅;4=HHTravel=鸿鹄逸游;5=WingonTravel=香港站;6=App=手机APP;7=YouthApp=手机APP青春版;8=PMSApp=客栈通APP;9=GolfApp=高尔夫APP;10=CorpApp=商旅APP;11=EnglishApp=英文APP;12=Other=其他", index = 4, length = 0, require = true, serverType = "LoginWay", type = SerializeType.Enum)
    public LoginWayEnum loginWay = LoginWayEnum.NULL;

    /**
     * 必填，是否自动登录
     */
    @SerializeField(format = "", index = 5, length = 0, require = true, serverType = "", type = SerializeType.Boolean)
    public boolean autoLogin = false;

    /**
     * 登录上下文,做透传来源标识等作用
     */
    @SerializeField(format = "", index = 6, length = 0, require = false, serverType = "KeyValueStringItem", type = SerializeType.List)
    public ArrayList<KeyValueStringItemModel> contextList = new ArrayList<KeyValueStringItemModel>();

    /**
     * Every instance is bound to this service code; the matching response class uses the same
     * value.
     */
    public LoginByDynamicPasswordRequest() {
        this.realServiceCode = "95009201";
    }

    /**
     * super.clone copies every field by value or reference; then contextList is replaced with the
     * list from BusinessListUtil.cloneList, so the copy does not share the original's list object.
     */
    @Override
    public LoginByDynamicPasswordRequest clone() {
        LoginByDynamicPasswordRequest cloneObject = null;
        // 先实现浅拷贝
        try {
            cloneObject = (LoginByDynamicPasswordRequest) super.clone();
            // 在需要开辟的地址空间进行赋值
            ArrayList<KeyValueStringItemModel> cloneContextList = BusinessListUtil.cloneList(this.contextList);

            cloneObject.contextList = cloneContextList;

        } catch (Exception e) {
            // If cloning fails, the error is printed and null is returned, so callers of clone
            // must handle a null result.
            e.printStackTrace();
        }
        return cloneObject;
    }
}

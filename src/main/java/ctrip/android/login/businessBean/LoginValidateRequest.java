/*
 * Request for the login-validate service, which checks a login name together with a password or
 * SMS code. Serialized fields follow their SerializeField index from 0 to 5; loginType and
 * contextList are optional and the rest are required. The constructor fixes the service code
 * shared with LoginValidateResponse. clone gives the copy its own contextList and copies the other
 * fields with super.clone.
 */
package ctrip.android.login.businessBean;

import ctrip.business.base.enumclass.LoginTypeEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.other.model.KeyValueStringItemModel;
import ctrip.business.util.BusinessListUtil;

import java.util.ArrayList;

public class LoginValidateRequest extends CtripBusinessBean implements Cloneable {

	/**
	 * 必填，服务版本号
	 */
	@SerializeField(format = "", index = 0, length = 0, require = true, serverType = "Int32", type = SerializeType.Int4)
	public int serviceVersion = 0;

	/**
	 * 必填，客户登录信息
	 */
	@SerializeField(format = "", index = 1, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
	public String loginName = "";

	/**
	 * 必填，密码/短信验证码
	 */
	@SerializeField(format = "", index = 2, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
	public String code = "";

	/**
	 * 可选，登陆类型
	 */
	@SerializeField(format = "0=MemberLogin=普通登录;1=ThirdPart=第三方登录;2=Union=联合登录;3=Card=合作卡登录;4=TempUser=临时用户登录;5=DynamicPwd=动态密码登录;6=Other=其他;7=GetOrder=查单用户登录", index = 3, length = 0, require = false, serverType = "LoginType", type = SerializeType.Enum)
	public LoginTypeEnum loginType = LoginTypeEnum.NULL;

	/**
	 * 必填，登陆渠道
	 */
	@SerializeField(format = "0=CtripCN=携程主站;1=CtripEN=外文站;2=Html5=Html5;3=CorpTravel=商旅;4=HHTravel=鸿鹄逸游;5=WingonTravel=香港站;6=App=手机APP;7=YouthApp=手机APP青春版;8=PMSApp=客栈通APP;9=GolfApp=高尔夫APP;10=CorpApp=商旅APP;11=EnglishApp=英文APP;12=Other=其他", index = 4, length = 0, require = true, serverType = "LoginWay", type = SerializeType.Enum)
	public LoginWayEnum loginWay = LoginWayEnum.NULL;

	/**
	 * 可选，登录上下文,做透传来源标识等作用
	 */
	@SerializeField(format = "", index = 5, length = 0, require = false, serverType = "KeyValueStringItem", type = SerializeType.List)
	public ArrayList<KeyValueStringItemModel> contextList = new ArrayList<KeyValueStringItemModel>();

	/**
	 * Shared with LoginValidateResponse, so the request and response are paired by this code.
	 */
	public LoginValidateRequest() {
		this.realServiceCode = "95009801";
	}

	/**
	 * After the shallow copy, contextList is replaced with the list from
	 * BusinessListUtil.cloneList, so the two objects do not share that list object.
	 */
	@Override
	public LoginValidateRequest clone() {
		LoginValidateRequest cloneObject = null;
		// 先实现浅拷贝
		try {
			cloneObject = (LoginValidateRequest) super.clone();
			// 在需要开辟的地址空间进行赋值
			ArrayList<KeyValueStringItemModel> cloneContextList = BusinessListUtil.cloneList(this.contextList);
			
			cloneObject.contextList = cloneContextList;
			
		} catch (Exception e) {
			// On any exception the stack trace is printed and null is returned, so callers must
			// check the result.
			e.printStackTrace();
		}
		return cloneObject;
	}
}

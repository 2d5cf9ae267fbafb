/*
 * Carries one setting as an integer item type with a free-form string value, mapped to protobuf
 * tags 1 and 2, with a clone that delegates to super.clone.
 */
package ctrip.business.basicModel;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.handle.protobuf.ProtoBufferField.Datatype;
import ctrip.business.handle.protobuf.ProtoBufferField.Label;

public class BasicItemSettingModel extends CtripBusinessBean implements Cloneable{
	
	@SerializeField(format = "", index = 0, length = 0, require = false, serverType = "", type = SerializeType.Int4)
	@ProtoBufferField(tag = 1, label = Label.OPTIONAL, type = Datatype.INT32)
	public int itemType = 0;
	
	/**
	 * Neither field is required, so a default instance holds 0 and an empty string.
	 */
	@SerializeField(format = "", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	@ProtoBufferField(tag = 2, label = Label.OPTIONAL, type = Datatype.STRING)
	public String itemValue = "";
	
	public BasicItemSettingModel() {
		super();
		this.realServiceCode = "10200501";
	}
	
	/**
	 * A failure in super.clone is printed and swallowed, and null is returned instead of an
	 * exception.
	 */
	public BasicItemSettingModel clone() {
		BasicItemSettingModel cloneObject = null;
		try{
			cloneObject = (BasicItemSettingModel) super.clone();
		}catch(Exception e){
			e.printStackTrace();
		}
		return cloneObject;
	}
	
	
}

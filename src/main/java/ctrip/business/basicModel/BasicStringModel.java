/*
 * Wraps a single optional string as a serializable bean under protobuf tag 1, with its own
 * realServiceCode set in the constructor.
 */
package ctrip.business.basicModel;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.handle.protobuf.ProtoBufferField.Datatype;
import ctrip.business.handle.protobuf.ProtoBufferField.Label;

public class BasicStringModel extends CtripBusinessBean implements Cloneable{
	
	@SerializeField(format = "", index = 0, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
	@ProtoBufferField(tag = 1, label = Label.OPTIONAL, type = Datatype.STRING)
	public String content = "";
	
	public BasicStringModel() {
		super();
		this.realServiceCode = "10400202";
	}

	/**
	 * A failure in super.clone is printed and turned into a null return rather than thrown.
	 */
	public BasicStringModel clone() {
		BasicStringModel cloneObject = null;
		try{
			cloneObject = (BasicStringModel) super.clone();
		}catch(Exception e){
			e.printStackTrace();
		}
		return cloneObject;
	}
	
	
}

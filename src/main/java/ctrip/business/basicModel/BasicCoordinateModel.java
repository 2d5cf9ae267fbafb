/*
 * Holds one map coordinate for both the SerializeField codec and protobuf: a coordinate-system
 * type, plus latitude and longitude stored as text. The constructor fixes the inherited
 * realServiceCode, and clone returns a copy of the bean.
 */
package ctrip.business.basicModel;

import ctrip.business.CtripBusinessBean;
import ctrip.business.enumclass.BasicCoordinateTypeEnum;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.handle.protobuf.ProtoBufferField.Datatype;
import ctrip.business.handle.protobuf.ProtoBufferField.Label;

public class BasicCoordinateModel extends CtripBusinessBean implements Cloneable{
	
	/**
	 * This field is required. The format string maps enum codes 1 to 3 to short labels, and the
	 * field starts at NULL so an unset system differs from a real one.
	 */
	@SerializeField(format = "1=MP=Mapbar;2=GG=Google;3=GD=高德", index = 0, length = 0, require = true, serverType = "BasicCoordinateType", type = SerializeType.Enum)
	@ProtoBufferField(tag = 1, label = Label.OPTIONAL, type = Datatype.ENUM)
	public BasicCoordinateTypeEnum coordinateEType = BasicCoordinateTypeEnum.NULL;
	
	/**纬度*/
	@SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Decimal6)
	@ProtoBufferField(tag = 2, label = Label.OPTIONAL, type = Datatype.STRING)
	public String latitude = "0.0";
	
	/**经度*/
	@SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Decimal6)
	@ProtoBufferField(tag = 3, label = Label.OPTIONAL, type = Datatype.STRING)
	public String longitude = "0.0";
	
	
	public BasicCoordinateModel() {
		super();
		this.realServiceCode = "30300601";
	}
	
	/**
	 * Returns super.clone cast to this type. If that throws, the stack trace is printed and null
	 * is returned, so callers must check for null.
	 */
	public BasicCoordinateModel clone() {
		BasicCoordinateModel cloneObject = null;
		try{
			cloneObject = (BasicCoordinateModel) super.clone();
		}catch(Exception e){
			e.printStackTrace();
		}
		return cloneObject;
	}


}

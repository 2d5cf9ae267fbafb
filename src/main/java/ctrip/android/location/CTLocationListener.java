package ctrip.android.location;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

/**
 * 定位回调接口
 * 
 */
public class CTLocationListener {

	/**
	 * Every callback has an empty body, so a subclass overrides only the events it needs. The
	 * others are ignored.
	 */
	public CTLocationListener() {
		if (EncodeUtil.classVerify) {
			System.out.println(ClassLoadVerifyPatch.class);
		}
	}
		
	/**
	 * 定位成功回调
	 * @param coordinate 标准坐标
	 */
	public void onCoordinateSuccess(CTCoordinate2D coordinate){
	}
	
	/**
	 * 根据当前坐标反查地址
	 * @param addressLocation 地址
	 */
	public void onGeoAddressSuccess(CTGeoAddress addressLocation){
	}
	
	/**
	 * 定位失败
	 * @param failedType 定位失败原因
	 */
	public void onLocationFail(CTLocation.CTLocationFailType failedType){
	}
	
	/**
	 * 携程城市列表
	 * @param ctripCity 携程城市列表
	 */
	public void onLocationCtripCity(CTCtripCity ctripCity){

	}
}

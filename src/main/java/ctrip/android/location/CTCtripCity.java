/*
 * Holds a city lookup result: an LBS category, country and province names, and a list of city ID
 * and name pairs. create parses it from a JSON string, and toJSONObject writes it back with the
 * same keys. The LBS type is written as its ordinal, so Hotel and Destination map to 1 and 2 in
 * both directions. clone returns a copy whose city list and entries are new objects, so editing
 * the copy's list leaves the original untouched.
 */
package ctrip.android.location;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市列表
 *
 */
public class CTCtripCity implements Cloneable {
    public static enum CTLBSType {
        CTLBSTypeUnknown,
        CTLBSTypeHotel,//酒店LBS
        CTLBSTypeDestination;//目的地LBS

        CTLBSType() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

    /**
     * Stays CTLBSTypeUnknown unless create reads LBSType 1 or 2.
     */
    public CTLBSType LBSType = CTLBSType.CTLBSTypeUnknown;

    // 国家名称
    public String CountryName;

    // 省份
    public String ProvinceName;

    //当前位置下所有城市列表
    public ArrayList<CityEntity> CityEntities;

    public CTCtripCity() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    public static class CityEntity implements Cloneable {
        //当前城市ID
        public String CityID; //城市id
        //当前城市名称
        public String CityName; //城市名称

        public CityEntity() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }

        /**
         * super.clone copies both fields by reference, which is enough because they are immutable
         * Strings; the catch branch builds the same copy by hand.
         */
        protected CityEntity clone() {
            CityEntity cityEntity;
            try {
                cityEntity = (CityEntity) super.clone();
            } catch (CloneNotSupportedException e) {
                cityEntity = new CityEntity();
                cityEntity.CityID = this.CityID;
                cityEntity.CityName = this.CityName;
            }

            return cityEntity;
        }
    }

    /**
     * Returns null rather than throwing. A missing or mistyped LBSType, CountryName, ProvinceName
     * or CityEntities key, or a missing CityID or CityName in any item, makes a getter throw; the
     * catch then prints the trace. An empty array yields an empty, non-null list.
     */
    public static CTCtripCity create(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            CTCtripCity ctripCity = new CTCtripCity();
            int lbsType = jsonObj.getInt("LBSType");
            // Any other code, for example 0 or 5, leaves the default Unknown.
            if(lbsType == 1){
                ctripCity.LBSType = CTLBSType.CTLBSTypeHotel;
            } else if(lbsType == 2){
                ctripCity.LBSType = CTLBSType.CTLBSTypeDestination;
            }
            ctripCity.CountryName = jsonObj.getString("CountryName");
            ctripCity.ProvinceName = jsonObj.getString("ProvinceName");

            JSONArray jArr = jsonObj.getJSONArray("CityEntities");
            ctripCity.CityEntities = new ArrayList<CTCtripCity.CityEntity>();
            if (jArr != null && jArr.length() > 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject item = jArr.getJSONObject(i);
                    CityEntity entity = new CityEntity();
                    entity.CityID = item.getString("CityID");
                    entity.CityName = item.getString("CityName");
                    ctripCity.CityEntities.add(entity);
                }
            }
            return ctripCity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject jsonObj = new JSONObject();
            // The ordinal follows declaration order (Unknown 0, Hotel 1, Destination 2), which
            // matches the codes that create reads.
            jsonObj.put("LBSType", LBSType.ordinal());
            jsonObj.put("CountryName", CountryName);
            jsonObj.put("ProvinceName", ProvinceName);

            JSONArray jArr = new JSONArray();
            // With a null list the CityEntities key is left out entirely, while an empty list is
            // written as an empty array.
            if (this.CityEntities != null) {
                for (CityEntity cityEntity : this.CityEntities) {
                    JSONObject o = new JSONObject();
                    o.put("CityID", cityEntity.CityID);
                    o.put("CityName", cityEntity.CityName);
                    jArr.put(o);
                }
                jsonObj.put("CityEntities", jArr);
            }
            return jsonObj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected CTCtripCity clone() {
        CTCtripCity ctripCity;
        try {
            ctripCity = (CTCtripCity) super.clone();
        } catch (CloneNotSupportedException e) {
            ctripCity = new CTCtripCity();
            ctripCity.ProvinceName = this.ProvinceName;
            ctripCity.CountryName = this.CountryName;
            ctripCity.LBSType = this.LBSType;
        }

        // The shallow copy still shares this object's list, so it is replaced by a new list of
        // cloned entries. Null entries are dropped, and a null or empty list becomes an empty
        // list.
        if (ctripCity != null) {
            ArrayList<CityEntity> newCity = new ArrayList<CityEntity>();
            ArrayList<CityEntity> oldCity = this.CityEntities;
            if (oldCity != null && oldCity.size() > 0) {
                for (int i = 0; i < oldCity.size(); i++) {
                    if (oldCity.get(i) != null) {
                        newCity.add(oldCity.get(i).clone());
                    }
                }
            }
            ctripCity.CityEntities = newCity;
        }
        return ctripCity;
    }
}

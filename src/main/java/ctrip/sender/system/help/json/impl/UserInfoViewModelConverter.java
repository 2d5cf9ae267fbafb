/*
 * Maps UserInfoViewModel fields one to one onto JSON keys held in the KEY_ fields, with putData
 * and newObject using the same keys so a written object reads back. The icon list is nested by
 * delegating to JsonUtil with BasicItemSettingModel elements, so that class must stay registered
 * there.
 */
package ctrip.sender.system.help.json.impl;

import ctrip.business.basicModel.BasicItemSettingModel;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.sender.system.help.json.JsonUtil;
import ctrip.sender.system.help.json.SimpleConverter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoViewModelConverter extends SimpleConverter<UserInfoViewModel> {

    /**
     * Keys are per-instance and non-final, so changing one on an instance alters both what that
     * instance writes and what it reads.
     */
    public String KEY_USERID = "userID";
    public String KEY_USERNAME = "userName";
    public String KEY_MOBILEPHONE = "mobilephone";
    public String KEY_BINDMOBILEPHONE = "bindedMobilePhone";
    public String KEY_TELE = "telephone";
    public String KEY_GENDER = " gender";
    public String KEY_ADDR = "address";
    public String KEY_POSTCODE = "postCode";
    public String KEY_BIRTHDAY = "birthday";
    public String KEY_EMAIL = "email";
    public String KEY_EXP = "experience";
    public String KEY_VIPGRADE = "vipGrade";
    public String KEY_VIPGRADEREMARK = "vipGradeRemark";
    public String KEY_SIGNUPDATE = "signUpdate";
    public String KEY_AUTH = "authentication";
    public String KEY_USERICONLIST = "userIconList";


    @Override
    public void putData(JSONObject jobj, UserInfoViewModel obj) throws JSONException {
        jobj.put(KEY_USERID, obj.userID);
        jobj.put(KEY_USERNAME, obj.userName);
        jobj.put(KEY_MOBILEPHONE, obj.mobilephone);
        jobj.put(KEY_BINDMOBILEPHONE, obj.bindedMobilePhone);
        jobj.put(KEY_TELE, obj.telephone);
        jobj.put(KEY_GENDER, obj.gender);
        jobj.put(KEY_ADDR, obj.address);
        jobj.put(KEY_POSTCODE, obj.postCode);
        jobj.put(KEY_BIRTHDAY, obj.birthday);
        jobj.put(KEY_EMAIL, obj.email);
        jobj.put(KEY_EXP, obj.experience);
        jobj.put(KEY_VIPGRADE, obj.vipGrade);
        jobj.put(KEY_VIPGRADEREMARK, obj.vipGradeRemark);
        jobj.put(KEY_AUTH, obj.authentication);

        // JsonUtil returns text, so the list is written as a string and then reparsed into a
        // JSONArray. This nests it as an array rather than a quoted string, and an empty list
        // becomes an empty array.
        JSONArray array = new JSONArray(JsonUtil.toJsonString(obj.userIconList));
        jobj.put(KEY_USERICONLIST, array);
    }

    @Override
    public UserInfoViewModel newObject(JSONObject jobject) throws JSONException {
        UserInfoViewModel userInfoViewModel = new UserInfoViewModel();

        // getString and getInt throw JSONException when a key is missing or has the wrong type.
        // SimpleConverter turns that into a RuntimeException, so each key read this way is
        // required.
        userInfoViewModel.userID = jobject.getString(KEY_USERID);
        userInfoViewModel.userName = jobject.getString(KEY_USERNAME);
        userInfoViewModel.mobilephone = jobject.getString(KEY_MOBILEPHONE);
        userInfoViewModel.bindedMobilePhone = jobject.getString(KEY_BINDMOBILEPHONE);
        userInfoViewModel.telephone = jobject.getString(KEY_TELE);
        userInfoViewModel.gender = jobject.getInt(KEY_GENDER);
        // Address and post code use optString, so a missing key does not fail the read.
        userInfoViewModel.address = jobject.optString(KEY_ADDR);
        userInfoViewModel.postCode = jobject.optString(KEY_POSTCODE);
        userInfoViewModel.birthday = jobject.getString(KEY_BIRTHDAY);
        userInfoViewModel.email = jobject.getString(KEY_EMAIL);
        userInfoViewModel.experience = jobject.getInt(KEY_EXP);
        userInfoViewModel.vipGrade = jobject.getInt(KEY_VIPGRADE);
        userInfoViewModel.vipGradeRemark = jobject.getString(KEY_VIPGRADEREMARK);
        userInfoViewModel.authentication = jobject.getString(KEY_AUTH);
        JSONArray jarr = jobject.optJSONArray(KEY_USERICONLIST);
        // The cast holds because toList and jsonArrayToList build every list they return as an
        // ArrayList.
        userInfoViewModel.userIconList = (ArrayList<BasicItemSettingModel>) JsonUtil.toList(jarr.toString(), BasicItemSettingModel.class);
        return userInfoViewModel;
    }
}

/*
 * Parses a user-info JSON reply into a result status plus either a user or an error message, and
 * turns that user into a chat library user record. decode reads ResultStatus first; only a zero
 * status fills CommonUser from uid, NickName, Sex and HeadPhotoSize100, and any other status keeps
 * ResultMessage instead. Callers check isSuccessful before getUser, which is null on failure, and
 * may then call bindUserInfo with a business type.
 */
package ctrip.android.tour.im.model;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.GenderType;
import ctrip.android.imlib.model.CTChatUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonModel {
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;

	public static final int RESULT_NO_ERROR = 0;
	public static final int RESULT_SYS_ERROR = -1;
	public static final int RESULT_AUTH_ERROR = -2;
	public static final int RESULT_BIZ_ERROR = -3;

	public static final String USER_INFO_URL_JSON = "GetUserInfoByUid.json";
	public static final String REQUEST_UID = "uid";

	private int resultStatus;
	private String resultMessage;
	private CommonUser commonUser;

	public boolean isSuccessful() {
		return resultStatus == RESULT_NO_ERROR;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public CommonUser getUser() {
		return commonUser;
	}

	/**
	 * Returns null when the text is not JSON, lacks an integer ResultStatus, or has status zero
	 * without uid; the optional fields fall back to an empty string or 0.
	 */
	public static CommonModel decode(String json) {
		CommonModel model = null;
		try {
			JSONObject object = new JSONObject(json);
			int resultStatus = object.getInt("ResultStatus");
			model = new CommonModel();
			model.resultStatus = resultStatus;
			if (resultStatus == RESULT_NO_ERROR) {
				CommonUser u = new CommonUser();
				u.uid = object.getString("uid");
				u.name = object.optString("NickName");
				u.sex = object.optInt("Sex");
				u.avatar = object.optString("HeadPhotoSize100");
				model.commonUser = u;
			} else {
				model.resultMessage = object.optString("ResultMessage");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	public static class CommonUser {
		String uid;
		String name;
		int sex;
		String avatar;

		public boolean isValidUser() {
			return !TextUtils.isEmpty(uid);
		}

		public CTChatUserInfo bindUserInfo(int mBizType) {
			CTChatUserInfo tcuUserInfo = new CTChatUserInfo();

			// Any sex value other than 1, including the 0 left when Sex is absent, maps to FEMALE.
			if (sex == SEX_MALE) {
				tcuUserInfo.setGender(GenderType.MALE);
			} else {
				tcuUserInfo.setGender(GenderType.FEMALE);
			}
			tcuUserInfo.setNick(name);
			tcuUserInfo.setPortraitUrl(avatar);
			tcuUserInfo.setBizType(mBizType);

			return tcuUserInfo;
		}
	}
}

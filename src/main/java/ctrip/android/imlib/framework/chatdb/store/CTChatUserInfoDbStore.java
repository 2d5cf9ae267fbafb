/*
 * Stores chat user models as database rows keyed by lower-cased user ID and reads them back.
 * insertUserInfo and insertUserInfos post a task to the getReadDbHandler handler; the task
 * converts each model with insertionRecordForUserInfo and upserts it with insertThreadWithEntity.
 * Reads query the readable database on the caller's thread and rebuild a model with
 * userInfoWithEntity. Database errors are printed and swallowed, so callers get null or false
 * instead of an exception.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.GenderType;
import ctrip.android.imlib.framework.chatdb.dao.UserInfoDao;
import ctrip.android.imlib.framework.chatdb.entity.UserInfo;
import ctrip.android.imlib.model.CTChatUserInfo;

import java.util.List;

import org.json.JSONObject;

public class CTChatUserInfoDbStore extends CTChatDbStoreTool {

    /**
     * Single shared store, created lazily by instance.
     */
    private static CTChatUserInfoDbStore userInfoDbStore = null;


    /**
     * Checks again inside the class lock so that two racing first callers do not both construct a
     * store.
     */
    public static CTChatUserInfoDbStore instance() {
        if (userInfoDbStore == null) {
            synchronized (CTChatUserInfoDbStore.class) {
                if (userInfoDbStore == null) {
                    userInfoDbStore = new CTChatUserInfoDbStore();
                }
            }
        }

        return userInfoDbStore;
    }

    /**
     * Returns null for an empty user ID. Otherwise the ID is lower-cased to match the lower-cased
     * lookup keys, bizID is always 0, and a null gender becomes 0. The extend string is parsed as
     * JSON: {'type':2,'home':'x'} sets userType 2 and home 'x' and leaves extend unset. Empty home
     * or extend values are skipped, and malformed JSON skips only these extra fields, so the base
     * row is still returned.
     */
    private UserInfo insertionRecordForUserInfo(CTChatUserInfo userInfo) {
        UserInfo record = null;

        if (TextUtils.isEmpty(userInfo.getUserID())) {
            return record;
        }

        record = new UserInfo();
        record.setUserID(userInfo.getUserID().toLowerCase());
        record.setAge(userInfo.getAge());
        record.setAvatar(userInfo.getPortraitUrl());
        record.setBizID(0);
        record.setBizType(userInfo.getBizType());
        record.setGender(userInfo.getGender() != null ? userInfo.getGender().getValue() : 0);
        record.setLcoation(userInfo.getLocation());
        record.setNickName(userInfo.getNick());

        if (TextUtils.isEmpty(userInfo.getExtend())) {
            return record;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(userInfo.getExtend());
            if (jsonObject.has("type")) {
                record.setUserType(jsonObject.optInt("type", 0));
            }
            if (jsonObject.has("home") && !TextUtils.isEmpty(jsonObject.optString("home", ""))) {
                record.setHome(jsonObject.optString("home", ""));
            }
            if (jsonObject.has("extend") && !TextUtils.isEmpty(jsonObject.optString("extend", ""))) {
                record.setExtend(jsonObject.optString("extend", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return record;
    }

    /**
     * Upserts by lower-cased user ID. Copying the existing row's id makes update overwrite that
     * row instead of adding a duplicate. A null entity, which an empty ID produces, is ignored.
     */
    private void insertThreadWithEntity(final UserInfo entity) {

        if (entity != null) {

            try {
                UserInfoDao readDao = getOpenReadableDb().getUserInfoDao();

                UserInfo updateEntity = readDao
                        .queryBuilder()
                        .where(UserInfoDao.Properties.UserID.eq(entity.getUserID().toLowerCase()))
                        .unique();

                UserInfoDao writeDao = getOpenWritableDb().getUserInfoDao();
                if (updateEntity != null) {
                    entity.setId(updateEntity.getId());
                    writeDao.update(entity);
                } else {
                    writeDao.insert(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once. The queued task reads the list when it runs, and entries with an empty ID
     * are dropped because their record is null.
     */
    public void insertUserInfos(final List<CTChatUserInfo> userInfos) {
        if (userInfos == null || userInfos.size() == 0)
            return;

        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0, size = userInfos.size(); i < size; i++) {
                    CTChatUserInfo userInfo = userInfos.get(i);
                    final UserInfo entity = insertionRecordForUserInfo(userInfo);
                    insertThreadWithEntity(entity);
                }
            }
        });
    }

    /**
     * The boolean comes from the post call, which runs before the write, so true does not mean the
     * row was stored.
     */
    public boolean insertUserInfo(final CTChatUserInfo userInfo) {

        if (TextUtils.isEmpty(userInfo.getUserID())) {
            return false;
        }

        return getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                final UserInfo entity = insertionRecordForUserInfo(userInfo);
                insertThreadWithEntity(entity);
            }
        });
    }

    /**
     * Also false for an empty ID or a failed query.
     */
    public boolean containUser(String userId) {
        CTChatUserInfo userInfo = userForID(userId);
        return (userInfo != null);
    }

    /**
     * Returns a newly built model for the stored row. It returns null when the model or its ID is
     * missing, when no row exists, or when the query fails.
     */
    public CTChatUserInfo recordForUser(CTChatUserInfo userInfo) {
        CTChatUserInfo record = null;

        if (userInfo == null) {
            return record;
        }

        if (TextUtils.isEmpty(userInfo.getUserID())) {
            return record;
        }

        try {
            UserInfoDao readDao = getOpenReadableDb().getUserInfoDao();
            UserInfo entity = readDao
                    .queryBuilder()
                    .where(UserInfoDao.Properties.UserID.eq(userInfo.getUserID().toLowerCase()))
                    .unique();

            if (entity != null) {
                record = userInfoWithEntity(entity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return record;
    }

    /**
     * Lower-cases the key, so 'ABC' finds the row stored for 'abc'.
     */
    public CTChatUserInfo userForID(String userId) {

        CTChatUserInfo record = null;

        if (TextUtils.isEmpty(userId)) {
            return record;
        }

        try {
            UserInfoDao readDao = getOpenReadableDb().getUserInfoDao();
            UserInfo entity = readDao
                    .queryBuilder()
                    .where(UserInfoDao.Properties.UserID.eq(userId.toLowerCase()))
                    .unique();

            if (entity != null) {
                record = userInfoWithEntity(entity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return record;
    }

    /**
     * A gender of 0 maps to MALE and any other value to FEMALE. extend is rebuilt as JSON from the
     * type, home and extend columns, the same shape that insertionRecordForUserInfo parses. If
     * building it throws, extend is left unset.
     */
    private CTChatUserInfo userInfoWithEntity(UserInfo entity) {
        CTChatUserInfo userInfo = null;

        if (entity == null) {
            return null;
        }

        userInfo = new CTChatUserInfo();
        userInfo.setUserID(entity.getUserID());
        userInfo.setAge(entity.getAge());
        userInfo.setPortraitUrl(entity.getAvatar());
        userInfo.setBizType(entity.getBizType());
        userInfo.setGender(entity.getGender() == 0 ? GenderType.MALE : GenderType.FEMALE);
        userInfo.setLocation(entity.getLcoation());
        userInfo.setNick(entity.getNickName());

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", entity.getUserType());
            jsonObject.put("home", entity.getHome());
            jsonObject.put("extend", entity.getExtend());

            userInfo.setExtend(jsonObject.toString());

        } catch (Exception e) {

        }

        return userInfo;
    }

}

/*
 * Builds the endpoint URLs the chat library calls and picks a host for each one based on the
 * environment. Every method checks ChatSDKSettings.isDebugMode(). Only in debug mode is the
 * configured test environment read, and a recognised environment name then selects its own host.
 * Release builds and unrecognised names fall back to the production address. Group, blacklist,
 * messaging and archive paths are appended to restSchmea(), and conversation-service operations
 * are appended to getBaseSOAUrl(), so host choice for those lives in one place each. Nothing is
 * cached, so each call re-reads the settings and an environment switch takes effect on the next
 * call.
 */
package ctrip.android.imlib.network.request;

import ctrip.android.imlib.utils.ChatSDKSettings;

/**
 * All members are static and the class is never instantiated by its own code, so every method is a
 * pure lookup apart from the two field-writing methods near the end.
 */
public class ChatRestConfig {

    /**
     * Protocol and port are joined to the test environment name by restSchmea in debug mode; the
     * release branch uses its own literal and never reads these fields.
     */
    private static String rest_protocol = "http://";
    public static String rest_ip = "im.travelhub.example";
    private static String rest_port = "5280";

    /**
     * Kept as a string so it concatenates straight onto the archive paths as their last segment.
     */
    private static final String DAYS = "90";

    /**
     * Returns scheme plus host, with an optional port and no trailing slash, so every caller's
     * path must begin with "/". Trace: debug mode, environment equal to the production IM host
     * name in any letter case, isBaoLei false gives protocol + name + ":" + "5280".
     * equalsIgnoreCase returns false for a null environment, so a null name takes the last debug
     * branch and yields the literal text "null" after the protocol.
     */
    public static String restSchmea() {
        String s;
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();
            if ("im.travelhub.example".equalsIgnoreCase(test)) {
                // isBaoLei is consulted only when the environment matches the production IM host
                // name; in every other environment it has no effect.
                if (ChatSDKSettings.isBaoLei) {
                    s = rest_protocol + "baolei.im.travelhubcorp.example";
                } else {
                    s = rest_protocol + test + ":" + rest_port;
                }
            } else {
                // Any other environment name is appended verbatim with no port added, so the
                // setting itself must include a port if one is needed.
                s = rest_protocol + test;
            }
        } else {
            // Release mode ignores the test environment and both host fields and always yields the
            // production host with port 5280.
            s = "http://im.travelhub.example:5280";
        }
        return s;
    }

    // 获取群组信息
    public static String getGroupInfoURL(String gid) {
        // gid is concatenated without URL encoding, so the caller must pass a path-safe id.
        String _ret = restSchmea() + "/api/group/id/" + gid;
        return _ret;
    }

    public static String getGroupInfoURL(String gid, int max) {
        // The limit becomes an extra path segment; for example, gid "g1" with max 50 ends the URL
        // in "/api/group/id/g1/50".
        String _ret = restSchmea() + "/api/group/id/" + gid + "/" + max;
        return _ret;
    }

    // 踢除在线用户
    public static String getRestKickURL(String gid) {
        String _ret = restSchmea() + "/api/group/kick/" + gid;
        return _ret;
    }

    public static String getAddUserBlackList(String idSrc, String idDes) {
        // Both ids are lower-cased with the default-locale toLowerCase(), so mixed-case ids map to
        // the same path; a null id throws NullPointerException here.
        String _ret = restSchmea() + "/api/group/blacklist/" + idSrc.toLowerCase() + "/add/"
                + idDes.toLowerCase();
        return _ret;
    }

    public static String getRemoveUserBlackList(String idSrc, String idDes) {
        String _ret = restSchmea() + "/api/group/blacklist/" + idSrc.toLowerCase() + "/rm/"
                + idDes.toLowerCase();
        return _ret;
    }

    public static String getAddGroupBlackList(String idSrc, String idDes) {
        // Only the source id is lower-cased; the group id in idDes keeps its case, unlike the
        // user-to-user "add" route.
        String _ret = restSchmea() + "/api/group/blacklist/" + idSrc.toLowerCase() + "/gadd/"
                + idDes;
        return _ret;
    }

    public static String getRemoveGroupBlackList(String idSrc, String idDes) {
        // Mirrors getAddGroupBlackList with the "grm" action, keeping idDes unchanged in case as
        // well.
        String _ret = restSchmea() + "/api/group/blacklist/" + idSrc.toLowerCase() + "/grm/"
                + idDes;
        return _ret;
    }

    public static String getUserblackList(String uid) {
        // Shares the getblacklist route with getGroupWhiteList; only the "black" versus "white"
        // segment selects the list.
        String _ret = restSchmea() + "/api/group/getblacklist/black/" + uid.toLowerCase();
        return _ret;
    }

    public static String getGroupWhiteList(String uid) {
        String _ret = restSchmea() + "/api/group/getblacklist/white/" + uid.toLowerCase();
        return _ret;
    }

    public static String getSendToUserMessage(String selfUid, String toUid) {
        // Unlike the blacklist routes, neither id is lower-cased, so callers control case.
        String _ret = restSchmea() + "/api/group/send2user/" + selfUid + "/" + toUid;
        return _ret;
    }

    public static String getSendToGroupMessage(String selfUid, String toUid) {
        // The second argument fills the segment after "send2group", whatever its parameter name
        // suggests.
        String _ret = restSchmea() + "/api/group/send2group/" + selfUid + "/" + toUid;
        return _ret;
    }

    public static String getUserNickNameEditUrl(String gid) {
        String _ret = restSchmea() + "/api/group/confignick/" + gid;
        return _ret;
    }

    // 查询对应对方Uid聊天记录是否存在
    public static String getHasMessageForUidAndDay() {
        // Takes no identity parameters; the only variable part is the DAYS segment, so with DAYS
        // at "90" the path ends "/hasroster/90".
        String _ret = restSchmea() + "/api/archive/hasroster/" + DAYS;
        return _ret;
    }

    public static String getHasMessageListForUidAndDay() {
        // Same DAYS suffix as getHasMessageForUidAndDay but on the rosterlist route.
        String _ret = restSchmea() + "/api/archive/rosterlist/" + DAYS;
        return _ret;
    }

    /** 客服IM去掉多人聊天业务 */
    public static String getBlockMUCUrl() {
        String _ret = restSchmea() + "/api/group/blockmuc";
        return _ret;
    }

    //语音上传
    public static String getVoiceUploadUrl() {
        // Each environment-specific method follows one pattern: return early on an exact
        // environment match, else fall through to the production default shared by release mode
        // and unknown names.
        String _ret = "";

        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            // In debug mode getTestEnvironment() must be non-null, because test.equals throws
            // NullPointerException on null; the match is case-sensitive, unlike restSchmea.
            if (test.equals("im.travelhub.example")) {
                _ret = "http://nephele.travelhub.example/voice/v1/api/";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) {
                _ret = "http://ws.voice.upload.fx.uat.qa.nt.travelhubcorp.example/voice/v1/api/";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) {
                _ret = "http://ws.voice.upload.fx.fws.qa.nt.travelhubcorp.example/voice/v1/api/";
                return _ret;
            }
        }
        // The production default equals the first debug branch, so choosing the production
        // environment in debug mode and running in release give the same URL.
        _ret = "http://nephele.travelhub.example/voice/v1/api/";

        return _ret;
    }

    // 图片上传
    public static String getImageUploadUrl() {
        String _ret = "";

        if (ChatSDKSettings.isDebugMode()) {
            // Same three environment names as getVoiceUploadUrl; only the hosts and the fixed
            // upload path differ.
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "http://m.travelhub.example/restapi/soa2/11258/ImUploadImage.json";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://m.uat.travelhubqa.example/restapi/soa2/11258/ImUploadImage.json";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://m.fat.travelhubqa.example/restapi/soa2/11258/ImUploadImage.json";
                return _ret;
            }
        }

        // The full upload endpoint, including the .json suffix, is returned, so callers post to it
        // without appending anything.
        _ret = "http://m.travelhub.example/restapi/soa2/11258/ImUploadImage.json";

        return _ret;
    }

    // 新图片上传
    public static String getNewImageUploadUrl() {
        // The newer image upload path differs from getImageUploadUrl in both host and path shape,
        // and it ends with a slash for an appended operation.
        String _ret = "";

        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "http://nephele.travelhub.example/image/v1/api/";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://uploadimg.uat.qa.nt.travelhubcorp.example/image/v1/api/";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://uploadimg.fws.qa.nt.travelhubcorp.example/image/v1/api/";
                return _ret;
            }
        }

        _ret = "http://nephele.travelhub.example/image/v1/api/";

        return _ret;
    }

    // 工具箱
    public static String toolBoxURL = "http://m.travelhub.example/webapp/tours/vtm/toolkit?gid=";

    /**
     * The result ends in "gid=", so the caller appends the group id directly; an empty id leaves
     * the parameter empty.
     */
    public static String getToolBoxUrl() {
        String _ret = "";

        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "http://m.travelhub.example/webapp/tours/vtm/toolkit?gid=";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://m.uat.qa.nt.travelhubcorp.example/webapp/tours/vtm/toolkit?gid=";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://m.fat67.qa.nt.travelhubcorp.example/webapp/tours/vtm/toolkit?gid=";
                return _ret;
            }
        }

        _ret = "http://m.travelhub.example/webapp/tours/vtm/toolkit?gid=";

        return _ret;
    }

    // 呼叫中心
    public static String getCallCenterPageUrl() {
        // Each environment's URL ends in "groupid=" for the caller to append to, although the UAT
        // and FAT paths differ from the production path.
        String url = "";
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();
            if (test.equals("im.travelhub.example")) { //PRD环境
                url = "http://m.travelhub.example/webapp/customerservice/ServiceSelect?groupid=";
                return url;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                url = "https://m.uat.qa.nt.travelhubcorp.example/webapp/customerservice?groupid=";
                return url;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                url = "http://w-diy-m.fat27.qa.nt.travelhubcorp.example/webapp/customerservice?groupid=";
                return url;
            }
        }

        url = "http://m.travelhub.example/webapp/customerservice/ServiceSelect?groupid=";
        return url;
    }

    // 用户信息
    public static String getUserInfosUrlPrefix() {
        // Returns a service prefix ending in a slash; the caller appends the operation path.
        String _ret = "";

        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "http://m.travelhub.example/restapi/soa2/10615/";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://gateway.m.uat.qa.nt.travelhubcorp.example/restapi/soa2/10615/";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://gateway.m.fws.qa.nt.travelhubcorp.example/restapi/soa2/10615/";
                return _ret;
            }
        }

        _ret = "http://m.travelhub.example/restapi/soa2/10615/";

        return _ret;
    }

    /**
     * Identical in shape to getUserInfosUrlPrefix; only the service segment in the path differs.
     */
    public static String getUserInfoUrlPrefix() {
        String _ret = "";

        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "http://m.travelhub.example/restapi/soa2/10397/";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://gateway.m.uat.qa.nt.travelhubcorp.example/restapi/soa2/10397/";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://gateway.m.fws.qa.nt.travelhubcorp.example/restapi/soa2/10397/";
                return _ret;
            }
        }

        _ret = "http://m.travelhub.example/restapi/soa2/10397/";

        return _ret;
    }

    // 消息tab
    public static String getMessagesTabUrl() {
        // Only production and UAT branches exist, so in debug mode the FAT environment name falls
        // through to the production default.
        String _ret = "";

        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "http://m.travelhub.example/restapi/soa2/10612/json/GetNewMsgCount";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://gateway.m.uat.qa.nt.travelhubcorp.example/restapi/soa2/10612/json/GetNewMsgCount";
                return _ret;
            }
        }

        _ret = "http://m.travelhub.example/restapi/soa2/10612/json/GetNewMsgCount";

        return _ret;
    }

    // 消息tab-我的信息
    public static String MESSAGES_ME_DATA_URL = "https://m.travelhub.example/webapp/tours/vtm/myinfo";

    /**
     * Returns the environment value directly without touching MESSAGES_ME_DATA_URL.
     */
    public static String getMessagesMeDataUrl() {
        String _ret = "";

        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "https://m.travelhub.example/webapp/tours/vtm/myinfo";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "https://m.uat.qa.nt.travelhubcorp.example/webapp/tours/vtm/myinfo";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://m.fat67.qa.nt.travelhubcorp.example/webapp/tours/vtm/myinfo";
                return _ret;
            }
        }

        _ret = "https://m.travelhub.example/webapp/tours/vtm/myinfo";
        return _ret;
    }

    // 消息tab-对方信息
    public static String MESSAGES_OTHER_DATA_URL = "https://m.travelhub.example/webapp/tours/vtm/info?uid=";

    /**
     * The result ends in "uid=", so the caller appends the other user's id.
     */
    public static String getMessagesOtherDataUrl() {
        String _ret = "";

        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "https://m.travelhub.example/webapp/tours/vtm/info?uid=";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "https://m.uat.qa.nt.travelhubcorp.example/webapp/tours/vtm/info?uid=";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://m.fat67.qa.nt.travelhubcorp.example/webapp/tours/vtm/info?uid=";
                return _ret;
            }
        }

        _ret = "https://m.travelhub.example/webapp/tours/vtm/info?uid=";
        return _ret;
    }

    // 会话基础URL
    private static String getBaseSOAUrl() {
        String _ret = "http://m.travelhub.example/restapi/soa2/11679/json/";
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();
            if (test.equals("im.travelhub.example")) { //PRD环境
                _ret = "http://m.travelhub.example/restapi/soa2/11679/json/";
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://gateway.m.uat.qa.nt.travelhubcorp.example/restapi/soa2/11679/json/";
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://gateway.m.fws.qa.nt.travelhubcorp.example/restapi/soa2/11679/json/";
            }
        }
        return _ret;
    }

    // 消息列表
    public static String getConversationsUrl() {
        // Operation names are case-sensitive literals concatenated directly, so they must match
        // the service's spelling exactly.
        String _ret = getBaseSOAUrl() + "getconversations";
        return _ret;
    }

    // 消息会话
    public static String getConversationUrl() {
        String _ret = getBaseSOAUrl() + "getconversation";
        return _ret;
    }

    // MAM消息会话
    public static String getMamConversationMessagesUrl() {
        String _ret = getBaseSOAUrl() + "getMamConversationMessages";
        return _ret;
    }

    // MUC消息会话
    public static String getGroupConversationMessagesUrl() {
        String _ret = getBaseSOAUrl() + "getGroupConversationMessages";
        return _ret;
    }

    // 最后一条消息ID
    public static String getConversationLatestMessagesUrlINBulk() {
        // Bulk variant of getConversationLatestMessagesUrl; both resolve through the same base and
        // differ only in the operation name.
        String _ret = getBaseSOAUrl() + "getLatestMessageInBulk";
        return _ret;
    }

    // 最后一条消息ID
    public static String getConversationLatestMessagesUrl() {
        String _ret = getBaseSOAUrl() + "getLatestMessage";
        return _ret;
    }

    // 删除会话
    public static String getRemoveConversationUrl() {
        String _ret = getBaseSOAUrl() + "RemoveConversation";
        return _ret;
    }

    // 已读回执
    public static String getAdviceOfReadUrl() {
        String _ret = getBaseSOAUrl() + "putAdviceOfReadByMsgId";
        return _ret;
    }

    /** 获取陌生用户的用户信息 */
    public static String getUserInfoUrl() {
        // Shares the conversation-service base, so it follows the same environment selection as
        // the conversation URLs.
        String _ret = getBaseSOAUrl() + "GetPartnerInfo";
        return _ret;
    }

    /** 获取群成员信息 */
    public static String getGroupMembersUrl() {
        String _ret = getBaseSOAUrl() + "GetGroupMembersEn";
        return _ret;
    }

    /** 创建Thread */
    public static String getCreateThreadUrl() {
        String _ret = getBaseSOAUrl() + "CreateThread";
        return _ret;
    }

    /** 获取Thread信息 */
    public static String getThreadInfoUrl() {
        String _ret = getBaseSOAUrl() + "GetThread";
        return _ret;
    }

    /** 消息删除 */
    public static String getDeleteMessageUrl() {
        String _ret = getBaseSOAUrl() + "removeMessage";
        return _ret;
    }

    /** 获取对话列表--最后一条消息排序 */
    public static String getConversationsByActiveOrderUrl() {
        // Differs from getConversationsBriefUrl only by the active-order operation name.
        String _ret = getBaseSOAUrl() + "GetConversationsBriefByActiveOrder";
        return _ret;
    }

    /** 刷新会话列表的接口 */
    public static String getConversationsBriefUrl() {
        String _ret = getBaseSOAUrl() + "GetConversationsBrief";
        return _ret;
    }

    // 消息平台 获取消息列表
    public static String getMessageCenterList() {
        // Production and UAT values match getChatListUrl exactly, so the two methods give the same
        // URL in those environments.
        String _ret = "";
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "http://m.travelhub.example/restapi/soa2/10612/json/GetMainMsgList";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://gateway.m.uat.qa.nt.travelhubcorp.example/restapi/soa2/10612/json/GetMainMsgList";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://gateway.m.fws.qa.nt.travelhubcorp.example/restapi/soa2/10612/json/GetMainMsgList";
                return _ret;
            }
        }

        _ret = "http://m.travelhub.example/restapi/soa2/10612/json/GetMainMsgList";

        return _ret;
    }

    /* 消息列表 */
    public static String getChatListUrl() {
        // Same GetMainMsgList operation as getMessageCenterList, with its own copy of the
        // environment branches.
        String _ret = "";
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "http://m.travelhub.example/restapi/soa2/10612/json/GetMainMsgList";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://gateway.m.uat.qa.nt.travelhubcorp.example/restapi/soa2/10612/json/GetMainMsgList";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://gateway.m.fws.qa.nt.travelhubcorp.example/restapi/soa2/11679/json/GetMainMsgList";
                return _ret;
            }
        }

        _ret = "http://m.travelhub.example/restapi/soa2/10612/json/GetMainMsgList";

        return _ret;
    }

    /**
     * Despite the "set" prefix, it only builds and returns the URL and sends nothing.
     */
    public static String setMessageCenterAccessState() {
        String _ret = "";
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                _ret = "http://m.travelhub.example/restapi/soa2/10612/json/SetUserAccessState";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "http://gateway.m.uat.qa.nt.travelhubcorp.example/restapi/soa2/10612/json/SetUserAccessState";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://gateway.m.fws.qa.nt.travelhubcorp.example/restapi/soa2/11679/json/SetUserAccessState";
                return _ret;
            }
        }

        _ret = "http://m.travelhub.example/restapi/soa2/10612/json/SetUserAccessState";

        return _ret;
    }

    /**
     * In debug mode it writes the environment's URL into MESSAGES_ME_DATA_URL as a side effect.
     * Its return value is the production URL in every case, so the environment-specific value is
     * reachable only through the field after this call.
     */
    public static String getUserDataUrl() {
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                MESSAGES_ME_DATA_URL = "https://m.travelhub.example/webapp/tours/vtm/myinfo";
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                MESSAGES_ME_DATA_URL = "https://m.uat.qa.nt.travelhubcorp.example/webapp/tours/vtm/myinfo";
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                MESSAGES_ME_DATA_URL = "http://m.fat67.qa.nt.travelhubcorp.example/webapp/tours/vtm/myinfo";
            }
        }
        // This return does not depend on any branch above.
        return "https://m.travelhub.example/webapp/tours/vtm/myinfo";
    }

    /**
     * Same pattern as getUserDataUrl, but for MESSAGES_OTHER_DATA_URL; in debug mode the field is
     * updated, and the production value is always returned.
     */
    public static String getUserDataOtherUrl() {
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();

            if (test.equals("im.travelhub.example")) {
                MESSAGES_OTHER_DATA_URL = "https://m.travelhub.example/webapp/tours/vtm/info?uid=";
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                MESSAGES_OTHER_DATA_URL = "https://m.uat.qa.nt.travelhubcorp.example/webapp/tours/vtm/info?uid=";
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                MESSAGES_OTHER_DATA_URL = "http://m.fat67.qa.nt.travelhubcorp.example/webapp/tours/vtm/info?uid=";
            }
        }
        return "https://m.travelhub.example/webapp/tours/vtm/info?uid=";
    }

    /**
     * Returns the same values getMessagesOtherDataUrl does, choosing the environment directly
     * instead of going through a field.
     */
    public static String getJumpUserInfoPage() {
        String _ret = "";
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();
            if (test.equals("im.travelhub.example")) { //PRD环境
                _ret = "https://m.travelhub.example/webapp/tours/vtm/info?uid=";
                return _ret;
            } else if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "https://m.uat.qa.nt.travelhubcorp.example/webapp/tours/vtm/info?uid=";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://m.fat67.qa.nt.travelhubcorp.example/webapp/tours/vtm/info?uid=";
                return _ret;
            }
        }
        _ret = "https://m.travelhub.example/webapp/tours/vtm/info?uid=";
        return _ret;
    }

    /**
     * Only UAT and FAT have branches, so a debug run set to the production environment name shares
     * the release default.
     */
    public static String getSendLocationUrl() {
        String _ret = "";
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();
            if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "https://m.uat.qa.nt.travelhubcorp.example/webapp/cchat/location";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://m.fat340.qa.nt.travelhubcorp.example/webapp/cchat/location";
                return _ret;
            }
        }
        _ret = "https://m.travelhub.example/webapp/cchat/location";
        return _ret;
    }

    /**
     * Returns the showlocation prefix with no trailing separator, so the caller appends the query
     * that locates the point to show.
     */
    public static String getShowLocationUrlPrefix() {
        String _ret = "";
        if (ChatSDKSettings.isDebugMode()) {
            String test = ChatSDKSettings.getTestEnvironment();
            if (test.equals("im.uat.qa.nt.travelhubcorp.example")) { //UAT环境
                _ret = "https://m.uat.qa.nt.travelhubcorp.example/webapp/cchat/location/showlocation";
                return _ret;
            } else if (test.equals("im.fws.qa.nt.travelhubcorp.example")) { //FAT环境
                _ret = "http://m.fat340.qa.nt.travelhubcorp.example/webapp/cchat/location/showlocation";
                return _ret;
            }
        }
        _ret = "https://m.travelhub.example/webapp/cchat/location/showlocation";
        return _ret;
    }

}

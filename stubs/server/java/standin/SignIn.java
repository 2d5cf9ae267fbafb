/*
 * Stand-in for the sign-in service: the business requests of the login screens (POST
 * /sotp/{service code}, {"head": {...}, "body": {request bean}}, answered with the response bean as
 * JSON), the member-task lookup and the OAuth authorization code of the gateway. It works on the
 * user table (Accounts) and on what it keeps in memory: the codes it "texts" to each mobile, the
 * phone tokens it gives for a verified code, the members asked to change their password, the
 * authorization codes it granted and its table of provider accounts (QQ, WeChat, ...) bound to
 * members. Every answer is computed from the request and that data. Each code it "texts" is
 * printed to the run's output as the text message (mobile and code).
 *
 * Business services (/sotp/{code}); a non-zero result (returnCode for 95004401) is an error:
 *   95000101 password login        userId, password (encrypted as the app's EncryptUtil does, or plain)
 *                                  -> userModel (authentication = new ticket), passwordPolicyModel;
 *                                     10001 "用户名或密码错误"
 *   95000201 register by account   userId, password, mobilephone -> userID
 *   95000301 user summary          authToken (else head.auth) -> userModel; 2001 unknown ticket,
 *                                     2002 ticket retired by a password change
 *   95003601 non-member login      deviceToken (else head.clientId) -> userID (guest id), authentication
 *   95003701 non-member register   mobilephone: adds a member for the mobile if it has none
 *   95009101 send dynamic password mobilePhone -> 4-digit code; 302 not a member's mobile,
 *                                     303 within the resend interval, 301 daily limit reached
 *   95009201 dynamic password login mobilePhone, code -> ticket, uID; 302 wrong, 301 expired/used
 *   95004101 send verify code      mobilePhoneNumber, appID (102 register, 200 quick login,
 *                                     101 password reset) -> 6-digit code; 301, 303 as above,
 *                                     302 for a reset of a mobile no member has
 *   95004201 validate mobile       mobilePhoneNumber, appID, verifyCode -> token (phone token), uID of
 *                                     the mobile's member or ""; 302 wrong, 304 expired, 301 too many tries
 *   95004401 register by token     token, password -> uID (returnCode/returnMessage)
 *   95004501 login by token        token -> ticket, uID
 *   95004301 reset password        token, newPassword; retires the member's tickets
 *   95009801 login validate        loginName (mobile), code, loginType: a member ticket, or for
 *                                     GetOrder a non-member session of the mobile -> auth, uID
 *   95005201 third-party check     requestToken (a provider's authorization code, as
 *                                     thirdparty.signin.ProviderSignIn makes it: Base64 of
 *                                     "provider:account:nonce", good once), thirdType -> accessToken,
 *                                     openID (the provider account), uID of the bound member or "";
 *                                     2 a code not of thirdType or used
 *   95005301 third-party login     requestToken (access token or code), thirdType, autoRegister ->
 *                                     ticket of the bound member; unbound with autoRegister: a new
 *                                     member, bound to the account; 1 unbound, 2 as above
 *   95005101 third-party login v1  sourceType (1 QQ, 2 Sina, 3 Baidu, 4 Unicom, 5 WeChat, 6 Meizu),
 *                                     openID, loginMode (1: userId, password of the member to bind
 *                                     it to) -> userModel (with a new ticket); 1 unbound, 10001
 *   95005401 third-party bind+login requestToken, thirdType, loginName, password: binds the account
 *                                     to the member, logs in -> ticket; 10001, 2 as above
 *   95000401 change password       (this stand-in's own service, for the change-password flows)
 *                                  uid, ticket (else head.auth), oldPassword, newPassword (encrypted or
 *                                  plain) -> result 0; 2001 ticket not the member's, 10001 wrong old
 *                                  password, 10003 new password breaks the rule, 10004 same as old.
 *                                  The member's other tickets are retired; the task flag is cleared.
 * Gateway JSON:
 *   /restapi/soa2/12559/GetMemberTaskById.json   uid, sceneCode -> returnCode, taskType "T001" with
 *                                  subTaskType ST001 (forced) / ST002 when the member is flagged
 *   /restapi/soa2/10035/GetAuthorizationCode.json UID, AppId, Scope -> AuthorizationCode
 *
 * Provider accounts bound at the start: QQ qq-advisor and WeChat wx-advisor to advisor.
 *
 * Test-facing: lastCode(mobile) is the code last texted to a mobile; flagPasswordChange /
 * clearPasswordChange set the member task; grant(code) tells what an authorization code was given
 * for; the public rule fields (code lifetime, resend interval, daily limit, wrong tries) may be
 * changed; boundMember(thirdType, account) tells a provider account's member; reset() forgets
 * codes, tokens, flags and grants and brings the provider accounts back to their start.
 * personInfo holds the member's passengers and invoice titles (services 95006101/95006201,
 * 95008101/95008201; see PersonInfo).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SignIn {

    /** The password change service of this stand-in (no bean of the app names one). */
    public static final String CHANGE_PASSWORD = "95000401";

    /** Business service codes answered here. */
    static final String[] SERVICES = {
            "95000101", "95000201", "95000301", "95003601", "95003701", "95009101", "95009201",
            "95004101", "95004201", "95004401", "95004501", "95004301", "95009801",
            "95005101", "95005201", "95005301", "95005401", CHANGE_PASSWORD};

    public static final int WRONG_PASSWORD = 10001;
    public static final int TICKET_UNKNOWN = 2001;
    public static final int TICKET_RETIRED = 2002;

    /** How long a texted code may be used. */
    public volatile long codeLifetimeMillis = 10 * 60 * 1000L;
    /** How long a mobile waits before another code of the same kind. */
    public volatile long resendIntervalMillis = 60 * 1000L;
    /** Codes of one kind a mobile may get in 24 hours. */
    public volatile int maxSendsPerDay = 10;
    /** Wrong entries after which a code is void. */
    public volatile int maxWrongTries = 5;
    /** How long a phone token of a verified code stays valid. */
    public volatile long mobileTokenLifetimeMillis = 30 * 60 * 1000L;

    /** What an authorization code was granted for. */
    public static class Grant {
        public final String uid;
        public final String appId;
        public final String scope;

        Grant(String uid, String appId, String scope) {
            this.uid = uid;
            this.appId = appId;
            this.scope = scope;
        }
    }

    /** One texted code. */
    private static class SentCode {
        final String code;
        final long sentAt;
        final int appID;
        int wrongTries;
        boolean used;

        SentCode(String code, long sentAt, int appID) {
            this.code = code;
            this.sentAt = sentAt;
            this.appID = appID;
        }
    }

    /** The codes of one kind sent to one mobile: when they were sent, and the last one. */
    private static class Outbox {
        final List<Long> sendTimes = new ArrayList<Long>();
        SentCode last;
    }

    /** A phone token: the mobile whose code was verified, until when. */
    private static class MobileToken {
        final String mobile;
        final long expiresAt;

        MobileToken(String mobile, long expiresAt) {
            this.mobile = mobile;
            this.expiresAt = expiresAt;
        }
    }

    /** A member asked to change the password after login. */
    private static class PasswordTask {
        final boolean forced;
        final String description;

        PasswordTask(boolean forced, String description) {
            this.forced = forced;
            this.description = description;
        }
    }

    private static final String DYNAMIC = "dynamic";
    private static final String VERIFY = "verify";

    private static final int CODE_OK = 0;
    private static final int CODE_WRONG = 1;
    private static final int CODE_EXPIRED = 2;
    private static final int CODE_TOO_MANY = 3;

    /** The key of the app's EncryptUtil (AES/ECB/PKCS5, Base64). */
    private static final byte[] ACCOUNT_KEY = "vbk-account-key1".getBytes(StandardCharsets.UTF_8);
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The person-info services (passengers, invoice titles) of the signed-in members. */
    public final PersonInfo personInfo;

    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Outbox> outboxes = new HashMap<String, Outbox>();
    private final Map<String, MobileToken> mobileTokens = new HashMap<String, MobileToken>();
    private final Map<String, PasswordTask> passwordTasks = new HashMap<String, PasswordTask>();
    private final Map<String, Grant> grants = new HashMap<String, Grant>();
    /** "thirdType:account" -> uid of the member the provider account is bound to. */
    private final Map<String, String> providerAccounts = new HashMap<String, String>();
    /** Access tokens given for redeemed authorization codes -> "thirdType:account". */
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Set<String> redeemedCodes = new HashSet<String>();

    public SignIn(StandInServer server) {
        this.accounts = server.accounts;
        this.personInfo = new PersonInfo(server);
        reset();
        for (final String code : SERVICES) {
            server.route("/sotp/" + code, new StandInServer.Route() {
                @Override
                public StandInServer.Reply answer(StandInServer.Request request) {
                    JSONObject root = JSON.parseObject(request.body);
                    JSONObject head = root.getJSONObject("head");
                    JSONObject body = root.getJSONObject("body");
                    return StandInServer.Reply.json(serve(code, head == null ? new JSONObject() : head,
                            body == null ? new JSONObject() : body).toJSONString());
                }
            });
        }
        server.route("/soa2/12559/GetMemberTaskById.json", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return StandInServer.Reply.json(memberTask(JSON.parseObject(request.body)).toJSONString());
            }
        });
        server.route("/soa2/10035/GetAuthorizationCode.json", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return StandInServer.Reply.json(authorizationCode(JSON.parseObject(request.body)).toJSONString());
            }
        });
    }

    // ---------------------------------------------------------------- test-facing

    /** The code last texted to the mobile (dynamic password or verify code), or null. */
    public synchronized String lastCode(String mobile) {
        SentCode latest = null;
        for (String kind : new String[] {DYNAMIC, VERIFY}) {
            Outbox box = outboxes.get(kind + ":" + mobile);
            if (box != null && box.last != null && (latest == null || box.last.sentAt >= latest.sentAt)) {
                latest = box.last;
            }
        }
        return latest == null ? null : latest.code;
    }

    /** Asks the member (uid, account or mobile) to change the password after the next login. */
    public synchronized void flagPasswordChange(String member, boolean forced, String description) {
        Accounts.User user = accounts.find(member);
        if (user == null) {
            throw new IllegalArgumentException("no member " + member);
        }
        passwordTasks.put(user.uid, new PasswordTask(forced, description == null ? "" : description));
    }

    public synchronized void clearPasswordChange(String member) {
        Accounts.User user = accounts.find(member);
        if (user != null) {
            passwordTasks.remove(user.uid);
        }
    }

    public synchronized boolean isFlaggedForPasswordChange(String member) {
        Accounts.User user = accounts.find(member);
        return user != null && passwordTasks.containsKey(user.uid);
    }

    /** What the authorization code was granted for, or null for a code never given. */
    public synchronized Grant grant(String authorizationCode) {
        return grants.get(authorizationCode);
    }

    /** The member a provider account (thirdType as the app sends it, e.g. "QQ") is bound to, or null. */
    public synchronized Accounts.User boundMember(String thirdType, String account) {
        String uid = providerAccounts.get(thirdType + ":" + account);
        return uid == null ? null : accounts.find(uid);
    }

    /** Forgets the texted codes, phone tokens, password-change flags, granted codes and provider bindings. */
    public synchronized void reset() {
        outboxes.clear();
        mobileTokens.clear();
        passwordTasks.clear();
        grants.clear();
        accessTokens.clear();
        redeemedCodes.clear();
        providerAccounts.clear();
        providerAccounts.put("QQ:qq-advisor", "M00000001");
        providerAccounts.put("WeChat:wx-advisor", "M00000001");
    }

    // ---------------------------------------------------------------- business services

    private JSONObject serve(String code, JSONObject head, JSONObject body) {
        switch (code) {
            case "95000101":
                return passwordLogin(body);
            case "95000201":
                return registerAccount(body);
            case "95000301":
                return userSummary(head, body);
            case "95003601":
                return nonMemberLogin(head, body);
            case "95003701":
                return nonMemberRegister(body);
            case "95009101":
                return sendDynamicPassword(body);
            case "95009201":
                return dynamicPasswordLogin(body);
            case "95004101":
                return sendVerifyCode(body);
            case "95004201":
                return validateMobile(body);
            case "95004401":
                return registerByToken(body);
            case "95004501":
                return loginByToken(body);
            case "95004301":
                return resetPassword(body);
            case "95009801":
                return loginValidate(body);
            case "95005101":
                return thirdPartyLogin(body);
            case "95005201":
                return thirdPartAuthenticate(body);
            case "95005301":
                return thirdPartLogin(body);
            case "95005401":
                return bindAndLogin(body);
            case CHANGE_PASSWORD:
                return changePassword(head, body);
            default:
                throw new IllegalArgumentException("no service " + code);
        }
    }

    /** 95000101: account (uid, account name or mobile) and password. */
    private JSONObject passwordLogin(JSONObject body) {
        Accounts.User user = accounts.check(decrypt(body.getString("userId")), decrypt(body.getString("password")));
        if (user == null) {
            return result(WRONG_PASSWORD, "用户名或密码错误");
        }
        JSONObject reply = result(0, "");
        reply.put("userModel", userModel(user, accounts.issueTicket(user)));
        JSONObject policy = new JSONObject(true);
        policy.put("passwordLevel", passwordLevel(user.password));
        policy.put("needModify", isFlaggedForPasswordChange(user.uid));
        policy.put("policyDescription", "密码需为6-20位字母、数字和符号，且不能只有数字或字母");
        reply.put("passwordPolicyModel", policy);
        return reply;
    }

    /** 95000201: a member with an account name, password and mobile. */
    private JSONObject registerAccount(JSONObject body) {
        String account = decrypt(body.getString("userId"));
        String password = decrypt(body.getString("password"));
        String mobile = text(body, "mobilephone");
        if (account.isEmpty() || accounts.find(account) != null) {
            return result(1, "该用户名已被注册");
        }
        if (!isMobile(mobile)) {
            return result(2, "手机号码不正确");
        }
        if (accounts.byMobile(mobile) != null) {
            return result(2, "该手机号已注册");
        }
        if (!isPassword(password)) {
            return result(3, "密码需为6-20位字母、数字和符号，且不能只有数字或字母");
        }
        JSONObject reply = result(0, "注册成功");
        reply.put("userID", accounts.register(account, password, mobile, account).uid);
        return reply;
    }

    /** 95000301: the member of a ticket; this is also the ticket check of the app's start. */
    private JSONObject userSummary(JSONObject head, JSONObject body) {
        String ticket = text(body, "authToken");
        if (ticket.isEmpty()) {
            ticket = text(head, "auth");
        }
        Accounts.User user = accounts.byTicket(ticket);
        if (user == null) {
            return accounts.isRetired(ticket) ? result(TICKET_RETIRED, "密码已修改，请重新登录")
                    : result(TICKET_UNKNOWN, "登录已失效，请重新登录");
        }
        JSONObject reply = result(0, "");
        reply.put("userModel", userModel(user, ticket));
        return reply;
    }

    /** 95003601: a guest session of the device. The bean has no result field. */
    private JSONObject nonMemberLogin(JSONObject head, JSONObject body) {
        String device = text(body, "deviceToken");
        if (device.isEmpty()) {
            device = text(head, "clientId");
        }
        String guest = accounts.guestId(device);
        JSONObject reply = new JSONObject(true);
        reply.put("clientId", device);
        reply.put("userID", guest);
        reply.put("isMember", false);
        reply.put("authentication", accounts.issueTicket(guest));
        return reply;
    }

    /** 95003701: makes the mobile a member's (with a password only a reset can tell). */
    private JSONObject nonMemberRegister(JSONObject body) {
        String mobile = text(body, "mobilephone");
        if (!isMobile(mobile)) {
            return result(1, "手机号码不正确");
        }
        if (accounts.byMobile(mobile) != null) {
            return result(0, "该手机号已注册");
        }
        accounts.register(null, UUID.randomUUID().toString(), mobile, null);
        return result(0, "注册成功");
    }

    /** 95009101: a 4-digit dynamic password for a member's mobile. */
    private JSONObject sendDynamicPassword(JSONObject body) {
        String mobile = text(body, "mobilePhone");
        if (accounts.byMobile(mobile) == null) {
            JSONObject reply = result(302, "该手机号未绑定，不可用于手机动态密码登录");
            reply.put("maxSendTimes", maxSendsPerDay);
            reply.put("leftSendTimes", 0);
            return reply;
        }
        return sendCode(DYNAMIC, mobile, 0, 4);
    }

    /** 95009201: mobile and dynamic password give a ticket of the mobile's member. */
    private JSONObject dynamicPasswordLogin(JSONObject body) {
        String mobile = text(body, "mobilePhone");
        int check = checkCode(DYNAMIC, mobile, text(body, "code"), -1);
        if (check == CODE_WRONG) {
            return result(302, "动态密码错误");
        }
        if (check != CODE_OK) {
            return result(301, "动态密码已过期，请重新获取");
        }
        Accounts.User user = accounts.byMobile(mobile);
        if (user == null) {
            return result(302, "该手机号未绑定，不可用于手机动态密码登录");
        }
        JSONObject reply = result(0, "");
        reply.put("ticket", accounts.issueTicket(user));
        reply.put("uID", user.uid);
        reply.put("bindedMobilePhone", user.mobile);
        return reply;
    }

    /** 95004101: a 6-digit verify code; a reset (appID 101) needs a member's mobile. */
    private JSONObject sendVerifyCode(JSONObject body) {
        String mobile = text(body, "mobilePhoneNumber");
        int appID = body.getIntValue("appID");
        if (!isMobile(mobile)) {
            return result(1, "手机号码不正确");
        }
        if (appID == 101 && accounts.byMobile(mobile) == null) {
            return result(302, "该手机号未注册");
        }
        return sendCode(VERIFY, mobile, appID, 6);
    }

    /** 95004201: a right verify code gives a phone token and tells whose mobile it is. */
    private JSONObject validateMobile(JSONObject body) {
        String mobile = text(body, "mobilePhoneNumber");
        int check = checkCode(VERIFY, mobile, text(body, "verifyCode"), body.getIntValue("appID"));
        JSONObject reply;
        if (check == CODE_WRONG) {
            reply = result(302, "验证码不正确");
        } else if (check == CODE_EXPIRED) {
            reply = result(304, "验证码已过期，请重新获取");
        } else if (check == CODE_TOO_MANY) {
            reply = result(301, "验证次数已达上限，请重新获取验证码");
        } else {
            reply = result(0, "");
            long expiresAt = System.currentTimeMillis() + mobileTokenLifetimeMillis;
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (this) {
                mobileTokens.put(token, new MobileToken(mobile, expiresAt));
            }
            Accounts.User user = accounts.byMobile(mobile);
            reply.put("uID", user == null ? "" : user.uid);
            reply.put("token", token);
            reply.put("expirationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(expiresAt)));
        }
        synchronized (this) {
            Outbox box = outboxes.get(VERIFY + ":" + mobile);
            int sent = box == null ? 0 : box.sendTimes.size();
            reply.put("maxSendTimes", maxSendsPerDay);
            reply.put("leftSendTimes", Math.max(0, maxSendsPerDay - sent));
        }
        return reply;
    }

    /** 95004401: a new member for the verified mobile. Answers in returnCode/returnMessage. */
    private JSONObject registerByToken(JSONObject body) {
        String token = text(body, "token");
        String mobile = mobileOfToken(token);
        String password = decrypt(body.getString("password"));
        JSONObject reply = new JSONObject(true);
        int code;
        String message;
        String uid = "";
        if (mobile == null) {
            code = 1;
            message = "手机验证已失效，请重新验证";
        } else if (accounts.byMobile(mobile) != null) {
            code = 2;
            message = "该手机号已注册";
        } else if (!isPassword(password)) {
            code = 3;
            message = "密码需为6-20位字母、数字和符号，且不能只有数字或字母";
        } else {
            useToken(token);
            uid = accounts.register(null, password, mobile, null).uid;
            code = 0;
            message = "注册成功";
        }
        reply.put("returnCode", code);
        reply.put("returnMessage", message);
        reply.put("uID", uid);
        return reply;
    }

    /** 95004501: the verified mobile's member gets a ticket. */
    private JSONObject loginByToken(JSONObject body) {
        String token = text(body, "token");
        String mobile = mobileOfToken(token);
        Accounts.User user = accounts.byMobile(mobile);
        if (mobile == null) {
            return result(1, "手机验证已失效，请重新验证");
        }
        if (user == null) {
            return result(2, "该手机号未注册");
        }
        useToken(token);
        JSONObject reply = result(0, "");
        reply.put("ticket", accounts.issueTicket(user));
        reply.put("uID", user.uid);
        return reply;
    }

    /** 95004301: a new password for the verified mobile's member; its logins must sign in again. */
    private JSONObject resetPassword(JSONObject body) {
        String token = text(body, "token");
        String mobile = mobileOfToken(token);
        Accounts.User user = accounts.byMobile(mobile);
        String password = decrypt(body.getString("newPassword"));
        if (mobile == null) {
            return result(1, "手机验证已失效，请重新验证");
        }
        if (user == null) {
            return result(2, "该手机号未注册");
        }
        if (!isPassword(password)) {
            return result(3, "密码需为6-20位字母、数字和符号，且不能只有数字或字母");
        }
        useToken(token);
        accounts.changePassword(user, password, null);
        clearPasswordChange(user.uid);
        return result(0, "密码已重置");
    }

    /**
     * 95009801: mobile and the code last texted to it. GetOrder (order look-up) opens a non-member
     * session of the mobile; other login types log in the mobile's member.
     */
    private JSONObject loginValidate(JSONObject body) {
        String mobile = text(body, "loginName");
        String loginType = text(body, "loginType");
        int check;
        synchronized (this) {
            Outbox verify = outboxes.get(VERIFY + ":" + mobile);
            Outbox dynamic = outboxes.get(DYNAMIC + ":" + mobile);
            boolean useVerify = dynamic == null || dynamic.last == null
                    || (verify != null && verify.last != null && verify.last.sentAt >= dynamic.last.sentAt);
            check = checkCode(useVerify ? VERIFY : DYNAMIC, mobile, text(body, "code"), -1);
        }
        if (check == CODE_WRONG) {
            return result(302, "验证码不正确");
        } else if (check != CODE_OK) {
            return result(301, "验证码已过期，请重新获取");
        }
        String id;
        Accounts.User user = accounts.byMobile(mobile);
        if ("GetOrder".equals(loginType)) {
            id = accounts.guestId("mobile:" + mobile);
        } else if (user != null) {
            id = user.uid;
        } else {
            return result(2, "该手机号未注册");
        }
        JSONObject reply = result(0, "");
        reply.put("auth", accounts.issueTicket(id));
        reply.put("uID", id);
        reply.put("loginName", mobile);
        reply.put("loginType", loginType);
        reply.put("bindedMobilePhone", mobile);
        return reply;
    }

    /** 95005201: redeems a provider's authorization code for an access token; tells the bound member. */
    private JSONObject thirdPartAuthenticate(JSONObject body) {
        String thirdType = text(body, "thirdType");
        String account = redeem(text(body, "requestToken"), thirdType);
        if (account == null) {
            return result(2, "授权已失效，请重新登录");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            accessTokens.put(token, thirdType + ":" + account);
        }
        Accounts.User user = boundMember(thirdType, account);
        JSONObject reply = result(0, "");
        reply.put("uID", user == null ? "" : user.uid);
        reply.put("accessToken", token);
        reply.put("openID", account);
        reply.put("bindedMobilePhone", user == null || user.mobile == null ? "" : user.mobile);
        reply.put("extension", new JSONArray());
        return reply;
    }

    /** 95005301: the provider account's member gets a ticket; with autoRegister an unbound one gets a new member. */
    private JSONObject thirdPartLogin(JSONObject body) {
        String thirdType = text(body, "thirdType");
        String account = providerAccount(text(body, "requestToken"), thirdType);
        if (account == null) {
            return result(2, "授权已失效，请重新登录");
        }
        Accounts.User user;
        synchronized (this) {
            user = boundMember(thirdType, account);
            if (user == null && body.getBooleanValue("autoRegister")) {
                user = accounts.register(null, UUID.randomUUID().toString(), null, account);
                providerAccounts.put(thirdType + ":" + account, user.uid);
            }
        }
        if (user == null) {
            return result(1, "该账号尚未绑定会员");
        }
        JSONObject reply = result(0, "");
        reply.put("ticket", accounts.issueTicket(user));
        return reply;
    }

    /** 95005101: the member of a provider's openID; loginMode 1 binds it to the member of userId and password. */
    private JSONObject thirdPartyLogin(JSONObject body) {
        String[] types = {"", "QQ", "Sina", "Baidu", "Unicom", "WeChat", "Meizu"};
        int sourceType = body.getIntValue("sourceType");
        String thirdType = sourceType > 0 && sourceType < types.length ? types[sourceType] : "";
        String openID = text(body, "openID");
        Accounts.User user;
        if (body.getIntValue("loginMode") == 1) {
            user = accounts.check(decrypt(body.getString("userId")), decrypt(body.getString("password")));
            if (user == null) {
                return result(WRONG_PASSWORD, "用户名或密码错误");
            }
            synchronized (this) {
                providerAccounts.put(thirdType + ":" + openID, user.uid);
            }
        } else {
            user = boundMember(thirdType, openID);
        }
        if (user == null) {
            return result(1, "该账号尚未绑定会员");
        }
        JSONObject reply = result(0, "");
        reply.put("userModel", userModel(user, accounts.issueTicket(user)));
        return reply;
    }

    /** 95005401: binds the provider account to the member of the name and password, who logs in. */
    private JSONObject bindAndLogin(JSONObject body) {
        Accounts.User user = accounts.check(decrypt(body.getString("loginName")), decrypt(body.getString("password")));
        if (user == null) {
            return result(WRONG_PASSWORD, "用户名或密码错误");
        }
        String thirdType = text(body, "thirdType");
        String account = providerAccount(text(body, "requestToken"), thirdType);
        if (account == null) {
            return result(2, "授权已失效，请重新登录");
        }
        synchronized (this) {
            providerAccounts.put(thirdType + ":" + account, user.uid);
        }
        JSONObject reply = result(0, "");
        reply.put("ticket", accounts.issueTicket(user));
        return reply;
    }

    /** 95000401: the logged-in member changes the password. */
    private JSONObject changePassword(JSONObject head, JSONObject body) {
        String ticket = text(body, "ticket");
        if (ticket.isEmpty()) {
            ticket = text(head, "auth");
        }
        String uid = text(body, "uid");
        Accounts.User user = accounts.byTicket(ticket);
        if (user == null || (!uid.isEmpty() && !uid.equals(user.uid))) {
            return result(TICKET_UNKNOWN, "登录已失效，请重新登录");
        }
        String oldPassword = decrypt(body.getString("oldPassword"));
        String newPassword = decrypt(body.getString("newPassword"));
        if (!user.password.equals(oldPassword)) {
            return result(WRONG_PASSWORD, "原密码不正确");
        }
        if (!isPassword(newPassword)) {
            return result(10003, "新密码需为6-20位字母、数字和符号，且不能只有数字或字母");
        }
        if (newPassword.equals(oldPassword)) {
            return result(10004, "新密码不能与原密码相同");
        }
        accounts.changePassword(user, newPassword, ticket);
        clearPasswordChange(user.uid);
        return result(0, "密码修改成功");
    }

    // ---------------------------------------------------------------- gateway services

    /** GetMemberTaskById: the change-password task of a flagged member, none otherwise. */
    private JSONObject memberTask(JSONObject body) {
        JSONObject reply = gatewayReply();
        Accounts.User user = accounts.find(text(body, "uid"));
        if (user == null) {
            reply.put("returnCode", 1);
            reply.put("returnMessage", "会员不存在");
            return reply;
        }
        PasswordTask task;
        synchronized (this) {
            task = passwordTasks.get(user.uid);
        }
        reply.put("returnCode", 0);
        reply.put("returnMessage", "");
        reply.put("taskType", task == null ? "" : "T001");
        reply.put("subTaskType", task == null ? "" : task.forced ? "ST001" : "ST002");
        reply.put("taskDesc", task == null ? "" : task.description);
        return reply;
    }

    /** GetAuthorizationCode: a new code for a member and an app; no code for anything else. */
    private JSONObject authorizationCode(JSONObject body) {
        Accounts.User user = accounts.find(text(body, "UID"));
        String appId = text(body, "AppId");
        if (user == null || appId.isEmpty()) {
            JSONObject reply = new JSONObject(true);
            JSONObject status = new JSONObject(true);
            status.put("Ack", "Failure");
            status.put("Message", user == null ? "会员不存在" : "AppId不能为空");
            reply.put("ResponseStatus", status);
            return reply;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            grants.put(code, new Grant(user.uid, appId, text(body, "Scope")));
        }
        JSONObject reply = gatewayReply();
        reply.put("AuthorizationCode", code);
        return reply;
    }

    // ---------------------------------------------------------------- codes and tokens

    /** Texts a new code of the kind to the mobile, unless it is too soon or too many. */
    private synchronized JSONObject sendCode(String kind, String mobile, int appID, int digits) {
        long now = System.currentTimeMillis();
        Outbox box = outboxes.get(kind + ":" + mobile);
        if (box == null) {
            box = new Outbox();
            outboxes.put(kind + ":" + mobile, box);
        }
        for (Iterator<Long> it = box.sendTimes.iterator(); it.hasNext(); ) {
            if (now - it.next() >= DAY) {
                it.remove();
            }
        }
        JSONObject reply;
        if (box.last != null && now - box.last.sentAt < resendIntervalMillis) {
            reply = result(303, "每隔60s才能获取一次");
        } else if (box.sendTimes.size() >= maxSendsPerDay) {
            reply = result(301, "该手机号今日获取次数已达上限");
        } else {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < digits; i++) {
                code.append(random.nextInt(10));
            }
            box.last = new SentCode(code.toString(), now, appID);
            box.sendTimes.add(now);
            System.out.println("SMS to " + mobile + ": " + (DYNAMIC.equals(kind) ? "dynamic password " : "verify code ")
                    + code);
            reply = result(0, "");
        }
        reply.put("maxSendTimes", maxSendsPerDay);
        reply.put("leftSendTimes", Math.max(0, maxSendsPerDay - box.sendTimes.size()));
        return reply;
    }

    /** Checks a code against the last one of the kind sent to the mobile (and its appID, if >= 0). */
    private synchronized int checkCode(String kind, String mobile, String code, int appID) {
        Outbox box = outboxes.get(kind + ":" + mobile);
        SentCode sent = box == null ? null : box.last;
        if (sent == null) {
            return CODE_WRONG;
        }
        if (sent.used || System.currentTimeMillis() - sent.sentAt > codeLifetimeMillis) {
            return CODE_EXPIRED;
        }
        if (sent.wrongTries >= maxWrongTries) {
            return CODE_TOO_MANY;
        }
        if (!sent.code.equals(code) || (appID >= 0 && sent.appID != appID)) {
            sent.wrongTries++;
            return CODE_WRONG;
        }
        sent.used = true;
        return CODE_OK;
    }

    /** The provider account of an authorization code of thirdType not yet redeemed (now redeemed), or null. */
    private synchronized String redeem(String code, String thirdType) {
        String grant;
        try {
            grant = new String(Base64.getUrlDecoder().decode(code), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int first = grant.indexOf(':');
        int last = grant.lastIndexOf(':');
        if (first <= 0 || last <= first + 1 || !grant.substring(0, first).equals(thirdType)
                || !redeemedCodes.add(code)) {
            return null;
        }
        return grant.substring(first + 1, last);
    }

    /** The provider account of an access token given for thirdType, else of an authorization code, or null. */
    private synchronized String providerAccount(String token, String thirdType) {
        String key = accessTokens.get(token);
        if (key != null) {
            return key.startsWith(thirdType + ":") ? key.substring(thirdType.length() + 1) : null;
        }
        return redeem(token, thirdType);
    }

    /** The mobile of a live phone token, or null. */
    private synchronized String mobileOfToken(String token) {
        MobileToken t = mobileTokens.get(token);
        return t == null || System.currentTimeMillis() > t.expiresAt ? null : t.mobile;
    }

    private synchronized void useToken(String token) {
        mobileTokens.remove(token);
    }

    // ---------------------------------------------------------------- helpers

    /** The member's profile as the user models of the responses carry it. */
    private static JSONObject userModel(Accounts.User user, String ticket) {
        JSONObject model = new JSONObject(true);
        model.put("userID", user.uid);
        model.put("userName", user.name);
        model.put("nickname", user.name);
        model.put("mobilephone", user.mobile);
        model.put("bindedMobilePhone", user.mobile);
        model.put("authentication", ticket);
        return model;
    }

    private static JSONObject result(int code, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", code);
        reply.put("resultMessage", message);
        return reply;
    }

    private static JSONObject gatewayReply() {
        JSONObject reply = new JSONObject(true);
        JSONObject status = new JSONObject(true);
        status.put("Ack", "Success");
        reply.put("ResponseStatus", status);
        return reply;
    }

    private static String text(JSONObject json, String key) {
        String value = json == null ? null : json.getString(key);
        return value == null ? "" : value.trim();
    }

    /** The app encrypts account names and passwords; text that does not decrypt is taken as sent. */
    static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ACCOUNT_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** The app's password rule: 6-20 printable ASCII, not only digits and not only letters. */
    static boolean isPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            return false;
        }
        boolean digit = false;
        boolean letter = false;
        boolean other = false;
        for (char c : password.toCharArray()) {
            if (c <= ' ' || c > '~') {
                return false;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        return other || (digit && letter);
    }

    /** 1 weak, 2 medium, 3 strong: how many of digits, letters and symbols the password mixes. */
    private static int passwordLevel(String password) {
        int digit = 0;
        int letter = 0;
        int other = 0;
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                digit = 1;
            } else if (Character.isLetter(c)) {
                letter = 1;
            } else {
                other = 1;
            }
        }
        return Math.max(1, digit + letter + other);
    }
}

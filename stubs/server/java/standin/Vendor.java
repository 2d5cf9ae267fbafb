/*
 * Stand-in for the vendor services of the home page and push: the advisor look-up and the push
 * token registration of the gateway (restapi/soa2/11419/...), the push message callback of the
 * vendor API (VBKH5API/json/SendAppMessageCallback), and the pictures an H5 page shares. The user
 * of a request is the member of the login ticket in its head ("auth"), from the sign-in stand-in's
 * user table.
 *   getAdvisorInfo               -> advisor {advisorId, advisorRoleList [{advisorRoleId}]} of the
 *                                   member's advisor record (role 13 = advisor); no advisor for a
 *                                   member without a record; Ack Failure without a valid ticket
 *   RegisterDeviceToken.json     deviceToken, ... -> records the token under the member's uid
 *                                   ("" when nobody is logged in); Ack Failure without a token
 *   SendAppMessageCallback       MsgId, Status (0 received, 1 opened) -> records the callback;
 *                                   ResultCode 1 without MsgId
 *   pictures                     GET of a stored picture's path (two JPEGs drawn at start:
 *                                   /images/share/1.jpg and 2.jpg; addPicture adds more)
 * Test-facing: advisors (uid -> record), deviceTokens (uid -> token), callbacks (in order).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class Vendor {

    /** An advisor record of a member: the advisor id and the roles held. */
    public static class Advisor {
        public final int advisorId;
        public final int[] roles;

        public Advisor(int advisorId, int... roles) {
            this.advisorId = advisorId;
            this.roles = roles;
        }
    }

    /** One push callback as received. */
    public static class Callback {
        public final String uid;
        public final String msgId;
        public final int status;

        Callback(String uid, String msgId, int status) {
            this.uid = uid;
            this.msgId = msgId;
            this.status = status;
        }
    }

    public static final int ROLE_ADVISOR = 13;

    private final StandInServer server;
    public final Map<String, Advisor> advisors = new ConcurrentHashMap<String, Advisor>();
    public final Map<String, String> deviceTokens = new ConcurrentHashMap<String, String>();
    public final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();

    Vendor(StandInServer server) {
        this.server = server;
        Accounts.User advisor = server.accounts.find("advisor");
        advisors.put(advisor.uid, new Advisor(1001, ROLE_ADVISOR));
        server.route("/restapi/soa2/11419/getAdvisorInfo", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return StandInServer.Reply.json(advisorInfo(JSON.parseObject(request.body)).toJSONString());
            }
        });
        server.route("/restapi/soa2/11419/RegisterDeviceToken.json", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return StandInServer.Reply.json(registerToken(JSON.parseObject(request.body)).toJSONString());
            }
        });
        server.route("/VBKH5API/json/SendAppMessageCallback", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return StandInServer.Reply.json(messageCallback(JSON.parseObject(request.body)).toJSONString());
            }
        });
        addPicture("/images/share/1.jpg", draw(new Color(0x3c, 0x8d, 0xd8)));
        addPicture("/images/share/2.jpg", draw(new Color(0xe8, 0x8a, 0x2e)));
    }

    /** Serves a JPEG at a path (on any host). */
    public void addPicture(String path, final byte[] jpeg) {
        server.route(path, new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return new StandInServer.Reply(200, "image/jpeg", jpeg);
            }
        });
    }

    private JSONObject advisorInfo(JSONObject body) {
        Accounts.User user = server.accounts.byTicket(ticket(body));
        if (user == null) {
            return failure("未登录");
        }
        JSONObject reply = success();
        Advisor record = advisors.get(user.uid);
        if (record != null) {
            JSONArray roles = new JSONArray();
            for (int role : record.roles) {
                JSONObject item = new JSONObject(true);
                item.put("advisorRoleId", role);
                roles.add(item);
            }
            JSONObject advisor = new JSONObject(true);
            advisor.put("advisorId", record.advisorId);
            advisor.put("uid", user.uid);
            advisor.put("advisorRoleList", roles);
            reply.put("advisor", advisor);
        }
        return reply;
    }

    private JSONObject registerToken(JSONObject body) {
        String token = body.getString("deviceToken");
        if (token == null || token.isEmpty()) {
            return failure("deviceToken is required");
        }
        Accounts.User user = server.accounts.byTicket(ticket(body));
        deviceTokens.put(user == null ? "" : user.uid, token);
        return success();
    }

    private JSONObject messageCallback(JSONObject body) {
        String msgId = body.getString("MsgId");
        JSONObject reply = new JSONObject(true);
        if (msgId == null || msgId.isEmpty()) {
            reply.put("ResultCode", 1);
            reply.put("ResultMsg", "MsgId is required");
            return reply;
        }
        Accounts.User user = server.accounts.byTicket(ticket(body));
        callbacks.add(new Callback(user == null ? "" : user.uid, msgId, body.getIntValue("Status")));
        reply.put("ResultCode", 0);
        reply.put("ResultMsg", "");
        return reply;
    }

    private static String ticket(JSONObject body) {
        JSONObject head = body == null ? null : body.getJSONObject("head");
        return head == null ? null : head.getString("auth");
    }

    /** A gateway reply whose ResponseStatus acknowledges success (the tour services answer so too). */
    static JSONObject success() {
        JSONObject status = new JSONObject(true);
        status.put("Ack", "Success");
        JSONObject reply = new JSONObject(true);
        reply.put("ResponseStatus", status);
        return reply;
    }

    /** A gateway reply whose ResponseStatus is a failure with the message. */
    static JSONObject failure(String message) {
        JSONObject error = new JSONObject(true);
        error.put("Message", message);
        JSONArray errors = new JSONArray();
        errors.add(error);
        JSONObject status = new JSONObject(true);
        status.put("Ack", "Failure");
        status.put("Errors", errors);
        JSONObject reply = new JSONObject(true);
        reply.put("ResponseStatus", status);
        return reply;
    }

    /** A small JPEG picture filled with one colour. */
    private static byte[] draw(Color color) {
        try {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

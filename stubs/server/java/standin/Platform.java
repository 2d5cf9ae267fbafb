/*
 * Stand-in for the platform services the app calls at start and in the background: the client id
 * service, A/B tests, crash and heartbeat collection, the device profile, browse history, the
 * search box tip and the business pipe. Each answer is computed from the request and what this
 * class holds in memory.
 *
 * Gateway JSON (restapi/soa2/...):
 *   10124/GetClientID.json     clientID (kept when it is one this server gave), clientIDByClient
 *                              -> ClientID, a 20-digit id of this server
 *   10290/abtest.json          clientID, expCodes ("" for all) -> result: the JSON text of the
 *                              experiments' models; a client's version is chosen by its client id
 *                              among the experiment's versions; no client id -> "[]"
 *   11600/collectCrash.json    one or more {"key": report} objects; each key is kept (crashKeys)
 *   11600/heartBeat.json       {"key": device snapshot}; kept (heartBeats)
 *   11600/deviceExtInfo.json   clientId, deviceInfo; kept by client id (deviceInfos)
 *   11298/getBrowseHistory.json uid, bizTypes, productIds, pageIndex, pageSize -> historyInfos:
 *                              the uid's visits (newest first) of those business types, without
 *                              the products named, one page
 * Search (m.search.example/restapi/h5api/searchapp/search?action=keyboardprompt&cityid=...):
 *   -> data.placeholder/url: the city's tip, else the general one
 * Business pipe (/sotp/95007001): serviceCode, head, body -> the gateway service above of that
 *   code answered with the body; result 1 for a code no service has.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Platform {

    private static final String SOA = "/restapi/soa2/";
    private static final Pattern KEY = Pattern.compile("\"key\"\\s*:\\s*\"([^\"]*)\"");

    /** Experiment code -> the versions clients are spread over. */
    public final Map<String, String[]> experiments = new ConcurrentHashMap<String, String[]>();
    /** Crash report keys received, in order. */
    public final List<String> crashKeys = new CopyOnWriteArrayList<String>();
    /** Heartbeat keys received, in order. */
    public final List<String> heartBeats = new CopyOnWriteArrayList<String>();
    /** Client id -> the device profile last sent for it. */
    public final Map<String, String> deviceInfos = new ConcurrentHashMap<String, String>();
    /** City id -> search box tip; "" holds the general one. */
    public final Map<String, String> searchTips = new ConcurrentHashMap<String, String>();

    private final Map<String, String> clientIds = new ConcurrentHashMap<String, String>();
    private final AtomicLong nextClientId = new AtomicLong(32001000000000000L);
    private final Map<String, List<JSONObject>> visits = new ConcurrentHashMap<String, List<JSONObject>>();

    Platform(StandInServer server) {
        searchTips.put("", "目的地/酒店/景点");
        for (final String name : new String[]{"10124/GetClientID.json", "10290/abtest.json", "11600/collectCrash.json",
                "11600/heartBeat.json", "11600/deviceExtInfo.json", "11298/getBrowseHistory.json"}) {
            server.route(SOA + name, new StandInServer.Route() {
                @Override
                public StandInServer.Reply answer(StandInServer.Request request) {
                    JSONObject reply = serve(name, request.body);
                    return reply == null ? new StandInServer.Reply(400, "text/plain", new byte[0])
                            : StandInServer.Reply.json(reply.toJSONString());
                }
            });
        }
        server.route("/restapi/h5api/searchapp/search", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return StandInServer.Reply.json(searchTip(request.query).toJSONString());
            }
        });
        server.route("/sotp/95007001", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return StandInServer.Reply.json(pipe(JSON.parseObject(request.body).getJSONObject("body")).toJSONString());
            }
        });
    }

    /** Records that the member uid saw a page: bizType, productId, title and detailURL at least. */
    public void visit(String uid, JSONObject history) {
        List<JSONObject> list = visits.get(uid);
        if (list == null) {
            list = new CopyOnWriteArrayList<JSONObject>();
            visits.put(uid, list);
        }
        list.add(0, history);
    }

    /** The answer of a gateway service, null when the request can't be read. */
    private JSONObject serve(String name, String text) {
        JSONObject reply = new JSONObject(true);
        JSONObject status = new JSONObject(true);
        status.put("Ack", "Success");
        reply.put("ResponseStatus", status);
        if (name.endsWith("collectCrash.json") || name.endsWith("heartBeat.json")) {
            List<String> keys = new ArrayList<String>();
            Matcher m = KEY.matcher(text == null ? "" : text);
            while (m.find()) {
                Base64.getDecoder().decode(m.group(1));
                keys.add(m.group(1));
            }
            if (keys.isEmpty()) {
                return null;
            }
            (name.endsWith("collectCrash.json") ? crashKeys : heartBeats).addAll(keys);
            return reply;
        }
        JSONObject body = JSON.parseObject(text);
        if (body == null) {
            return null;
        }
        if (name.endsWith("GetClientID.json")) {
            String id = body.getString("clientID");
            if (id == null || !clientIds.containsValue(id)) {
                String byClient = String.valueOf(body.getString("clientIDByClient"));
                id = clientIds.get(byClient);
                if (id == null) {
                    id = String.format("%020d", nextClientId.getAndIncrement());
                    clientIds.put(byClient, id);
                }
            }
            reply.put("ClientID", id);
        } else if (name.endsWith("abtest.json")) {
            reply.put("result", abTests(body.getString("clientID"), body.getString("expCodes")));
        } else if (name.endsWith("deviceExtInfo.json")) {
            deviceInfos.put(String.valueOf(body.getString("clientId")), String.valueOf(body.getString("deviceInfo")));
        } else if (name.endsWith("getBrowseHistory.json")) {
            reply.put("result", JSON.parseObject("{\"resultCode\":0,\"resultMsg\":\"\"}"));
            reply.put("historyInfos", history(body));
        }
        return reply;
    }

    /** The models of the experiments, as JSON text. */
    private String abTests(String clientId, String expCodes) {
        JSONArray list = new JSONArray();
        if (clientId != null && clientId.length() > 0) {
            for (Map.Entry<String, String[]> e : experiments.entrySet()) {
                if (expCodes != null && expCodes.length() > 0 && !expCodes.contains(e.getKey())) {
                    continue;
                }
                String[] versions = e.getValue();
                String version = versions[Math.floorMod(clientId.hashCode(), versions.length)];
                JSONObject model = new JSONObject(true);
                model.put("expCode", e.getKey());
                model.put("expVersion", version);
                model.put("expDefaultVersion", versions[0]);
                model.put("expResult", e.getKey() + ":" + version);
                model.put("state", true);
                list.add(model);
            }
        }
        return list.toJSONString();
    }

    private JSONArray history(JSONObject body) {
        JSONArray bizTypes = body.getJSONArray("bizTypes");
        JSONArray productIds = body.getJSONArray("productIds");
        int pageIndex = Math.max(1, body.getIntValue("pageIndex"));
        int pageSize = body.getIntValue("pageSize") <= 0 ? 20 : body.getIntValue("pageSize");
        List<JSONObject> mine = visits.get(String.valueOf(body.getString("uid")));
        JSONArray found = new JSONArray();
        for (JSONObject visit : mine == null ? new ArrayList<JSONObject>() : mine) {
            if ((bizTypes == null || bizTypes.isEmpty() || bizTypes.contains(visit.getString("bizType")))
                    && (productIds == null || !productIds.contains(visit.getString("productId")))) {
                found.add(visit);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < found.size() && i < pageIndex * pageSize; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    private JSONObject searchTip(String query) {
        String cityId = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("cityid=")) {
                cityId = pair.substring("cityid=".length());
            }
        }
        String tip = searchTips.containsKey(cityId) ? searchTips.get(cityId) : searchTips.get("");
        JSONObject data = new JSONObject(true);
        data.put("placeholder", tip);
        data.put("url", "http://m.search.example/webapp/search?cityid=" + cityId);
        JSONObject reply = new JSONObject(true);
        reply.put("data", data);
        return reply;
    }

    private JSONObject pipe(JSONObject request) {
        JSONObject reply = new JSONObject(true);
        String code = request == null ? null : request.getString("serviceCode");
        String name = null;
        for (String known : new String[]{"10290/abtest.json", "11298/getBrowseHistory.json"}) {
            if (known.equals(code)) {
                name = known;
            }
        }
        JSONObject answer = name == null ? null : serve(name, request.getString("body"));
        if (answer == null) {
            reply.put("result", 1);
            reply.put("resultMessage", "no service " + code);
            return reply;
        }
        reply.put("result", 0);
        reply.put("resultMessage", "");
        reply.put("resultHead", request.getString("head"));
        reply.put("resultBody", answer.toJSONString());
        return reply;
    }
}

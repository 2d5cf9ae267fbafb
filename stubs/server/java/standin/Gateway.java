/*
 * Stand-in for the app's gateway (restapi/soa2/...): the app configuration service that answers the
 * version check, and the download of the version's APK.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class Gateway {

    /** The newest app version the server offers, its notes, download URL and whether it is forced. */
    public volatile String version = "1.0.0";
    public volatile String description = "";
    public volatile boolean force;
    public volatile byte[] apk = "APK".getBytes(StandardCharsets.UTF_8);
    /** How long the configuration service holds each answer, in ms (a slow network). */
    public volatile long delayMs;

    Gateway(StandInServer server) {
        server.route("/restapi/soa2/10124/Config.json", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) throws Exception {
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
                return StandInServer.Reply.json(config(request));
            }
        });
        server.route("/download/vbk.apk", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return new StandInServer.Reply(200, "application/vnd.android.package-archive", apk);
            }
        });
    }

    /** The config keys asked for, each with its value; getVerAdvisor holds the version as JSON text. */
    private String config(StandInServer.Request request) {
        JSONObject body = JSON.parseObject(request.body);
        JSONArray keys = body.getJSONArray("ConfigKey");
        JSONArray list = new JSONArray();
        for (int i = 0; keys != null && i < keys.size(); i++) {
            String key = keys.getString(i);
            if ("getVerAdvisor".equals(key)) {
                JSONObject value = new JSONObject(true);
                value.put("version", version);
                value.put("description", description);
                value.put("force", force);
                value.put("url", "http://" + request.host + "/download/vbk.apk");
                value.put("androidurl", "http://" + request.host + "/download/vbk.apk");
                value.put("timestamp", String.valueOf(System.currentTimeMillis()));
                JSONObject setting = new JSONObject(true);
                setting.put("Key", key);
                setting.put("Value", value.toJSONString());
                list.add(setting);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("AppSettingList", list);
        JSONObject reply = new JSONObject(true);
        JSONObject status = new JSONObject(true);
        status.put("Ack", "Success");
        reply.put("ResponseStatus", status);
        reply.put("Data", data);
        return reply.toJSONString();
    }
}

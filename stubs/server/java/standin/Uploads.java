/*
 * Stand-in for the file upload service of the picture and voice uploader
 * (ctrip.base.logical.picupload.CtripFileUploader, base URL .../image/v1/api/ or .../voice/v1/api/,
 * whichever host the chat settings name):
 *   gettoken?clientid=..        -> a new upload token (plain text)
 *   upload?channel=&token=&public=  POST of the file bytes -> {"url", "file_name"}: the file's
 *                                   address on the host it was sent to; 403 for an unknown token
 *                                   or no file. A post after a partial one adds to that file.
 *   getoffset?token=..          -> how many bytes of the token's file arrived (plain text)
 * Test-facing: files (token -> upload) in arrival order; cutShort makes posts arrive in part, as
 * a dropped connection leaves them: the part is kept and the answer is 206 (partial content).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Uploads {

    /** One received file: where it went and its bytes. */
    public static class Upload {
        public final String channel;
        public final String url;
        public final byte[] bytes;

        Upload(String channel, String url, byte[] bytes) {
            this.channel = channel;
            this.url = url;
            this.bytes = bytes;
        }
    }

    public final Map<String, Upload> files = new ConcurrentHashMap<String, Upload>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** Files of which only a part has arrived so far, by token. */
    private final Map<String, byte[]> parts = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger next = new AtomicInteger(1);
    private final AtomicInteger cuts = new AtomicInteger();
    private volatile int cutAt;

    /** The next `posts` uploads arrive with only their first `bytes` bytes. */
    public void cutShort(int bytes, int posts) {
        cutAt = bytes;
        cuts.set(posts);
    }

    public Uploads(StandInServer server) {
        server.route("/v1/api/gettoken", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                String token = "t" + System.currentTimeMillis() + "-" + next.getAndIncrement();
                tokens.put(token, String.valueOf(query(request.query, "clientid")));
                return text(200, token);
            }
        });
        server.route("/v1/api/upload", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                String token = query(request.query, "token");
                byte[] before = token == null ? null : parts.remove(token);
                if (token == null || !tokens.containsKey(token) || (before == null && request.bytes.length == 0)) {
                    return text(403, "unknown token or no file");
                }
                byte[] body = request.bytes;
                boolean cut = cuts.getAndDecrement() > 0 && body.length > cutAt;
                body = Arrays.copyOf(body, cut ? cutAt : body.length);
                byte[] file = before == null ? body : concat(before, body);
                if (cut) {
                    parts.put(token, file);
                    return text(206, String.valueOf(file.length));
                }
                String channel = String.valueOf(query(request.query, "channel"));
                String kind = request.path.contains("/voice/") ? "voice" : "image";
                String name = token + (kind.equals("voice") ? ".amr" : ".jpg");
                String base = request.path.substring(0, request.path.length() - "upload".length());
                String url = "http://" + request.host + base + "files/" + channel + "/" + name;
                files.put(token, new Upload(channel, url, file));
                JSONObject reply = new JSONObject();
                reply.put("url", url);
                reply.put("file_name", name);
                return StandInServer.Reply.json(reply.toJSONString());
            }
        });
        server.route("/v1/api/getoffset", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                String token = String.valueOf(query(request.query, "token"));
                byte[] part = parts.get(token);
                Upload upload = files.get(token);
                return text(200, String.valueOf(part != null ? part.length : upload == null ? 0 : upload.bytes.length));
            }
        });
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static StandInServer.Reply text(int status, String text) {
        return new StandInServer.Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String query(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}

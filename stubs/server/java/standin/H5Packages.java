/*
 * Stand-in for the hybrid (H5) package service, the package download host and the HTTP pipe the
 * H5 pages use. Packages are built from the folders under stubs/h5: each folder is a module, zipped
 * on the fly (entries in name order with a fixed time, so the same files give the same bytes); the
 * list gives the zip's real size as pkgSize and its MD5 (hex) as signCode.
 *
 *   /sotp/95009701, /sotp/95009702  package list (business requests, {"head", "body"}): every
 *        package whose pkgDataVersion is above body.dataVersion (0 asks for all); with a
 *        requestList (95009702), a package of a product named there only when its pkgId is above
 *        that entry's newestPackageInfoID -> {"hybridPackageModels": [...]}
 *   GET /h5packages/{module}/{pkgId}.zip  the package file (PACKAGE_HOST)
 *   /11600/monitorDownload.json    the app's download reports: kept in reports, answered Success
 *   /sotp/95007002                 the pipe: body.body is the page's request as JSON {header,
 *        cookies, url, method, body}; it is sent on to its URL through this JVM's proxy settings
 *        (so to this server's routes) and answered as {"body": JSON {headers (with Status),
 *        cookies, url, body}}
 *
 * Test-facing: publish(module) makes a new version of a module from its folder; failDownloads
 * answers that many next downloads with 503; sizeSkew is added to the pkgSize the list gives.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class H5Packages {

    public static final String PACKAGE_HOST = "webresource.fat.example";
    static final File FOLDER = new File("stubs/h5");

    /** One version of a module. */
    public static class Pkg {
        public final String module;
        public final int pkgId;
        public final int dataVersion;
        public final byte[] zip;
        public final String md5;

        Pkg(String module, int pkgId, int dataVersion, byte[] zip) throws Exception {
            this.module = module;
            this.pkgId = pkgId;
            this.dataVersion = dataVersion;
            this.zip = zip;
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            this.md5 = sb.toString();
        }

        public String url() {
            return "http://" + PACKAGE_HOST + "/h5packages/" + module + "/" + pkgId + ".zip";
        }
    }

    public final List<Pkg> packages = new CopyOnWriteArrayList<Pkg>();
    public final List<String> reports = new CopyOnWriteArrayList<String>();
    public volatile int failDownloads;
    public volatile int sizeSkew;
    private int dataVersion;

    H5Packages(StandInServer server) {
        File[] modules = FOLDER.listFiles();
        if (modules != null) {
            Arrays.sort(modules);
            for (File module : modules) {
                if (module.isDirectory()) {
                    publish(module.getName());
                }
            }
        }
        for (final String code : new String[]{"95009701", "95009702"}) {
            server.route("/sotp/" + code, new StandInServer.Route() {
                @Override
                public StandInServer.Reply answer(StandInServer.Request request) {
                    return StandInServer.Reply.json(list(JSON.parseObject(request.body).getJSONObject("body")).toJSONString());
                }
            });
        }
        server.route(".zip", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                return download(request.path);
            }
        });
        server.route("/11600/monitorDownload.json", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) {
                reports.add(request.body);
                return StandInServer.Reply.json("{\"ResponseStatus\":{\"Ack\":\"Success\"}}");
            }
        });
        server.route("/sotp/95007002", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) throws Exception {
                JSONObject body = JSON.parseObject(request.body).getJSONObject("body");
                JSONObject reply = new JSONObject();
                reply.put("body", pipe(JSON.parseObject(body.getString("body"))).toJSONString());
                return StandInServer.Reply.json(reply.toJSONString());
            }
        });
    }

    /** A new version of the module from the files of stubs/h5/{module}. */
    public synchronized Pkg publish(String module) {
        try {
            int pkgId = 1;
            for (Pkg p : packages) {
                if (p.module.equals(module)) {
                    pkgId = Math.max(pkgId, p.pkgId + 1);
                }
            }
            Pkg pkg = new Pkg(module, pkgId, ++dataVersion, zip(new File(FOLDER, module)));
            packages.add(pkg);
            return pkg;
        } catch (Exception e) {
            throw new IllegalStateException("cannot build package " + module, e);
        }
    }

    private JSONObject list(JSONObject body) {
        int since = body == null ? 0 : body.getIntValue("dataVersion");
        JSONArray asked = body == null ? null : body.getJSONArray("requestList");
        JSONArray models = new JSONArray();
        for (Pkg p : packages) {
            if (p.dataVersion <= since || p.pkgId <= newestHeld(asked, p.module)) {
                continue;
            }
            JSONObject m = new JSONObject(true);
            m.put("productId", p.module);
            m.put("productName", p.module);
            m.put("productNameCN", p.module);
            m.put("pkgURL", p.url());
            m.put("priorityLevel", 0);
            m.put("pkgDataVersion", p.dataVersion);
            m.put("pkgId", String.valueOf(p.pkgId));
            m.put("pkgSize", p.zip.length + sizeSkew);
            m.put("pkgType", "Hybrid");
            m.put("signCode", p.md5);
            m.put("isForce", false);
            m.put("pkgDescription", p.module + " " + p.pkgId);
            m.put("increFlag", 0);
            models.add(m);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("hybridPackageModels", models);
        return reply;
    }

    private static int newestHeld(JSONArray asked, String module) {
        for (int i = 0; asked != null && i < asked.size(); i++) {
            JSONObject entry = asked.getJSONObject(i);
            if (module.equalsIgnoreCase(entry.getString("productName"))) {
                return Math.max(entry.getIntValue("packageInfoID"), entry.getIntValue("newestPackageInfoID"));
            }
        }
        return 0;
    }

    private StandInServer.Reply download(String path) {
        if (failDownloads > 0) {
            failDownloads--;
            return new StandInServer.Reply(503, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
        }
        for (Pkg p : packages) {
            if (path.endsWith("/h5packages/" + p.module + "/" + p.pkgId + ".zip")) {
                return new StandInServer.Reply(200, "application/zip", p.zip);
            }
        }
        return new StandInServer.Reply(404, "text/plain", ("no package " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the page's request on and describes the answer. */
    private static JSONObject pipe(JSONObject call) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(call.getString("url")).openConnection();
        String method = call.getString("method") == null ? "GET" : call.getString("method").toUpperCase();
        connection.setRequestMethod(method);
        JSONObject header = JSON.parseObject(call.getString("header"));
        if (header != null) {
            for (String name : header.keySet()) {
                connection.setRequestProperty(name, header.getString(name));
            }
        }
        if (call.getString("cookies") != null) {
            connection.setRequestProperty("Cookie", call.getString("cookies"));
        }
        String body = call.getString("body");
        if (body != null && !"GET".equals(method)) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        JSONObject headers = new JSONObject(true);
        headers.put("Status", String.valueOf(status));
        StringBuilder cookies = new StringBuilder();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
                for (String c : e.getValue()) {
                    cookies.append(cookies.length() == 0 ? "" : "; ").append(c);
                }
            } else {
                headers.put(e.getKey(), e.getValue().get(0));
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("headers", headers.toJSONString());
        answer.put("cookies", cookies.toString());
        answer.put("url", call.getString("url"));
        answer.put("body", in == null ? "" : StandInServer.read(in));
        return answer;
    }

    private static byte[] zip(File dir) throws Exception {
        List<File> files = new ArrayList<File>();
        collect(dir, files);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(buf);
        String root = dir.getPath() + File.separator;
        for (File f : files) {
            ZipEntry entry = new ZipEntry(f.getPath().substring(root.length()).replace(File.separatorChar, '/'));
            entry.setTime(0L);
            zos.putNextEntry(entry);
            zos.write(Files.readAllBytes(f.toPath()));
            zos.closeEntry();
        }
        zos.close();
        return buf.toByteArray();
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }
}

/*
 * Stand-in for the Activator backend (device, consumer, prizing, upload and stats endpoints) and for a
 * carrier's MMSC. A small HTTP server for this machine: every reply is computed from its data folder
 * (program.json and assets/) and from what the app sent; uploads are stored under the store folder.
 * /Device/StageSAS hands out a container SAS for the blob storage that Azurite serves, and an Apache
 * FtpServer takes the surveys sent by FTP. The licence server part (/device/activate) always refuses.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.ActivatorServer
 *            -Dexec.args="--port 8080 --ftp-port 2121"
 */
package server;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.SharedAccessBlobPermissions;
import com.microsoft.azure.storage.blob.SharedAccessBlobPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs an HTTP server on the loopback interface whose one handler routes by path: asset files come
 * from the data folder, /stats gives an HTML table counting the stored files, and MMS and
 * program-step bodies are saved to disk. Every other path has its body read as JSON and is
 * answered by api from program.json, which is read again on each request. Failures, including any
 * exception, are reported by a status code inside the JSON while the HTTP code stays 200; only
 * asset replies use 404. Prize and coupon handouts share the in-memory prizesGiven counts, which
 * last only as long as the server object. start must run before baseUrl, api or stop, since they
 * use the HttpServer it creates, and a negative ftpPort leaves FTP off.
 */
public class ActivatorServer {

    /** Azurite's published development account (the storage emulator's well-known key). */
    static final String AZURITE_KEY =
            "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";

    final File data;
    final File store;
    final String blobEndpoint;
    final String ftpUser;
    final String ftpPassword;
    final Map<String, Integer> prizesGiven = new HashMap<>();
    HttpServer http;
    FtpServer ftp;

    public ActivatorServer(File data, File store, String blobEndpoint, String ftpUser, String ftpPassword) {
        this.data = data;
        this.store = store;
        this.blobEndpoint = blobEndpoint;
        this.ftpUser = ftpUser;
        this.ftpPassword = ftpPassword;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            o.put(args[i], args[i + 1]);
        }
        ActivatorServer s = new ActivatorServer(new File(o.getOrDefault("--data", "stubs/server/data")),
                new File(o.getOrDefault("--store", "target/server-store")),
                o.getOrDefault("--blob", "http://127.0.0.1:10000/devstoreaccount1"), "ftpuser", "ftppassword");
        s.start(Integer.parseInt(o.getOrDefault("--port", "8080")), Integer.parseInt(o.getOrDefault("--ftp-port", "2121")));
        System.out.println("Activator server on " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void start(int port, int ftpPort) throws Exception {
        store.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        if (ftpPort >= 0) {
            startFtp(ftpPort);
        }
    }

    public void stop() {
        http.stop(0);
        if (ftp != null) {
            ftp.stop();
        }
    }

    private void startFtp(int port) throws Exception {
        File root = new File(store, "ftp");
        root.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(ftpUser);
        user.setPassword(ftpPassword);
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
    }

    JSONObject program() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, "program.json").toPath()), StandardCharsets.UTF_8));
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String reply;
        try {
            if (path.startsWith("/assets/")) {
                File f = new File(new File(data, "assets"), new File(path).getName());
                send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0], "application/octet-stream");
                return;
            }
            if (path.equals("/stats")) {
                send(ex, 200, stats(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8), "text/html");
                return;
            }
            if (path.equals("/mmsc")) {
                save("mms", ".mms", body);
                send(ex, 200, new byte[0], "application/vnd.wap.mms-message");
                return;
            }
            if (path.endsWith("UploadProgramStep")) {
                save("programs", ".xml", body);
                reply = ok().toString();
            } else {
                JSONObject req = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
                reply = api(path, req, ex.getRequestHeaders().getFirst("Authorization")).toString();
            }
        } catch (Exception e) {
            reply = "{\"status\":500,\"message\":" + JSONObject.quote(e.toString()) + "}";
        }
        send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    JSONObject api(String path, JSONObject req, String auth) throws Exception {
        JSONObject p = program();
        switch (path) {
            case "/device/activate":
                // The licence server: no key is ever accepted here.
                return new JSONObject().put("status", 1).put("message", "License key " + req.optString("licenseKey") + " refused");
            case "/device/deactivate":
                return ok();
            case "/device/login": {
                String userID = p.getJSONObject("users").optString(req.optString("pin"), "");
                return ok().put("userID", userID);
            }
            case "/device/sync":
                return sync(p);
            case "/device/error":
                save("errors", ".json", req.toString().getBytes(StandardCharsets.UTF_8));
                return ok();
            case "/Device/StageSAS":
                return ok().put("sas", stageSas());
            case "/survey/upload":
                save("surveys", ".xml", req.getString("survey").getBytes(StandardCharsets.UTF_8));
                return ok();
            case "/image/uploadstaging":
            case "/video/uploadstaging":
            case "/signature/uploadstaging": {
                // The blob must already be in staging, at stagingURI, with the size the app reports.
                CloudBlockBlob blob = staging().getBlockBlobReference(req.getString("stagingURI"));
                if (!blob.exists()) {
                    return new JSONObject().put("status", 3).put("message", "No staged blob " + req.getString("stagingURI"));
                }
                blob.downloadAttributes();
                if (blob.getProperties().getLength() != Long.parseLong(req.getString("fileSize"))) {
                    return new JSONObject().put("status", 4).put("message", "Staged blob size differs from fileSize");
                }
                save(path.split("/")[1] + "s", ".json", req.toString().getBytes(StandardCharsets.UTF_8));
                return ok();
            }
            case "/consumer/verify":
                return ok().put("registered", String.valueOf(consumer(p, req.optString("registrationID")) != null));
            case "/consumer/display": {
                JSONObject c = consumer(p, req.optString("consumerID"));
                String template = p.getJSONObject("templates").optString(req.optString("templateID"), null);
                if (c == null || template == null) {
                    return new JSONObject().put("status", 2);
                }
                return ok().put("consumerDisplay", fill(template, c, req));
            }
            case "/consumer/images": {
                JSONObject c = consumer(p, req.optString("consumerID"));
                JSONArray names = c == null ? null : c.optJSONArray("images");
                JSONArray images = new JSONArray();
                for (int i = 0; names != null && i < names.length(); i++) {
                    images.put(new JSONObject().put("url", baseUrl() + "/assets/" + names.getString(i)));
                }
                return ok().put("valid", String.valueOf(images.length() > 0)).put("images", images);
            }
            case "/consumer/status": {
                JSONObject c = consumer(p, req.optString("eventRegistrationID"));
                if (c == null) {
                    return new JSONObject().put("status", 2);
                }
                return ok().put("stationScore", c.optInt("stationScore")).put("groupScore", c.optInt("groupScore"));
            }
            case "/prizing/instantwinner": {
                JSONArray winners = p.getJSONObject("instantWin").optJSONArray(req.optString("key"));
                boolean won = winners != null && winners.toString().contains(JSONObject.quote(req.optString("consumerID")));
                return ok().put("instantWinner", won);
            }
            case "/prizing/prize":
                return prize(p, req.optString("prizeGroupID"));
            case "/prizing/prizedisplay": {
                String template = p.getJSONObject("templates").optString(req.optString("templateID"), null);
                if (template == null) {
                    return new JSONObject().put("status", 2);
                }
                return ok().put("prizeDisplay", fill(template, new JSONObject(), req));
            }
            case "/consumer/validateemail":
                return ok().put("valid", req.optString("emailAddress").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
            default:
                if (path.startsWith("/prizing/coupon/")) {
                    return coupon(p, path.substring("/prizing/coupon/".length()));
                }
                return new JSONObject().put("status", 404).put("message", "No endpoint " + path);
        }
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 0);
    }

    static JSONObject consumer(JSONObject p, String id) throws Exception {
        return p.getJSONObject("consumers").optJSONObject(id);
    }

    static String fill(String template, JSONObject consumer, JSONObject req) throws Exception {
        String html = template;
        for (JSONObject values : new JSONObject[] {consumer, req}) {
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                html = html.replace("{" + key + "}", String.valueOf(values.get(key)));
            }
        }
        return html;
    }

    JSONObject sync(JSONObject p) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        JSONArray assets = new JSONArray();
        JSONArray list = p.getJSONArray("assets");
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            File f = new File(new File(data, "assets"), a.getString("file"));
            assets.put(new JSONObject().put("id", a.getInt("id")).put("type", a.getString("type"))
                    .put("events", a.getString("events")).put("uri", baseUrl() + "/assets/" + f.getName())
                    .put("timestamp", sdf.format(new Date(f.lastModified())) + "-" + f.length()));
        }
        return ok().put("assets", assets).put("events", p.getJSONArray("events"));
    }

    synchronized JSONObject prize(JSONObject p, String group) throws Exception {
        JSONArray prizes = p.getJSONObject("prizes").optJSONArray(group);
        for (int i = 0; prizes != null && i < prizes.length(); i++) {
            JSONObject prize = prizes.getJSONObject(i);
            String id = prize.getString("prizeID");
            int given = prizesGiven.getOrDefault(id, 0);
            if (given < prize.getInt("count")) {
                prizesGiven.put(id, given + 1);
                return ok().put("winner", true).put("prizeName", prize.getString("prizeName"))
                        .put("prizeTemplateID", prize.getString("prizeTemplateID")).put("prizeID", id);
            }
        }
        return ok().put("winner", false);
    }

    synchronized JSONObject coupon(JSONObject p, String group) throws Exception {
        JSONArray codes = p.getJSONObject("coupons").optJSONArray(group);
        if (codes == null) {
            return new JSONObject().put("status", 2);
        }
        int used = prizesGiven.getOrDefault("coupon:" + group, 0);
        if (used >= codes.length()) {
            return new JSONObject().put("status", 3);
        }
        prizesGiven.put("coupon:" + group, used + 1);
        return ok().put("coupon", codes.getString(used));
    }

    CloudBlobContainer staging() throws Exception {
        CloudStorageAccount account = CloudStorageAccount.parse("DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;AccountKey="
                + AZURITE_KEY + ";BlobEndpoint=" + blobEndpoint + ";");
        return account.createCloudBlobClient().getContainerReference("staging");
    }

    String stageSas() throws Exception {
        CloudBlobContainer container = staging();
        container.createIfNotExists();
        SharedAccessBlobPolicy policy = new SharedAccessBlobPolicy();
        policy.setPermissions(EnumSet.of(SharedAccessBlobPermissions.READ, SharedAccessBlobPermissions.WRITE,
                SharedAccessBlobPermissions.CREATE));
        policy.setSharedAccessExpiryTime(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        return container.getUri() + "?" + container.generateSharedAccessSignature(policy, null);
    }

    String stats(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String part : query == null ? new String[0] : query.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        StringBuilder html = new StringBuilder("<html><body><h1>Event " + q.get("eventID") + "</h1><table>");
        for (String kind : new String[] {"surveys", "images", "videos", "signatures", "programs", "mms", "ftp"}) {
            html.append("<tr><td>").append(kind).append("</td><td>").append(count(new File(store, kind))).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /** Stored files under dir, sub-folders included (surveys sent by FTP land in their ftpDirectory). */
    static int count(File dir) {
        File[] files = dir.listFiles();
        int n = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            n += files[i].isDirectory() ? count(files[i]) : 1;
        }
        return n;
    }

    synchronized void save(String kind, String ext, byte[] bytes) throws IOException {
        File dir = new File(store, kind);
        dir.mkdirs();
        String[] existing = dir.list();
        Files.write(new File(dir, String.format("%05d", existing.length + 1) + ext).toPath(), bytes);
    }

    static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}

// Part of the stand-in for the app's backend server and its cloud storage, which cannot be had
// here: uploads.
// POST /cv_common/upload/signature: the app asks to upload files (path, etag, length each) to a
// storage for a place. The answer names the storage ("oss", "oss_video", "oss_live" asked give
// "oss"; anything else "qcloud"), the files (each with the url it will be served at) and fresh
// temporary credentials for that storage: a session token each, pointing at this server as the
// storage's endpoint (qcloud domain HOST:PORT; oss domain http://HOST:PORT).
// The storage itself is the bucket path /galvivo-media/KEY on this server: a PUT of the object
// (Aliyun OSS PutObject, or the COS stand-in's PUT) is kept when it carries a session token this
// server gave and that has not expired (x-oss-security-token or x-cos-security-token; 403 with an
// XML error otherwise); a GET serves the kept bytes back. OSS multipart uploads (the app's for
// files from 8 MiB on) are not taken (405): the OSS SDK reads the completion's "Content-Type"
// header by its exact case, which this HTTP server does not keep.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class UploadEndpoints {
    public static final String BUCKET = "galvivo-media";
    public static final String REGION = "ap-standin";

    private static final Map<String, byte[]> objects = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, String> tokens = Collections.synchronizedMap(new LinkedHashMap<>());  // token -> storage

    private final Supplier<String> baseUrl;

    public UploadEndpoints(Supplier<String> baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The bytes kept under an object key, or null. */
    public static byte[] object(String key) {
        return objects.get(key);
    }

    /** Keeps bytes under an object key (what the server makes itself, e.g. a repaired photo), served back by the bucket's GET. */
    public static void keep(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    /** Every session token given so far expires (as temporary credentials do): later PUTs with them are refused. */
    public static void expireTokens() {
        tokens.clear();
    }

    public String handle(String path, String body) {
        if (path.equals("/cv_common/upload/signature")) {
            return signature(body);
        }
        return null;
    }

    private String signature(String body) {
        JsonObject req = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        JsonArray asked = req.has("files") ? req.getAsJsonArray("files") : new JsonArray();
        if (asked.size() == 0) {
            return error(400, "没有要上传的文件");
        }
        String storage = req.has("storage") ? req.get("storage").getAsString() : "";
        storage = storage.startsWith("oss") ? "oss" : "qcloud";
        String token = UUID.randomUUID().toString();
        tokens.put(token, storage);
        String host = baseUrl.get().substring("http://".length());
        JsonArray files = new JsonArray();
        for (JsonElement e : asked) {
            JsonObject f = e.getAsJsonObject();
            JsonObject file = new JsonObject();
            String key = f.has("path") ? f.get("path").getAsString() : "";
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            file.addProperty("path", key);
            file.addProperty("etag", f.has("etag") && !f.get("etag").isJsonNull() ? f.get("etag").getAsString() : "");
            file.addProperty("length", f.has("length") ? f.get("length").getAsLong() : 0);
            file.addProperty("storage", storage);
            file.addProperty("url", baseUrl.get() + "/" + BUCKET + "/" + key);
            files.add(file);
        }
        JsonObject data = new JsonObject();
        data.addProperty("storage", storage);
        data.add("files", files);
        long now = System.currentTimeMillis() / 1000;
        if (storage.equals("oss")) {
            JsonObject oss = new JsonObject();
            oss.addProperty("bucket", BUCKET);
            oss.addProperty("domain", baseUrl.get());
            oss.addProperty("access_key_id", "STS.standin");
            oss.addProperty("access_key_secret", "standin-secret");
            oss.addProperty("security_token", token);
            oss.addProperty("expiration", String.valueOf(now + 1800));
            data.add("oss", oss);
        } else {
            JsonObject qcloud = new JsonObject();
            qcloud.addProperty("domain", host);
            qcloud.addProperty("bucket", BUCKET);
            qcloud.addProperty("region", REGION);
            qcloud.addProperty("secret_id", "standin-id");
            qcloud.addProperty("secret_key", "standin-secret");
            qcloud.addProperty("token", token);
            qcloud.addProperty("start_date", now);
            qcloud.addProperty("expiration_date", now + 1800);
            data.add("qcloud", qcloud);
        }
        return ok(data);
    }

    /** The storage: /galvivo-media/KEY (plugged into the server with http.createContext). */
    public void objects(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String key = ex.getRequestURI().getPath().substring(BUCKET.length() + 2);
        String raw = ex.getRequestURI().getRawQuery();
        byte[] body = read(ex.getRequestBody());
        System.out.println("[stand-in] " + method + " /" + BUCKET + "/" + key + (raw != null ? "?" + raw : "") + " (" + body.length + " bytes)");
        if (method.equals("GET") || method.equals("HEAD")) {
            byte[] kept = objects.get(key);
            if (kept == null) {
                send(ex, 404, xmlError("NoSuchKey", "The specified key does not exist."), "application/xml");
            } else {
                send(ex, 200, method.equals("HEAD") ? null : kept, "application/octet-stream");
            }
            return;
        }
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        if (token == null) {
            token = ex.getRequestHeaders().getFirst("x-cos-security-token");
        }
        if (token == null || !tokens.containsKey(token)) {
            send(ex, 403, xmlError(token == null ? "AccessDenied" : "InvalidSecurityToken",
                    token == null ? "no security token" : "the security token has expired"), "application/xml");
            return;
        }
        if (method.equals("PUT") && raw == null) {
            objects.put(key, body);
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            send(ex, 200, null, "application/xml");
        } else {
            send(ex, 405, xmlError("MethodNotAllowed", method), "application/xml");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (body != null) {
                os.write(body);
            }
        }
    }

    private static byte[] xmlError(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>standin</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}

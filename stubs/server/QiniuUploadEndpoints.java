// Part of the stand-in for the app's backend server and its cloud storage, which cannot be had here:
// the older upload path (cn.galvivo.util.CloudAdapter over qiniu's upload SDK),
// which the mine tab's profile editor takes to send the head icon again before the profile edit.
// - POST /cv_common/upload/signature with storage "qiniu": signs the upload of the asked files with
//   an upload token in qiniu's form (access key : sign : URL-safe Base64 of the put policy, whose
//   scope is the bucket and whose deadline is in half an hour) and names this server's /qiniu-up as
//   the upload host ("up_host"); other storages are left to UploadEndpoints.
// - POST /qiniu-up (qiniu's form upload: multipart fields token, key, file): a file sent with a
//   token this server gave is kept in the bucket under its key (served by UploadEndpoints at
//   /galvivo-media/KEY) and answered with its key and its content hash (qiniu's etag: 4 MiB blocks,
//   0x16 + SHA-1 for one block, 0x96 + SHA-1 of the blocks' SHA-1s for more, URL-safe Base64);
//   401 for a token it did not give. Chunked uploads (files over 512 KiB) are not taken (405).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public class QiniuUploadEndpoints {
    private static final int BLOCK = 4 * 1024 * 1024;

    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final Supplier<String> baseUrl;

    private QiniuUploadEndpoints(Supplier<String> baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Asked before the other endpoints (UploadEndpoints answers every storage as qcloud). */
    static void install(HttpServer http, List<BiFunction<String, String, String>> endpoints, Supplier<String> baseUrl) {
        QiniuUploadEndpoints qiniu = new QiniuUploadEndpoints(baseUrl);
        endpoints.add(0, qiniu::signature);
        http.createContext("/qiniu-up", qiniu::upload);
    }

    private String signature(String path, String body) {
        if (!path.equals("/cv_common/upload/signature") || !body.startsWith("{")) {
            return null;
        }
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        if (!req.has("storage") || !req.get("storage").getAsString().equals("qiniu")) {
            return null;
        }
        JsonArray asked = req.has("files") ? req.getAsJsonArray("files") : new JsonArray();
        if (asked.size() == 0) {
            return "{\"state\":400,\"msg\":\"没有要上传的文件\",\"data\":null}";
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", UploadEndpoints.BUCKET);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 1800);
        String encodedPolicy = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":" + encodedPolicy;
        tokens.add(token);
        JsonArray files = new JsonArray();
        for (JsonElement e : asked) {
            String key = e.getAsJsonObject().has("path") ? e.getAsJsonObject().get("path").getAsString() : "";
            JsonObject file = new JsonObject();
            file.addProperty("path", key);
            file.addProperty("url", baseUrl.get() + "/" + UploadEndpoints.BUCKET + "/" + strip(key));
            files.add(file);
        }
        JsonObject data = new JsonObject();
        data.addProperty("storage", "qiniu");
        data.addProperty("token", token);
        data.addProperty("up_host", baseUrl.get() + "/qiniu-up");
        data.add("files", files);
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (!ex.getRequestMethod().equals("POST") || at < 0) {
            send(ex, 405, "{\"error\":\"only the form upload is taken\"}");
            return;
        }
        Map<String, byte[]> fields = multipart(body, type.substring(at + "boundary=".length()).replace("\"", ""));
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : null;
        if (token == null || !tokens.contains(token)) {
            send(ex, 401, "{\"error\":\"bad token\"}");
            return;
        }
        byte[] file = fields.get("file");
        if (file == null) {
            send(ex, 400, "{\"error\":\"file is empty\"}");
            return;
        }
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : etag(file);
        UploadEndpoints.keep(strip(key), file);
        System.out.println("[stand-in] POST /qiniu-up " + key + " (" + file.length + " bytes)");
        JsonObject answer = new JsonObject();
        answer.addProperty("hash", etag(file));
        answer.addProperty("key", key);
        send(ex, 200, answer.toString());
    }

    private static String strip(String key) {
        return key.startsWith("/") ? key.substring(1) : key;
    }

    /** The parts of a multipart/form-data body by their field names. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;  // past the delimiter's CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int name = head.indexOf("name=\"");
            if (name >= 0) {
                String field = head.substring(name + 6, head.indexOf('"', name + 6));
                int from = headEnd + 4;
                int to = next - 2;  // the CRLF before the next delimiter
                byte[] value = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, value, 0, value.length);
                fields.put(field, value);
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** qiniu's etag of the bytes. */
    static String etag(byte[] data) {
        try {
            ByteArrayOutputStream hashes = new ByteArrayOutputStream();
            byte[] last = MessageDigest.getInstance("SHA-1").digest(new byte[0]);
            int blocks = 0;
            for (int off = 0; off < data.length; off += BLOCK) {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(data, off, Math.min(BLOCK, data.length - off));
                last = sha1.digest();
                hashes.write(last);
                blocks++;
            }
            byte[] tag = new byte[21];
            if (blocks <= 1) {
                tag[0] = 0x16;
                System.arraycopy(last, 0, tag, 1, 20);
            } else {
                tag[0] = (byte) 0x96;
                System.arraycopy(MessageDigest.getInstance("SHA-1").digest(hashes.toByteArray()), 0, tag, 1, 20);
            }
            return Base64.getUrlEncoder().encodeToString(tag);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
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
}

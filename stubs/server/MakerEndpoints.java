// Part of the stand-in for the app's backend server, which cannot be had here: the album and
// short-film makers' paths. It keeps the template categories of seed.json's "template_categories"
// ({category_id, name, rank, templates: [template ids]}) and the templates of "templates", and answers
// the template category table from them (GET /newalbum/template/category_table), each template's
// config, cover and preview pointing at the small files this stand-in makes itself and serves under
// /files/ (handleFile): a template config JSON (files/template/ID/config.json, listing the template's
// cover as its one resource; config.json.gz the same gzipped, the form the app fetches), a small PNG (files/cover/ID.png), its preview MP4 (files/template/ID/preview.mp4, a 15 s header) and a short silent audio file
// (files/audio/silent.wav), the music of the templates that carry one. handle() returns null for
// every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class MakerEndpoints {
    private static final Pattern CONFIG = Pattern.compile("/files/template/(\\d+)/config\\.json(\\.gz)?");
    private static final Pattern COVER = Pattern.compile("/files/cover/(\\d+)\\.png");
    private static final Pattern PREVIEW = Pattern.compile("/files/template/(\\d+)/preview\\.mp4");
    private static final String SILENT = "/files/audio/silent.wav";

    private final BackendStandIn server;
    final JsonArray categories;
    final Map<Integer, JsonObject> templates = new LinkedHashMap<>();

    public MakerEndpoints(BackendStandIn server, JsonObject seed) {
        this.server = server;
        this.categories = seed.has("template_categories") ? seed.getAsJsonArray("template_categories") : new JsonArray();
        if (seed.has("templates")) {
            for (JsonElement e : seed.getAsJsonArray("templates")) {
                templates.put(e.getAsJsonObject().get("template_id").getAsInt(), e.getAsJsonObject());
            }
        }
    }

    /** The whole JSON answer for one of these paths, else null. */
    public String handle(String path, String body) {
        if (path.equals("/newalbum/template/category_table")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : categories) {
                JsonObject seedCat = e.getAsJsonObject();
                JsonObject cat = new JsonObject();
                cat.add("category_id", seedCat.get("category_id"));
                cat.add("name", seedCat.get("name"));
                cat.addProperty("rank", seedCat.has("rank") ? seedCat.get("rank").getAsInt() : 0);
                JsonArray table = new JsonArray();
                for (JsonElement id : seedCat.getAsJsonArray("templates")) {
                    JsonObject t = templates.get(id.getAsInt());
                    if (t != null) table.add(template(t));
                }
                cat.add("table_list", table);
                list.add(cat);
            }
            JsonObject data = new JsonObject();
            data.add("category_list", list);
            JsonObject answer = new JsonObject();
            answer.addProperty("state", 200);
            answer.addProperty("msg", "ok");
            answer.add("data", data);
            return answer.toString();
        }
        return null;
    }

    /** A template as the app reads it, its files served here (also the template preview's table, AlbumTemplateTableEndpoints). */
    JsonObject template(JsonObject seedTemplate) {
        int id = seedTemplate.get("template_id").getAsInt();
        JsonObject t = seedTemplate.deepCopy();
        String base = server.baseUrl();
        String config = "template/" + id + "/config.json";
        // The app fetches a template's config from its cdn at config_path, gzipped, and keeps it without ".gz"
        t.addProperty("cdn", base + "/files");
        t.addProperty("config_path", config + ".gz");
        t.addProperty("config_url", base + "/files/" + config);
        t.addProperty("config_etag", md5(configJson(id)));
        t.addProperty("logo_path", "cover/" + id + ".png");
        t.addProperty("logo_url", base + "/files/cover/" + id + ".png");
        t.addProperty("cover_url", base + "/files/cover/" + id + ".png");
        t.addProperty("mp4_logo_url", base + "/files/cover/" + id + ".png");
        t.addProperty("mp4_url", base + "/files/template/" + id + "/preview.mp4");
        t.addProperty("cloud_code", "template_" + id);
        t.addProperty("available", true);
        if (t.has("audio")) {
            // The template's music: the short silent file served here.
            JsonObject audio = t.getAsJsonObject("audio");
            audio.addProperty("audio_path", "audio/silent.wav");
            audio.addProperty("audio_url", base + SILENT);
            audio.addProperty("audio_etag", md5(silentWav()));
        }
        return t;
    }

    /** Answers GET /files/...: the files this stand-in makes; 404 for any other name. */
    public void handleFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = null;
        String type = "application/octet-stream";
        Matcher m;
        if ((m = CONFIG.matcher(path)).matches() && templates.containsKey(Integer.parseInt(m.group(1)))) {
            out = configJson(Integer.parseInt(m.group(1)));
            type = "application/json";
            if (m.group(2) != null) {
                // The config as the app fetches it from a template's cdn (config_path "...json.gz"), gzipped
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(z)) {
                    gz.write(out);
                }
                out = z.toByteArray();
                type = "application/gzip";
            }
        } else if ((m = COVER.matcher(path)).matches()) {
            out = png(Integer.parseInt(m.group(1)));
            type = "image/png";
        } else if ((m = PREVIEW.matcher(path)).matches() && templates.containsKey(Integer.parseInt(m.group(1)))) {
            out = WorkVideoFileEndpoints.mp4(15000);  // the template's preview: an MP4 header of 15 s, no frames
            type = "video/mp4";
        } else if (path.equals(SILENT)) {
            out = silentWav();
            type = "audio/wav";
        }
        System.out.println("[stand-in] GET " + path + " -> " + (out == null ? 404 : 200));
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The template's config: its name and its one resource, the cover PNG (path and etag as the downloaders check them). */
    private byte[] configJson(int id) {
        JsonObject config = new JsonObject();
        config.addProperty("template_id", id);
        JsonObject t = templates.get(id);
        config.addProperty("name", t == null ? "" : t.get("name").getAsString());
        JsonArray resource = new JsonArray();
        JsonObject cover = new JsonObject();
        cover.addProperty("path", "cover/" + id + ".png");
        cover.addProperty("url", server.baseUrl() + "/files/cover/" + id + ".png");
        cover.addProperty("etag", md5(png(id)));
        resource.add(cover);
        config.add("resource", resource);
        return config.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A 16x16 PNG of one colour, the colour set by the id so covers tell apart. */
    static byte[] png(int id) {
        int w = 16, h = 16;
        int rgb = 0x3366CC ^ (id * 0x2F4B1D);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write((rgb >> 16) & 0xFF);
                raw.write((rgb >> 8) & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(8);  // bit depth
        ihdr.write(2);  // colour type: RGB
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** Half a second of silence: 16-bit mono PCM at 8 kHz in a WAV file. */
    static byte[] silentWav() {
        int rate = 8000, samples = rate / 2, dataLen = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'R', 'I', 'F', 'F'}, 0, 4);
        int32le(out, 36 + dataLen);
        out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}, 0, 8);
        int32le(out, 16);
        int16le(out, 1);        // PCM
        int16le(out, 1);        // mono
        int32le(out, rate);
        int32le(out, rate * 2); // byte rate
        int16le(out, 2);        // block align
        int16le(out, 16);       // bits per sample
        out.write(new byte[]{'d', 'a', 't', 'a'}, 0, 4);
        int32le(out, dataLen);
        out.write(new byte[dataLen], 0, dataLen);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    private static void int32le(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 24) & 0xFF);
    }

    private static void int16le(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
    }
}

// Part of the stand-in for the app's backend server, which cannot be had here: the
// lyric video's musics and the bind-phone check its share screen asks first.
// - GET /lyric_video/music_list?start=&length=&theme_id=: a page (from start) of seed.json's
//   "lyric_musics", the answer's data the MusicList the app reads ({"audios": [...]}): each music's
//   name, artist, lyrics and length, its audio (m4a_path) and its two lyric pictures (the one drawn
//   over a wide clip, _1, and over a tall one, _2) with the offsets they are drawn at, each file's
//   path under this server's /files/ with its etag (the MD5 of its bytes). A theme_id given picks
//   the musics of that theme.
// - GET /files/lyric/ID/audio.m4a, /files/lyric/ID/lyric_1.png, /files/lyric/ID/lyric_2.png: the
//   music's audio (silence as long as the music, 8 kHz mono WAV bytes) and its pictures (one-colour
//   PNGs told apart by the seed's cover numbers); 404 for a music the seed does not hold.
// - GET /check/need_bind_phone?place=: need_bind_phone true when the signed-in user has no phone
//   (401 signed out).
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricVideoEndpoints {
    private static final Pattern FILE = Pattern.compile("/files/lyric/(\\w+)/(audio\\.m4a|lyric_1\\.png|lyric_2\\.png)");

    private final Map<String, JsonObject> musics = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> users;

    private LyricVideoEndpoints(JsonObject seed, Map<Integer, JsonObject> users) {
        this.users = users;
        if (seed.has("lyric_musics")) {
            for (JsonElement e : seed.getAsJsonArray("lyric_musics")) {
                musics.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
        }
    }

    /** The endpoints over the seed, their files served under /files/lyric/. */
    public static LyricVideoEndpoints install(HttpServer http, JsonObject seed, Map<Integer, JsonObject> users) {
        LyricVideoEndpoints lyrics = new LyricVideoEndpoints(seed, users);
        http.createContext("/files/lyric/", lyrics::handleFile);
        return lyrics;
    }

    public String handle(String path, Map<String, String> params, Integer me) {
        if (path.equals("/lyric_video/music_list")) {
            int start = parse(params.get("start"), 0);
            int length = parse(params.get("length"), 20);
            String theme = params.get("theme_id");
            JsonArray audios = new JsonArray();
            int index = 0;
            for (JsonObject music : musics.values()) {
                if (theme != null && !theme.isEmpty() && !"null".equals(theme)
                        && !(music.has("theme_id") && theme.equals(music.get("theme_id").getAsString()))) {
                    continue;
                }
                if (index++ < start || audios.size() >= length) continue;
                audios.add(item(music));
            }
            JsonObject data = new JsonObject();
            data.add("audios", audios);
            JsonObject answer = new JsonObject();
            answer.addProperty("state", 200);
            answer.add("data", data);
            return answer.toString();
        }
        if (path.equals("/check/need_bind_phone")) {
            JsonObject answer = new JsonObject();
            if (me == null || !users.containsKey(me)) {
                answer.addProperty("state", 401);
                answer.addProperty("msg", "请先登录");
                return answer.toString();
            }
            JsonObject user = users.get(me);
            String phone = user.has("phone") && !user.get("phone").isJsonNull() ? user.get("phone").getAsString() : "";
            JsonObject data = new JsonObject();
            data.addProperty("need_bind_phone", phone.isEmpty());
            answer.addProperty("state", 200);
            answer.add("data", data);
            return answer.toString();
        }
        return null;
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JsonObject item(JsonObject music) {
        String id = music.get("id").getAsString();
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.add("name", music.get("name"));
        item.add("artist", music.get("artist"));
        item.add("lyrics", music.get("lyrics"));
        item.add("duration", music.get("duration"));
        item.add("top_offset_1", music.get("top_offset_1"));
        item.add("top_offset_2", music.get("top_offset_2"));
        item.addProperty("m4a_path", "files/lyric/" + id + "/audio.m4a");
        item.addProperty("m4a_etag", MakerEndpoints.md5(bytes(music, "audio.m4a")));
        item.addProperty("lyrics_image_path_1", "files/lyric/" + id + "/lyric_1.png");
        item.addProperty("lyrics_image_etag_1", MakerEndpoints.md5(bytes(music, "lyric_1.png")));
        item.addProperty("lyrics_image_path_2", "files/lyric/" + id + "/lyric_2.png");
        item.addProperty("lyrics_image_etag_2", MakerEndpoints.md5(bytes(music, "lyric_2.png")));
        return item;
    }

    /** The music's file of that name. */
    private static byte[] bytes(JsonObject music, String name) {
        if (name.equals("audio.m4a")) {
            return silence(music.get("duration").getAsFloat());
        }
        return MakerEndpoints.png(music.get(name.equals("lyric_1.png") ? "cover_1" : "cover_2").getAsInt());
    }

    /** Silence of the given seconds: 8-bit mono PCM at 8 kHz in a WAV file. */
    private static byte[] silence(float seconds) {
        int rate = 8000, dataLen = (int) (rate * seconds);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'R', 'I', 'F', 'F'}, 0, 4);
        int32le(out, 36 + dataLen);
        out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}, 0, 8);
        int32le(out, 16);
        int16le(out, 1);     // PCM
        int16le(out, 1);     // mono
        int32le(out, rate);
        int32le(out, rate);  // byte rate
        int16le(out, 1);     // block align
        int16le(out, 8);     // bits per sample
        out.write(new byte[]{'d', 'a', 't', 'a'}, 0, 4);
        int32le(out, dataLen);
        byte[] data = new byte[dataLen];
        java.util.Arrays.fill(data, (byte) 0x80);
        out.write(data, 0, dataLen);
        return out.toByteArray();
    }

    private static void int32le(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
        out.write((v >> 16) & 0xFF);
        out.write((v >> 24) & 0xFF);
    }

    private static void int16le(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = FILE.matcher(path);
        byte[] out = m.matches() && musics.containsKey(m.group(1)) ? bytes(musics.get(m.group(1)), m.group(2)) : null;
        System.out.println("[stand-in] GET " + path + " -> " + (out == null ? 404 : 200));
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "audio/mp4");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}

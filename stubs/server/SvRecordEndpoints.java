// Part of the stand-in for the app's backend server, which cannot be had here: the
// short-video recorder's paths. It keeps the songs of seed.json's "musics" ({id, name, artist,
// duration in s, recommend_audio}) and answers the music library (GET /audio_v2/list, a page from
// start of length) and the music search (GET /audio_v2/fq, the songs whose name or artist holds w, a
// page); each song's audio is the short silent file the maker endpoints serve.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SvRecordEndpoints {
    private final BackendStandIn server;
    private final List<JsonObject> musics = new ArrayList<>();

    public SvRecordEndpoints(BackendStandIn server, JsonObject seed) {
        this.server = server;
        if (seed.has("musics")) {
            for (JsonElement e : seed.getAsJsonArray("musics")) musics.add(e.getAsJsonObject());
        }
    }

    /** The whole JSON answer for one of these paths, else null. */
    public synchronized String handle(String path, Map<String, String> params, Integer me) {
        if (path.equals("/audio_v2/list")) {
            return ok(page(musics, params));
        }
        if (path.equals("/audio_v2/fq")) {
            String w = params.getOrDefault("w", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : musics) {
                if (m.get("name").getAsString().contains(w)
                        || (m.has("artist") && m.get("artist").getAsString().contains(w))) {
                    found.add(m);
                }
            }
            return ok(page(found, params));
        }
        return null;
    }

    private JsonObject page(List<JsonObject> list, Map<String, String> params) {
        int start = parse(params.get("start"), 0);
        int length = parse(params.get("length"), 20);
        JsonArray out = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + length); i++) {
            JsonObject m = list.get(i).deepCopy();
            String id = m.get("id").getAsString();
            m.addProperty("audio_url", server.baseUrl() + "/files/audio/silent.wav");
            m.addProperty("audio_path", "/music/" + id + ".wav");
            out.add(m);
        }
        JsonObject data = new JsonObject();
        data.add("music_list", out);
        return data;
    }

    private static int parse(String s, int orElse) {
        try {
            return s == null ? orElse : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }
}

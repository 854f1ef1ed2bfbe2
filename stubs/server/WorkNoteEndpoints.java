// Part of the stand-in for the app's backend server, which cannot be had here: a work's note, as
// VideoNoteActivity reads it from the work's answer (POST /v2/video/{id}/info, VideoEndpoints, its "desc").
// install() puts seed.json's "work_notes" ({post_id, desc}) on the works the stand-in keeps. No path of its own:
// the app declares none that saves a note.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class WorkNoteEndpoints {

    public static void install(Map<Integer, JsonObject> posts, JsonObject seed) {
        if (!seed.has("work_notes")) return;
        for (JsonElement e : seed.getAsJsonArray("work_notes")) {
            JsonObject note = e.getAsJsonObject();
            JsonObject post = posts.get(note.get("post_id").getAsInt());
            if (post != null) post.addProperty("desc", note.get("desc").getAsString());
        }
    }
}

// Part of the stand-in for the app's backend server, which cannot be had here: the
// story maker's starting configuration.
// - GET /story/create/baseconf: the blank story a user makes from nothing (StoryEditActivity, shot
//   directly): no story template (story_id 0, no name), no slots given, no music given (the editor then
//   uses its own default track), photos and music both editable.
// handle() answers this path, null for others.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class StoryBaseConfEndpoints {

    public String handle(String path, Map<String, String> params, Integer me) {
        if ("/story/create/baseconf".equals(path)) {
            JsonObject conf = new JsonObject();
            conf.addProperty("audio_edit_disable", false);
            conf.addProperty("photo_edit_disable", false);
            conf.add("audios", new JsonArray());
            conf.add("photos", new JsonArray());
            JsonObject data = new JsonObject();
            data.addProperty("story_id", 0);
            data.addProperty("story_name", "");
            data.add("conf", conf);
            JsonObject answer = new JsonObject();
            answer.addProperty("state", 200);
            answer.add("data", data);
            return answer.toString();
        }
        return null;
    }
}

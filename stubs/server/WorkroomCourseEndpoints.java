// Part of the stand-in for the app's backend server, which cannot be had here: the work
// room's course list, shown by the short-film editor's 更多 (ShortFilmEditMainActivity.loadCourseList).
// - GET /workroom/course/list (location: the editor's kind, e.g. "video"; topic_id, optional): the seed's
//   courses of that place (seed workroom_courses: its tip_content and each course's num, title and the
//   work it plays), each course with the work's video_info from the works the stand-in holds (its name,
//   duration, cover image and the MP4 file WorkVideoFileEndpoints serves); a course whose work is gone is left out. No courses
//   for the place: data without a list (the editor then hides its 更多).
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Supplier;

class WorkroomCourseEndpoints {
    private final Map<Integer, JsonObject> posts;
    private final JsonObject seed;
    private final Supplier<String> baseUrl;

    WorkroomCourseEndpoints(Map<Integer, JsonObject> posts, JsonObject seed, Supplier<String> baseUrl) {
        this.posts = posts;
        this.seed = seed;
        this.baseUrl = baseUrl;
    }

    String handle(String path, Map<String, String> p) {
        if (!path.equals("/workroom/course/list")) return null;
        String location = p.getOrDefault("location", "");
        JsonObject data = new JsonObject();
        JsonObject place = seed.has("workroom_courses") ? seed.getAsJsonObject("workroom_courses").getAsJsonObject(location) : null;
        if (place != null) {
            data.add("tip_content", place.get("tip_content"));
            JsonArray list = new JsonArray();
            for (JsonElement e : place.getAsJsonArray("courses")) {
                JsonObject course = e.getAsJsonObject();
                JsonObject post = posts.get(course.get("video_id").getAsInt());
                if (post == null) continue;
                JsonObject info = new JsonObject();
                int id = post.get("id").getAsInt();
                info.addProperty("id", id);
                info.addProperty("name", post.get("title").getAsString());
                info.addProperty("duration", post.has("duration") ? post.get("duration").getAsInt() : 0);
                info.addProperty("published", 1);
                info.addProperty("mp4_url", baseUrl.get() + "/files/video/" + id + ".mp4");
                info.addProperty("logo_url", baseUrl.get() + "/files/cover/" + id + ".png");
                JsonObject item = new JsonObject();
                item.addProperty("id", course.get("num").getAsInt());
                item.addProperty("num", course.get("num").getAsInt());
                item.addProperty("title", course.get("title").getAsString());
                item.add("video_info", info);
                list.add(item);
            }
            data.add("list", list);
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }
}

// Part of the stand-in for the app's backend server, which cannot be had here: a work made
// for a cooperation. The cooperation page's makers carry the project to the publish, whose work is sent with
// its project_id (ServerApi.saveSlide); the work then stands among the project's works (CourseEndpoints).
// - POST /v2/video/create with project_id: the project must be one CourseEndpoints keeps (404 项目不存在,
//   nothing created); the work is created as VideoPublishEndpoints creates it and, once created, added to the
//   project's works (id, name, maker, cover and mp4 paths, duration, no likes, not among the fine works), so
//   the project's works list (video_list) and its 作品 count show it.
// Other paths, and a create without project_id, answer null.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.function.BiFunction;

class CooperationWorkEndpoints {
    private final Object lock;
    private final CourseEndpoints cooperations;
    private final Map<Integer, JsonObject> posts;
    private final BiFunction<String, Map<String, String>, String> create;

    CooperationWorkEndpoints(Object lock, CourseEndpoints cooperations, Map<Integer, JsonObject> posts,
                         BiFunction<String, Map<String, String>, String> create) {
        this.lock = lock;
        this.cooperations = cooperations;
        this.posts = posts;
        this.create = create;
    }

    String handle(String path, Map<String, String> p, Integer me) {
        if (!path.equals("/v2/video/create") || p.getOrDefault("project_id", "").trim().isEmpty()) return null;
        synchronized (lock) {
            JsonObject project;
            try {
                project = cooperations.project(Integer.parseInt(p.get("project_id").trim()));
            } catch (NumberFormatException e) {
                project = null;
            }
            if (project == null) return CourseEndpoints.error(404, "项目不存在");
            String answer = create.apply(path, p);
            JsonObject o = JsonParser.parseString(answer).getAsJsonObject();
            if (o.get("state").getAsInt() != 200) return answer;
            JsonObject post = posts.get(o.getAsJsonObject("data").get("id").getAsInt());
            JsonObject work = new JsonObject();
            work.add("id", post.get("id"));
            work.add("name", post.get("name"));
            work.add("user_id", post.get("user_id"));
            if (post.has("logo_path")) work.add("logo_url", post.get("logo_path"));
            work.add("mp4_url", post.get("mp4_path"));
            if (post.has("duration")) work.addProperty("duration", (int) Double.parseDouble(post.get("duration").getAsString()));
            work.addProperty("like_count", 0);
            work.addProperty("is_fine", 0);
            if (!project.has("works")) project.add("works", new JsonArray());
            project.getAsJsonArray("works").add(work);
            return answer;
        }
    }
}

// Part of the stand-in for the app's backend server, which cannot be had here: the
// cooperation page (CooperateDetailActivity) and a project's material list (MaterialProjectListActivity),
// over the cooperations CourseEndpoints keeps (its members and works), with each project's materials
// from seed.json's "cooperation_materials" (project id -> materials).
// GET /workroom/material/synergy_project/project_info_whit_materials: the project (name, description,
// goal, region, counts, whether the signed-in user has joined, whether it has fine works, the first
// materials); 404 for no such project. GET .../read_msg: marks the project's messages read for the
// signed-in user (kept per user and project: when it was read; 401 signed out). GET .../material_list: a
// page of the project's materials. Other paths answer null.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class CooperationProjectEndpoints {
    private static final String PREFIX = "/workroom/material/synergy_project/";
    private final CourseEndpoints cooperations;
    private final JsonObject materials;
    /** "user:project" -> when the user last read the project's messages (ms). */
    final Map<String, Long> read = new HashMap<>();

    public CooperationProjectEndpoints(CourseEndpoints cooperations, JsonObject seed) {
        this.cooperations = cooperations;
        this.materials = seed.has("cooperation_materials") ? seed.getAsJsonObject("cooperation_materials") : new JsonObject();
    }

    /** The whole JSON answer for the path (p: the query values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (!path.startsWith(PREFIX)) return null;
        String what = path.substring(PREFIX.length());
        if (!what.equals("project_info_whit_materials") && !what.equals("read_msg") && !what.equals("material_list")) return null;
        String id = p.get("project_id");
        Map<String, String> q = new HashMap<>();
        q.put("project_id", id == null ? "" : id);
        q.put("start", "0");
        q.put("length", "1");
        JsonObject info = JsonParser.parseString(cooperations.handle(PREFIX + "project_info_whit_user", q, me)).getAsJsonObject();
        if (info.get("state").getAsInt() != 200) return info.toString();
        JsonObject project = info.getAsJsonObject("data");
        JsonArray own = materials.has(project.get("id").getAsString()) ? materials.getAsJsonArray(project.get("id").getAsString()) : new JsonArray();
        switch (what) {
            case "read_msg":
                if (me == null) return CourseEndpoints.error(401, "请先登录");
                synchronized (read) {
                    read.put(me + ":" + project.get("id").getAsString(), System.currentTimeMillis());
                }
                return ok(new JsonObject());
            case "material_list": {
                int start = intOf(p.get("start"), 0), length = intOf(p.get("length"), 20);
                JsonArray list = new JsonArray();
                for (int i = start; i < own.size() && list.size() < length; i++) list.add(own.get(i));
                JsonObject d = new JsonObject();
                d.add("list", list);
                return ok(d);
            }
            default: {  // project_info_whit_materials
                JsonObject d = new JsonObject();
                for (Map.Entry<String, JsonElement> e : project.entrySet()) {
                    if (!e.getKey().equals("user_list") && !e.getKey().equals("is_joinded")) d.add(e.getKey(), e.getValue());
                }
                d.add("is_joined", project.get("is_joinded"));
                q.put("type", "good");
                JsonObject good = JsonParser.parseString(cooperations.handle(PREFIX + "video_list", q, me)).getAsJsonObject();
                d.addProperty("have_good", good.getAsJsonObject("data").getAsJsonArray("list").size() > 0);
                JsonArray shown = new JsonArray();
                for (int i = 0; i < own.size() && i < 4; i++) shown.add(own.get(i));
                d.add("material_list", shown);
                return ok(d);
            }
        }
    }

    private static int intOf(String v, int otherwise) {
        try {
            return v == null ? otherwise : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }
}

// Part of the stand-in for the app's backend server, which cannot be had here.
// The bug report (JiraReportActivity): GET /report_bug/page_data answers the projects and
// priorities seed.json's report_bug gives, and as assignees the users the server holds;
// POST /report_bug/create keeps a report (project, summary, description, priority, assignee, its
// files, and who sent it when signed in) under a ticket id BUG-N and answers that id. A report
// names a project and an assignee the server knows, and each file it names must be an object the
// storage keeps (uploaded through UploadEndpoints first); otherwise it is refused (400).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudEndpoints {
    private static final List<JsonObject> bugReports = new ArrayList<>();

    private final Map<Integer, JsonObject> users;

    public CloudEndpoints(Map<Integer, JsonObject> users) {
        this.users = users;
    }

    public String handle(String path, String body, Integer me) {
        if (path.equals("/report_bug/page_data")) {
            return pageData();
        }
        if (path.equals("/report_bug/create")) {
            return createBugReport(body, me);
        }
        return null;
    }

    /** The bug reports kept so far, oldest first. */
    public static synchronized List<JsonObject> bugReports() {
        return new ArrayList<>(bugReports);
    }

    private String pageData() {
        JsonObject seed = seed("report_bug");
        if (seed == null) {
            return error(404, "no report_bug in seed");
        }
        JsonObject data = new JsonObject();
        data.add("project_list", seed.getAsJsonArray("project_list"));
        data.add("level_list", seed.getAsJsonArray("level_list"));
        data.add("assignee_list", assignees());
        return ok(data);
    }

    private JsonArray assignees() {
        JsonArray list = new JsonArray();
        synchronized (users) {
            for (JsonObject u : users.values()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", u.get("user_id").getAsString());
                item.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
                list.add(item);
            }
        }
        return list;
    }

    private String createBugReport(String body, Integer me) {
        JsonObject req = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        JsonObject seed = seed("report_bug");
        String project = req.has("project_id") ? req.get("project_id").getAsString() : "";
        if (seed == null || !contains(seed.getAsJsonArray("project_list"), project)) {
            return error(400, "项目不存在");
        }
        String assignee = req.has("assignee_id") && !req.get("assignee_id").isJsonNull() ? req.get("assignee_id").getAsString() : "";
        if (!contains(assignees(), assignee)) {
            return error(400, "提交人不存在");
        }
        JsonArray files = req.has("files") ? req.getAsJsonArray("files") : new JsonArray();
        for (JsonElement e : files) {
            JsonObject f = e.getAsJsonObject();
            String key = f.has("path") ? f.get("path").getAsString() : "";
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            if (UploadEndpoints.object(key) == null) {
                return error(400, "附件未上传: " + key);
            }
        }
        JsonObject report = req.deepCopy();
        if (me != null) {
            report.addProperty("reporter", me);
        }
        String id;
        synchronized (CloudEndpoints.class) {
            id = "BUG-" + (bugReports.size() + 1);
            report.addProperty("jira_id", id);
            bugReports.add(report);
        }
        JsonObject data = new JsonObject();
        data.addProperty("jira_id", id);
        data.addProperty("notice", "提交成功 " + id);
        return ok(data);
    }

    private static boolean contains(JsonArray items, String id) {
        if (items == null) {
            return false;
        }
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject seed(String key) {
        try {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("galvivo.seed",
                    "stubs/server/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
            return seed.has(key) ? seed.getAsJsonObject(key) : null;
        } catch (Exception e) {
            return null;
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

// Part of the stand-in for the app's backend server, which cannot be had here: the
// signed-in user's repaired old photos.
// - POST /photo/detection, /photo/activity/create_task: as OldPhotoEndpoints answers them (the new task
//   is the signed-in user's), with the time it was made kept on the task.
// - GET /photo/fixed_task_list (seq, length): the user's repaired photos (tasks whose result is made),
//   newest first, from below the seq given (0: from the newest; below 0: none), at most length, grouped by the day
//   they were made: the answer's data is the list's entity (its groups under its own data).
// - GET /photo/{task_id}/info: the photo page: the task's detail (as /photo/task_detail answers it) as
//   photo_detail (404 for another user's task); no video made from it yet.
// handle() answers these paths, null for others.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepairedPhotoEndpoints {
    private static final Pattern INFO = Pattern.compile("/photo/(\\d+)/info");

    private final BackendStandIn server;
    private final Map<Integer, JsonObject> users;

    public RepairedPhotoEndpoints(BackendStandIn server, Map<Integer, JsonObject> users) {
        this.server = server;
        this.users = users;
    }

    public String handle(String path, String body, Map<String, String> params, Integer me) {
        if (!path.startsWith("/photo/")) {
            return null;
        }
        if ("/photo/detection".equals(path) || "/photo/activity/create_task".equals(path)) {
            String out = new OldPhotoEndpoints(server::baseUrl, server, users).handle(path, body, params, me);
            JsonObject answer = JsonParser.parseString(out).getAsJsonObject();
            if (me != null && answer.get("state").getAsInt() == 200) {
                synchronized (OldPhotoEndpoints.tasks) {
                    JsonObject task = OldPhotoEndpoints.tasks.get(answer.getAsJsonObject("data").get("task_id").getAsString());
                    task.addProperty("created", System.currentTimeMillis());
                }
            }
            return out;
        }
        if ("/photo/fixed_task_list".equals(path)) {
            if (me == null) return error(401, "请先登录");
            return fixedList(me, number(params.get("seq"), 0), number(params.get("length"), 20));
        }
        Matcher info = INFO.matcher(path);
        if (info.matches()) {
            String detail;
            synchronized (OldPhotoEndpoints.tasks) {
                JsonObject task = OldPhotoEndpoints.tasks.get(info.group(1));
                detail = task != null && task.has("owner") && (me == null || task.get("owner").getAsInt() != me)
                        ? error(404, "任务不存在") : new OldPhotoEndpoints(server::baseUrl, server, users).detail(info.group(1));
            }
            JsonObject answer = JsonParser.parseString(detail).getAsJsonObject();
            if (answer.get("state").getAsInt() != 200) return detail;
            JsonObject data = new JsonObject();
            data.add("photo_detail", answer.get("data"));
            data.addProperty("total_ticket", 0);
            answer.add("data", data);
            return answer.toString();
        }
        return null;
    }

    private String fixedList(int me, int seq, int length) {
        List<JsonObject> photos = new ArrayList<>();
        synchronized (OldPhotoEndpoints.tasks) {
            for (Map.Entry<String, JsonObject> e : OldPhotoEndpoints.tasks.entrySet()) {
                JsonObject task = e.getValue();
                int id = Integer.parseInt(e.getKey());
                if (!task.has("owner") || task.get("owner").getAsInt() != me || !task.has("output_key")) continue;
                if (seq != 0 && id >= seq) continue;  // a cursor below 0: the list has ended
                JsonObject photo = new JsonObject();
                photo.addProperty("task_id", e.getKey());
                photo.addProperty("seq", id);
                photo.addProperty("output_photo_url", server.baseUrl() + "/" + UploadEndpoints.BUCKET + "/" + task.get("output_key").getAsString());
                photo.addProperty("pay_status", OldPhotoEndpoints.paid(task) ? 1 : 0);
                photo.addProperty("rotate", task.get("rotate").getAsInt());
                photo.addProperty("created", task.get("created").getAsLong());
                photos.add(photo);
            }
        }
        photos.sort((a, b) -> b.get("seq").getAsInt() - a.get("seq").getAsInt());
        if (photos.size() > length) photos = photos.subList(0, length);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat title = new SimpleDateFormat("M月d日", Locale.CHINA);
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.CHINA);
        String thisYear = year.format(new Date());
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonObject photo : photos) {
            Date made = new Date(photo.remove("created").getAsLong());
            if (group == null || !group.get("date").getAsString().equals(day.format(made))) {
                group = new JsonObject();
                group.addProperty("date", day.format(made));
                group.addProperty("title", title.format(made));
                group.addProperty("year_title", thisYear.equals(year.format(made)) ? "" : year.format(made) + "年");
                group.add("photos", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("photos").add(photo);
        }
        JsonObject entity = new JsonObject();
        entity.add("data", groups);
        entity.addProperty("showInvite", 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", entity);
        return answer.toString();
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}

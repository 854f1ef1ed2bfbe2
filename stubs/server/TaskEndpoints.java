// Part of the stand-in for the app's backend server, which cannot be had here: the task page's
// endpoints. It keeps, for each signed-in user, the days signed in, the food coupons (粮票) earned,
// the daily tasks done each day and the new-user tasks' progress and income, and answers the task
// page from that. It also watches the requests that do a task (posting a comment, liking a work,
// publishing) and moves that task's progress, returning null for them so the router still does the
// action itself. A task's reward is given once, when the task is first completed. The home
// page's sign button asks whether today is signed (/task_centre/get_sign_info).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class TaskEndpoints {
    private static final Pattern COMMENT_ADD = Pattern.compile("/v4/comment/post/(\\w+)/(\\d+)|/v4/(\\w+)/(\\d+)/comment");
    private static final Pattern LIKE = Pattern.compile("/(content|group/space)/(\\d+)/like");
    private static final int SIGN_REWARD = 5;
    private static final int NEWBIE_DAYS = 7;

    /** A task: what doing it is called in the stand-in, its name, text, reward and route. */
    private static class Task {
        final String action, name, desc;
        final int reward;      // daily: coupons; new-user: cents
        final int repeat;      // new-user: how many times it must be done
        final String route;

        Task(String action, String name, String desc, int reward, int repeat, String route) {
            this.action = action;
            this.name = name;
            this.desc = desc;
            this.reward = reward;
            this.repeat = repeat;
            this.route = route;
        }
    }

    private static final String WORK_ROUTE = "{\"page\":\"video\",\"data\":{\"id\":5001,\"place\":\"task\"}}";
    private static final Task[] DAILY = {
            new Task("comment", "评论一个作品", "在任意作品下发表一条评论", 10, 1, WORK_ROUTE),
            new Task("like", "点赞一个作品", "给喜欢的作品点个赞", 5, 1, WORK_ROUTE),
            new Task("publish", "发布一个作品", "发布一个视频或相册", 20, 1, WORK_ROUTE),
    };
    private static final Task[] NEWBIE = {
            new Task("comment", "发表3条评论", "在作品下发表评论，满3条可得现金", 30, 3, WORK_ROUTE),
            new Task("like", "点赞5个作品", "给作品点赞，满5个可得现金", 20, 5, WORK_ROUTE),
    };

    private static class UserTasks {
        LocalDate firstSeen;
        final Set<LocalDate> signedDays = new TreeSet<>();
        int coupons;
        final Map<LocalDate, Set<String>> dailyDone = new HashMap<>();   // day -> actions done
        final Map<String, Integer> newbieTimes = new HashMap<>();        // action -> times done
        final Map<LocalDate, Integer> newbieIncome = new HashMap<>();     // day -> cents earned
    }

    private final Map<Integer, UserTasks> users = new LinkedHashMap<>();

    private UserTasks of(int userId) {
        UserTasks u = users.get(userId);
        if (u == null) {
            u = new UserTasks();
            u.firstSeen = LocalDate.now();
            users.put(userId, u);
        }
        return u;
    }

    /** The coupons the user has, as the task page shows them. */
    public synchronized int couponsOf(int userId) {
        return of(userId).coupons;
    }

    /**
     * The answer for a task path (me: the user of the request's login token, null when there is
     * none), or null for any other path; a path that does a task is counted and answered null.
     */
    public synchronized String handle(String path, Map<String, String> params, Integer me) {
        if (me != null) {
            if (COMMENT_ADD.matcher(path).matches()) done(me, "comment");
            else if (LIKE.matcher(path).matches()) done(me, "like");
            else if (path.equals("/v1/video/publish")) done(me, "publish");
        }
        switch (path) {
            case "/tasks/newbie/isnew":
            case "/v3/tasks/daily_tasks":
            case "/v3/tasks/sign/sign":
            case "/v3/tasks/sign/fix":
            case "/tasks/newbie/show":
            case "/task_centre/get_sign_info":
                break;
            default:
                return null;
        }
        if (me == null) return error(401, "请先登录");
        try {
            UserTasks u = of(me);
            switch (path) {
                case "/tasks/newbie/isnew":
                    return ok(new JSONObject().put("data", isNew(u)));
                case "/v3/tasks/daily_tasks":
                    return ok(daily(u));
                case "/v3/tasks/sign/sign":
                    return sign(u);
                case "/v3/tasks/sign/fix":
                    return fix(u, params.get("d"));
                case "/task_centre/get_sign_info":  // the home page's sign button, shown until today is signed
                    return ok(new JSONObject().put("has_signed", u.signedDays.contains(LocalDate.now()) ? 1 : 0)
                            .put("sign_style", 0));
                default:
                    return ok(newbie(u));
            }
        } catch (JSONException e) {
            return error(500, e.getMessage());
        }
    }

    private static boolean isNew(UserTasks u) {
        return LocalDate.now().isBefore(u.firstSeen.plusDays(NEWBIE_DAYS));
    }

    /** Counts one doing of the action: a daily task not yet done today, a new-user task not yet full. */
    private void done(int userId, String action) {
        UserTasks u = of(userId);
        LocalDate today = LocalDate.now();
        Set<String> doneToday = u.dailyDone.computeIfAbsent(today, d -> new TreeSet<>());
        for (Task t : DAILY) {
            if (t.action.equals(action) && doneToday.add(action)) u.coupons += t.reward;
        }
        if (!isNew(u)) return;
        for (Task t : NEWBIE) {
            if (!t.action.equals(action)) continue;
            int times = u.newbieTimes.getOrDefault(action, 0);
            if (times >= t.repeat) continue;
            u.newbieTimes.put(action, times + 1);
            if (times + 1 == t.repeat) u.newbieIncome.merge(today, t.reward, Integer::sum);
        }
    }

    private JSONObject daily(UserTasks u) throws JSONException {
        LocalDate today = LocalDate.now();
        Set<String> doneToday = u.dailyDone.getOrDefault(today, new TreeSet<>());
        JSONArray tasks = new JSONArray();
        for (Task t : DAILY) {
            boolean done = doneToday.contains(t.action);
            tasks.put(new JSONObject().put("name", t.name).put("desc", t.desc).put("icon", "")
                    .put("food_coupon", t.reward).put("status", done ? 1 : 0)
                    .put("text", done ? "已完成" : "去完成").put("route", new JSONObject(t.route)));
        }
        JSONArray table = new JSONArray();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            int state = u.signedDays.contains(day) ? 1 : day.isBefore(today) ? 0 : 9;
            table.put(new JSONObject().put("day", day.format(DateTimeFormatter.ofPattern("MM.dd")))
                    .put("is_today", day.equals(today)).put("num", String.valueOf(SIGN_REWARD))
                    .put("state", state).put("weekday", i));
        }
        JSONObject signInfo = new JSONObject().put("continue_days", String.valueOf(continueDays(u)))
                .put("table", table).put("today_status", u.signedDays.contains(today) ? 1 : 0)
                .put("tomorrow_reward", SIGN_REWARD).put("rule", new JSONArray()).put("state", 0);
        return new JSONObject().put("my_food_coupon", u.coupons).put("sign_info", signInfo).put("tasks", tasks)
                .put("help_route", new JSONObject().put("page", "none"));
    }

    private static int continueDays(UserTasks u) {
        LocalDate day = LocalDate.now();
        if (!u.signedDays.contains(day)) day = day.minusDays(1);
        int n = 0;
        while (u.signedDays.contains(day)) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    private String sign(UserTasks u) throws JSONException {
        if (!u.signedDays.add(LocalDate.now())) return error(400, "今天已经签到过了");
        u.coupons += SIGN_REWARD;
        return ok(new JSONObject().put("title", "签到成功").put("desc", "+" + SIGN_REWARD + "粮票")
                .put("continue_days", "已连续签到" + continueDays(u) + "天").put("num", SIGN_REWARD)
                .put("sign_msg", "明天签到可得" + SIGN_REWARD + "粮票").put("luck", false).put("kind", "coupon"));
    }

    /** A make-up sign-in for a past day of this week (d: 0 Monday .. 6 Sunday) not yet signed. */
    private String fix(UserTasks u, String d) throws JSONException {
        LocalDate today = LocalDate.now();
        int weekday;
        try {
            weekday = Integer.parseInt(d);
        } catch (NumberFormatException e) {
            return error(400, "参数错误");
        }
        LocalDate day = today.with(DayOfWeek.MONDAY).plusDays(weekday);
        if (weekday < 0 || weekday > 6 || !day.isBefore(today) || !u.signedDays.add(day)) {
            return ok(new JSONObject().put("status", 400).put("msg", "这一天不能补签"));
        }
        return ok(new JSONObject().put("status", 200).put("msg", "补签成功"));
    }

    private JSONObject newbie(UserTasks u) throws JSONException {
        int total = 0;
        for (int cents : u.newbieIncome.values()) total += cents;
        JSONArray records = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < NEWBIE_DAYS; i++) {
            LocalDate date = u.firstSeen.plusDays(i);
            int cents = u.newbieIncome.getOrDefault(date, 0);
            records.put(new JSONObject().put("date", date.equals(today) ? "今天" : "第" + (i + 1) + "天")
                    .put("money", cents == 0 ? "0" : yuan(cents)));
        }
        JSONArray tasks = new JSONArray();
        for (Task t : NEWBIE) {
            int times = u.newbieTimes.getOrDefault(t.action, 0);
            tasks.put(new JSONObject().put("title", t.name).put("name", t.name).put("desc", t.desc).put("icon", "")
                    .put("income", "+" + yuan(t.reward) + "元").put("complete_times", times).put("repeat_times", t.repeat)
                    .put("record_status", times >= t.repeat ? 2 : 0).put("route", new JSONObject(t.route)));
        }
        JSONObject none = new JSONObject().put("page", "none");
        return new JSONObject().put("income", new JSONObject().put("income", yuan(total)).put("route", none))
                .put("records", records).put("tasks", tasks).put("route", none);
    }

    private static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("state", 200).put("msg", "").put("data", data).toString();
    }

    private static String error(int state, String msg) {
        try {
            return new JSONObject().put("state", state).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

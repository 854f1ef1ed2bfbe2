package cn.galvivo.util.stats;

import android.app.Activity;
import android.os.SystemClock;

import cn.galvivo.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's own usage statistics: page views and foreground/background changes are queued as
 * JSON events and posted to the stats url as one JSON array, when the queue reaches count events,
 * when the app goes to the background, and every interval seconds once started. Defaults are
 * analytics2.EventTracker's (no url, 3600 s, 100 events); with no url nothing is sent and the
 * queue keeps at most count events (the oldest are dropped).
 */
public class StatsManager {

    private static String appVersion = "";
    private static String channel = "";
    private static String udid = "";
    private static String url = "";
    private static int interval = 60 * 60;
    private static int count = 100;

    private static final List<JSONObject> queue = new ArrayList<>();
    private static ScheduledExecutorService worker;
    private static String pageName;
    private static long pageStart;

    public static void setAppVersion(String v) {
        appVersion = v == null ? "" : v;
    }

    public static void setChannel(String c) {
        channel = c == null ? "" : c;
    }

    public static void setUdid(String u) {
        udid = u == null ? "" : u;
    }

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String u) {
        url = u == null ? "" : u;
    }

    public static int getInterval() {
        return interval;
    }

    /**
     * Seconds between timed sends; values below 1 are ignored.
     */
    public static void setInterval(int seconds) {
        if (seconds > 0) {
            interval = seconds;
        }
    }

    public static int getCount() {
        return count;
    }

    /**
     * Queue size that triggers a send; values below 1 are ignored.
     */
    public static void setCount(int c) {
        if (c > 0) {
            count = c;
        }
    }

    public static synchronized void init() {
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stats");
                t.setDaemon(true);
                return t;
            });
        }
        record("app_start", null);
    }

    /**
     * Starts the timed sends. Calls before init or a second call do nothing.
     */
    public static synchronized void start() {
        if (worker == null || started) {
            return;
        }
        started = true;
        worker.scheduleWithFixedDelay(StatsManager::flush, interval, interval, TimeUnit.SECONDS);
    }

    private static boolean started;

    public static void onForeground() {
        record("app_foreground", null);
    }

    public static void onBackground() {
        record("app_background", null);
        flushAsync();
    }

    public static void onResume(Activity activity, JSONObject extra) {
        pageName = activity.getClass().getSimpleName();
        pageStart = SystemClock.elapsedRealtime();
        record("page_start", extra);
    }

    /**
     * Records the page end with the milliseconds since its onResume.
     */
    public static void onPause(Activity activity, JSONObject extra) {
        String name = activity.getClass().getSimpleName();
        JSONObject data = new JSONObject();
        try {
            if (extra != null) {
                data = new JSONObject(extra.toString());
            }
            if (name.equals(pageName)) {
                data.put("duration", SystemClock.elapsedRealtime() - pageStart);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        pageName = name;
        record("page_end", data);
    }

    private static void record(String event, JSONObject data) {
        JSONObject e = new JSONObject();
        boolean full;
        try {
            e.put("event", event);
            e.put("time", System.currentTimeMillis());
            if (pageName != null && event.startsWith("page")) {
                e.put("page", pageName);
            }
            if (data != null) {
                e.put("data", data);
            }
        } catch (Exception ex) {
            LogUtil.e(ex);
            return;
        }
        synchronized (queue) {
            queue.add(e);
            full = queue.size() >= count;
        }
        if (full) {
            flushAsync();
        }
    }

    private static void flushAsync() {
        ScheduledExecutorService w = worker;
        if (w != null) {
            w.execute(StatsManager::flush);
        }
    }

    /**
     * Sends the queue; on failure the events go back to the front of the queue.
     */
    static void flush() {
        List<JSONObject> batch;
        synchronized (queue) {
            if (url.isEmpty()) {
                while (queue.size() > count) {
                    queue.remove(0);
                }
                return;
            }
            if (queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("app_version", appVersion);
            body.put("channel", channel);
            body.put("udid", udid);
            body.put("events", new JSONArray(batch));
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("stats post answered " + code);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            synchronized (queue) {
                queue.addAll(0, batch);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

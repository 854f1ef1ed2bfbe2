// Part of the stand-in for the app's backend server, which cannot be had here: the app update
// check and the apk it serves. The release the server offers is what a test (or -Dhost.release=
// VERSION for the start command) publishes; until then it is the version the app's manifest names,
// so the app is up to date. The published apk is served at /ops/apk/VERSION.apk; the router writes
// an endpoint's answer as JSON, so the file's bytes are a small JSON text, and its MD5 is sent as
// the apk's apk_md5.
// Content reports: GET /report/option_list answers the report reasons the seed file's
// report_options give; POST /report/create keeps each report (who sent it, kind, ob_id, reason,
// user_id) and needs a signed-in user (401 otherwise), as the server's other writes do.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpsEndpoints {
    private static final Pattern VERSION_NAME = Pattern.compile("android:versionName=\"([^\"]+)\"");

    private static String version;
    private static String title;
    private static String info;
    private static boolean forced;
    private static String apk;
    private static String downloadUrl;

    private static final List<JsonObject> reports = new ArrayList<>();

    private final Supplier<String> baseUrl;

    public OpsEndpoints(Supplier<String> baseUrl) {
        this.baseUrl = baseUrl;
        String release = System.getProperty("host.release");
        if (release != null && version == null) {
            publish(release, "发现新版本 " + release, "修复了一些问题", false);
        }
    }

    /** Offers a new release: its version, the update dialog's title and text, and whether it is forced. */
    public static synchronized void publish(String newVersion, String newTitle, String newInfo, boolean isForced) {
        version = newVersion;
        title = newTitle;
        info = newInfo;
        forced = isForced;
        JsonObject file = new JsonObject();
        file.addProperty("package", "cn.galvivo");
        file.addProperty("version", newVersion);
        apk = file.toString();
        downloadUrl = null;
    }

    /** Names another place for the published apk (one that may not answer). */
    public static synchronized void moveApk(String url) {
        downloadUrl = url;
    }

    /** Back to offering the app's own version. */
    public static synchronized void withdraw() {
        version = null;
        apk = null;
        downloadUrl = null;
    }

    public synchronized String handle(String path, String body) {
        if (path.equals("/cv_common/app/check_upgrade")) {
            JsonObject data = new JsonObject();
            if (version == null) {
                data.addProperty("version", manifestVersion());
            } else {
                data.addProperty("version", version);
                data.addProperty("upgrade_title", title);
                data.addProperty("upgrade_info", info);
                data.addProperty("forced", forced ? 1 : 0);
                data.addProperty("upgrade_channel", 0);
                data.addProperty("auto_update", 0);
                data.addProperty("download_url", downloadUrl != null ? downloadUrl : baseUrl.get() + "/ops/apk/" + version + ".apk");
                data.addProperty("apk_md5", md5(apk));
            }
            return ok(data);
        }
        if (apk != null && path.equals("/ops/apk/" + version + ".apk")) {
            return apk;
        }
        return null;
    }

    /** The content reports: reasons to pick from, and the reports sent (params: query and body). */
    public static synchronized String reports(String path, Map<String, String> params, Integer me) {
        if (path.equals("/report/option_list")) {
            JsonObject options = seedReportOptions();
            return options == null ? error(404, "no report options") : ok(options);
        }
        if (path.equals("/report/create")) {
            if (me == null) {
                return error(401, "请先登录");
            }
            JsonObject report = new JsonObject();
            report.addProperty("reporter", me);
            for (String key : new String[]{"kind", "ob_id", "reason", "user_id"}) {
                if (params.containsKey(key)) {
                    report.addProperty(key, params.get(key));
                }
            }
            reports.add(report);
            JsonObject o = new JsonObject();
            o.addProperty("state", 200);
            o.addProperty("msg", "举报成功，我们会尽快处理");
            o.add("data", new JsonObject());
            return o.toString();
        }
        return null;
    }

    /** The reports kept so far, oldest first. */
    public static synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    private static JsonObject seedReportOptions() {
        try {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("galvivo.seed",
                    "stubs/server/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
            return seed.has("report_options") ? seed.getAsJsonObject("report_options") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }

    private static String manifestVersion() {
        try {
            String manifest = new String(Files.readAllBytes(Paths.get(System.getProperty("galvivo.manifest",
                    "src/main/AndroidManifest.xml"))), StandardCharsets.UTF_8);
            Matcher m = VERSION_NAME.matcher(manifest);
            return m.find() ? m.group(1) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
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

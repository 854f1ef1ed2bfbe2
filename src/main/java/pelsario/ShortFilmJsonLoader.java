/*
 * Loads JSON configuration files for short-film templates and attaches them to a film description:
 * either a raw JsonValue tree restored from text (loadJsonFromText) or a ShortFilmJSONBean
 * (fillJsonConfigs). Both go through loadJson, which shares a static LruCache2 keyed by resolved
 * file path, with cachedKeys recording every path ever cached. getInstance must run before
 * loadJson because it creates both statics; release destroys the cached values and clears them,
 * and the next getInstance rebuilds everything.
 */
package pelsario;

import android.text.TextUtils;

import app.richtext.ShortFilmJsonUtils;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.LruCache2;

import java.util.ArrayList;
import java.util.List;

public class ShortFilmJsonLoader {
    public static volatile ShortFilmJsonLoader instance;
    public static LruCache2 jsonCache;
    /**
     * Every path ever stored, kept even after the LRU drops its entry; release walks this list to
     * find values to destroy and simply finds none for dropped paths.
     */
    public static List<String> cachedKeys;

    public static ShortFilmJsonLoader getInstance() {
        if (instance == null) {
            synchronized (ShortFilmJsonLoader.class) {
                if (instance == null) {
                    jsonCache = LruCache2.getInstance(30);
                    cachedKeys = new ArrayList<>();
                    instance = new ShortFilmJsonLoader();
                }
            }
        }
        return instance;
    }

    public String getTypePath(String type) {
        // Null or any type other than the five listed yields the empty string; each case strips
        // every ".gz" occurrence from the configured path, so "x/head.json.gz" becomes
        // "x/head.json".
        if (type == null) {
            return "";
        }
        String path = "";
        switch (type) {
            case "header":
                path = TemplateConfigManager.getInstance().getHeadConf().path.replace(".gz", "");
                break;
            case "text":
                path = TemplateConfigManager.getInstance().getTextConf().path.replace(".gz", "");
                break;
            case "photo":
                path = TemplateConfigManager.getInstance().getPhotoConf().path.replace(".gz", "");
                break;
            case "video":
                path = TemplateConfigManager.getInstance().getNormalConf().path.replace(".gz", "");
                break;
            case "tail":
                path = TemplateConfigManager.getInstance().getTailConf().path.replace(".gz", "");
                break;
        }
        return path;
    }

    public String getCloudCode() {
        return TemplateConfigManager.getInstance().getTransitionTemplate().cloud_code;
    }

    public JsonValue loadJsonFromText(String savedInstanceState, int scenariosListSize) {
        final JsonValue root_tmp = JsonValue.parse(savedInstanceState);
        // Only the "mShortFilmJSON" subtree is processed and returned; the parsed root is
        // destroyed at the end.
        final JsonValue json = root_tmp.get("mShortFilmJSON");

        String mvPath = json.get("mvPath").asString();
        boolean hasLyricPath1 = ValidationUtils.isStringNotEmpty(json.get("audios").get(0).get("lyrics_path").asString());
        // The MV config is attached only when mvPath is set and the first audio entry has a
        // lyrics_path.
        if (ValidationUtils.isStringNotEmpty(mvPath) && hasLyricPath1) {
            mvPath = mvPath.replace(".gz", "");
            mvPath = FilePathUtil.resolvePath(mvPath);
                JsonValue mvJson = loadJson(mvPath);
                if (mvJson != null) {
                    json.set("mv", mvJson);
                }
        }

        JsonValue scenarios = json.get("scenarios");
        // Loops over scenariosListSize entries, not over the array's own length, so the caller's
        // count must match the stored scenarios.
        for (int i = 0; i < scenariosListSize; i++) {
            JsonValue value = scenarios.get(i);
            JsonValue templateConf = value.get("templateConf");
            JsonValue templateTransition = value.get("templateTransition");
            String type = value.get("type").asString();

            if ("header".equals(type)) {
                JsonValue data = value.get("data");
                // A header whose data has an empty title gets the default title; a missing title
                // key is left alone.
                if (data != null && data.isMember("title") && TextUtils.isEmpty(data.getString("title"))) {
                    data.set("title", "我的星河音乐相册");
                }
            }

            JsonValue conf_null = null;
            if (!templateConf.isNull()) {
                String path = templateConf.get("path").asString().replace(".gz", "");
                path = FilePathUtil.resolvePath(path);
                    conf_null = loadJson(path);
            }
            // If the template's own config path is absent or fails to load, the type's default
            // config from getTypePath is used instead.
            if (conf_null == null) {
                String path = getTypePath(type);
                path = FilePathUtil.resolvePath(path);
                    conf_null = loadJson(path);
            }
            if (conf_null != null) {
                value.set("json_conf", conf_null);
            }

            JsonValue json_transition_null = null;
            if (!templateTransition.isNull() && templateTransition.isMember("path") && templateTransition.isMember("cloud_code")) {
                String cloud_code = templateTransition.getString("cloud_code");
                // A transition file is loaded only when its cloud_code differs from the current
                // transition template's code; a matching code leaves json_transition unset.
                if (!TextUtils.equals(cloud_code, getCloudCode())) {
                    String path = templateTransition.get("path").asString().replace(".gz", "");
                    path = FilePathUtil.resolvePath(path);
                        json_transition_null = loadJson(path);
                }
            }
            if (json_transition_null != null) {
                value.set("json_transition", json_transition_null);
            }

            scenarios.set(i, value);
        }
        json.set("scenarios", scenarios);
        root_tmp.__destroy__();
        return json;
    }

    public JsonValue loadJson(String filePath) {
        JsonValue json = (JsonValue) jsonCache.get(filePath);
        if (json == null) {
            // Only non-null results are cached, so a file that fails to load is retried on every
            // call.
            json = ShortFilmJsonUtils.loadJsonValue(filePath);
            if (json != null) {
                jsonCache.put(filePath, json);
                if (!cachedKeys.contains(filePath)) {
                    cachedKeys.add(filePath);
                }
            }
        }
        return json;
    }

    public void fillJsonConfigs(ShortFilmJSONBean videoInfo) {
        // MV配置
        if (ValidationUtils.isStringNotEmpty(videoInfo.mvPath)) {
            // Unlike loadJsonFromText, the MV config here needs only a non-empty mvPath, with no
            // lyrics check.
            String mvPath = videoInfo.mvPath.replace(".gz", "");
            mvPath = FilePathUtil.resolvePath(mvPath);
            videoInfo.mv = getInstance().loadJson(mvPath);
        }

        // 场景配置
        List<LocalScenariosJSONBean> scenarios = videoInfo.scenarios;
        for (LocalScenariosJSONBean scenario : scenarios) {
            if (scenario.templateConf != null) {
                String json_conf_path = scenario.templateConf.path;
                // Here ".gz" is stripped after resolvePath rather than before it, as
                // loadJsonFromText does.
                json_conf_path = FilePathUtil.resolvePath(json_conf_path).replace(".gz", "");
                scenario.json_conf = loadJson(json_conf_path);
                if (scenario.json_conf == null) {
                    // This fallback path is passed through resolvePath, like the other
                    // branches.
                    json_conf_path = getTypePath(scenario.type);
                    json_conf_path = FilePathUtil.resolvePath(json_conf_path);
                    scenario.json_conf = loadJson(json_conf_path);
                }
            } else {
                String json_conf_path = getTypePath(scenario.type);
                json_conf_path = FilePathUtil.resolvePath(json_conf_path);
                scenario.json_conf = loadJson(json_conf_path);
            }
            if (scenario.templateTransition != null) {
                // Transitions are loaded whenever templateTransition exists, with no cloud_code
                // comparison.
                String json_transition_path = scenario.templateTransition.path;
                json_transition_path = FilePathUtil.resolvePath(json_transition_path).replace(".gz", "");
                scenario.json_transition = loadJson(json_transition_path);
            }
        }
    }

    public void release() {
        if (instance != null) {
            // instance is cleared first so the next getInstance creates fresh statics; any
            // JsonValue returned earlier by loadJson is the same object destroyed here, so callers
            // must not use it afterwards.
            instance = null;
            for (String path : cachedKeys) {
                Object json = jsonCache.get(path);
                if (json != null && json instanceof JsonValue) {
                    JsonValue jsonValue = (JsonValue) json;
                    jsonValue.__destroy__();
                }
            }
            cachedKeys.clear();
            jsonCache.clear();
        }
    }

}

/*
 * Converts between short-film data and JSON. Text files and strings become JsonValue trees, maps
 * or ShortFilmCache objects. Scenario beans become a JsonValue with type, data, json_conf and
 * json_transition entries. buildJsonValue prefers configuration already held on the bean and
 * otherwise loads it through ShortFilmJsonLoader from the template path with ".gz" removed. The
 * two Gson factories drop fields by name, and the readers and parsers catch exceptions from
 * reading or parsing, log them and return null.
 */
package app.richtext;

import android.text.TextUtils;

import cn.galvivo.modules.short_film.adapter.JsonValueAdapter;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTransitionInfo;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import json.JsonUtil;
import pelsario.ShortFilmJsonLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class ShortFilmJsonUtils {
    //读取并解析text的json文件
    public static JsonValue loadJsonValue(String jsonTextPath) {
        // Returns null for an empty path, a missing file, an unreadable file or text that
        // JsonValue.parse rejects.
        if(TextUtils.isEmpty(jsonTextPath)) {
            return null;
        }

        JsonValue value = null;

        try {
            File jsonTextFile = new File(jsonTextPath);
            if (!jsonTextFile.exists()) {
                return value;
            }

            String json = readTextFile(jsonTextPath);
            if (json != null) {
                value = JsonValue.parse(json);
            }

        } catch (Exception e1) {
            LogUtil.e(e1);
        }

        return value;
    }

    /**
     * Returns null for empty input or for text that fails to parse; it gives the same results as
     * parseJsonString.
     */
    public static JsonValue parseJsonValue(String json) {
        JsonValue value = null;

        try {
            if(!TextUtils.isEmpty(json)) {
                value = JsonValue.parse(json);
            }
        } catch (Exception e1) {
            LogUtil.e(e1);
        }

        return value;
    }

    public static JsonValue parseJsonString(String json) {
        JsonValue value = null;

        try {
            if(!TextUtils.isEmpty(json)) {
                value = JsonValue.parse(json);
            }
        } catch (Exception e1) {
            LogUtil.e(e1);
        }

        return value;
    }

    /**
     * Assembles the JsonValue for one scenario. A null bean yields an initialized value with no
     * keys. Otherwise type is set, and data, json_conf and json_transition are added only when
     * they resolve to non-null values.
     */
    public static JsonValue buildJsonValue(LocalScenariosJSONBean scenariosBean) {
        JsonValue data = new JsonValue();
        data.init();
        if(scenariosBean == null) {
            return data;
        }
        data.set("type", scenariosBean.type);
        // The data bean is round-tripped through JsonUtil text so its fields become a JsonValue
        // tree. If serializing or parsing fails, the data key is left out.
        String dataJson = ShortFilmJsonUtils.toJsonString(scenariosBean.data);
        JsonValue dataValue = ShortFilmJsonUtils.parseJsonString(dataJson);
        if(dataValue != null) {
            data.set("data", dataValue);//"data": { ... },
        }
        JsonValue json_conf_value = null;
        if (scenariosBean.json_conf != null) {
            json_conf_value = scenariosBean.json_conf;
        } else {
            CloudConfInfo cloudConfInfo = scenariosBean.templateConf;
            if (cloudConfInfo != null) {
                // Stripping ".gz" points at the unpacked file; for example, "t/conf.json.gz"
                // becomes "t/conf.json" before resolvePath. replace removes every occurrence, not
                // only a suffix.
                String json_conf_path = cloudConfInfo.path.replace(".gz", "");
                json_conf_path = FilePathUtil.resolvePath(json_conf_path);
                ShortFilmJsonLoader manager = ShortFilmJsonLoader.getInstance();
                json_conf_value = manager.loadJson(json_conf_path);
            }
        }
        if (json_conf_value != null) {
            data.set("json_conf", json_conf_value);//"json_conf": { ... },
        }
        JsonValue json_transition_value = null;
        if (scenariosBean.json_transition != null) {
            json_transition_value = scenariosBean.json_transition;
        } else {
            CloudTransitionInfo cloudTransitionInfo = scenariosBean.templateTransition;
            if (cloudTransitionInfo != null) {
                boolean work = true;
                // Transition config is loaded only when both path and cloud_code are non-empty and
                // cloud_code differs from the one ShortFilmJsonLoader currently reports. A
                // matching code leaves json_transition out.
                if(!ValidationUtils.isStringNotEmpty(cloudTransitionInfo.path) || !ValidationUtils.isStringNotEmpty(scenariosBean.templateTransition.cloud_code)) {
                    work = false;
                } else if(TextUtils.equals(scenariosBean.templateTransition.cloud_code, ShortFilmJsonLoader.getInstance().getCloudCode())) {
                    work = false;
                }
                if(work) {
                    String transition_conf_path = scenariosBean.templateTransition.path.replace(".gz", "");
                    transition_conf_path = FilePathUtil.resolvePath(transition_conf_path);
                    ShortFilmJsonLoader manager = ShortFilmJsonLoader.getInstance();
                    json_transition_value = manager.loadJson(transition_conf_path);
                }
            }
        }
        if ((json_transition_value != null)) {
            data.set("json_transition", json_transition_value);//"json_transition": { ... },
        }
        return data;
    }

    public static ShortFilmCache parseShortFilmCache(String json) {
        ShortFilmCache shortFilmCache = null;
        try {
            // Registering JsonValueAdapter makes Gson read every JsonValue-typed field through
            // that adapter. Malformed text logs and returns null.
            Gson gson = new GsonBuilder().registerTypeAdapter(JsonValue.class,
                    new JsonValueAdapter()).create();
            shortFilmCache = gson.fromJson(json, ShortFilmCache.class);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return shortFilmCache;
    }

    /**
     * Returns null when JsonUtil.toJson throws.
     */
    public static String toJsonString(Object obj) {
        String dataJson = null;
        try {
            dataJson = JsonUtil.toJson(obj);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return dataJson;
    }

    /**
     * Parses the file into an untyped Map. Returns null for an empty path, a missing file or any
     * failure.
     */
    public static Map<?, ?> loadJsonMap(String jsonTextPath) {
        if (TextUtils.isEmpty(jsonTextPath)) {
            return null;
        }
        Map<?, ?> value = null;
        try {
            String json = readTextFile(jsonTextPath);
            if (json != null) {
                value = JsonUtil.fromJson(json, Map.class);
            }
        } catch (Exception e1) {
            LogUtil.e(e1);
        }
        return value;
    }

    /**
     * Excludes every field whose name starts with json_conf or json_transition, at any depth of
     * the object graph, so a field such as json_conf_value is dropped too. Returns null if
     * building the Gson fails.
     */
    public static Gson createGsonSkippingConf() {
        Gson gson = null;
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                //根据字段名忽略
                return f.getName().startsWith("json_conf") || f.getName().startsWith("json_transition");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                //根据Class忽略
                return false;
            }
        };
        try {
            gson = new GsonBuilder().setExclusionStrategies(strategy).create();
        } catch (Exception e1) {
            LogUtil.e(e1);
        }
        return gson;
    }

    /**
     * Excludes only fields named exactly scenarios, in any class of the serialized graph. Returns
     * null if building the Gson fails.
     */
    public static Gson createGsonSkippingScenarios() {
        Gson gson = null;
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().equals("scenarios");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
        try {
            gson = new GsonBuilder().setExclusionStrategies(strategy).create();
        } catch (Exception e1) {
            LogUtil.e(e1);
        }
        return gson;
    }

    /**
     * Reads with the platform default charset and joins lines without their terminators. Returns
     * null when the file is missing, cannot be opened or reading fails.
     */
    public static String readTextFile(String filePath) {
        File textFile = new File(filePath);
        if (!textFile.exists()) {
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(textFile);
        } catch (FileNotFoundException e) {
            LogUtil.e(e);
        }

        if(inputStream == null) {
            return null;
        }

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder buffer = new StringBuilder();
        String text;
        String json = null;
        try {
            while ((text = bufferedReader.readLine()) != null) {
                buffer.append(text);
            }
            json = buffer.toString();

        } catch (Exception e) {
            LogUtil.e(e);
        }

        try {
            // The reader is closed before the stream, and each close has its own try, so a failure
            // in the first still lets the second run.
            bufferedReader.close();
        } catch (IOException e1) {
            LogUtil.e(e1);
        }

        try {
            inputStream.close();
        } catch (IOException e1) {
            LogUtil.e(e1);
        }

        return json;
    }

}

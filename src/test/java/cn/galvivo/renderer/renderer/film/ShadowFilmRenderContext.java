// Stands in for the renderer's native library (libvideo_renderer, not in the sources): the short
// film's context. init(argumentSet) binds the set and answers the context itself (so a recorder of it writes
// where the set names); it keeps the film's scenarios as the editor hands them over (the user config's
// "scenarios", then addScenario, insertScenario, updateScenario, removeScenario and resetOrder by scenario
// index), and its segments are those scenarios: a clip lasts its cut (end - start, seconds), any other
// scenario its template conf's "duration" where it names one, else SCENARIO_SECONDS for each of its photos
// (one for a head, text or tail). The previewer counts their frames at the context's frame rate
// (ShadowTemplatePreviewer).
package cn.galvivo.renderer.renderer.film;

import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.ShadowRenderContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(FilmRenderContext.class)
public class ShadowFilmRenderContext extends ShadowRenderContext {
    public static final double SCENARIO_SECONDS = 3;

    @RealObject
    private FilmRenderContext realObject;
    private final List<JSONObject> scenarios = new ArrayList<>();

    @Implementation
    protected FilmRenderContext init(ArgumentSet argumentSet) {
        this.argumentSet = argumentSet;
        return realObject;
    }

    @Implementation
    protected void updateUserConfig(JsonValue config) {
        JSONArray list = object(config).optJSONArray("scenarios");
        if (list == null) return;
        scenarios.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject scenario = list.optJSONObject(i);
            scenarios.add(scenario == null ? new JSONObject() : scenario);
        }
    }

    @Implementation
    protected void addScenario(JsonValue scenario) {
        scenarios.add(object(scenario));
    }

    @Implementation
    protected void insertScenario(JsonValue scenario, int scenarioId) {
        scenarios.add(Math.max(0, Math.min(scenarioId, scenarios.size())), object(scenario));
    }

    @Implementation
    protected void updateScenario(JsonValue scenario, int scenarioId) {
        if (scenarioId >= 0 && scenarioId < scenarios.size()) scenarios.set(scenarioId, object(scenario));
    }

    @Implementation
    protected void removeScenario(int scenarioId) {
        if (scenarioId >= 0 && scenarioId < scenarios.size()) scenarios.remove(scenarioId);
    }

    @Implementation
    protected void resetOrder(int[] orderedScenarioIds) {
        List<JSONObject> ordered = new ArrayList<>();
        for (int id : orderedScenarioIds) {
            if (id >= 0 && id < scenarios.size()) ordered.add(scenarios.get(id));
        }
        scenarios.clear();
        scenarios.addAll(ordered);
    }

    private static JSONObject object(JsonValue json) {
        try {
            return new JSONObject(JsonValue.toJsonString(json));
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    @Override
    public int[] segmentFrames() {
        int[] frames = new int[scenarios.size()];
        for (int i = 0; i < frames.length; i++) {
            JSONObject scenario = scenarios.get(i);
            JSONObject data = scenario.optJSONObject("data");
            JSONObject conf = scenario.optJSONObject("json_conf");
            double seconds;
            if ("video".equals(scenario.optString("type")) && data != null
                    && data.optDouble("end", 0) > data.optDouble("start", 0)) {
                seconds = data.optDouble("end") - data.optDouble("start");
            } else if (conf != null && conf.optDouble("duration", 0) > 0) {
                seconds = conf.optDouble("duration");
            } else {
                JSONArray photos = data == null ? null : data.optJSONArray("photos");
                seconds = SCENARIO_SECONDS * Math.max(1, photos == null ? 0 : photos.length());
            }
            frames[i] = (int) Math.round(seconds * FRAME_RATE);
        }
        return frames;
    }
}

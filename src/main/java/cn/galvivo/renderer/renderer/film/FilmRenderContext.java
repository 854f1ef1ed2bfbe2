/*
 * Film render context on the native side, holding scenarios addressed by int ids, per-scenario
 * transitions and conf, and context-wide user, MV and audio configs. init takes an ArgumentSet,
 * and resetOrder takes scenario ids in their new order. Each String overload parses the text to a
 * JsonValue and passes it, with the same extra arguments, to the JsonValue overload. It then
 * destroys the parsed value.
 */
package cn.galvivo.renderer.renderer.film;

import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.RenderContext;

public class FilmRenderContext extends RenderContext {
    public native FilmRenderContext init(ArgumentSet argumentSet);
    /**
     * The array lists scenario ids in the wanted order.
     */
    public native void resetOrder(int[] orderedScenarioIds);
    public native void clearTransition(int scenarioId);
    public native void updateScenario(JsonValue scenario, int scenarioId);
    public void updateScenario(String scenario, int scenarioId) {
        JsonValue json = JsonValue.parse(scenario);
        updateScenario(json, scenarioId);
        // Destroyed after the native call returns, so the parsed value lives through the whole
        // update.
        json.__destroy__();
    }
    /**
     * Unlike update and insert, add takes no id, so the new scenario's id is not chosen in this
     * class.
     */
    public native void addScenario(JsonValue scenario);
    public void addScenario(String scenario) {
        JsonValue json = JsonValue.parse(scenario);
        addScenario(json);
        json.__destroy__();
    }
    public native void removeScenario(int scenarioId);
    public native void insertScenario(JsonValue scenario, int scenarioId);
    public void insertScenario(String scenario, int scenarioId) {
        JsonValue json = JsonValue.parse(scenario);
        insertScenario(json, scenarioId);
        json.__destroy__();
    }
    /**
     * Transitions are set per scenario id and cleared per id with clearTransition.
     */
    public native void updateTransition(JsonValue transition, int scenarioId);
    public void updateTransition(String transition, int scenarioId) {
        JsonValue json = JsonValue.parse(transition);
        updateTransition(json, scenarioId);
        json.__destroy__();
    }
    /**
     * The int type selects the kind of user data; its values are not defined in this class.
     */
    public native void updateUserData(JsonValue userData, int type);
    public void updateUserData(String userData, int type) {
        JsonValue json = JsonValue.parse(userData);
        updateUserData(json, type);
        json.__destroy__();
    }
    /**
     * conf is per scenario id, while the user, MV and audio configs below apply to the whole
     * context.
     */
    public native void updateConf(JsonValue conf, int scenarioId);
    public void updateConf(String conf, int scenarioId) {
        JsonValue json = JsonValue.parse(conf);
        updateConf(json, scenarioId);
        json.__destroy__();
    }
    public native void updateUserConfig(JsonValue userConfig);
    public void updateUserConfig(String userConfig) {
        JsonValue json = JsonValue.parse(userConfig);
        updateUserConfig(json);
        json.__destroy__();
    }
    public native void updateMvConfig(JsonValue config);
    public void updateMvConfig(String config) {
        JsonValue json = JsonValue.parse(config);
        updateMvConfig(json);
        json.__destroy__();
    }
    /**
     * Unlike AlbumRenderContext, both audio configs here also accept a String.
     */
    public native void updateAudioConfig(JsonValue audioConfig);
    public void updateAudioConfig(String audioConfig) {
        JsonValue json = JsonValue.parse(audioConfig);
        updateAudioConfig(json);
        json.__destroy__();
    }
    public native void updateRecordAudioConfig(JsonValue recordAudioConfig);
    public void updateRecordAudioConfig(String recordAudioConfig) {
        JsonValue json = JsonValue.parse(recordAudioConfig);
        updateRecordAudioConfig(json);
        json.__destroy__();
    }

    /**
     * Only the MV and record-audio configs have context-wide clears here.
     */
    public native void clearMvConfig();
    public native void clearRecordAudioConfig();

    /**
     * Static, so it can be read without an instance or init.
     */
    public static native String getRenderVersion();
}

/*
 * Parses a JSON action configuration string into three lookup tables. Time actions are keyed by an
 * integer beginTime, while click and progress actions are keyed by a string trigger. The
 * constructor fills each table from its array through parseActions, and the getters look actions
 * up by key. A getter returns null when a key has no valid action.
 */
package com.seldenix.ssp.ad.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionConfig {

    public final Map<Integer, List<Action>> timeActions;
    private final Map<String, List<Action>> progressActions;
    private final Map<String, List<Action>> clickActions;

    /**
     * Throws JSONException when the text is not a JSON object. A missing array only yields an
     * empty map.
     */
    public ActionConfig(String adActionConf) throws JSONException {
        JSONObject confObj = new JSONObject(adActionConf);
        timeActions = parseActions(confObj, "timeActions", "beginTime", Integer.class);
        clickActions = parseActions(confObj, "clickActions", "trigger", String.class);
        progressActions = parseActions(confObj, "progressActions", "trigger", String.class);
    }

    /**
     * An entry is skipped if it is not an object, if its condition is absent or null, or if the
     * condition is not an instance of cond; for example, a string beginTime "5" is dropped.
     * Entries whose type is neither translate nor visibility, or that fail validate, are skipped
     * as well. Entries sharing a key are kept together in array order.
     */
    @SuppressWarnings("SameParameterValue")
    private static <T> Map<T, List<Action>> parseActions(JSONObject config, String key, String conditionKey,
                                                         Class<T> cond) {
        Map<T, List<Action>> result = new HashMap<>();
        JSONArray actionConfArray = config.optJSONArray(key);
        if (actionConfArray != null && actionConfArray.length() != 0) {
            for (int i = 0; i < actionConfArray.length(); i++) {
                JSONObject conf = actionConfArray.optJSONObject(i);
                if (conf == null || conf.isNull(conditionKey)) {
                    continue;
                }
                Object beginTimeObj = conf.opt(conditionKey);
                if (beginTimeObj == null || !cond.isInstance(beginTimeObj)) {
                    continue;
                }
                BaseAction action = null;
                String type = conf.optString("type", "");
                switch (type) {
                    case "translate":
                        action = new TranslateAction(conf);
                        break;
                    case "visibility":
                        action = new VisibilityAction(conf);
                        break;
                    default:
                }
                if (action != null && !action.validate()) {
                    action = null;
                }
                if (action != null) {
                    // The list for a key is created the first time the key is seen.
                    if (result.get(cond.cast(beginTimeObj)) == null) {
                        result.put(cond.cast(beginTimeObj), new ArrayList<Action>());
                    }
                    result.get(cond.cast(beginTimeObj)).add(action);
                }
            }
        }
        return result;
    }

    /**
     * Returns null rather than an empty list when no action starts at that time.
     */
    public List<Action> getTimeActions(Integer beginTime) {
        return timeActions.get(beginTime);
    }

    public List<Action> getClickActions(final String trigger) {
        return clickActions.get(trigger);
    }

    public final List<Action> getProgressActions(String trigger) {
        return progressActions.get(trigger);
    }
}

// Stands in for the renderer's native JSON module (libvideo_renderer, not in the sources): a
// JsonValue holds its value (an object, array, string, number, boolean or null) in org.json's types, so
// JSON text parses into a value (null where the text is not JSON), values are built by init and set, read
// back by their getters (an absent member or index answers a null value) and written out by toJsonString,
// as the library's JSON module does. Robolectric's default answers were nothing (parse answered null).
package cn.galvivo.renderer.library.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(JsonValue.class)
public class ShadowJsonValue {
    @RealObject
    private JsonValue realObject;
    /**
     * Holds JSONObject.NULL, a Boolean, a Number, a String, a JSONObject or a JSONArray; a new
     * JsonValue starts as JSON null.
     */
    private Object value = JSONObject.NULL;

    /**
     * Reaches the shadow of any JsonValue, so static methods can read or set another instance's
     * value.
     */
    private static ShadowJsonValue of(JsonValue json) {
        return Shadow.extract(json);
    }

    /**
     * The object is assigned as is, so a JsonValue that get() returns for an object or array
     * member shares that container with its parent.
     */
    private static JsonValue wrap(Object value) {
        JsonValue json = new JsonValue();
        of(json).value = value;
        return json;
    }

    /** A copy of the value json holds (set and init copy, as the library does). */
    private static Object copy(JsonValue json) {
        Object v = json == null ? JSONObject.NULL : of(json).value;
        // Containers are rebuilt from their text as a deep copy; strings, numbers and booleans are
        // immutable and are shared.
        return v instanceof JSONObject || v instanceof JSONArray ? read(v.toString()) : v;
    }

    private static Object read(String text) {
        try {
            // nextValue parses the first value in the text; malformed text or null text gives
            // null.
            return new JSONTokener(text).nextValue();
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private JSONObject object() {
        // Any non-object value is discarded: set("a", 1) on a value holding [1,2] leaves {"a":1}.
        if (!(value instanceof JSONObject)) value = new JSONObject();
        return (JSONObject) value;
    }

    private JSONArray array() {
        // Likewise, index setters turn an object or scalar into a new, empty array.
        if (!(value instanceof JSONArray)) value = new JSONArray();
        return (JSONArray) value;
    }

    private Object at(String key) {
        // Gives null when the value is not an object or the key is absent.
        return value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
    }

    private Object at(int index) {
        // opt gives null for an index out of range.
        return value instanceof JSONArray ? ((JSONArray) value).opt(index) : null;
    }

    private void put(String key, Object v) {
        try {
            object().put(key, v);
        } catch (JSONException ignored) {
            // a number that is not finite: left out
        }
    }

    private void put(int index, Object v) {
        try {
            // JSONArray.put pads with JSON nulls up to index; a negative index throws
            // JSONException and also ends in the catch below.
            array().put(index, v);
        } catch (JSONException ignored) {
            // a number that is not finite: left out
        }
    }

    private static boolean bool(Object v) {
        // Booleans as is, any nonzero number is true; strings, containers and null are false, so
        // the string "true" reads false.
        return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).doubleValue() != 0;
    }

    private static double number(Object v) {
        // true reads 1; everything but numbers and booleans reads 0. asInt truncates: 2.9 gives 2,
        // -2.9 gives -2.
        return v instanceof Number ? ((Number) v).doubleValue() : v instanceof Boolean && (Boolean) v ? 1 : 0;
    }

    private static String string(Object v) {
        // JSON null and absent members read as ""; numbers and containers give their text, e.g. 3
        // gives "3".
        return v == null || v == JSONObject.NULL ? "" : v instanceof String ? (String) v : v.toString();
    }

    @Implementation
    protected static JsonValue parse(String json) {
        Object v = read(json);
        // The text "null" parses to JSONObject.NULL, so it yields a JsonValue for which isNull is
        // true, not Java null.
        return v == null ? null : wrap(v);
    }

    @Implementation
    protected static String toJsonString(JsonValue json) {
        Object v = json == null ? JSONObject.NULL : of(json).value;
        // Strings come out quoted and escaped; containers give compact JSON, JSON null gives
        // "null" and a Double 1.0 gives "1.0".
        return v instanceof String ? JSONObject.quote((String) v) : String.valueOf(v);
    }

    /**
     * Every init returns the real object, so callers can chain calls after it.
     */
    @Implementation protected JsonValue init() { value = JSONObject.NULL; return realObject; }
    @Implementation protected JsonValue init(boolean v) { value = v; return realObject; }
    @Implementation protected JsonValue init(int v) { value = v; return realObject; }
    @Implementation protected JsonValue init(double v) { value = v; return realObject; }
    @Implementation protected JsonValue init(String v) { value = v == null ? JSONObject.NULL : v; return realObject; }
    /**
     * Takes a copy, so later changes to v do not reach this value.
     */
    @Implementation protected JsonValue init(JsonValue v) { value = copy(v); return realObject; }

    @Implementation protected boolean isNull() { return value == JSONObject.NULL; }
    @Implementation protected boolean isArray() { return value instanceof JSONArray; }
    /**
     * has() is true even when the member's value is JSON null.
     */
    @Implementation protected boolean isMember(String key) { return value instanceof JSONObject && ((JSONObject) value).has(key); }
    @Implementation protected boolean asBoolean() { return bool(value); }
    @Implementation protected int asInt() { return (int) number(value); }
    @Implementation protected double asDouble() { return number(value); }
    @Implementation protected String asString() { return string(value); }

    @Implementation protected boolean getBoolean(String key) { return bool(at(key)); }
    @Implementation protected int getInt(String key) { return (int) number(at(key)); }
    @Implementation protected double getDouble(String key) { return number(at(key)); }
    @Implementation protected String getString(String key) { return string(at(key)); }
    /**
     * An absent key yields a fresh JSON-null JsonValue, never Java null.
     */
    @Implementation protected JsonValue get(String key) { Object v = at(key); return wrap(v == null ? JSONObject.NULL : v); }
    @Implementation protected boolean getBoolean(int index) { return bool(at(index)); }
    @Implementation protected int getInt(int index) { return (int) number(at(index)); }
    @Implementation protected double getDouble(int index) { return number(at(index)); }
    @Implementation protected String getString(int index) { return string(at(index)); }
    @Implementation protected JsonValue get(int index) { Object v = at(index); return wrap(v == null ? JSONObject.NULL : v); }

    /**
     * Setting a key on a non-object first turns this value into an empty object.
     */
    @Implementation protected void set(String key, boolean v) { put(key, v); }
    @Implementation protected void set(String key, int v) { put(key, v); }
    @Implementation protected void set(String key, double v) { put(key, v); }
    @Implementation protected void set(String key, String v) { put(key, v == null ? JSONObject.NULL : v); }
    @Implementation protected void set(String key, JsonValue v) { put(key, copy(v)); }
    /**
     * Setting an index past the end pads the array with JSON nulls.
     */
    @Implementation protected void set(int index, boolean v) { put(index, v); }
    @Implementation protected void set(int index, int v) { put(index, v); }
    @Implementation protected void set(int index, double v) { put(index, v); }
    @Implementation protected void set(int index, String v) { put(index, v == null ? JSONObject.NULL : v); }
    @Implementation protected void set(int index, JsonValue v) { put(index, copy(v)); }

    @Implementation
    protected void remove(String key) {
        // Ignored when the value is not an object.
        if (value instanceof JSONObject) ((JSONObject) value).remove(key);
    }

    @Implementation
    protected void remove(int index) {
        // JSONArray.remove shifts later elements down; an index out of range or a non-array value
        // changes nothing.
        if (value instanceof JSONArray) ((JSONArray) value).remove(index);
    }
}

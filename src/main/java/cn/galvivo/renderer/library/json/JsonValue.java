/*
 * A JSON value whose content lives natively. It offers typed readers, getters and setters by key
 * and by index, removal, init overloads, and static parse and serialize calls. toString goes
 * through toJsonString, so printing or concatenating a value yields its JSON text.
 */
package cn.galvivo.renderer.library.json;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class JsonValue extends NativeObject {

    @Override
    public String toString() {
        // Delegates to the static native serializer, passing this instance.
        return toJsonString(this);
    }

    public native boolean isNull();

    public native boolean asBoolean();

    public native int asInt();

    public native double asDouble();

    public native String asString();

    public native boolean isArray();

    /**
     * Test a key with isMember before the keyed getters. What those getters return for an absent
     * key is decided natively.
     */
    public native boolean isMember(String key);

    public native boolean getBoolean(String key);

    public native int getInt(String key);

    public native double getDouble(String key);

    public native String getString(String key);

    public native JsonValue get(String key);

    public native boolean getBoolean(int index);

    public native int getInt(int index);

    public native double getDouble(int index);

    public native String getString(int index);

    public native JsonValue get(int index);

    /**
     * String keys address object members and int keys address array positions; isArray tells which
     * form a value has.
     */
    public native void set(String key, boolean value);

    public native void set(String key, int value);

    public native void set(String key, double value);

    public native void set(String key, String value);

    public native void set(String key, JsonValue value);

    public native void set(int index, boolean value);

    public native void set(int index, int value);

    public native void set(int index, double value);

    public native void set(int index, String value);

    public native void set(int index, JsonValue value);

    public native void remove(String key);

    public native void remove(int index);

    /**
     * Each init overload takes one value type, or none in the no-argument form, and returns a
     * JsonValue so the call can be chained.
     */
    public native JsonValue init(boolean value);

    public native JsonValue init(int value);

    public native JsonValue init(double value);

    public native JsonValue init(String value);

    public native JsonValue init(JsonValue value);

    public native JsonValue init();

    /**
     * Turns JSON text into a value. toJsonString does the reverse and also backs toString.
     */
    public static native JsonValue parse(String json);

    public static native String toJsonString(JsonValue value);
}

/*
 * Hippy native module that lets script code store and read typed values by string key in the
 * shared KeyValueStore. The encode methods and both remove methods take no promise, so script code
 * gets no result or confirmation from them. The get methods resolve the promise with whatever the
 * matching typed getter of KeyValueStore returns.
 */
package cn.galvivo.evvivo_component.module;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import util.KeyValueStore;

@HippyNativeModule(name = "KeyValueModule")
public class KeyValueModule extends HippyNativeModuleBase {

    public KeyValueModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * Each encode method's declared parameter type decides at compile time which put is bound, so
     * the same number written through encodeInt and through encodeLong reaches put as different
     * types.
     */
    @HippyMethod(name="encodeBool")
    public void encodeBool(String key, boolean value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name="encodeDouble")
    public void encodeDouble(String key, double value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name="encodeFloat")
    public void encodeFloat(String key, float value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name="encodeInt")
    public void encodeInt(String key, int value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name="encodeLong")
    public void encodeLong(String key, long value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name="encodeString")
    public void encodeString(String key, String value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name="getBool")
    public void getBool(String key, Promise promise) {
        promise.resolve(KeyValueStore.INSTANCE.getBool(key));
    }

    @HippyMethod(name="getDouble")
    public void getDouble(String key, Promise promise) {
        promise.resolve(KeyValueStore.INSTANCE.getDouble(key));
    }

    @HippyMethod(name="getFloat")
    public void getFloat(String key, Promise promise) {
        promise.resolve(KeyValueStore.INSTANCE.getFloat(key));
    }

    @HippyMethod(name="getInt")
    public void getInt(String key, Promise promise) {
        promise.resolve(KeyValueStore.INSTANCE.getInt(key));
    }

    @HippyMethod(name="getLong")
    public void getLong(String key, Promise promise) {
        promise.resolve(KeyValueStore.INSTANCE.getLong(key));
    }

    @HippyMethod(name="getString")
    public void getString(String key, Promise promise) {
        promise.resolve(KeyValueStore.INSTANCE.getString(key));
    }

    /**
     * Removes a single key; because there is no promise, script code cannot learn whether the key
     * existed.
     */
    @HippyMethod(name="removeValue")
    public void removeValue(String key) {
        KeyValueStore.INSTANCE.remove(key);
    }

    /**
     * The whole key array goes to removeAll in one call rather than through repeated removeValue
     * calls.
     */
    @HippyMethod(name="removeValues")
    public void removeValues(String[] keys) {
        KeyValueStore.INSTANCE.removeAll(keys);
    }

}

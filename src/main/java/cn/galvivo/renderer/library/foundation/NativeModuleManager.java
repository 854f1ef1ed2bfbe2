/*
 * Process-wide registry that maps module names to NativeModule instances and is reached through
 * the static instance field.
 */
package cn.galvivo.renderer.library.foundation;

import java.util.HashMap;
import java.util.Map;

public class NativeModuleManager {

    public static NativeModuleManager instance = new NativeModuleManager();

    public static NativeModuleManager getInstance() {
        return instance;
    }

    private Map<String, NativeModule> mModuleMap;

    public NativeModuleManager() {
        mModuleMap = new HashMap<String, NativeModule>();
    }

    public NativeModule getNativeModule(String module) {
        return mModuleMap.get(module);
    }

    /**
     * Only this write is synchronized; registering the same name twice replaces the earlier
     * module.
     */
    public synchronized void registerModule(String name, NativeModule module) {
        mModuleMap.put(name, module);
    }

    /**
     * A name that was never registered gives null from the map, so the registerNativeClass call
     * then throws NullPointerException.
     */
    public void registerModuleClass(String moduleName) {
        NativeModule module = getNativeModule(moduleName);
        module.registerNativeClass();
    }

}

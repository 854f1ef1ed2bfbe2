package app.util2;

import util.KvStore;

/**
 * The last settings answer the app received (key "app_settings": the settings JSON), kept in the
 * app's key-value store so it outlives the process.
 */
public enum AppSettingsCache {
    INSTANCE;

    public void putString(String key, String value) {
        KvStore.put(key, value);
    }
}

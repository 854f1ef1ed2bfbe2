/*
 * Wraps the KvStore singleton with typed getters and setters, where each pair reads and writes one
 * fixed string key, so callers never handle keys directly. The single enum constant INS is the
 * process-wide access point. It holds no fields of its own, so every value lives only in KvStore.
 * Keys come either from the public constants below, which other code can also pass to KvStore, or
 * from string literals repeated in a getter and its setter.
 */
package cn.galvivo.network;

import util.KvStore;

public enum MMKVHelper {
    /**
     * Enum singleton: the JVM creates INS once, and it cannot be instantiated anywhere else.
     */
    INS;
    /**
     * The key strings are the storage identity, so renaming a value here orphans whatever was
     * saved under the old string.
     */
    public static final String UPGRADE_KEY = "upgrade_key";

    public static final String INDEX_ANDROID_JS_KEY = "index_android_js_key";
    public static final String EVVIVO_ASSETS_FILES_COUNT = "evvivo_assets_files_count";
    public static final String CURRENT_DATE = "current_date";
    public static final String STAY_ONLINE_TIME = "stay_online_time";
    public static final String VENDOR_MANIFEST_JSON_KEY = "vendor_manifest_json_key";
    public static final String VENDOR_ANDROID_JS_KEY = "vendor_android_js_key";
    public static final String HAS_SHOW_LOGIN = "has_show_login";
    public static final String PUBLISH_IN_PROGRESS = "publish_in_progress";
    public static final String LOCAL_KEY = "local_key";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String BUNDLE_URL = "bundle_url";
    public static final String BUNDLE_VERSION = "bundle_version";
    public static final String BUNDLE_ETAG = "bundle_etag";
    public static final String UPDATE = "update";
    public static final String UPDATE_INTRO = "update_intro";
    public static final String UPDATE_URL = "upgrade_url";
    public static final String UPDATE_UPGRADE = "update_upgrade";
    public static final String MESSAGE_HONOR_ID = "message_honor_id";
    public static final String STATS_COUNT = "stats_count";
    public static final String STATS_INTERVAL = "stats_interval";
    public static final String STATS_URL = "stats_url";
    public static final String STUDIO_ENTRANCE = "studio_entrance";
    public static final String H5_AGREEMENT = "agreement";
    public static final String PERMISSION_IS_CONFUSED_STORAGE = "is_confused_storage";
    public static final String PERMISSION_IS_CONFUSED_LOCATION = "is_confused_location";
    public static final String PERMISSION_IS_CONFUSED_PHONE = "is_confused_phone";
    public static final String OPEN_SCREEN_TIME = "open_screen_time";
    public static final String OPEN_SCREEN_TYPE = "open_screen_type";
    public static final String OPEN_SCREEN_ROUTE = "open_screen_route";
    public static final String OPEN_SCREEN_ETAG = "open_screen_etag";
    public static final String OPEN_SCREEN_PATH = "open_screen_path";
    public static final String NOTIFICATION_CHANNEL_ID_CREATED = "is_channel_id_created";


    /**
     * Returns whatever KvStore gives for a missing key; this class adds no default of its own.
     */
    public String getIndexAndroidJsKey() {
        return KvStore.INSTANCE.getString(INDEX_ANDROID_JS_KEY);
    }

    public void setIndexAndroidJsKey(String indexAndroidJsKey) {
        KvStore.INSTANCE.put(INDEX_ANDROID_JS_KEY, indexAndroidJsKey);
    }

    /**
     * Each key is written and read with a single type: this count goes in through the int put
     * overload and must come back through getInt.
     */
    public int getEvvivoAssetsFilesCount() {
        return KvStore.INSTANCE.getInt(EVVIVO_ASSETS_FILES_COUNT);
    }

    public void setEvvivoAssetsFilesCount(int evvivoAssetsFilesCount) {
        KvStore.INSTANCE.put(EVVIVO_ASSETS_FILES_COUNT, evvivoAssetsFilesCount);
    }

    public String getCurrentDate() {
        return KvStore.INSTANCE.getString(CURRENT_DATE);
    }

    public void setCurrentDate(String currentDate) {
        KvStore.INSTANCE.put(CURRENT_DATE, currentDate);
    }

    public long getStayOnlineTime() {
        return KvStore.INSTANCE.getLong(STAY_ONLINE_TIME);
    }

    public void setStayOnlineTime(long stayOnlineTime) {
        KvStore.INSTANCE.put(STAY_ONLINE_TIME, stayOnlineTime);
    }

    public String getUpgradeKey() {
        return KvStore.INSTANCE.getString(UPGRADE_KEY);
    }

    public void setUpgradeKey(String upgradeKey) {
        KvStore.INSTANCE.put(UPGRADE_KEY, upgradeKey);
    }

    /**
     * oaid_status is a literal used in both the getter and the setter; the two must stay
     * identical, or reads will miss the stored value.
     */
    public int getOaidStatus() {
        return KvStore.INSTANCE.getInt("oaid_status");
    }

    public void setOaidStatus(int oaidStatus) {
        KvStore.INSTANCE.put("oaid_status", oaidStatus);
    }

    public int getElderMode() {
        return KvStore.INSTANCE.getInt("elder_mode");
    }

    public void setElderMode(int elderMode) {
        KvStore.INSTANCE.put("elder_mode", elderMode);
    }

    /**
     * Until setRequestLocation has been called once, this returns whatever KvStore reports for an
     * unset boolean key.
     */
    public boolean isRequestLocation(){
        return KvStore.INSTANCE.getBoolean("is_request_location");
    }

    public void setRequestLocation(boolean requestLocation) {
        KvStore.INSTANCE.put("is_request_location", requestLocation);
    }

    public int getLocationStatus() {
        return KvStore.INSTANCE.getInt("location_status");
    }

    public void setLocationStatus(int locationStatus) {
        KvStore.INSTANCE.put("location_status", locationStatus);
    }

    public boolean isRequestNotification(){
        return KvStore.INSTANCE.getBoolean("is_request_notification");
    }

    public void setRequestNotification(boolean requestNotification) {
        KvStore.INSTANCE.put("is_request_notification", requestNotification);
    }

    public String getLocalKey() {
        return KvStore.INSTANCE.getString(LOCAL_KEY);
    }

    public void setLocalKey(String localKey) {
        KvStore.INSTANCE.put(LOCAL_KEY, localKey);
    }

    /**
     * The stored key is permission_tip, which differs from the method name, so search for this
     * literal rather than the accessor name when tracing the value.
     */
    public boolean isShowedPermissionTip() {
        return KvStore.INSTANCE.getBoolean("permission_tip");
    }

    public void setShowedPermissionTip(boolean showedPermissionTip) {
        KvStore.INSTANCE.put("permission_tip", showedPermissionTip);
    }

    public boolean isShowedElderMode() {
        return KvStore.INSTANCE.getBoolean("is_show_elder_mode");
    }

    public void setShowedElderMode(boolean showElderMode) {
        KvStore.INSTANCE.put("is_show_elder_mode",showElderMode);
    }

    public int getLoginHistory() {
        return KvStore.INSTANCE.getInt("login_history");
    }

    public void setLoginHistory(int loginHistory) {
        KvStore.INSTANCE.put("login_history",loginHistory);
    }

    /**
     * is_agree_policy is a separate key from the PRIVACY_POLICY constant; this accessor reads and
     * writes only the literal.
     */
    public boolean isAgreePolicy() {
        return KvStore.INSTANCE.getBoolean("is_agree_policy");
    }

    public void setAgreePolicy(boolean agreePolicy) {
        KvStore.INSTANCE.put("is_agree_policy",agreePolicy);
    }

    /**
     * The vendor JS value and the vendor manifest value use separate keys, so setting one never
     * changes the other.
     */
    public String getVendorAndroidJsKey() {
        return KvStore.INSTANCE.getString(VENDOR_ANDROID_JS_KEY);
    }

    public void setVendorAndroidJsKey(String mainAndroidJsKey) {
        KvStore.INSTANCE.put(VENDOR_ANDROID_JS_KEY, mainAndroidJsKey);
    }

    public String getVendorManifestJsonKey() {
        return KvStore.INSTANCE.getString(VENDOR_MANIFEST_JSON_KEY);
    }

    public void setVendorManifestJsonKey(String mainAndroidJsKey) {
        KvStore.INSTANCE.put(VENDOR_MANIFEST_JSON_KEY, mainAndroidJsKey);
    }

}

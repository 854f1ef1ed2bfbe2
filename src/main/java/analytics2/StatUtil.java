/*
 * Static analytics hub with two paths. Integer-coded events are wrapped by buildEventJson with
 * type, time, network and user, then queued on the StatWriter. String-id events go to Sensors
 * Analytics as AppEvent and, when the DeviceInfoProvider lists them, also to EventReporter. Shared
 * static fields hold the current and previous activity and fragment, a page saved on
 * backgrounding, serial-event progress and open target events. startThreads must run first,
 * because writeEvent drops events while no writer exists. flush rotates the writer's log and wakes
 * StatUploader; app start, foreground, a late backgrounding and the timer thread call it.
 */
package analytics2;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.utilcode.util.NetworkUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.core.SACoreHelper;
import com.sensorsdata.analytics.android.sdk.core.event.InputData;
import com.sensorsdata.analytics.android.sdk.internal.beans.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.AppConfig;
import app.util2.DeviceInfo;
import app.util2.JsonUtils;
import app.util2.LogUtils2;
import app.util2.SystemInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatUtil {

    /**
     * Page state: onActivitySwitch and onFragmentSwitch shift these current values into the
     * previous ones, and buildPageInfo reads the activity pair.
     */
    public static String currentActivityName;
    public static String previousActivityName;
    public static JSONObject currentPageParams;
    public static JSONObject previousPageParams;
    public static String currentFragmentName;
    public static String previousFragmentName;
    public static JSONObject fragmentParams;
    public static JSONObject previousFragmentParams;
    public static DeviceInfoProvider deviceInfoProvider;
    /**
     * Filled by onAppBackground from the current fragment, preferred by buildPageInfo, and cleared
     * by onAppForeground only after its own event has used it.
     */
    public static String savedPageName = null;
    public static JSONObject savedPageParams = null;
    public static String appStartEvent = "app_start";
    public static String appForegroundEvent = "app_foreground";
    public static String appBackgroundEvent = "app_background";
    public static String deviceManufacturer = Build.MANUFACTURER;
    public static int flushThreshold = 100;
    public static String appChannel = "";
    public static String appVersion = "";
    public static String appKey = "";
    public static String deviceOsVersion = Build.VERSION.RELEASE;
    public static String deviceSerial = SystemInfo.getDeviceSerial();
    public static String deviceBrand = SystemInfo.getDeviceBrand();
    /**
     * One hour of the timer thread's one-second ticks. startThreads reads it once, so a later
     * setSessionTimeout does not change a running timer.
     */
    public static int sessionTimeoutSeconds = 60 * 60;
    public static StatWriter statWriter;
    public static TimerThread timerThread;
    /**
     * Set by flush; onAppBackground flushes only when more than flushIntervalMillis has passed
     * since this time.
     */
    public static long lastFlushTime = 0L;
    public static long flushIntervalMillis = 30000;
    /**
     * Per group id, the ordered event ids onStrictSerialEvent accepts; serialEventIndexes holds
     * the position of the next one expected.
     */
    public static Map<Integer, List<Integer>> serialEventGroups = new HashMap<>();
    public static Map<Integer, Integer> serialEventIndexes = new HashMap<>();
    /**
     * Open target events: onTargetEvent records only ids found here, and finishTargetEvent removes
     * them.
     */
    public static Set<Integer> targetEventIds = new HashSet<>();
    /**
     * Seconds counted by the timer thread since its last reset. flush resets it, so any flush
     * pushes the next timed flush back by a full session timeout.
     */
    public static int timerCounter = 0;

    /**
     * Closes the target with result 2; onAppBackground uses this for every target still open.
     */
    public static void abortTargetEvent(int targetId) {
        finishTargetEvent(targetId, 2, null);
    }

    /**
     * False when there is no provider or its list is null or empty; otherwise a plain membership
     * test on the id.
     */
    public static boolean isTrackedEvent(String eventId) {
        DeviceInfoProvider provider = deviceInfoProvider;
        if (provider == null) {
            return false;
        }
        ArrayList<String> stringList = provider.getTrackedEvents();
        if (CollectionUtils.isEmpty(stringList)) {
            return false;
        }
        return stringList.contains(eventId);
    }

    public static void endTargetEvent(int targetId) {
        endTargetEventWithData(targetId, null);
    }

    public static void endTargetEventWithData(int targetId, JSONObject params) {
        finishTargetEvent(targetId, 0, params);
    }

    public static void failTargetEvent(int targetId) {
        failTargetEventWithData(targetId, null);
    }

    public static void failTargetEventWithData(int targetId, JSONObject params) {
        finishTargetEvent(targetId, 1, params);
    }

    /**
     * Sends the closing record (second value 0, then the result: 0 end, 1 fail, 2 abort) before
     * removing the id, because onTargetEvent ignores ids no longer in the set. A second finish for
     * the same id therefore sends nothing.
     */
    public static void finishTargetEvent(int targetId, int result, JSONObject params) {
        onTargetEvent(targetId, 0, result, params);
        targetEventIds.remove(targetId);
    }

    /**
     * Builds the envelope shared by every integer-coded event: the type code, the current time, a
     * network label, the user id and the nested params. Params are left out when null.
     */
    public static JSONObject buildEventJson(int i, JSONObject params) {
        JSONObject json = new JSONObject();
        try {
            json.put("", i);
            json.put("", System.currentTimeMillis());
            String netType;
            // Maps NetworkUtils' type to a label; any type not listed, including none, takes the
            // default branch.
            switch (NetworkUtils.getNetworkType()) {
                case NETWORK_2G:
                    netType = "";
                    break;
                case NETWORK_3G:
                    netType = "";
                    break;
                case NETWORK_4G:
                    netType = "";
                    break;
                case NETWORK_WIFI:
                    netType = "";
                    break;
                default:
                    netType = "";
                    break;
            }
            json.put("net", netType);
            Integer userId2 = getUserId2();
            // The user id goes in only when a provider gives a positive value; null or 0 leaves it
            // out.
            if (userId2 != null && userId2.intValue() > 0) {
                json.put("", userId2);
            }
            if (params != null) {
                json.put("", params);
            }
            return json;
        } catch (JSONException e) {
            LogUtils2.logException(e);
            return json;
        }
    }

    public static String getAppChannel() {
        return appChannel;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    public static String getCurrentFragmentName() {
        return currentFragmentName;
    }

    public static String getPreviousFragmentName() {
        return previousFragmentName;
    }

    public static String getDeviceBrand() {
        return deviceBrand;
    }

    /**
     * With a provider set, its id is used, even if null; AppConfig's value is only the fallback
     * when no provider exists.
     */
    public static String getDeviceId2() {
        DeviceInfoProvider provider = deviceInfoProvider;
        return provider != null ? provider.getDeviceId() : AppConfig.deviceId;
    }

    public static String getDeviceSerial() {
        return deviceSerial;
    }

    public static int getFlushThreshold() {
        return flushThreshold;
    }

    public static String getManufacturer() {
        return deviceManufacturer;
    }

    public static String getOaid2() {
        DeviceInfoProvider provider = deviceInfoProvider;
        return provider != null ? provider.getOaid() : AppConfig.oaid;
    }

    public static String getSecondaryDeviceId() {
        DeviceInfoProvider provider = deviceInfoProvider;
        return provider != null ? provider.getSecondaryId() : AppConfig.secondaryDeviceId;
    }

    public static int getSessionTimeout() {
        return sessionTimeoutSeconds;
    }

    public static synchronized int getTimerCounter() {
        return timerCounter;
    }

    public static Integer getUserId2() {
        DeviceInfoProvider provider = deviceInfoProvider;
        if (provider != null) {
            return provider.getUserId();
        }
        return null;
    }

    /**
     * Post-increment: returns the value before adding one.
     */
    public static synchronized int incrementTimerCounter() {
        return timerCounter++;
    }

    /**
     * Gates flush: with no provider, or a disabled one, nothing is rotated or uploaded.
     */
    public static boolean isDeviceReady() {
        DeviceInfoProvider provider = deviceInfoProvider;
        return provider != null && provider.isEnabled();
    }

    /**
     * Saves the fragment page first, so the background event and the next foreground event report
     * it through buildPageInfo.
     */
    public static void onAppBackground() {
        savedPageName = currentFragmentName;
        savedPageParams = fragmentParams;

        // Iterates over an array copy because abortTargetEvent removes ids from the set; removing
        // during direct iteration of a HashSet would throw ConcurrentModificationException.
        for (Object targetEventObj : targetEventIds.toArray()) {
            if (targetEventObj instanceof Integer) {
                abortTargetEvent(((Integer) targetEventObj).intValue());
            }
        }

        JSONObject buildPageInfo = buildPageInfo();
        enqueueEvent(4, buildPageInfo);
        onStringIdEvent(appBackgroundEvent, buildPageInfo);
        // Example: last flush at 0 ms and background at 20000 ms gives 20000, not above 30000, so
        // no flush. Background at 45000 ms does flush.
        if (System.currentTimeMillis() - lastFlushTime > flushIntervalMillis) {
            flush();
        }
    }

    /**
     * Page info is built before the saved page is cleared, so the foreground event carries the
     * page that was left.
     */
    public static void onAppForeground() {
        JSONObject buildPageInfo = buildPageInfo();
        enqueueEvent(3, buildPageInfo);
        onStringIdEvent(appForegroundEvent, buildPageInfo);
        flush();
        savedPageName = null;
        savedPageParams = null;
    }

    /**
     * Sends the Sensors start event, then a type-2 record with no params.
     */
    public static void onAppLaunch() {
        onStringIdEvent(appStartEvent);
        trackEventType(2);
    }

    /**
     * Page records share type 5; a flag of 0 marks an end or switch and 1 a start, for activities,
     * fragments and classes alike.
     */
    public static void onClassPageEnd(Class cls, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            json.put("", cls.getName());
            json.put("", 0);
            if (params != null) {
                json.put("", params);
            }
            enqueueEvent(5, json);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    public static void onClassPageStart(Class cls, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            json.put("", cls.getName());
            json.put("", 1);
            if (params != null) {
                json.put("", params);
            }
            enqueueEvent(5, json);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    /**
     * Every integer onEvent overload ends in the three-argument form, which enqueues a type-6
     * record; the missing second value defaults to 0.
     */
    public static void onEvent(int i) {
        onEvent(i, 0, null);
    }

    public static void onEvent(int i, int i2, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            json.put("", i);
            json.put("", i2);
            if (params != null) {
                json.put("", params);
            }
            enqueueEvent(6, json);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    public static void onEvent(int i, int i2) {
        onEvent(i, i2, null);
    }

    public static void onEvent(int i, JSONObject params) {
        onEvent(i, 0, params);
    }

    public static void onEvent(int i, Map<String, ?> map) {
        onEvent(i, new JSONObject(map));
    }

    /** MainFindPageAdapter's name (EventTracker.trackEvent) for onEvent with values. */
    public static void trackEvent(int i, Map<String, ?> map) {
        onEvent(i, map);
    }

    /** An event with the given values, in order (the live room's tracker). */
    public static void track(int i, Object... values) {
        // Each value is turned to text with String.valueOf, so a null argument becomes the text
        // "null". The list is sent as a JSON array under "values".
        List<String> list = new java.util.ArrayList<>();
        for (Object value : values) {
            list.add(String.valueOf(value));
        }
        onEvent(i, "values", list);
    }

    public static void onEvent(int i, String key, List<String> list) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, new JSONArray(list));
            onEvent(i, params);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    /**
     * The int argument is not read. Params go in as a string, not a nested object. The AppEvent is
     * tracked even when building the JSON failed.
     */
    public static void onEvent(String eventId, int i, JSONObject params) {
        JSONObject json = new JSONObject();
        try {
            if (eventId != null) {
                json.put("event_id", eventId);
            }
            if (params != null) {
                json.put("event_data", params.toString());
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        SensorsDataAPI.sharedInstance().track("AppEvent", json);
    }

    public static void onEvent(String eventId, JSONObject params) {
        onStringIdEvent(eventId, params);
    }

    /**
     * Stores params as the fragment's params only when non-null; the current fragment name is not
     * changed here.
     */
    public static void onFragmentStart(Fragment fragment, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            json.put("", fragment.getClass().getName());
            json.put("", 1);
            if (params != null) {
                json.put("", params);
                fragmentParams = params;
            }
            enqueueEvent(5, json);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    /**
     * Shifts the current fragment and its params into the previous ones; activity state is left
     * alone.
     */
    public static void onFragmentSwitch(Fragment fragment, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            String name = fragment.getClass().getName();
            json.put("", fragment.getClass().getName());
            json.put("", 0);
            if (params != null) {
                json.put("", params);
            }
            // The old params are read before anything is overwritten, so the previous values come
            // from the fragment being left.
            JSONObject oldFragmentParams = fragmentParams;
            previousFragmentName = currentFragmentName;
            previousFragmentParams = oldFragmentParams;
            currentFragmentName = name;
            fragmentParams = params;
            enqueueEvent(5, json);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    public static void onStrictSerialEvent(int groupId, int eventId) {
        onStrictSerialEvent(groupId, eventId, 0, null);
    }

    public static void onStrictSerialEvent(int groupId, int eventId, int i3, JSONObject params) {
        // A serial group accepts its ids only in order. Example: group 3 set to [10, 20]; the
        // index starts at 0, so event 20 is ignored, event 10 is recorded and moves the index to
        // 1, then 20 is recorded and moves it to 2.
        List<Integer> list = serialEventGroups.get(Integer.valueOf(groupId));
        if (list == null) {
            return;
        }
        Integer num = serialEventIndexes.get(Integer.valueOf(groupId));
        // Stops for an unknown group, a finished sequence (index at or past the list size) or an
        // event id other than the one expected. Nothing is recorded until setSerialEventGroup
        // resets the group.
        if (num == null || num.intValue() >= list.size() || eventId != list.get(num.intValue()).intValue()) {
            return;
        }
        // The index advances before the record is built, so a JSON error still consumes the step.
        Integer numInt = num + 1;
        serialEventIndexes.put(Integer.valueOf(groupId), numInt);
        try {
            JSONObject json = new JSONObject();
            json.put("", groupId);
            json.put("", eventId);
            json.put("", i3);
            if (params != null) {
                json.put("", params);
            }
            enqueueEvent(7, json);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    public static void onStrictSerialEvent(int groupId, int eventId, int i3) {
        onStrictSerialEvent(groupId, eventId, i3, null);
    }

    public static void onStrictSerialEvent(int groupId, int eventId, JSONObject params) {
        onStrictSerialEvent(groupId, eventId, 0, params);
    }

    public static void onStringIdEvent(String eventId) {
        onEvent(eventId, 0, null);
    }

    public static void onStringIdEvent(String eventId, Map<String, ?> map) {
        onStringIdEvent(eventId, new JSONObject(map));
    }

    public static void onStringIdEvent(String eventId, JSONObject params) {
        onEvent(eventId, 0, params);
    }

    public static void onTargetEvent(int targetId, int i2) {
        onTargetEvent(targetId, i2, null);
    }

    /**
     * Records type 8 only for open target ids; unknown ids are dropped silently.
     */
    public static void onTargetEvent(int targetId, int i2, int result, JSONObject params) {
        try {
            if (!targetEventIds.contains(Integer.valueOf(targetId))) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("", targetId);
            json.put("", i2);
            json.put("", result);
            if (params != null) {
                json.put("", params);
            }
            enqueueEvent(8, json);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    public static void onTargetEvent(int targetId, int i2, JSONObject params) {
        onTargetEvent(targetId, i2, 0, params);
    }

    /**
     * Records an activity start only; the current activity name is changed by onActivitySwitch,
     * not here.
     */
    public static void onActivityStart(Context context, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            json.put("", context.getClass().getName());
            json.put("", 1);
            if (params != null) {
                json.put("", params);
            }
            enqueueEvent(5, json);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    public static void onActivitySwitch(Context context, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            String name = context.getClass().getName();
            json.put("", name);
            json.put("", 0);
            if (params != null) {
                json.put("", params);
            }
            // Every current value, fragment included, moves to previous, and the fragment state is
            // cleared because a new activity starts with no fragment.
            previousActivityName = currentActivityName;
            previousPageParams = currentPageParams;
            previousFragmentName = currentFragmentName;
            previousFragmentParams = fragmentParams;
            currentActivityName = name;
            currentPageParams = params;
            currentFragmentName = null;
            fragmentParams = null;
            enqueueEvent(5, json);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
    }

    /**
     * Reports device maker, model, OS version, brand and the given long as a type-1 record.
     */
    public static void onAppStart(long j) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("", getManufacturer());
            params.put("", DeviceInfo.getModel());
            params.put("", DeviceInfo.getSystemVersion());
            params.put("", getDeviceBrand());
            params.put("", j);
            enqueueEvent(1, params);
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
        // Flushes even when building the record failed, so earlier queued events still go out.
        flush();
    }

    /**
     * Enqueues a bare record of the given type; buildEventJson adds time, network and user.
     */
    public static void trackEventType(int i) {
        enqueueEvent(i, null);
    }

    public static void setAppChannel(String channel) {
        appChannel = channel;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    /**
     * A null value is ignored, so it cannot clear the current params.
     */
    public static void setCurrentPageParams(JSONObject params) {
        if (params != null) {
            currentPageParams = params;
        }
    }

    public static void setDeviceInfoProvider(DeviceInfoProvider provider) {
        deviceInfoProvider = provider;
    }

    public static void setFlushThreshold(int threshold) {
        flushThreshold = threshold;
    }

    public static synchronized int setTimerCounter(int count) {
        timerCounter = count;
        return count;
    }

    public static void setSessionTimeout(int seconds) {
        sessionTimeoutSeconds = seconds;
    }

    /**
     * Setting a group restarts its sequence at index 0. A null or empty list only removes the
     * group. The caller's list is stored itself, not copied.
     */
    public static void setSerialEventGroup(int groupId, List<Integer> list) {
        removeSerialEventGroup(groupId);
        if (list != null && list.size() > 0) {
            serialEventGroups.put(Integer.valueOf(groupId), list);
            serialEventIndexes.put(Integer.valueOf(groupId), 0);
        }
    }

    public static void trackEvent2(String eventId, JSONObject params) {
        sendEvent(eventId, params, false);
    }

    /**
     * Adds $screen_name into the caller's object, not a copy, when it is missing, creating an
     * object when params is null.
     */
    public static void trackPageLeave(String screenName, JSONObject params) {
        if (params == null) {
            params = new JSONObject();
        }
        try {
            if (!params.has("")) {
                params.put("", screenName);
            }
            if (!params.has("$screen_name")) {
                params.put("$screen_name", screenName);
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        JSONObject props = params;
        // The leave event is handed to Sensors' track queue and built when that runnable runs.
        SACoreHelper.getInstance().trackQueueEvent(new Runnable() {
            @Override
            public void run() {
                SensorsDataAPI.sharedInstance().getSAContextManager()
                        .trackEvent(new InputData().setEventName("$AppPageLeave").setProperties(props)
                                .setEventType(EventType.TRACK));
            }
        });
    }

    /** The live room's name for trackKeyValueEvent. */
    public static void trackEvent(String eventId, KeyValueEvent... events) {
        trackKeyValueEvent(eventId, events);
    }

    public static void trackKeyValueEvent(String eventId, KeyValueEvent... events) {
        trackKeyValueEventsWithParams(eventId, null, events);
    }

    /**
     * Null entries and entries with a null key are skipped; for a repeated key the later value
     * wins.
     */
    public static void trackKeyValueEventsWithParams(String eventId, Map<String, Object> map, @NonNull KeyValueEvent... events) {
        HashMap hashMap = new HashMap();
        for (KeyValueEvent k : events) {
            if (!(k == null || k.key == null)) {
                hashMap.put(k.key, k.value);
            }
        }
        if (map != null) {
            // The extra map is nested as a whole under privateParams, not merged with the
            // key-value pairs.
            hashMap.put("privateParams", map);
        }
        sendEvent(eventId, JsonUtils.mapToJsonObject(hashMap), false);
    }

    /**
     * Like trackPageLeave, this sets $screen_name on the given object only when it is missing.
     */
    public static void trackPageView(String screenName, JSONObject params) {
        if (params == null) {
            params = new JSONObject();
        }
        try {
            if (!params.has("$screen_name")) {
                params.put("$screen_name", screenName);
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        SensorsDataAPI.sharedInstance().trackViewScreen(screenName, params);
    }

    public static void trackPlainEvent(String eventId, boolean z) {
        sendEvent(eventId, null, false);
    }

    /**
     * The push details are nested only when id is non-null; a null channel is left out by
     * JSONObject.put.
     */
    public static void reportPush(String id, String channel) {
        JSONObject params = new JSONObject();
        try {
            params.put("", "push");
            JSONObject pushInfo = null;
            if (id != null) {
                pushInfo = new JSONObject();
                pushInfo.put("", id);
                pushInfo.put("channel", channel);
                params.put("", pushInfo);
            }
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
        sendWebEvent(params);
    }

    /**
     * The URL is nested only when non-null; either way a type-9 record is sent.
     */
    public static void reportWebUrl(String url) {
        JSONObject params = new JSONObject();
        try {
            params.put("", "");
            JSONObject urlInfo = null;
            if (url != null) {
                urlInfo = new JSONObject();
                urlInfo.put("url", url);
                params.put("", urlInfo);
            }
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }
        sendWebEvent(params);
    }

        /**
         * Every call is logged first. Within this class all callers pass false, so events go to
         * Sensors and, when tracked, to EventReporter as well.
         */
        public static void sendEvent(String eventId, JSONObject extraParams, boolean isDirect) {
            StringBuilder sb = new StringBuilder();
            sb.append("eventId JSONObject : ");
            sb.append(eventId);
            sb.append(", sendEvent : param = ");
            sb.append(extraParams);
            LogUtils2.logWithTag("StatUtil", sb.toString());

            // 如果直接上报，就直接 push，不走本地过滤逻辑
            if (isDirect) {
                EventReporter.pushEvent(eventId, extraParams);
            } else {
                // 先作为 AppEvent 上报到神策
                onStringIdEvent(eventId, extraParams);
                // 只有在上报列表中的事件才额外 push
                if (isTrackedEvent(eventId)) {
                    EventReporter.pushEvent(eventId, extraParams);
                }
            }
        }

    /**
     * Web and push reports both become type-9 records on the StatWriter queue.
     */
    public static void sendWebEvent(JSONObject params) {
        enqueueEvent(9, params);
    }

    public static void enqueueEvent(int eventType, JSONObject params) {
        writeEvent(buildEventJson(eventType, params));
    }

    /**
     * Events are dropped without an error while startThreads has not created the writer, and also
     * when the event is null.
     */
    public static void writeEvent(JSONObject event) {
        StatWriter writer = statWriter;
        if (writer != null && event != null) {
            writer.enqueue(event);
        }
    }

    // Prefers the page saved when the app went to background, otherwise the current activity
    public static JSONObject buildPageInfo() {
        // Returns null when nothing is saved and there is no activity information; the event then
        // carries no page params.
        JSONObject json = null;
        try {
            if (savedPageName != null || savedPageParams != null) {
                json = new JSONObject();
                if (savedPageName != null) {
                    json.put("", savedPageName);
                }
                if (savedPageParams != null) {
                    json.put("", savedPageParams);
                }
            } else if (currentActivityName != null || currentPageParams != null) {
                json = new JSONObject();
                if (currentActivityName != null) {
                    json.put("", currentActivityName);
                }
                if (currentPageParams != null) {
                    json.put("", currentPageParams);
                }
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return json;
    }

    /**
     * Rotating the log before waking StatUploader, then resetting the timer, restarts the session
     * countdown after each flush.
     */
    public static void flush() {
        if (isDeviceReady()) {
            StatWriter writer = statWriter;
            if (writer != null) {
                writer.rotateLog();
            }
            // notify requires holding the uploader's monitor, hence the synchronized block; a
            // thread waiting on that object is woken to upload.
            synchronized (StatUploader.getInstance()) {
                StatUploader.getInstance().notify();
            }
            lastFlushTime = System.currentTimeMillis();
            setTimerCounter(0);
        }
    }

    /**
     * Call once before any event: it creates the writer that writeEvent needs and starts the
     * uploader and the timer.
     */
    public static void startThreads() {
        StatWriter writer = new StatWriter();
        statWriter = writer;
        writer.start();
        StatUploader.getInstance().start();
        int sessionTimeout = getSessionTimeout();
        // The timeout is captured here; the running thread never rereads sessionTimeoutSeconds.
        timerThread = new TimerThread("timer-thread") {
            @Override
            public void run() {
                super.run();
                setTimerCounter(0);
                // The loop never exits: after a timeout the counter returns to 0, so it keeps
                // ticking once per second. An interrupt only cuts one sleep short.
                while (getTimerCounter() < sessionTimeout) {
                    incrementTimerCounter();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtils2.logException(e);
                    }
                    // At the timeout it flushes only while the app is active, then resets the
                    // counter either way.
                    if (getTimerCounter() >= sessionTimeout) {
                        if (AppInfoUtil.isAppActive()) {
                            flush();
                        }
                        setTimerCounter(0);
                    }
                }
            }
        };
        timerThread.start();
    }

    public static void removeSerialEventGroup(int groupId) {
        serialEventGroups.remove(Integer.valueOf(groupId));
        serialEventIndexes.remove(Integer.valueOf(groupId));
    }

    public static class TimerThread extends Thread {
        public TimerThread(String name) {
            setName(name);
            // Priority 10 is Thread.MAX_PRIORITY.
            setPriority(10);
        }
    }

    /**
     * Supplies the tracked-event list, the enabled flag that gates flush, the device identifiers
     * used ahead of the AppConfig values, and the user id.
     */
    public interface DeviceInfoProvider {
        ArrayList<String> getTrackedEvents();

        boolean isEnabled();

        String getDeviceId();

        String getSecondaryId();

        String getOaid();

        Integer getUserId();
    }
}

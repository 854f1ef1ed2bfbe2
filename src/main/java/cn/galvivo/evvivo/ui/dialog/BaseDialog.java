/*
 * Base for dialogs that report analytics page-view and page-leave events. onStart records
 * startTime and, when isPageTrackEnabled is true, builds start properties and sends a page view.
 * onStop records stopTime and sends a page leave whose properties reuse the start properties and
 * add the time shown. The public time and property fields carry state between the two callbacks.
 * isPageTrackEnabled returns false here, so nothing is sent unless a subclass overrides it.
 */
package cn.galvivo.evvivo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import com.sensorsdata.analytics.android.autotrack.core.business.SAPageTools;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.util.JSONUtils;

import cn.galvivo.util.LogUtil;

import org.json.JSONObject;

public class BaseDialog extends Dialog implements ScreenAutoTracker {
    public long startTime;
    public long stopTime;
    public JSONObject startProperties;
    public JSONObject stopProperties;

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Hook for subclasses. A non-null result is serialized into the "event_data" property by
     * getTrackProperties.
     */
    public JSONObject getEventData() {
        return null;
    }

    public String getPageTitle() {
        return null;
    }

    /**
     * Starts from getTrackProperties, or from an empty object when that returns null. It adds
     * $referrer, $referrer_title and $title only when the key is absent and the value is
     * non-empty, so values a subclass supplies win. Any exception is logged, and the object as
     * built so far is returned.
     */
    public JSONObject buildStartProperties() {
        JSONObject properties = null;
        try {
            properties = getTrackProperties();
            if (properties == null) {
                properties = new JSONObject();
            }

            // 获取referrer, referrerTitle
            String referrer = SAPageTools.getReferrer();
            if (!properties.has("$referrer") && !TextUtils.isEmpty(referrer)) {
                properties.put("$referrer", referrer);
            }

            String referrerTitle = SAPageTools.getReferrerTitle();
            if (!properties.has("$referrer_title") && !TextUtils.isEmpty(referrerTitle)) {
                properties.put("$referrer_title", referrerTitle);
            }

            // 获取页面特有属性
            String title = getPageTitle();
            if (!properties.has("$title") && !TextUtils.isEmpty(title)) {
                properties.put("$title", title);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return properties;
    }

    public JSONObject buildStopProperties() {
        JSONObject properties = null;
        try {
            properties = getTrackProperties();
            if (properties == null) {
                properties = new JSONObject();
            }
            // Merging the start properties makes the leave event carry the same referrer and
            // title. The title is added here only when no start properties exist.
            if (startProperties != null) {
                JSONUtils.mergeJSONObject(startProperties, properties);
            } else {
                String title = getPageTitle();
                if (!properties.has("$title") && !TextUtils.isEmpty(title)) {
                    properties.put("$title", title);
                }
            }

            // A missing stopTime becomes the current time. If startTime is also missing, it is set
            // equal to stopTime, which gives a duration of 0.
            if (stopTime <= 0) { //没有埋点stop日志，手动加入对应的停留时长
                stopTime = System.currentTimeMillis();
            }
            if (startTime <= 0) { //没有埋点start日志，手动加入对应的停留时长
                startTime = stopTime;
            }
            // Converts milliseconds to seconds: started at 1000 and stopped at 3500 gives 2500 /
            // 1000 = 2.5.
            float duration = Math.round(stopTime - startTime) / 1000.0f;//单位秒
            properties.put("event_duration", Float.valueOf(duration));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return properties;
    }

    public boolean isPageTrackEnabled() {
        return false;
    }

    @Override
    public JSONObject getTrackProperties() {
        JSONObject properties = null;
        try {
            // Returns null when getEventData returns null. Otherwise the data is stored as its
            // JSON string, not as a nested object.
            JSONObject eventData = getEventData();
            if (eventData != null) {
                properties = new JSONObject();
                properties.put("event_data", eventData.toString());
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return properties;
    }

    @Override
    public String getScreenUrl() {
        // The runtime class name identifies the screen, so each subclass reports under its own
        // name.
        return this.getClass().getName();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Recorded before the tracking check, so every onStop after a show has a start time to
        // measure from.
        startTime = System.currentTimeMillis();
        if (isPageTrackEnabled()) {
            String screenUrl = getScreenUrl();
            // The dialog is registered as the current screen in the page tools only when the SDK's
            // automatic screen-view events are turned off.
            if (SensorsDataAPI.sharedInstance().isAutoTrackEventTypeIgnored(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN)) {
                SAPageTools.setCurrentScreenUrl(screenUrl);
            }
            // Kept in the field so the matching leave event can merge it in onStop.
            startProperties = buildStartProperties();
            StatUtil.trackPageView(screenUrl, startProperties);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTime = System.currentTimeMillis();
        if (isPageTrackEnabled()) {
            stopProperties = buildStopProperties();
            StatUtil.trackPageLeave(getScreenUrl(), stopProperties);
        }
    }
}

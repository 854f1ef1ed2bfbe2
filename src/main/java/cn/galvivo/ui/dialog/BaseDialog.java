/*
 * Wraps an Android Dialog so that, when a subclass turns tracking on, showing and hiding it are
 * reported to StatUtil as a page view and a page leave. onStart stamps startTime and sends
 * buildStartProperties. onStop stamps endTime and sends buildEndProperties, which reuses the start
 * properties and adds the time shown in seconds. Subclasses shape both events through
 * getEventProperties, getTitle and getScreenUrl.
 */
package cn.galvivo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.StatUtil;

import com.sensorsdata.analytics.android.autotrack.core.business.SAPageTools;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.util.JSONUtils;

import app.util2.LogUtils2;

import org.json.JSONObject;

/**
 * 基础Dialog，实现了自动埋点的功能
 */
public class BaseDialog extends Dialog implements ScreenAutoTracker {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Set by onStart and onStop only when tracking is on. If the dialog never started with
     * tracking on, startProperties stays null and buildEndProperties falls back to adding the
     * title alone.
     */
    public JSONObject startProperties;
    public JSONObject endProperties;
    /**
     * Epoch milliseconds, refreshed by onStart and onStop on every show and hide whether or not
     * tracking is on.
     */
    public long startTime;
    public long endTime;

    /**
     * 是否自动追踪页面浏览与浏览时长，子类覆写并返回 true 即开启
     *
     * @return Dialog 是否自动追踪
     */
    public boolean isAutoTrackEnabled() {
        return false;
    }

    @Override
    public String getScreenUrl() {
        // The class name identifies the page, so each subclass reports under its own name.
        return getClass().getName();
    }

    @Override
    public JSONObject getTrackProperties() {
        // Stays null when getEventProperties returns null. Otherwise the whole event object is
        // nested as one JSON string under event_data, not as separate keys.
        JSONObject properties = null;
        try {
            JSONObject eventProperties = getEventProperties();
            if (eventProperties != null) {
                properties = new JSONObject();
                properties.put("event_data", eventProperties.toString());
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return properties;
    }

    public JSONObject getEventProperties() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public JSONObject buildStartProperties() {
        // Starts from getTrackProperties or an empty object. It then adds $referrer,
        // $referrer_title and $title from SAPageTools and getTitle, each only when the key is
        // absent and the value non-empty, so a subclass can preset any of them. On a JSON error
        // the object built so far is returned.
        JSONObject properties = null;
        try {
            properties = getTrackProperties();
            if (properties == null) {
                properties = new JSONObject();
            }
            String lastScreenUrl = SAPageTools.getReferrer();
            if (!properties.has("$referrer")) {
                if (!TextUtils.isEmpty(lastScreenUrl)) {
                    properties.put("$referrer", lastScreenUrl);
                }
            }

            String lastTitle = SAPageTools.getReferrerTitle();
            if (!properties.has("$referrer_title")) {
                if (!TextUtils.isEmpty(lastTitle)) {
                    properties.put("$referrer_title", lastTitle);
                }
            }
            String title = getTitle();
            if (!properties.has("$title") && !TextUtils.isEmpty(title)) {
                properties.put("$title", title);
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return properties;
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        if (isAutoTrackEnabled()) {
            final String screenUrl = getScreenUrl();
            // When the SDK ignores its own page-view event type, the screen URL is still handed to
            // SAPageTools directly.
            boolean appViewScreenIgnored = SensorsDataAPI.sharedInstance().isAutoTrackEventTypeIgnored(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
            if (appViewScreenIgnored) {
                SAPageTools.setCurrentScreenUrl(screenUrl);
            }
            startProperties = buildStartProperties();
            StatUtil.trackPageView(screenUrl, startProperties);

        }
    }


    public JSONObject buildEndProperties() {
        JSONObject properties = null;
        try {
            properties = getTrackProperties();
            if (properties == null) {
                properties = new JSONObject();
            }

            // When start properties exist they are merged with this object through JSONUtils;
            // otherwise only the title is added here.
            if (startProperties != null) {
                JSONUtils.mergeJSONObject(startProperties, properties);
            } else {
                String title = getTitle();
                if (!properties.has("$title") && !TextUtils.isEmpty(title)) {
                    properties.put("$title", title);
                }
            }

            // These fallbacks keep the duration defined: a missing end is taken as now, and a
            // missing start as the end, which gives 0. With startTime 1000 and endTime 3500 the
            // gap is 2500 ms, stored as 2.5 seconds.
            if (endTime <= 0) {
                endTime = System.currentTimeMillis();
            }
            if (startTime <= 0) {
                startTime = endTime;
            }
            properties.put("event_duration", Float.valueOf(Math.round(endTime - startTime) / 1000.0f));
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return properties;
    }


    @Override
    public void onStop() {
        super.onStop();
        // endTime is set before buildEndProperties reads it, so the reported duration ends at this
        // stop.
        endTime = System.currentTimeMillis();
        if (isAutoTrackEnabled()) {
            endProperties = buildEndProperties();
            StatUtil.trackPageLeave(getScreenUrl(), endProperties);
        }
    }
}

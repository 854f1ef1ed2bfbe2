package cn.galvivo.modules.story.ui.activity;

import android.app.Activity;

import com.sensorsdata.analytics.android.autotrack.core.business.SAPageTools;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

import analytics2.StatUtil;
import cn.galvivo.util.LogUtil;

/**
 * Page tracking for the work pages (the story's VideoDetailActivity, the KTV work's
 * SongEnjoyActivity): the page's view goes to the analytics as the app's dialogs send theirs
 * (BaseDialog): its screen url with its track properties, and, while the SDK's own page tracking
 * is off, the page is named the current screen so the next page's referrer points at it.
 */
public final class SensorsDataHelper {
    private SensorsDataHelper() {
    }

    public static void enableTrack(Activity activity) {
        if (!(activity instanceof ScreenAutoTracker)) {
            return;
        }
        ScreenAutoTracker page = (ScreenAutoTracker) activity;
        String screenUrl = page.getScreenUrl();
        if (SensorsDataAPI.sharedInstance().isAutoTrackEventTypeIgnored(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN)) {
            SAPageTools.setCurrentScreenUrl(screenUrl);
        }
        JSONObject properties = null;
        try {
            properties = page.getTrackProperties();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        StatUtil.trackPageView(screenUrl, properties);
    }
}

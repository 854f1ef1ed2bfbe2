/*
 * Builds JSON payloads for analytics events on popups, management popups, video making and
 * banners, and hands each to StatUtil.onStringIdEvent. Popup methods derive a position field from
 * the page StatUtil reports: the current fragment mapped through toPageName, otherwise the raw
 * current activity name, and the click variants fall back to the previous fragment for
 * recommendation activities. A JSONException is logged and the event is still sent with whatever
 * fields were added before it.
 */
package app.stat;

import android.text.TextUtils;

import analytics2.StatUtil;

import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStatUtil {

    // 将页面类名映射为埋点位置名, 未知的类名原样返回
    public static String toPageName(String page) {
        // The dot is escaped because split takes a regex, so "a.b.MineFragment" splits into three
        // parts; a null page throws NullPointerException here.
        String[] sa = page.split("\\.");
        // split never returns null, but a string made only of dots, such as "..", yields an empty
        // array, and the page is returned unchanged.
        if (sa == null || sa.length == 0) {
            return page;
        }
        // Using the last segment lets both fully qualified and simple class names match, for
        // example "x.y.Quan5Fragment" gives "Quan5Fragment" and then "home_follow".
        String className = sa[sa.length - 1];

        switch (className) {
            case "CreateFragment":
            case "CreateSubFragment":
                return "home_creation";
            case "MainHot4Fragment":
            case "MainHot4SubFragment":
                return "home_recommend";
            case "Quan5Fragment":
                return "home_follow";
            case "SchoolFragment":
                return "home_course";
            case "NewMessageFragment":
                return "msg";
            case "MineFragment":
                return "mine";
            case "SubLiveDigestFragmentV536":
                return "live_live";
            case "KtvFragment":
                return "live_ktv";
            case "FindFragmentV3":
                return "home_find";

        }

        // Reached for any class name not listed in the switch, returning the whole input and not
        // just its last segment.
        return page;
    }

    /**
     * Reports a popup being shown, with name, type, optional id and the current position.
     */
    public static void onDataFinderPopEvent(String eventId, String popupName, String popupType, String popUpId) {

        // Both names are read first and reused by the position logic and the debug log.
        String currentActivityName = StatUtil.getCurrentActivityName();
        String currentFragmentName = StatUtil.getCurrentFragmentName();

        final JSONObject extra = new JSONObject();

        try {
            extra.put("popup_name", popupName);
            // popup_id is added only when non-empty, while popup_name and popup_type are always
            // put; with org.json a null value leaves its key out.
            if (ValidationUtils.isStringNotEmpty(popUpId)) {
                extra.put("popup_id", popUpId);
            }
            extra.put("popup_type", popupType);
            // The fragment takes precedence; for a fragment "app.ui.MineFragment" the position is
            // "mine". If both names are null, no position key is written.
            if(currentFragmentName != null){
                extra.put("position",  toPageName(currentFragmentName));
            }else if(currentActivityName != null) {
                // The activity name is stored as is, without toPageName mapping.
                extra.put("position", currentActivityName);
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        LogUtil.debug("DataStatUtil", "onDataFinderPopEvent, eventId = " + eventId + ", param = " + extra
                + ", currentFragment = " + currentFragmentName + " currentActivity = " + currentActivityName);
        StatUtil.onStringIdEvent(eventId, extra);
    }


    /**
     * Reports a management popup being shown; it writes position first and then the topic, popup
     * type, route and management id.
     */
    public static void onDataFinderMngPopEvent(String eventId, int topicId, String popUpType, JSONObject route, String mngId) {
        String currentActivityName = StatUtil.getCurrentActivityName();
        String currentFragmentName = StatUtil.getCurrentFragmentName();

        final JSONObject extra = new JSONObject();

        try {
            if (currentFragmentName != null) {
                extra.put("position",  toPageName(currentFragmentName));
            } else if (currentActivityName != null) {
                extra.put("position", currentActivityName);
            }
            // topic_id is included only when positive, so 0 or -1 leave it out.
            if(topicId > 0) extra.put("topic_id", topicId);
            extra.put("pop_type", popUpType);
            // The caller's route object is nested under "route"; a null route leaves the key out.
            extra.put("route", route);
            extra.put("mng_id", mngId);
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        LogUtil.debug("DataStatUtil", "onDataFinderMngPopEvent, eventId = " + eventId + ", param = " + extra
                + ", currentFragment = " + currentFragmentName + " currentActivity = " + currentActivityName);
        StatUtil.onStringIdEvent(eventId, extra);
    }

    /**
     * Click counterpart of onDataFinderMngPopEvent, which also consults the previous fragment when
     * no current fragment is reported.
     */
    public static void onDataFinderMngPopClickEvent(String eventId, int topicId, String popUpType, JSONObject route, String mngId) {
        String currentActivityName = StatUtil.getCurrentActivityName();
        String currentFragmentName = StatUtil.getCurrentFragmentName();
        // The previous fragment is read up front because it is needed only when the current
        // fragment is null.
        String previousFragmentName = StatUtil.getPreviousFragmentName();

        final JSONObject extra = new JSONObject();
        try {
            if (currentFragmentName != null) {
                extra.put("position",  toPageName(currentFragmentName));
            } else if (currentActivityName != null) {
                // 推荐页类的Activity沿用上一个Fragment的位置
                if (previousFragmentName != null && ("cn.galvivo.ui.activity.RecommendUserActivity".equals(currentActivityName) ||
                        "cn.galvivo.modules.main.ui.activity.AlbumRecommendActivity".equals(currentActivityName))) {
                    // With no current fragment, activity RecommendUserActivity and previous
                    // fragment "x.Quan5Fragment", the position becomes "home_follow".
                    extra.put("position",  toPageName(previousFragmentName));
                } else {
                    // Other activities, or a null previous fragment, use the raw activity name.
                    extra.put("position", currentActivityName);
                }
            }
            if(topicId > 0) extra.put("topic_id", topicId);
            extra.put("pop_type", popUpType);
            extra.put("route", route);
            extra.put("mng_id", mngId);
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        LogUtil.debug("DataStatUtil", "onDataFinderMngPopClickEvent, eventId = " + eventId + ", param = " + extra
                + ", currentFragment = " + currentFragmentName + " currentActivity = " + currentActivityName);
        StatUtil.onStringIdEvent(eventId, extra);
    }

    /**
     * Reports a popup click with an item type; unlike the management click, only
     * RecommendUserActivity falls back to the previous fragment.
     */
    public static void onDataFinderPopClickEvent(String eventId, String popupName, String popupType, String popUpId, String itemType) {
        String currentActivityName = StatUtil.getCurrentActivityName();
        String currentFragmentName = StatUtil.getCurrentFragmentName();
        String previousFragmentName = StatUtil.getPreviousFragmentName();

        final JSONObject extra = new JSONObject();
        try {
            extra.put("popup_name", popupName);
            if (ValidationUtils.isStringNotEmpty(popUpId)) {
                extra.put("popup_id", popUpId);
            }
            extra.put("popup_type", popupType);
            // item_type is always put, unlike popup_id, which is skipped when empty.
            extra.put("item_type", itemType);
            if(currentFragmentName != null){
                extra.put("position",  toPageName(currentFragmentName));
            }else if(currentActivityName != null) {
                if (previousFragmentName != null && "cn.galvivo.ui.activity.RecommendUserActivity".equals(currentActivityName)) {
                    extra.put("position", toPageName(previousFragmentName));
                } else {
                    extra.put("position", currentActivityName);
                }
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        LogUtil.debug("DataStatUtil", "onDataFinderPopClickEvent, eventId = " + eventId + ", param = " + extra
                + ", currentFragment = " + currentFragmentName + " currentActivity = " + currentActivityName);
        StatUtil.onStringIdEvent(eventId, extra);
    }

    /**
     * @param eventId
     * @param eventBean
     */
    public static void onDataFinderVideoMakeEvent(String eventId, VideoMakeEventBean eventBean){
        // A null bean sends no event, and this method writes no debug log, unlike the others here.
        if(eventBean == null) return;
        final JSONObject extra = new JSONObject();
        try{
            // Each string field is copied only when non-empty, so the payload holds just the
            // fields the bean has set.
            if (ValidationUtils.isStringNotEmpty(eventBean.getAuthor_id())) {
                extra.put("author_id", eventBean.getAuthor_id());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getPlace())) {
                extra.put("place", eventBean.getPlace());
            }
            // topic_id is also dropped for "-1" and "0"; a value like "12" is sent.
            if (ValidationUtils.isStringNotEmpty(eventBean.getTopic_id()) && !TextUtils.equals("-1",eventBean.getTopic_id()) && !TextUtils.equals("0",eventBean.getTopic_id())) {
                extra.put("topic_id", eventBean.getTopic_id());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getDemo_id())) {
                extra.put("demo_id", eventBean.getDemo_id());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getTheme_demo_id())) {
                extra.put("theme_demo_id", eventBean.getTheme_demo_id());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getFeed_demo_id())) {
                extra.put("feed_demo_id", eventBean.getFeed_demo_id());
            }
            // template_id is dropped only for "-1", so "0" is still sent.
            if (ValidationUtils.isStringNotEmpty(eventBean.getTemplate_id()) && !TextUtils.equals("-1",eventBean.getTemplate_id())) {
                extra.put("template_id", eventBean.getTemplate_id());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getTemplate_name())) {
                extra.put("template_name", eventBean.getTemplate_name());
            }
            // template_vip is an int and -1 is its skip value, so 0 is reported.
            if (eventBean.getTemplate_vip() != -1) {
                extra.put("template_vip", eventBean.getTemplate_vip());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getVideo_type())) {
                extra.put("video_type", eventBean.getVideo_type());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getDemo_video_id())) {
                extra.put("demo_video_id", eventBean.getDemo_video_id());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getVideo_id())) {
                extra.put("video_id", eventBean.getVideo_id());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getClassify_name())) {
                extra.put("classify_name", eventBean.getClassify_name());
            }
            if (ValidationUtils.isStringNotEmpty(eventBean.getTheme_name())) {
                extra.put("theme_name", eventBean.getTheme_name());
            }

        }catch (JSONException e) {
            LogUtil.error(e);
        }
        StatUtil.onStringIdEvent(eventId, extra);
    }


    /**
     * 上报banner埋点事件
     * @param eventId
     */
    public static void onDataFinderBannerEvent(
            final String eventId
            , final String position
            , final String bannerId
            , final Map<?,?> routeMap){
        // Position and banner id are always put; a null value for either leaves its key out.
        final JSONObject extra = new JSONObject();
        try{
            extra.put("position", position);
            extra.put("banner_id", bannerId);
            if(routeMap != null){
                // The route map is converted into a nested JSON object; a null map sends no route.
                JSONObject routeJson = new JSONObject(routeMap);
                extra.put("route", routeJson);
            }
        }catch (JSONException e) {
            LogUtil.error(e);
        }
        LogUtil.debug("DataStatUtil", "onDataFinderBannerEvent, eventId = " + eventId + ", position = " + position + ", bannerId = " + bannerId);
        StatUtil.onStringIdEvent(eventId, extra);
    }


    /**
     * 上报banner埋点事件
     * @param eventId
     */
    public static void onDataFinderBannerEvent(
            final String eventId
            , final String position
            , final String bannerId
            , final String startTime
            , final String endTime
            , final Map<?,?> routeMap){
        // Same as the three-argument banner overload plus start and end times, passed through as
        // strings.
        final JSONObject extra = new JSONObject();
        try{
            extra.put("position", position);
            extra.put("banner_id", bannerId);
            extra.put("start_time", startTime);
            extra.put("end_time", endTime);
            if(routeMap != null){
                JSONObject routeJson = new JSONObject(routeMap);
                extra.put("route", routeJson);
            }
        }catch (JSONException e) {
            LogUtil.error(e);
        }
        LogUtil.debug("DataStatUtil", "onDataFinderBannerEvent, eventId = " + eventId + ", position = " + position + ", bannerId = " + bannerId + ", startTime = " + startTime + ", endTime = " + endTime);
        StatUtil.onStringIdEvent(eventId, extra);
    }

    /**
     * Variant taking a route that is already a JSON object, nested directly with no conversion.
     */
    public static void onDataFinderBannerEvent(
            final String eventId
            , final String position
            , final String bannerId
            , final JSONObject routeJson){
        final JSONObject extra = new JSONObject();
        try{
            extra.put("position", position);
            extra.put("banner_id", bannerId);
            if(routeJson != null){
                extra.put("route", routeJson);
            }
        }catch (JSONException e) {
            LogUtil.error(e);
        }
        LogUtil.debug("DataStatUtil", "onDataFinderBannerEvent, eventId = " + eventId + ", position = " + position + ", bannerId = " + bannerId + " route = " + routeJson);
        StatUtil.onStringIdEvent(eventId, extra);
    }

}

package app.config;

import cn.galvivo.util.MyPreference;

/**
 * Bases of the app's server URLs: baseUrl (web pages and the paths joined to it) and apiBaseUrl
 * (the API domain), first the stored domains that Settings keeps (the AppConfig hosts when none is
 * stored). Settings.applyDomains passes new domains through updateDomains.
 */
public class ApiUrls {

    public static String baseUrl = stored("web_domain", AppConfig.webHost);
    public static String apiBaseUrl = stored("colorv_domain", AppConfig.apiHost);

    /** Creating a payment order (form POST: way, out_trade_no, goods_id). */
    public static String CREATE_ORDER_URL = apiBaseUrl + "/v1/order/create";
    /** The VIP goods on offer (GET: buy_vip, place). */
    public static String COMMODITY_URL = apiBaseUrl + "/v1/commodity";
    /** Publishing a post into a topic (JSON POST: title, topic_id, desc, photos, location). */
    public static String PUBLISH_TOPIC = apiBaseUrl + "/topic/content/publish";
    /** Creating a work from its uploaded files (JSON POST), as quick create sends it. */
    public static String CREATE_VIDEO = apiBaseUrl + "/v2/video/create";

    /** The stored domain, or host when none (or a blank one) is stored, as Settings reads it. */
    private static String stored(String key, String host) {
        String domain = MyPreference.INSTANCE.getAttributeString(key, host);
        return domain == null || domain.isEmpty() ? host : domain;
    }

    /** Whether the text is a whole web address (http or https), not a path to join to baseUrl (SendRequestHandler). */
    public static boolean isUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** An empty argument leaves that base as it is. */
    public static void updateDomains(String apiDomain, String webDomain) {
        if (apiDomain != null && !apiDomain.isEmpty()) {
            apiBaseUrl = apiDomain;
            CREATE_ORDER_URL = apiBaseUrl + "/v1/order/create";
            COMMODITY_URL = apiBaseUrl + "/v1/commodity";
            PUBLISH_TOPIC = apiBaseUrl + "/topic/content/publish";
            CREATE_VIDEO = apiBaseUrl + "/v2/video/create";
            setRoomUrls();
        }
        if (webDomain != null && !webDomain.isEmpty()) {
            baseUrl = webDomain;
            cn.galvivo.net.PostApi.resetUrls();  // Its paths were joined to the old base
        }
    }

    // The course room's API paths KtvApi joins to the API domain (set again when the domain changes).
    public static String settopInOrderUrl;
    public static String stopLocalUrl;
    public static String updateRoomUrl;
    public static String verifyPasswordUrl;
    public static String orderSongUrl;
    public static String syncCourseProgressUrl;
    public static String connectBgUrl;
    public static String publishChorusUrl;
    public static String publishSoloUrl;
    public static String searchSongUrl;
    public static String syncSongProgressUrl;
    public static String uploadMicSelectUrl;
    public static String applyChorusUrl;
    public static String choosePartnerUrl;
    public static String userOperationUrl;
    public static String getConnectBgUrl;
    public static String endCommentUrl;
    public static String giftInfoUrl;
    public static String inviteSpeechListUrl;
    public static String micInOrderListUrl;
    public static String orderSongListUrl;
    public static String relationshipListUrl;
    public static String searchUserUrl;
    public static String userCardUrl;
    public static String viewerListUrl;
    public static String songTabsUrl;
    public static String schoolCourseListUrl;
    public static String speechTokenUrl;
    public static String acceptConnectUrl;
    public static String acceptSpeechUrl;
    public static String checkRoomPermissionUrl;
    public static String chooseSongUrl;
    public static String closeMicUrl;
    public static String connectMicUrl;
    public static String disconnectMicUrl;
    public static String disconnectMicLoggedUrl;
    public static String endRoomUrl;
    public static String inviteSpeechUrl;
    public static String joinRoomUrl;
    public static String paySettopInOrderUrl;
    public static String quitRoomUrl;
    public static String setMicTimeUrl;
    public static String setUserRelationshipUrl;

    static {
        setRoomUrls();
    }

    private static void setRoomUrls() {
        settopInOrderUrl = apiBaseUrl + "/ktv/{room_id}/mic_order/{user_id}/settop";
        stopLocalUrl = apiBaseUrl + "/ktv/{room_id}/stop_local";
        updateRoomUrl = apiBaseUrl + "/ktv/{room_id}/update";
        verifyPasswordUrl = apiBaseUrl + "/ktv/{room_id}/verify_password";
        orderSongUrl = apiBaseUrl + "/ktv/song/order";
        syncCourseProgressUrl = apiBaseUrl + "/ktv/course/sync_progress";
        connectBgUrl = apiBaseUrl + "/ktv/connect_bg";
        publishChorusUrl = apiBaseUrl + "/ktv/chorus/publish";
        publishSoloUrl = apiBaseUrl + "/ktv/solo/publish";
        searchSongUrl = apiBaseUrl + "/ktv/song/search";
        syncSongProgressUrl = apiBaseUrl + "/ktv/song/sync_progress";
        uploadMicSelectUrl = apiBaseUrl + "/ktv/{room_id}/mic_select";
        applyChorusUrl = apiBaseUrl + "/ktv/chorus/apply";
        choosePartnerUrl = apiBaseUrl + "/ktv/chorus/choose_partner";
        userOperationUrl = apiBaseUrl + "/{type}/{id}/{operation}";
        getConnectBgUrl = apiBaseUrl + "/ktv/connect_bg/info";
        endCommentUrl = apiBaseUrl + "/ktv/{room_id}/end_comment";
        giftInfoUrl = apiBaseUrl + "/v1/live/gift/list/{room_id}";
        inviteSpeechListUrl = apiBaseUrl + "/ktv/{room_id}/speech/invite_list";
        micInOrderListUrl = apiBaseUrl + "/ktv/{room_id}/mic_order/list";
        orderSongListUrl = apiBaseUrl + "/ktv/song/order_list";
        relationshipListUrl = apiBaseUrl + "/ktv/relationship/list";
        searchUserUrl = apiBaseUrl + "/ktv/{room_id}/user/search";
        userCardUrl = apiBaseUrl + "/v3/user/{user_id}/info";
        viewerListUrl = apiBaseUrl + "/ktv/{room_id}/viewers";
        songTabsUrl = apiBaseUrl + "/ktv/song/tabs";
        schoolCourseListUrl = apiBaseUrl + "/ktv/school/course_list";
        speechTokenUrl = apiBaseUrl + "/ktv/speech/token";
        acceptConnectUrl = apiBaseUrl + "/ktv/{room_id}/connect/accept";
        acceptSpeechUrl = apiBaseUrl + "/ktv/{room_id}/speech/accept";
        checkRoomPermissionUrl = apiBaseUrl + "/ktv/{room_id}/check_permission";
        chooseSongUrl = apiBaseUrl + "/ktv/song/choose";
        closeMicUrl = apiBaseUrl + "/ktv/{room_id}/mic/close";
        connectMicUrl = apiBaseUrl + "/ktv/{room_id}/mic/connect";
        disconnectMicUrl = apiBaseUrl + "/ktv/{room_id}/mic/{user_id}/disconnect";
        disconnectMicLoggedUrl = apiBaseUrl + "/ktv/{room_id}/mic/{user_id}/disconnect_logged";
        endRoomUrl = apiBaseUrl + "/ktv/{room_id}/end";
        inviteSpeechUrl = apiBaseUrl + "/ktv/{room_id}/speech/invite/{user_id}";
        joinRoomUrl = apiBaseUrl + "/ktv/{room_id}/join";
        paySettopInOrderUrl = apiBaseUrl + "/ktv/{room_id}/mic_order/{user_id}/pay_settop";
        quitRoomUrl = apiBaseUrl + "/ktv/{room_id}/quit";
        setMicTimeUrl = apiBaseUrl + "/ktv/{room_id}/mic/time";
        setUserRelationshipUrl = apiBaseUrl + "/ktv/user/relationship/edit";
    }
}

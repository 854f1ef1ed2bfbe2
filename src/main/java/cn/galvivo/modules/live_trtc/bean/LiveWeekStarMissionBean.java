package cn.galvivo.modules.live_trtc.bean;

/**
 * One of a week-star host's missions in the room's rank panel (LiveParamBean's
 * star_weekly_mission_list). Gson fills it from the server's JSON.
 */
public class LiveWeekStarMissionBean {
    /** The mission's gift id. */
    public Integer id;
    public String icon;
    public String text;
    /** Gifts received so far, out of threshold. */
    public Integer now;
    public Integer threshold;
    /** The mission page the host opens from the panel. */
    public String url;
}

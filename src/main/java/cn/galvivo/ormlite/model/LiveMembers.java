package cn.galvivo.ormlite.model;

import java.util.List;

import cn.galvivo.modules.live_trtc.bean.LiveUserInfo;

/**
 * A page of a live room's audience (ServerApi.getLiveMembers): the users, how many watch now and
 * have watched in all, whether the room shows its contribution ranking and the unit the
 * contributions are counted in, and the room's totals (cm, diamonds received in all and this week,
 * guardians) as the room info keeps them.
 */
public class LiveMembers {
    public List<LiveUserInfo> users;
    public int member_count;
    public String watched_count;
    public int rank_switch_status;
    public String send_unit = "";
    public String total_cm;
    public String total_diamonds_receive;
    public String room_diamonds;
    public String guardian_numbers;
}

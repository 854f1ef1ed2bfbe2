package cn.galvivo.ormlite.model;

import java.util.List;

import cn.galvivo.modules.live_trtc.bean.LiveUserInfo;

/**
 * A page of a live room's audience (ServerApi.getLiveMembers): the users, how many watch in all,
 * whether the room shows its contribution ranking, and the unit the contributions are counted in.
 * No file holds this class; written from its callers.
 */
public class LiveMembers {
    public List<LiveUserInfo> users;
    public int member_count;
    public int rank_switch_status;
    public String send_unit = "";
}

/*
 * Users offered for inviting. Each UserInfo has id, icon, name, gender, level and route maps,
 * location and VIP flag, plus an action that SelectFriendAdapter reads as 1 when the user holds
 * the role.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.List;
import java.util.Map;

public class KtvInviteFriend {
    public List<UserInfo> list;

    public static class UserInfo{
        public int id;
        public String icon;
        public String name;
        public String gender;
        public Map level;
        public String location;
        public Map route;
        public int action;
        public int vip;
    }
}

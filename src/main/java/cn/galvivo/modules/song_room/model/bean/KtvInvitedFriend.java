/*
 * Minimal record of an invited user, with id, icon and route, which SelectFriendAdapter posts
 * inside an InviteFriendEvent.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.Map;

public class KtvInvitedFriend {
    public int id;
    public String icon;
    public Map route;
}

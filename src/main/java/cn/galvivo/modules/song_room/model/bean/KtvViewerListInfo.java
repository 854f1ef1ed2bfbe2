/*
 * Data holder for a KTV room's viewer list: inviter, anchor, user lists, counts and integer flags.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.List;

public class KtvViewerListInfo {

    public User inviter;
    public User anchor;
    public int member_count;
    public List<User> users;
    public int creator_online;
    public int wait_index;
    public int living;
    public List<User> uppers;
}

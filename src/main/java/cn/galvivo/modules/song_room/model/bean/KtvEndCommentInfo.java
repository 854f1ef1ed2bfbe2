/*
 * Summary shown when a room ends: logo, user, gift, watch and mic counts as strings, and
 * recommended rooms, each with a title, logo URL, route and user.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.List;
import java.util.Map;

public class KtvEndCommentInfo {
    public String logo_path;
    public String logo_url;
    public User user;
    public String gifts_count;
    public String watch_count;
    public String mic_count;
    public List<CommendRoom> list;

    public static class CommendRoom{
        public String title;
        public String logo_url;
        public Map route;
        public User user;
    }


}

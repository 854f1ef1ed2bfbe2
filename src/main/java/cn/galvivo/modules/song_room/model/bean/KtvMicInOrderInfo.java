/*
 * Mic queue state: the play list of users with their songs and a tag URL, the caller's wait index,
 * a flag that disables joining the mic, and a rank list of users.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.List;

public class KtvMicInOrderInfo {
    public List<Player> play_list;
    public int wait_index;//不为0，表示排麦
    public int disable_mic_join;
    public List<User> rank_list;

    public static class Player{
        public User user;
        public Song song;
        public String tag_url;
    }

    public static class Song{
        public String song_id;
        public String name;
        public String artist;
        public int duration;
        public int size;
    }
}

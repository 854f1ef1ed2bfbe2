package cn.galvivo.modules.song_room.model.bean;

import java.io.Serializable;

/**
 * Minimal copy (net, for ServerHandler.parseVideo's "playing"): only the song a KTV room is
 * playing. The first-commit file waits in src/pending and replaces it.
 */
public class KtvJoinRoomBean {

    /**
     * Serializable, so it can be passed in an Intent; nested types must stay Serializable.
     */
    public static class Playing implements Serializable{
        /**
         * An int, while ChorusInfo uses a long for expire.
         */
        public int chorus_expire;

        public int room_id;//:房间id

        public int chorus_user_id;//:正在插唱的用户id

        public String chorus_user_name;//:正在插唱的用户名

        public String song_id;//:歌曲id

        public String name;//:歌曲名

        public String artist;//:歌手名

        public int duration;//:歌曲时长

        public int size;

        public String lyric_url; //:歌词下载链接

        public String lyric_md5; //:歌词md5

        public int lyric_pause;

        public int lyric_offset;//:毫秒单位

        public String lyric_role; //A：男，B：女，AB：合唱

        /**
         * Combined with server_time and lyric_offset, both in milliseconds, to find the current
         * position.
         */
        public long play_time;//:开始播放的点，毫秒（1/1000秒）
    }
}

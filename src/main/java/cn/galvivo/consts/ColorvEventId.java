package cn.galvivo.consts;

/**
 * The steps of the app's multi-step stat events (ColorvEvent.onEvent sends a step's ordinal and its
 * enum's step count): the music recommendation paths of the album preview.
 */
public class ColorvEventId {

    /** 推荐音乐路径: encoded, confirmed. */
    public enum MUSIC_RECOMMEND_PATH_EVENTS {
        encode, confirm
    }

    /** 热门音乐路径. */
    public enum MUSIC_RECOMMEND_PATH_HOT_EVENTS {
        encode
    }

    /** 热门音乐路径 (edit screen). */
    public enum MUSIC_RECOMMEND_PATH_HOT_EVENTS2 {
        edit, encode
    }

    /** 热门音乐路径的结果. */
    public enum MUSIC_RECOMMEND_PATH_HOT_EVENTS_RESULT {
        result, encode
    }
}

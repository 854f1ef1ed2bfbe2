package cn.galvivo.modules.lyric_video.model;

/**
 * Posted when a lyric video has been made; every screen of the making flow closes on it. No file
 * holds this class: written from its callers (VideoRepleaseActivity posts it with a message, the
 * flow's screens subscribe).
 */
public class LyricCreateEvent {
    public String msg;

    public LyricCreateEvent(String msg) {
        this.msg = msg;
    }
}

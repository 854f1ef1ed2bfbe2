package cn.galvivo.modules.lyric_video.model;

/**
 * Posted when a lyric video has been made; every screen of the making flow closes on it.
 */
public class LyricCreateEvent {
    public String msg;

    public LyricCreateEvent(String msg) {
        this.msg = msg;
    }
}

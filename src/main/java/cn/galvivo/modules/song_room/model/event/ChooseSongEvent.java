/*
 * Event bundling a chosen song item with paths for its original track, accompaniment and lyrics,
 * plus a lyric role string; the constructor copies each argument into a public field without
 * checks, so any of them may be null.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.utils.event.EventBusMessage;

public class ChooseSongEvent extends EventBusMessage {

    public KtvSongListInfo.KtvSongItemInfo songInfo;
    public String originPath;
    public String accompanyPath;
    public String lyricPath;
    public String lyric_role;

    public ChooseSongEvent(String message, KtvSongListInfo.KtvSongItemInfo songInfo, String originPath,
                           String accompanyPath, String lyricPath, String lyric_role) {
        super(message);
        this.songInfo = songInfo;
        this.originPath = originPath;
        this.accompanyPath = accompanyPath;
        this.lyricPath = lyricPath;
        this.lyric_role = lyric_role;
    }
}

/*
 * A song chosen in advance, reusing the song list item type, with its expiry kept as a string.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvPreChoosedSongBean {
    public KtvSongListInfo.KtvSongItemInfo song;
    public String expire;
}

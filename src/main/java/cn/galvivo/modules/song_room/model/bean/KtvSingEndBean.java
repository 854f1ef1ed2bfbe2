/*
 * Payload marking the end of singing, carrying only the song id as an integer.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvSingEndBean {
    public int song_id;

}

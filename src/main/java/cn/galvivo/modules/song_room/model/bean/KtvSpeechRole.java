/*
 * Single-field payload naming the kind of speech role as a string.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvSpeechRole {
    public String kind;
}

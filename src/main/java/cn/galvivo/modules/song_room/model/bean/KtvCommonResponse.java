/*
 * Base response shape with a message and an integer state; several response beans extend it to add
 * a data field.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvCommonResponse {
    public String msg;
    public int state;
}

/*
 * Result of creating a room: flags for phone binding and passport checks with a prompt text, the
 * room id, logo file references, and settings such as name, announcement, mode, duration,
 * password, kind and authority.
 */
package cn.galvivo.modules.song_room.model.bean;

import androidx.annotation.NonNull;

public class KtvCreateRoomBean {
    public int need_bind_phone;//(0/1),是否需要绑定手机
    public int passport_status;//(0/1), 是否要查询后台的通行证审核送礼物
    public String passport_text;//,未绑定手机号提醒文本
    public int room_id;
    public String logo_path;
    public String logo_url;
    public String logo_etag;
    public String room_announcement;
    public String room_name;
    public int room_mode;
    public int room_minutes;
    public String room_password;
    public String room_kind;
    public int authority;

    @Override
    public @NonNull
    String toString() {
        // One "name : value" line per field, joined by newlines; logo_url, room_password and
        // room_kind are not in the output.
        String sb = "need_bind_phone : " + need_bind_phone + "\n" +
                "passport_status : " + passport_status + "\n" +
                "passport_text : " + passport_text + "\n" +
                "room_id : " + room_id + "\n" +
                "logo_path : " + logo_path + "\n" +
                "logo_etag : " + logo_etag + "\n" +
                "room_announcement : " + room_announcement + "\n" +
                "room_name : " + room_name + "\n" +
                "room_mode : " + room_mode + "\n" +
                "room_minutes : " + room_minutes + "\n" +
                "authority : " + authority;
        return sb;
    }
}

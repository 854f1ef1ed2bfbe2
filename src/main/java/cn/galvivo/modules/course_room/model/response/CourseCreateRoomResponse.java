/*
 * Serializable response for a created room: live flag, name, id, creator and time, stored exactly
 * as received and unchecked. The header block lists four of the keys; room_time is a fifth field
 * that it leaves out. toString returns the JsonUtil JSON form.
 */
package cn.galvivo.modules.course_room.model.response;

import androidx.annotation.NonNull;

import json.JsonUtil;

import java.io.Serializable;

/**
 * "living": 1, #1,在直播，0，不在
 * "room_name": "房间名称",
 * "room_id": "10000",
 * "room_creator": "用户",
 */
public class CourseCreateRoomResponse implements Serializable {
    public int living;
    public String room_name;
    public String room_id;
    public String room_creator;
    public String room_time;

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}

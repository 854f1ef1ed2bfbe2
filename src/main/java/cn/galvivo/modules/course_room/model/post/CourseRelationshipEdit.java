/*
 * Request body naming a room, a user, a relationship kind and an int action; toString returns
 * JsonUtil.toJson of the whole object.
 */
package cn.galvivo.modules.course_room.model.post;

import androidx.annotation.NonNull;

import json.JsonUtil;

public class CourseRelationshipEdit {
    public String room_id;
    public String user_id;
    public String kind;
    public int action;
    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}

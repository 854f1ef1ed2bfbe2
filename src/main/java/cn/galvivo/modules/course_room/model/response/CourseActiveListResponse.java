/*
 * Response holding the host user, a member count and a user list; member_count is its own field,
 * so nothing here ties it to users.size(). toString returns the JsonUtil JSON form.
 */
package cn.galvivo.modules.course_room.model.response;

import androidx.annotation.NonNull;

import cn.galvivo.modules.song_room.model.bean.User;

import json.JsonUtil;

import java.util.List;

public class CourseActiveListResponse {
    public User upper; //主持
    public int member_count; //成员数量
    public List<User> users;


    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}

/*
 * Member-list response: host, count and users, plus the start, live, book and exit-prompt-style
 * flags also found in CourseJoinResponse. toString returns JsonUtil.toJson of the whole object.
 */
package cn.galvivo.modules.course_room.model.response;

import androidx.annotation.NonNull;

import cn.galvivo.modules.song_room.model.bean.User;

import json.JsonUtil;

import java.util.List;

public class CourseMembersResponse {
    public User upper; //主持
    public int member_count; //成员数量
    public List<User> users;
    public int is_start; // 0-未开始，1-开始
    public int living;

    public int need_book;   //1-选课，0-不选
    public int exit_prompt_style;

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}

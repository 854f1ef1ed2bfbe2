/*
 * Serializable end-of-course data for the lecturer: two untyped route Maps, the user, and the
 * duration, watch, diamond, share, income and fan figures, all held as strings exactly as
 * received.
 */
package cn.galvivo.modules.course_room.model.response;

import androidx.annotation.NonNull;

import cn.galvivo.modules.song_room.model.bean.User;

import json.JsonUtil;

import java.io.Serializable;
import java.util.Map;

public class CourseLecturerEndInfo implements Serializable {
    public Map class_group_route; //班群的路由地址
    public Map back_route; //返回路由地址

    public User user;
    public String live_time; // 课程时长
    public String watch_count;
    public String diamond_count;
    public String live_share;
    public String live_income; //课程收入
    public String live_fans;

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}

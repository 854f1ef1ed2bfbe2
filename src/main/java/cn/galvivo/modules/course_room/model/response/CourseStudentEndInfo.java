/*
 * Serializable end-of-course data for a student: the user, a text description and three lists.
 * recommend_list and live_list both hold RecommendCourse items, while collection_list holds
 * CommendRoom items. Both nested types carry a title, a user, an untyped route Map and an int
 * anchor_room_id. RecommendCourse adds the lecturer, time, state and course id, and CommendRoom
 * adds a cover URL. toString returns the JsonUtil JSON form.
 */
package cn.galvivo.modules.course_room.model.response;

import androidx.annotation.NonNull;

import cn.galvivo.modules.song_room.model.bean.User;

import json.JsonUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CourseStudentEndInfo implements Serializable {
    public User user;
     public String desc; //参加课程的始终

    public List<RecommendCourse> recommend_list;
    public List<RecommendCourse> live_list; //精选课程
    public List<CommendRoom> collection_list; //收藏的直播间列表

    public static class RecommendCourse implements Serializable {
        public String title; //标题
        public String time;  //时间
        public String lecturer; //讲师名称
        public User user;  //头像和用户id之类
        public int state; //状态  1-未开课（目前状态下展示开始上课，2-直播中，直接进入直播间） 2-开课(直播中)
        public int target_course_id;  //课程的id
        public Map route; //路由
        public int anchor_room_id; //直播间id
    }

    public static class CommendRoom implements Serializable {
        public String title; //标题
        public User user;  //头像和用户id之类
        public String logo_url; //直播间封面
        public Map route; //路由
        public int anchor_room_id; //直播间id
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}

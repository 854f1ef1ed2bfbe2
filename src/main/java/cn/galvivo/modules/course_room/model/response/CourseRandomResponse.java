/*
 * Response that wraps a single User, with no other fields or methods.
 */
package cn.galvivo.modules.course_room.model.response;

import cn.galvivo.modules.song_room.model.bean.User;

public class CourseRandomResponse {
    public User user;
}

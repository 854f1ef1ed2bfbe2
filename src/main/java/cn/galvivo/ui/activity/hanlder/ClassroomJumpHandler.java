package cn.galvivo.ui.activity.hanlder;

import android.content.Context;

import cn.galvivo.modules.course_room.ui.activity.CourseReadyActivity;

import org.json.JSONObject;

/**
 * Jumps into the classroom ("cr" routes). The route's data names the course's schedule ("skd_id"),
 * whose room CourseReadyActivity.createCourseRoom asks the server for and opens (the ready page
 * before the class goes live, the course room once it is).
 */
public class ClassroomJumpHandler {
    private final Context context;

    public ClassroomJumpHandler(Context context) {
        this.context = context;
    }

    public void jump(JSONObject data, boolean useRouter) {
        CourseReadyActivity.createCourseRoom(context, data.optInt("skd_id"));
    }
}

/*
 * Callback through which an implementer learns which course was chosen successfully.
 */
package live.ktv.listener;

import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;

public interface CourseListener {
    //选课成功
    void onChooseCourseSuccess(KtvCourseBean.CourseInfo course);
}

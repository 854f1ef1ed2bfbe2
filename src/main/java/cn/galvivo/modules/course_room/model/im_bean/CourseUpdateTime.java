/*
 * Message payload with a single int start flag, is_start, and a no-argument constructor.
 */
package cn.galvivo.modules.course_room.model.im_bean;

public class CourseUpdateTime {

    public int is_start;

    public CourseUpdateTime() {
        super();
    }
}

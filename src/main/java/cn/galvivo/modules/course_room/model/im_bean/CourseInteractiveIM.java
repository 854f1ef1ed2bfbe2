/*
 * Message payload for course-room interactions that carries only the sender's ID.
 */
package cn.galvivo.modules.course_room.model.im_bean;

public class CourseInteractiveIM {

    public String senderId; //发送者ID

    public CourseInteractiveIM() {
        super();
    }

}

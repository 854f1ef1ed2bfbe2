/*
 * Names a task by id together with a rotation; the one-argument constructor sets rotate to 0.
 */
package cn.galvivo.modules.oldphoto.model.bean;

public class PhotoTaskIdBean {

    public String task_id;
    public int rotate;

    public PhotoTaskIdBean(String task_id) {
        this.task_id = task_id;
        this.rotate = 0;
    }

    public PhotoTaskIdBean(String task_id, int rotate) {
        this.task_id = task_id;
        this.rotate = rotate;
    }
}

package cn.galvivo.modules.main.model.bean;

/**
 * The body of the quick-render requests (publish, refuse_show, retry_render, popup_exposure): the
 * render task they are about.
 */
public class TaskIdBody {
    public int task_id;

    public TaskIdBody(int task_id) {
        this.task_id = task_id;
    }
}

package cn.galvivo.bean.eventbus;

/** Posted when the user deleted a work of theirs. */
public class DeleteVideoEvent {
    public String msg;

    public DeleteVideoEvent(String msg) {
        this.msg = msg;
    }
}

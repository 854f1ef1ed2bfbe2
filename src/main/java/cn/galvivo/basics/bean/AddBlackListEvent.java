package cn.galvivo.basics.bean;

/** Posted when the user blocks a work's maker; the feeds on screen drop the work with this id. */
public class AddBlackListEvent {
    public int id;

    public AddBlackListEvent(int id) {
        this.id = id;
    }
}

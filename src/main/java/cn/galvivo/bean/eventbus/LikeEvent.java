package cn.galvivo.bean.eventbus;

/** Posted on the EventBus after the user liked or unliked a work; lists showing it refresh. */
public class LikeEvent {
    private final String action;

    public LikeEvent(String action) {
        this.action = action;
    }
}

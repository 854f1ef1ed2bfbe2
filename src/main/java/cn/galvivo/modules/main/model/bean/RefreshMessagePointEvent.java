package cn.galvivo.modules.main.model.bean;

/**
 * Asks the main screen to redraw its red points (posted when the works page's draft notice is
 * cleared). No file holds this event: written from its caller (WorksNewActivity).
 */
public class RefreshMessagePointEvent {
    public final String from;

    public RefreshMessagePointEvent(String from) {
        this.from = from;
    }
}

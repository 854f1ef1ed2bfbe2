package cn.galvivo.modules.main.model.bean;

/**
 * Asks the main screen to redraw its red points (posted when the works page's draft notice is
 * cleared).
 */
public class RefreshMessagePointEvent {
    public final String from;

    public RefreshMessagePointEvent(String from) {
        this.from = from;
    }
}

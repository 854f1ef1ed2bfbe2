package cn.galvivo.utils.event;

/**
 * Posted when a new Evvivo bundle has been unzipped, so Evvivo screens reload it.
 */
public class EvvivoRefreshEvent {
    public String msg;

    public EvvivoRefreshEvent(String msg) {
        this.msg = msg;
    }
}

package cn.galvivo.bean.eventbus;

/**
 * Posted when the stored home tabs changed, so the home screen rebuilds its tabs.
 */
public class RefreshTabsEvent {
    public String msg;

    public RefreshTabsEvent(String msg) {
        this.msg = msg;
    }
}

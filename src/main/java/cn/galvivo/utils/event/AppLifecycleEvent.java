package cn.galvivo.utils.event;

/**
 * The app went to the foreground (lifecycleStatus 0) or the background (any other value).
 */
public class AppLifecycleEvent {
    public int lifecycleStatus;

    public AppLifecycleEvent(int lifecycleStatus) {
        this.lifecycleStatus = lifecycleStatus;
    }
}

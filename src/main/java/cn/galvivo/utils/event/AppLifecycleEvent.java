package cn.galvivo.utils.event;

/**
 * The app went to the foreground (lifecycleStatus 0) or the background (any other value). No file
 * holds this class: written from its readers (H5CommonFragment, HalfH5Activity, H5SubFragment).
 */
public class AppLifecycleEvent {
    public int lifecycleStatus;

    public AppLifecycleEvent(int lifecycleStatus) {
        this.lifecycleStatus = lifecycleStatus;
    }
}

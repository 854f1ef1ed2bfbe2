package cn.galvivo.bean.eventbus;

/** Posted when a quick photo video is made; the home feeds reload. */
public class PhotoQuickVideoEvent {
    public String msg;

    public PhotoQuickVideoEvent(String msg) {
        this.msg = msg;
    }
}

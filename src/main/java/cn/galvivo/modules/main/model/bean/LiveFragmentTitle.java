package cn.galvivo.modules.main.model.bean;

/**
 * A title the live channel page offers (NewSubLiveFragment's Listener.onTitleSelected): its text and
 * the type of rooms its page lists.
 */
public class LiveFragmentTitle {
    public final String title;
    public final String type;

    public LiveFragmentTitle(String title, String type) {
        this.title = title;
        this.type = type;
    }
}

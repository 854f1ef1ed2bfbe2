package cn.galvivo.modules.main.model.bean;

/**
 * (r9 home9) A title the live channel page offers (NewSubLiveFragment's Listener.onTitleSelected):
 * its text and the type of rooms its page lists. No file holds this class: written from its callers.
 */
public class LiveFragmentTitle {
    public final String title;
    public final String type;

    public LiveFragmentTitle(String title, String type) {
        this.title = title;
        this.type = type;
    }
}

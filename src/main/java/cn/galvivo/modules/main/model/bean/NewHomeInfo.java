package cn.galvivo.modules.main.model.bean;

/**
 * What the home tab keeps while the app runs: whether it is the tab on screen (set by
 * NewHomeFragment.setUserVisibleHint).
 */
public class NewHomeInfo {
    private static final NewHomeInfo INSTANCE = new NewHomeInfo();

    public boolean isVisibleToUser;

    public static NewHomeInfo getInstance() {
        return INSTANCE;
    }
}

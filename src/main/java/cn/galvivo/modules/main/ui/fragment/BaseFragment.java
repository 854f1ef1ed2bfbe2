package cn.galvivo.modules.main.ui.fragment;

/**
 * The newer version's base of the main screen's pages: the app's base fragment
 * (cn.galvivo.basics.BaseFragment: page stats, event bus) with what the pages read of it, whether
 * the page is the one on screen (set in setUserVisibleHint) and whether it keeps its state.
 */
public class BaseFragment extends cn.galvivo.basics.BaseFragment {

    protected boolean visibleToUser;

    public boolean keepState() {
        return false;
    }
}

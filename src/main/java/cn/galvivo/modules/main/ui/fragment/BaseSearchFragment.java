package cn.galvivo.modules.main.ui.fragment;

/**
 * The base of the search result pages (users, groups, works, live music): the word searched
 * (keyword), which the screen holding the page sets before asking it to load, and stopRefresh, which
 * ends the page's refresh spinner.
 */
public abstract class BaseSearchFragment extends BaseFragment {
    /** The word the page searches. */
    public String keyword;

    /** Ends the list's refresh spinner. */
    public abstract void stopRefresh();
}

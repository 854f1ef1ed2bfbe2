package state;

/**
 * How a page came before the user when BaseFragment.onFragmentVisibleChange is called: resumed
 * while its pager shows it, or shown by its pager while resumed. No file holds this type: written
 * from its callers (the maker's pages override onFragmentVisibleChange and load their data there).
 */
public enum FragmentState {
    RESUMED,
    USER_VISIBLE
}

package state;

/**
 * How a page came before the user when BaseFragment.onFragmentVisibleChange is called: resumed
 * while its pager shows it, or shown by its pager while resumed.
 */
public enum FragmentState {
    RESUMED,
    USER_VISIBLE
}

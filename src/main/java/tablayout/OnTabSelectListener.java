package tablayout;

/**
 * Told of a tap on a tab strip's tab (MomoTabLayout): onTabSelect when it selects another tab,
 * onTabReselect when the tapped tab is the one already selected.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}

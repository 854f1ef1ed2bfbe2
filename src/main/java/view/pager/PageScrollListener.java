/*
 * Receives a carousel page's motion as pixel and percent offsets with a dragging flag, plus
 * selection and reselection as previous and new indices.
 */
package view.pager;

/**
 * A callback invokes while page changing.
 *
 * @see CarouselAdapter#createScrollCallback(android.content.Context, int)
 */
public interface PageScrollListener {

    void onPageOffset(int position, int offsetPixels, float offsetPercent, boolean isDraging);

    void onPageSelectedIndex(int lastSelectedIndex, int selectedIndex);

    void onPageReselected(int lastSelectedIndex, int selectedIndex);

    void onPageDragged(int position, int positionOffset, float positionOffsetPercent, boolean selected);
}

package view.pager;

import java.util.List;

import pages.PageItem;

/**
 * A callback to inform where the carousel-pager's pages change.
 */
public interface PageChangeListener {
    void onPageSelected(int index);

    /**
     * The parameters follow the usual pager scroll callback: the page index, the fractional offset
     * and the same offset in pixels.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * Fired while scroll state changed.
     */
    void onPageScrollStateChanged(int state);

    /**
     * Delivers the whole new page list rather than a diff.
     */
    void onPagesChanged(List<PageItem> list);
}

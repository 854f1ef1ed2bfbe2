package pages;

/**
 * Where one page's title sits in the carousel-pager's title row (named by
 * view.pager.PageChangeListener.onPagesChanged): its left and right edges, in pixels of the row.
 */
public class PageItem {
    public int left;
    public int right;
}

// Stands in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator, published outside
// Maven Central): only the members the app calls. A row of the adapter's title views, each an equal
// share of the width, with the adapter's indicator drawn over it; each title is told which page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import pages.PageItem;
import view.pager.CarouselAdapter;
import view.pager.PageChangeListener;
import view.pager.PageScrollListener;

/**
 * MagicIndicator's navigator can scroll its title row sideways when it is not in adjust mode; this
 * stub never scrolls, and every title always gets an equal share of the width.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final LinearLayout titleContainer;
    private CarouselAdapter adapter;
    private PageChangeListener indicator;
    private int selected = -1;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The row that holds the title views. */
    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    /** The titles already share the width equally (adjust mode); the value is kept. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    private boolean adjustMode = true;

    public void setAdapter(CarouselAdapter adapter) {
        this.adapter = adapter;
        titleContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.createScrollCallback(getContext(), i);
            titleContainer.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (indicator != null) removeView((View) indicator);
        indicator = adapter.createPageListener(getContext());
        if (indicator != null) addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onPageSelected(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) return;
        List<PageItem> items = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            PageItem item = new PageItem();
            item.left = title.getLeft();
            item.right = title.getRight();
            items.add(item);
        }
        indicator.onPagesChanged(items);
    }

    /**
     * MagicIndicator also tells each title view how far it is entering or leaving during a scroll;
     * this stub passes the scroll only to the indicator, so titles change only on onPageSelected.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            PageScrollListener title = (PageScrollListener) titleContainer.getChildAt(i);
            if (position == selected) title.onPageReselected(selected, position);
            else title.onPageSelectedIndex(selected, position);
        }
        selected = position;
        if (indicator != null) indicator.onPageSelected(position);
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }
}

// Stands in for MagicIndicator's CommonPagerTitleView (net.lucode.hackware.magicindicator, published
// outside Maven Central): only the members the app calls. A title made of a layout of the
// app's own, which its listener restyles: onDeselected when its page is not selected, onSelected
// when it is; onLeave and onEnter (leaving, entering while scrolling) are not called here, as the
// pager is not followed while it scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonPagerTitleView extends FrameLayout implements IPagerTitleView {

    public interface OnPagerTitleChangeListener {
        void onLeave(int index, int totalCount, float percent, boolean leftToRight);

        void onDeselected(int index, int totalCount);

        void onSelected(int index, int totalCount);

        void onEnter(int index, int totalCount, float percent, boolean leftToRight);
    }

    private OnPagerTitleChangeListener listener;

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    public void setContentView(int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    /** A title view of the app's own (KtvBeautyActivity). */
    public void setContentView(android.view.View contentView) {
        removeAllViews();
        addView(contentView);
    }

    public void setOnPagerTitleChangeListener(OnPagerTitleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelectedIndex(int lastSelectedIndex, int selectedIndex) {
        if (listener == null || !(getParent() instanceof ViewGroup)) return;
        ViewGroup row = (ViewGroup) getParent();
        int index = row.indexOfChild(this);
        if (index == selectedIndex) listener.onSelected(index, row.getChildCount());
        else listener.onDeselected(index, row.getChildCount());
    }

    @Override
    public void onPageReselected(int lastSelectedIndex, int selectedIndex) {
    }

    @Override
    public void onPageOffset(int position, int offsetPixels, float offsetPercent, boolean isDraging) {
    }

    @Override
    public void onPageDragged(int position, int positionOffset, float positionOffsetPercent, boolean selected) {
    }
}

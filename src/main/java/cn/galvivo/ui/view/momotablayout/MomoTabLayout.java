package cn.galvivo.ui.view.momotablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tab strip over a ViewPager: one tab per page, titled with the adapter's page title; a tap
 * turns the pager to its page, and the selected tab follows the pager.
 */
public class MomoTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface PageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    private final LinearLayout tabsContainer;
    private ViewPager viewPager;
    private PageChangeListener pageChangeListener;
    private tablayout.OnTabSelectListener tabSelectListener;
    private int currentTab;
    /** The home tab's colour style (0: light) and the selected tab's underline colours, left to right. */
    private int homeStyle;
    private int[] indicatorGradientColors;

    public MomoTabLayout(Context context) {
        this(context, null);
    }

    public MomoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        this.viewPager = viewPager;
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setViewPagerOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** Told of each tap on a tab: onTabSelect for another tab, onTabReselect for the one selected. */
    public void setOnTabSelectListener(tablayout.OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public void setHomeStyle(int homeStyle) {
        this.homeStyle = homeStyle;
    }

    public void setIndicatorGradientColors(int[] colors) {
        this.indicatorGradientColors = colors;
    }

    /** The tab shown selected before the pager reports a page. */
    public void setDefaultTab(int position) {
        currentTab = position;
        updateTabSelection(position);
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setTag(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselect = position == currentTab;
                    setCurrentTab(position);
                    if (tabSelectListener != null) {
                        if (reselect) {
                            tabSelectListener.onTabReselect(position);
                        } else {
                            tabSelectListener.onTabSelect(position);
                        }
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabSelection(currentTab);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab);
        }
    }

    /** Shows the tab at position as selected and the others as not, and scrolls the strip to bring it into view. */
    public void updateTabSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            final TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.parseColor("#FFFE3C45") : Color.parseColor("#FF666666"));
            if (selected) {
                post(() -> scrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabSelection(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /** The tab view at position (the group space's album tab anchors its guide under it), or null. */
    public View getTabView(int position) {
        return tabsContainer.getChildAt(position);
    }

    /** Shows or hides the "new" mark (a red dot after the title) on the tab at position. */
    public void setNewMark(int position, boolean show) {
        View child = tabsContainer.getChildAt(position);
        if (child instanceof TextView && child.getTag() instanceof CharSequence) {
            CharSequence title = (CharSequence) child.getTag();
            ((TextView) child).setText(show ? title + " \u25CF" : title);
        }
    }
}

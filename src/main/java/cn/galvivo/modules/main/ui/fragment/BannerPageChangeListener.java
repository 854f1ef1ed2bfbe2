/*
 * Redraws the banner's dot row on each page change: it removes all dots and inflates size new
 * ones, using the selected layout only at index position % size. The modulo maps a pager position
 * beyond the banner count back to its dot; with size 3, position 7 selects dot 1.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.galvivo.R;

/** The find page's banner dots: the dot of the banner on screen is the selected one. */
class BannerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final FindFragmentV3 fragment;
    private final LinearLayout dotsLayout;
    private final int size;
    private final FindFragmentV3.BannerPagerAdapter adapter;

    BannerPageChangeListener(FindFragmentV3 fragment, LinearLayout dotsLayout, int size,
                             FindFragmentV3.BannerPagerAdapter adapter) {
        this.fragment = fragment;
        this.dotsLayout = dotsLayout;
        this.size = size;
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        dotsLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            dotsLayout.addView(fragment.getLayoutInflater().inflate(i == position % size
                    ? R.layout.item_dot_banner_selected : R.layout.item_dot_banner_normal, dotsLayout, false));
        }
    }
}

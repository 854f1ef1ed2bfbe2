/*
 * Pages through a fixed list of views that are built elsewhere. Each page is added to the pager's
 * container when it is shown and removed when it is destroyed. pages must be set before the pager
 * asks for a count.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GroupGiftPageAdapter extends PagerAdapter {
    public List<View> pages;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // A position past the end of the list returns null and adds nothing.
        if (position < pages.size()) view = pages.get(position);
        if (view != null) container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}

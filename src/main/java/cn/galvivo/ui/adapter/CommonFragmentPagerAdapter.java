/*
 * Serves a caller-supplied list of fragments to a pager, one page per element in list order.
 */
package cn.galvivo.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * FragmentPagerAdapter数据适配器
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Assigned by reference, so later changes to this list change the page count and contents the
     * adapter reports.
     */
    public List<? extends Fragment> fragments;

    public CommonFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position comes from the pager and ranges from 0 to getCount() - 1.
        return fragments.get(position);
    }
}

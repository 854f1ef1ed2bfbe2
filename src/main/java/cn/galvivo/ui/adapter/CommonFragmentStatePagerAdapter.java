/*
 * Serves a caller-supplied list of fragments to a pager, one page per element, using the
 * state-saving pager base.
 */
package cn.galvivo.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * FragmentStatePagerAdapter数据适配器
 */
public class CommonFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Assigned by reference, so the adapter always reads the list's current size and elements.
     */
    public List<? extends Fragment> fragments;

    public CommonFragmentStatePagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Off-screen fragments can be removed with their state saved, so the pager may request the
        // same position more than once.
        return fragments.get(position);
    }
}

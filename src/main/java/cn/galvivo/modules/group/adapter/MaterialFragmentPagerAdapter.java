/*
 * Serves a supplied list of fragments as ViewPager pages, with getItem indexing the list and
 * getCount returning its size.
 */
package cn.galvivo.modules.group.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class MaterialFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public List<? extends Fragment> fragments;

    public MaterialFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> materialFragments) {
        super(fm);
        fragments = materialFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * POSITION_NONE marks every page as changed on notifyDataSetChanged, so pages are rebuilt from
     * the current fragments list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

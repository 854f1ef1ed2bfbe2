/*
 * Backs a ViewPager with a caller-supplied list of fragments: page n shows fragments.get(n), and
 * the page count is the list size.
 */
package cn.galvivo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class NormalFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public NormalFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

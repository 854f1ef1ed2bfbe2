/*
 * Serves a supplied list of fragments to a ViewPager: getItem returns the fragment at the page
 * index, getCount returns the list size, and FragmentStatePagerAdapter saves and destroys pages
 * that leave the view.
 */
package cn.galvivo.modules.group.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class GroupClassInviteFriendsFragPagerAdapter extends FragmentStatePagerAdapter {

    public List<? extends Fragment> fragments;

    public GroupClassInviteFriendsFragPagerAdapter(FragmentManager fm, List<? extends Fragment> materialFragments) {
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
}

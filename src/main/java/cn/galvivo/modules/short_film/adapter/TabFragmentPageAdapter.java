/*
 * Pages the fragments held in a FragmentItem list and uses their names as tab titles, keeping
 * FragmentPagerAdapter's default attach and detach behaviour.
 */
package cn.galvivo.modules.short_film.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.galvivo.modules.short_film.bean.FragmentItem;

import java.util.List;

/**
 * 用于ViewPager与TabLayout的联动，Fragment的销毁
 */
public class TabFragmentPageAdapter extends FragmentPagerAdapter {

    public List<FragmentItem> fragmentItems;
    public TabFragmentPageAdapter(@NonNull FragmentManager fm,
                                  List<FragmentItem> fragmentItems,
                                  int behavior) {
        super(fm, behavior);
        this.fragmentItems = fragmentItems;
    }

    @Override
    public int getCount() {
        return fragmentItems == null ? 0 : fragmentItems.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance; FragmentPagerAdapter calls this only when the manager has
        // no fragment for the position yet.
        return fragmentItems.get(position).fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentItems.get(position).name;
    }

}

/*
 * Pages fragments from a FragmentItem list and keeps them alive when the page changes. destroyItem
 * only hides a page's fragment, so FragmentPagerAdapter never detaches it. instantiateItem shows
 * the fragment again after the superclass finds or adds it. Each hide or show runs in its own
 * transaction, committed straight away.
 */
package cn.galvivo.modules.short_film.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.bean.FragmentItem;

import java.util.List;

/**
 * 用于ViewPager与TabLayout的联动，Fragment的不销毁
 */
public class TabFragmentKeepStatePageAdapter extends FragmentPagerAdapter {

    public FragmentManager fragmentManager;
    public List<FragmentItem> fragmentItems;

    public TabFragmentKeepStatePageAdapter(@NonNull FragmentManager fm,
                                           List<FragmentItem> fragmentItems,
                                           int behavior) {
        super(fm, behavior);
        this.fragmentManager = fm;
        this.fragmentItems = fragmentItems;
    }

    @Override
    public int getCount() {
        return fragmentItems == null ? 0 : fragmentItems.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentItems.get(position).fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentItems.get(position).name;
    }

    /**
     * 重写此方法且不调用父类方法，只隐藏Fragment，避免Fragment在切换时被销毁
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Positions outside the list, for example after the list shrinks, are ignored.
        if (position < 0 || position >= fragmentItems.size()) {
            return;
        }
        Fragment baseFragment = (Fragment) object;
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.hide(baseFragment);
        trans.commit();
    }

    @Override
    public Fragment instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass reuses a fragment already in the manager or adds the one from getItem;
        // showing it undoes an earlier hide.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.show(fragment);
        trans.commit();

        return fragment;
    }
}

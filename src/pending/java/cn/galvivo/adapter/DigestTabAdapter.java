/*
 * Supplies ViewPager tabs from the station category list held by SqureCat. H5 categories become an
 * H5Fragment loaded from the category's URL, and the rest become a SubDigestFragment keyed by id
 * and name. The list is captured at construction, and refreshCategories swaps it for the current
 * one and forces every page to be rebuilt.
 */
package cn.galvivo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.galvivo.consts.SqureCat;
import cn.galvivo.ui.fragment.H5Fragment;
import cn.galvivo.ui.fragment.SubDigestFragment;

import java.util.List;

public class DigestTabAdapter extends FragmentStatePagerAdapter {

    private List<SqureCat.Item> categories;
    private boolean dataChanged = false;

    public DigestTabAdapter(FragmentManager fm) {
        super(fm);
        categories = SqureCat.getInstance().getStationCategories();
    }

    /**
     * Returns true only when the list actually differed. dataChanged is set before
     * notifyDataSetChanged so that getItemPosition already answers POSITION_NONE during that call.
     */
    public boolean refreshCategories() {
        if (this.hasCategoriesChanged()) {
            dataChanged = true;
            categories = SqureCat.getInstance().getStationCategories();
            super.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate each existing page instead of keeping
        // fragments whose category may have moved.
        return dataChanged ? POSITION_NONE : super.getItemPosition(object);
    }


    public boolean hasCategoriesChanged() {
        // List.equals compares element by element, so a reorder also counts as a change.
        return !categories.equals(SqureCat.getInstance().getStationCategories());
    }

    @Override
    public Fragment getItem(int position) {
        SqureCat.Item item = categories.get(position);
        Fragment fragment;
        Bundle bundle = new Bundle();
        if (item.getH5()) {
            bundle.putString("url", item.getUrl());
            fragment = new H5Fragment();
            fragment.setArguments(bundle);
        } else {
            bundle.putString("id", item.getId());
            bundle.putString("name", item.getName());
            fragment = SubDigestFragment.newInstance(bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }
}

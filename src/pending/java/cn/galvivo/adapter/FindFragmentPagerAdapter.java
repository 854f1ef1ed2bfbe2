/*
 * Maps each item of a caller-supplied SqureCat.Item list to a ViewPager page, choosing the
 * fragment type from the item's id and titling the tab with the item's name.
 */
package cn.galvivo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.galvivo.consts.SqureCat;
import cn.galvivo.ui.fragment.DiscoverFragment;
import cn.galvivo.ui.fragment.H5Fragment;
import cn.galvivo.ui.fragment.RoutineFragment;
import cn.galvivo.ui.fragment.SameCityFragment;
import cn.galvivo.ui.fragment.ThePostFragment;

import java.util.List;

public class FindFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<SqureCat.Item> items;

    public FindFragmentPagerAdapter(FragmentManager fm, List<SqureCat.Item> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Ids rank, same_city and post map to fixed fragments. For activity, an item flagged as H5
        // opens an H5Fragment on its URL, and any other activity item gets a RoutineFragment. Any
        // other id gets an empty Fragment. The id must not be null, since equals is called on it.
        String id = items.get(position).getId();
        if (id.equals("rank")) {
            return new DiscoverFragment();
        } else if (id.equals("same_city")) {
            return new SameCityFragment();
        } else if (id.equals("post")) {
            return new ThePostFragment();
        } else if (id.equals("activity")) {
            if (items.get(position).getH5()) {
                Fragment fragment = new H5Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", items.get(position).getUrl());
                fragment.setArguments(bundle);
                return fragment;
            } else {
                return new RoutineFragment();
            }
        }
        return new Fragment();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getName();
    }
}

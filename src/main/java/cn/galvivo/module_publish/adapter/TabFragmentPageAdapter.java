/*
 * Feeds a FragmentPagerAdapter from a list of FragmentTag entries, each supplying both a page
 * fragment and its tab title. The behavior flag passes through to the superclass unchanged.
 */
package cn.galvivo.module_publish.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.publish.media.FragmentTag;

import java.util.List;

public class TabFragmentPageAdapter extends FragmentPagerAdapter {

    public List<FragmentTag> tabs;

    public TabFragmentPageAdapter(@NonNull FragmentManager fm, List<FragmentTag> tabs, int behavior) {
        super(fm, behavior);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return tabs == null ? 0 : tabs.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the instance stored in the list, and FragmentPagerAdapter only calls this when
        // no fragment is already attached for the position.
        return tabs.get(position).fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position){
        return tabs.get(position).tag;
    }
}

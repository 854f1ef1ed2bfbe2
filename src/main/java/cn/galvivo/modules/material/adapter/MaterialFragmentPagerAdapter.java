/*
 * Shows a caller-supplied list of fragments as pages through a FragmentStatePagerAdapter, reading
 * the page count and each page straight from that list every time the pager asks.
 */
package cn.galvivo.modules.material.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class MaterialFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public List<? extends Fragment> fragments;

    public MaterialFragmentPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every item makes the pager drop and rebuild its pages on
        // each notifyDataSetChanged, so a changed or replaced fragments list appears.
        return POSITION_NONE;
    }
}

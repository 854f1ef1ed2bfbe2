package cn.galvivo.modules.story.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.galvivo.modules.story.ui.fragment.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages are one video list per title; each title doubles as the sort key passed to its
 * page.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {

    public int categoryId;
    public List<String> titles;

    public CategoryPagerAdapter(FragmentManager fm, int categoryId, List<String> titles) {
        super(fm);
        this.categoryId = categoryId;
        this.titles = titles;
    }

    /**
     * Filled only as getItem creates pages, so getFragment works only for positions already built.
     */
    public List<VideoListFragment> fragments = new ArrayList<>();

    /**
     * 获取对应位置的fragment
     *
     * @param position 需要获取页面的索引
     */
    public VideoListFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int i) {
        // The tab title itself is sent as the ordering type, so titles must be values the list
        // endpoint accepts.
        String orderByType = titles.get(i);
        VideoListFragment fragment = VideoListFragment.newInstance(categoryId, orderByType);
        // Inserting at index i requires every lower index to exist already; building a later page
        // first throws IndexOutOfBoundsException.
        fragments.add(i, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return titles.get(i);
    }
}

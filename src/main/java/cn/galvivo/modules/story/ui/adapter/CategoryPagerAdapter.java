/*
 * Supplies one VideoListFragment page per title for a pager. Each page is built from the shared
 * category id and its title, which is passed as the ordering type and also shown as the page
 * label. Fragments are recorded by position whether they are created in getItem or handed back by
 * instantiateItem, so callers can reach a live page. getCount, getItem and getPageTitle all index
 * the same titles list.
 */
package cn.galvivo.modules.story.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.galvivo.modules.story.ui.fragment.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Passed unchanged to every page the adapter creates.
     */
    public int categoryId;
    public List<String> titles;

    public CategoryPagerAdapter(FragmentManager fm, int categoryId, List<String> titles) {
        super(fm);
        this.categoryId = categoryId;
        this.titles = titles;
    }

    /**
     * Filled as pages are instantiated or restored, so getFragment works only for positions already built.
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
        String orderByType = titles.get(i);
        VideoListFragment fragment = VideoListFragment.newInstance(categoryId, orderByType);
        // Stored at index i; lower indexes not built yet are held as null.
        putFragment(i, fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment manager can return an already existing fragment here without calling
        // getItem, so recording it again keeps the list correct after state restore.
        Object item = super.instantiateItem(container, position);
        if (item instanceof VideoListFragment) {
            putFragment(position, (VideoListFragment) item);
        }
        return item;
    }

    private void putFragment(int i, VideoListFragment fragment) {
        // Pads with null until index i exists: with size 1 and i = 3, three nulls are appended and
        // then slot 3 is replaced by the fragment.
        while (fragments.size() <= i) {
            fragments.add(null);
        }
        fragments.set(i, fragment);
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return titles.get(i);
    }
}

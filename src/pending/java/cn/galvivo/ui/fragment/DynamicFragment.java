/*
 * Hosts four tabbed pages in a ViewPager and tracks which page is showing. onCreateView builds
 * parallel title and fragment lists and binds them through DynamicPagerAdapter. It then links the
 * TabLayout to the pager and gives each tab a custom view, whose label is marked selected for the
 * current tab. A page change pauses the previous page, calls onVisible on the new one and tells
 * LoginChecker which tab is shown. This fragment's own onVisible, onPause and onActivityResult are
 * passed on to the current page.
 */
package cn.galvivo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.adapter.DynamicPagerAdapter;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ui.activity.MessageFragment;
import cn.galvivo.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DynamicPagerAdapter pagerAdapter;
    private BaseFragment currentFragment;
    /**
     * Pages in tab order; index i matches title i and tab i, and onPageSelected and
     * onActivityResult look pages up by that index.
     */
    private List<Fragment> fragments;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // Titles are added in the same order as the fragments below: hot, publish, notice,
        // message.
        List<String> titleList = new ArrayList<>();
        titleList.add(MyApplication.getResString(R.string.quan_hot));
        titleList.add(MyApplication.getResString(R.string.publish));
        titleList.add(MyApplication.getResString(R.string.notice));
        titleList.add(MyApplication.getResString(R.string.msg));
        fragments = new ArrayList<>();
        QuanFragment quanFragment = new QuanFragment();
        fragments.add(quanFragment);
        PostMessageFragment postMessageFragment = new PostMessageFragment();
        fragments.add(postMessageFragment);
        fragments.add(new MessageFragment());
        fragments.add(new PrivateMessageFragment());
        pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager(), fragments,titleList);
        pagerAdapter.setContext(getContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Custom views are set after setupWithViewPager because that call fills the TabLayout with
        // new tabs built from the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);
        // With four pages, a limit of 3 keeps all of them alive while any one is shown, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabView(i));
            }
        }
        // Tab 0 is already selected when the listener is attached, so its label is marked selected
        // by hand just below.
        tabLayout.setOnTabSelectedListener(this);
        viewPager.setCurrentItem(0);
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tabTextView = (TextView) customView.findViewById(R.id.text);
                if (tabTextView!=null)
                    tabTextView.setSelected(true);
            }
        }
        // This cast and the one in onPageSelected need every page to extend BaseFragment, else a
        // ClassCastException is thrown.
        currentFragment = (BaseFragment) fragments.get(0);
        return rootView;
    }

    @Override
    protected void loadData(Callback b, boolean isShowLoadingHint, boolean isShowLoadingAnim) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page being left is paused before the new one becomes current, so currentFragment
        // always names the page last told it is visible.
        if (currentFragment != null) {
            currentFragment.onPause();
        }
        currentFragment = (BaseFragment) fragments.get(position);

        if (currentFragment != null) {
            currentFragment.onVisible();
        }
        // Page 0 triggers no LoginChecker call; pages 1, 2 and 3 each trigger their own.
        if (position == 1) {
            LoginChecker.onPostMessageTabShown();
        } else if (position == 2) {
            LoginChecker.onMessageTabShown();
        } else if (position == 3) {
            LoginChecker.onPrivateMessageTabShown();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onVisible() {
        if (currentFragment != null) {
            currentFragment.onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentFragment != null) {
            currentFragment.onPause();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        View customView = tab.getCustomView();
        if (customView != null) {
            TextView tabTextView = (TextView) customView.findViewById(R.id.text);
            if (tabTextView!=null)
                tabTextView.setSelected(true);

            // The red dot on a tab is hidden once the tab is selected; onTabReselected only
            // re-marks the label.
            ImageView tabRedImgView = (ImageView) customView.findViewById(R.id.img_red);
            if (tabRedImgView != null)
                tabRedImgView.setVisibility(View.GONE);
        }
        // Keeps the pager in step when the change starts from a tap on the tab strip.
        viewPager.setCurrentItem(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView tabTextView = (TextView) customView.findViewById(R.id.text);
            if (tabTextView!=null)
                tabTextView.setSelected(false);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView tabTextView = (TextView) customView.findViewById(R.id.text);
            if (tabTextView!=null)
                tabTextView.setSelected(true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the result to the fragment of the current page
        if (ListUtil.isNotEmpty(fragments)) {
            // Uses the pager's current item, so the result goes to whichever page is showing when
            // it arrives.
            int currIndex = viewPager.getCurrentItem();
            Fragment currFragment = fragments.get(currIndex);
            currFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

package cn.galvivo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.MessageApi;
import cn.galvivo.ui.view.DiscoverView;
import cn.galvivo.ui.view.FriendsView;
import cn.galvivo.ui.view.MainPostView;
import cn.galvivo.ui.view.MyViewPager;
import cn.galvivo.ui.view.PopView;
import cn.galvivo.ui.view.SquareItemView;
import cn.galvivo.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts four tabs (material, digest, discover, friends) over a pager; tab i and page i share index
 * i in tabs and tabPages, and each pager position maps to the same tab.
 */
public class SquareFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private MyViewPager viewPager;

    private View friendsTab;
    private View digestTab;
    private View discoverTab;
    private View materialTab;
    private View friendsRedDot;
    private View messageRedDot;
    private List<View> tabs;

    private List<View> tabPages;
    private View currentTab;
    private Activity activity;
    private MyPagerAdapter pagerAdapter;
    private Map<View, SquareItemView> itemViews = new HashMap<>();
    private boolean discoverSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_square, container, false);

        initTabs();

        // The extra "squre_index" picks the starting tab; a missing, empty or unknown value falls
        // back to the digest tab.
        String squre_index = getActivity().getIntent().getStringExtra("squre_index");
        if(ListUtil.isNotEmpty(squre_index)) {
            if ("digest".equals(squre_index)) {
                currentTab = digestTab;
            } else if ("friends".equals(squre_index)) {
                currentTab = friendsTab;
            } else if ("material".equals(squre_index)) {
                currentTab = materialTab;
            } else if ("discover".equals(squre_index)) {
                currentTab = discoverTab;
                // Only the discover start sets this flag; instantiateItem reads it, though both of
                // its digest branches build the same view.
                discoverSelected = true;
            } else {
                currentTab = digestTab;
            }
        } else {
            currentTab = digestTab;
        }
        // Runs before the pager exists, so the tab highlight and page visibility are right even
        // before the first page is selected.
        updateTabSelection();

        viewPager = (MyViewPager) rootView.findViewById(R.id.pager);
        // A limit of 7 is above the four pages, so once built every page is kept and destroyItem
        // should not run in normal paging.
        viewPager.setOffscreenPageLimit(7);

        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        // Setting the current item after the adapter and listener are attached lets onPageSelected
        // run for a non-zero start index; at index 0 the pager reports no change.
        viewPager.setCurrentItem(tabs.indexOf(currentTab));
        viewPager.setOverScrollLisener(pagerAdapter);

        refreshRedDots();
        return rootView;
    }

    /**
     * Both dots are only touched when logged in; otherwise they keep whatever visibility the
     * layout gives them.
     */
    private void refreshRedDots() {
        if(LoginChecker.isLoggedIn()) {
            (new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // Runs off the main thread; the friend count may go to the network or disk.
                    return this.countUnread((String[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    this.updateRedDots((Integer)o);
                }

                protected Integer countUnread(String...params) {
                    Integer unreadCount = LoginChecker.getFriendUpdateCount();
                    return unreadCount;
                }

                protected void updateRedDots(Integer unreadCount) {
                    // Unboxing throws if getFriendUpdateCount returns null.
                    if (unreadCount > 0) {
                        friendsRedDot.setVisibility(View.VISIBLE);
                        // Resetting the friends list load time to 0 marks its cache stale, so the
                        // friends page reloads instead of showing old data.
                        CacheUtils.INS.setSqureListLoadTime(0L,"friends");
                    } else {
                        friendsRedDot.setVisibility(View.INVISIBLE);
                    }
                    // Runs in onPostExecute, so the message count is read on the main thread.
                    if (MessageApi.getUnreadCount() > 0) {
                        messageRedDot.setVisibility(View.VISIBLE);
                    } else {
                        messageRedDot.setVisibility(View.INVISIBLE);
                    }
                }
            }).execute(new String[0]);
        }
    }

    private void initTabs() {
        friendsTab = rootView.findViewById(R.id.friendsTab);
        digestTab = rootView.findViewById(R.id.digestTab);
        discoverTab = rootView.findViewById(R.id.discoverTab);
        materialTab = rootView.findViewById(R.id.materialTab);

        friendsRedDot = rootView.findViewById(R.id.friendsRedDot);
        messageRedDot = rootView.findViewById(R.id.messageRedDot);

        // The order here sets pager positions: material 0, digest 1, discover 2, friends 3. Keep
        // tabPages in the same order.
        tabs = new ArrayList<>();
        tabs.add(materialTab);
        tabs.add(digestTab);
        tabs.add(discoverTab);
        tabs.add(friendsTab);

        // pages share their index with the tab they belong to
        tabPages = new ArrayList<>();
        tabPages.add(rootView.findViewById(R.id.materialPage));
        tabPages.add(rootView.findViewById(R.id.digestPage));
        tabPages.add(rootView.findViewById(R.id.discoverPage));
        tabPages.add(rootView.findViewById(R.id.friendsPage));

        // Every tab shares one listener; onClick finds the position by the tab's index.
        for(View tab: tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page gets lifecycle calls; a page not yet built (no map entry) is
        // skipped.
        SquareItemView currentItemView = itemViews.get(currentTab);
        if(currentItemView != null) {
            currentItemView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SquareItemView currentItemView = itemViews.get(currentTab);
        if(currentItemView != null) {
            currentItemView.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SquareItemView currentItemView = itemViews.get(currentTab);
        if(currentItemView != null) {
            currentItemView.onPause();
        }
    }

    /**
     * One object is the pager's adapter, page listener and over-scroll listener, so page building
     * and selection share the itemViews map.
     */
    public class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, MyViewPager.OverScrollListener {
        private SquareItemView currentItemView;

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the map entry too, so lifecycle calls never reach a page that has left the
            // pager.
            View tab = tabs.get(position);
            itemViews.remove(tab);
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View tab = tabs.get(position);
            SquareItemView itemView;
            if(tab == discoverTab) {
                itemView = new DiscoverView(activity);
            } else if(tab == materialTab) {
                itemView = new MainPostView(activity);
            } else if(tab == digestTab) {
                if(discoverSelected) {
                    itemView = new PopView(activity);
                } else {
                    itemView = new PopView(activity);
                }
            } else {
                itemView = new FriendsView(activity);
            }
            itemView.setFragment(SquareFragment.this);
            itemViews.put(tab, itemView);
            // Adds to the pager directly, not to the container argument; the returned view is the
            // key isViewFromObject compares.
            viewPager.addView(itemView);
            // Only the page showing at creation loads now; other pages load on first selection in
            // onPageSelected.
            if(currentTab == tab) {
                itemView.loadData(null, false, false);
            }
            return itemView;
        }

        @Override
        public void onPageScrollStateChanged(int state){}

        @Override
        public void onPageSelected(int position){
            View tab = tabs.get(position);
            currentTab = tab;
            updateTabSelection();
            if(currentTab == friendsTab){
            }
            SquareItemView currentItemView = itemViews.get(tab);
            // isLoaded stops a reload when a tab already shown is selected again.
            if(currentItemView != null && !currentItemView.isLoaded()) {
                currentItemView.loadData(null, false, false);
            }
            // The first selection only records the page; later ones pause the old page and resume
            // the new one. currentItemView throws if the selected page is not built yet.
            if(this.currentItemView == null) {
                this.currentItemView = currentItemView;
            } else {
                this.currentItemView.onPause();
                currentItemView.onResume();
                this.currentItemView = currentItemView;
            }

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

        @Override
        public void onOverScroll(){
        }

    }

    private void updateTabSelection() {
        int position = tabs.indexOf(currentTab);
        for (int i = 0; i < tabs.size(); i++) {
            ((TextView) tabs.get(i)).setSelected(i == position);
            tabPages.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        // Opening the friends tab clears its dot; the material tab clears the message dot.
        if (currentTab == friendsTab) {
            friendsRedDot.setVisibility(View.INVISIBLE);
        } else if (currentTab == materialTab) {
            messageRedDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A view not in tabs gives -1, which the pager treats as an out-of-range position.
        int position = tabs.indexOf(v);
        viewPager.setCurrentItem(position);
    }

    public void onFragmentIdle() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SquareItemView currentItemViewView = itemViews.get(currentTab);
        if(currentItemViewView != null) {
            currentItemViewView.onActivityResult(requestCode, resultCode, data);
        }
    }
}

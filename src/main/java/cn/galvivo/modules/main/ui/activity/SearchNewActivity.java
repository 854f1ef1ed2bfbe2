/*
 * Hosts three search result fragments in parallel containers under a tab strip that shows one
 * container and tells each fragment whether it is the visible one. The pages list, the pageViews
 * list and the searched array share one index order: 0 users, 1 works, 2 groups. A search from the
 * base class's box reaches loadData, which records the word for the current tab and refreshes only
 * that fragment. Switching tabs compares that tab's recorded word with the current one and reloads
 * when they differ.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.modules.main.ui.fragment.BaseSearchFragment;
import cn.galvivo.modules.main.ui.fragment.SearchResultGroupFragment;
import cn.galvivo.modules.main.ui.fragment.SearchResultUserFragment;
import cn.galvivo.modules.main.ui.fragment.SearchResultVideoFragment;
import cn.galvivo.ui.view.v4.SimpleTabView;

/**
 * The search of the home tab and the find page (NewHomeFragment, MainHot4Fragment, BottomLiveFragment,
 * MainFindFragmentV2): the search box over three result pages, users, works and groups
 * (SearchResultUserFragment, SearchResultVideoFragment, SearchResultGroupFragment), the page at "index"
 * shown first. A search loads the word into the page shown; another page loads it when it is next shown.
 */
public class SearchNewActivity extends SearchResultBaseActivity {

    public SearchResultUserFragment userFragment;
    public SearchResultVideoFragment videoFragment;
    public SearchResultGroupFragment groupFragment;
    private SimpleTabView tabBox;
    /**
     * pages and pageViews are filled in the same order, so index i names both a fragment and its
     * container.
     */
    private final List<BaseSearchFragment> pages = new ArrayList<>();
    private final List<View> pageViews = new ArrayList<>();
    /** The word each page loaded last. */
    private final String[] searched = new String[3];

    public static void showActivity(Context context, int index) {
        Intent intent = new Intent(context, SearchNewActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * Forwards to showActivity, since an Activity is a Context.
     */
    public static void start(Activity activity, int index) {
        showActivity(activity, index);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_new;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userFragment = new SearchResultUserFragment();
        videoFragment = new SearchResultVideoFragment();
        groupFragment = new SearchResultGroupFragment();
        pages.add(userFragment);
        pages.add(videoFragment);
        pages.add(groupFragment);
        pageViews.add(findViewById(R.id.search_user_page));
        pageViews.add(findViewById(R.id.search_video_page));
        pageViews.add(findViewById(R.id.search_group_page));
        // commitNow attaches the fragments at once, so they exist before showPage sets their
        // visibility hints and before initData can start a search into them.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.search_user_page, userFragment)
                .add(R.id.search_video_page, videoFragment)
                .add(R.id.search_group_page, groupFragment)
                .commitNow();

        List<String> tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.search_new_tab_user));
        tabNames.add(getString(R.string.search_new_tab_video));
        tabNames.add(getString(R.string.search_new_tab_group));
        int index = getIntent().getIntExtra("index", 0);
        // An index outside 0 to 2, such as 5 or -1, falls back to the users page instead of
        // reaching tabBox or showPage out of range.
        if (index < 0 || index >= pages.size()) {
            index = 0;
        }
        tabBox = (SimpleTabView) findViewById(R.id.tab_box);
        tabBox.setTabs(tabNames, index);
        tabBox.setOnTabSelectListener(new SimpleTabView.OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {
                showPage(index);
                // a page shown for the first time since the last search loads its word
                if (hasQuery() && !queryString.equals(searched[index])) {
                    loadData();
                }
            }
        });
        showPage(index);
        initData();
    }

    private void showPage(int index) {
        for (int i = 0; i < pages.size(); i++) {
            // Hidden containers are GONE rather than INVISIBLE, so they take no space.
            pageViews.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            pages.get(i).setUserVisibleHint(i == index);
        }
    }

    @Override
    public void loadData() {
        // The page shown searches the word.
        int index = tabBox.getCurrentIndex();
        searched[index] = queryString;
        pages.get(index).keyword = queryString;
        // Each page refreshes through its own entry point: the user adapter's onRefresh with no
        // argument, the video adapter's onRefresh(true), and the group fragment's own
        // onRefresh(true).
        if (index == 0) {
            userFragment.adapter.onRefresh();
        } else if (index == 1) {
            videoFragment.adapter.onRefresh(true);
        } else {
            groupFragment.onRefresh(true);
        }
    }
}

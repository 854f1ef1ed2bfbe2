/*
 * Hosts one user-search result fragment in its container and forwards each query to it. onCreate
 * attaches a new fragment or reuses the restored one before calling initData, and loadData copies
 * the inherited queryString into the fragment's keyword and refreshes its adapter, so loadData
 * relies on onCreate having set userFragment.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.galvivo.modules.main.ui.fragment.SearchResultUserFragment;

import cn.galvivo.R;

/**
 * 添加好友搜索界面
 */

public class AddFriendsSearchActivity extends SearchResultBaseActivity {

    public SearchResultUserFragment userFragment;

    /**
     * Starts the screen with no extras; the search word comes later through queryString.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, AddFriendsSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_friends_search;
    }

    @Override
    public void loadData() {
        // The fragment searches the word typed, from its first page.
        userFragment.keyword = queryString;
        userFragment.adapter.onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added on the first create; after a recreation the restored instance in
        // the container is reused.
        FragmentManager fm = getSupportFragmentManager();
        userFragment = (SearchResultUserFragment) fm.findFragmentById(R.id.container);
        if (userFragment == null) {
            userFragment = new SearchResultUserFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container, userFragment);
            transaction.commit();
        }
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the fragment visible on every start, including when the user returns from another
        // screen.
        userFragment.setUserVisibleHint(true);
    }
}

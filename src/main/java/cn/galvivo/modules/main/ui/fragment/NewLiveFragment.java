package cn.galvivo.modules.main.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.LiveFragmentTitle;
import cn.galvivo.modules.main.model.bean.NewLiveBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import json.JsonUtil;
import network.ServerConfig;

import org.json.JSONObject;

/**
 * The live channel page: one NewSubLiveFragment for each of the tabs the server gives (POST
 * /v8/station/live_tabs: the tabs, the type it lists first and that type's rooms), the first page
 * filled from that answer through its "param" argument, every other page loaded when it is first
 * shown. As the pages' Listener it loads what a page asks for (a pull: the type from its start;
 * the end of its grid: the rooms after the last one) and hands it back through refreshData, and a
 * tab tapped in a page's grid shows that tab's page.
 */
public class NewLiveFragment extends BaseFragment implements NewSubLiveFragment.Listener {
    static final String PATH = "/v8/station/live_tabs";
    private static final int PAGE_SIZE = 20;

    ViewPager viewPager;
    TextView retryView;
    final List<NewSubLiveFragment> pages = new ArrayList<>();
    List<NewLiveBean.LiveTabsBean> liveTabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_live, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.vp_new_live);
        retryView = (TextView) view.findViewById(R.id.tv_new_live_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryView.setVisibility(View.GONE);
                new LoadTask(NewLiveFragment.this, "", 0, true, false, false).execute();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NewSubLiveFragment page = pages.get(position);
                if (!page.isLoaded()) {
                    new LoadTask(NewLiveFragment.this, page.getLiveType(), 0, false, false, false).execute();
                }
            }
        });
        new LoadTask(this, "", 0, true, false, false).execute();
        return view;
    }

    /** The first answer: a page for each tab, the one of the answered type filled from it and shown. */
    final void showPages(JSONObject data, NewLiveBean bean) {
        liveTabs = bean.live_tabs != null ? bean.live_tabs : new ArrayList<NewLiveBean.LiveTabsBean>();
        List<NewLiveBean.LiveTabsBean> tabs = new ArrayList<>(liveTabs);
        if (tabs.isEmpty()) {
            NewLiveBean.LiveTabsBean only = new NewLiveBean.LiveTabsBean();
            only.type = bean.type;
            tabs.add(only);
        }
        pages.clear();
        int first = -1;
        for (int i = 0; i < tabs.size(); i++) {
            NewSubLiveFragment page = new NewSubLiveFragment();
            page.setListener(this);
            page.setLiveType(tabs.get(i).type);
            if (first < 0 && tabs.get(i).type != null && tabs.get(i).type.equals(bean.type)) {
                try {
                    Bundle arguments = new Bundle();
                    arguments.putString("param", new JSONObject(data.toString()).put("isFirst", true).put("seq", 0).toString());
                    page.setArguments(arguments);
                    first = i;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            pages.add(page);
        }
        viewPager.setAdapter(new PagesAdapter(getChildFragmentManager(), pages));
        viewPager.setCurrentItem(Math.max(first, 0), false);
    }

    final NewSubLiveFragment pageOf(String type) {
        for (NewSubLiveFragment page : pages) {
            if (type != null && type.equals(page.getLiveType())) {
                return page;
            }
        }
        return null;
    }

    @Override
    public void onRefresh(boolean isFirst, boolean isRefresh, boolean isLoadMore, int seq, String type) {
        new LoadTask(this, type, seq, isFirst, isRefresh, isLoadMore).execute();
    }

    @Override
    public void onTitleSelected(LiveFragmentTitle title, int seq) {
        NewSubLiveFragment page = pageOf(title.type);
        viewPager.setCurrentItem(page != null ? pages.indexOf(page) : seq);
    }

    /** A page's answer: the page of that type gets its rooms (a failed load only ends the page's pull). */
    final void onLoaded(String type, int seq, boolean isFirst, boolean isRefresh, boolean isLoadMore, NewLiveBean bean) {
        NewSubLiveFragment page = pageOf(type);
        if (page == null) {
            return;
        }
        if (bean == null || bean.hot_items == null) {
            if (isRefresh && page.getView() != null) {
                page.setRefreshing(false);
            }
            return;
        }
        page.refreshData(bean.hot_items, isFirst, isRefresh, isLoadMore, seq, bean.type, bean.live_tabs);
    }

    static class PagesAdapter extends FragmentPagerAdapter {
        private final List<NewSubLiveFragment> pages;

        PagesAdapter(FragmentManager fm, List<NewSubLiveFragment> pages) {
            super(fm);
            this.pages = new ArrayList<>(pages);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    /**
     * One request of the live channel page: the rooms of the type (the server's first for "") from
     * seq; the whole page's first answer (first set) builds the pages.
     */
    static class LoadTask extends AsyncTask<Void, Void, JSONObject> {
        private final NewLiveFragment fragment;
        private final String type;
        private final int seq;
        private final boolean isFirst;
        private final boolean isRefresh;
        private final boolean isLoadMore;

        LoadTask(NewLiveFragment fragment, String type, int seq, boolean isFirst, boolean isRefresh, boolean isLoadMore) {
            this.fragment = fragment;
            this.type = type == null ? "" : type;
            this.seq = seq;
            this.isFirst = isFirst;
            this.isRefresh = isRefresh;
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                JSONObject params = new JSONObject().put("type", type).put("seq", seq).put("length", PAGE_SIZE);
                JSONObject res = ServerHandler.postJsonObject(ServerConfig.INSTANCE.getBackServer() + PATH, params);
                return res == null || res.optInt("state") != 200 ? null : res.optJSONObject("data");
            } catch (Exception e) {
                LogUtil.e(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            if (fragment.getView() == null) {
                return;
            }
            NewLiveBean bean = data == null ? null : JsonUtil.parseObject(data.toString(), NewLiveBean.class);
            if (fragment.pages.isEmpty() || fragment.viewPager.getAdapter() == null) {
                if (bean == null) {
                    fragment.retryView.setVisibility(View.VISIBLE);
                } else {
                    fragment.showPages(data, bean);
                }
                return;
            }
            fragment.onLoaded(type, seq, isFirst, isRefresh, isLoadMore, bean);
        }
    }
}

/*
 * Shows a row of category tabs above a swipeable pager, with one child list fragment per category
 * the server returns. onCreateView binds the views, registers with the event bus and starts
 * loadProjects. The retry button and every login event call loadProjects again. loadProjects
 * switches between the loading and error views and passes a valid response to showTabs. showTabs
 * builds a page adapter from the non-null tabs, links it to the TabLayout, gives each tab a custom
 * title view and installs a listener that restyles the titles as the selection moves.
 */
package cn.galvivo.modules.synergism.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import api.ApiClient;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter;
import cn.galvivo.modules.short_film.bean.FragmentItem;
import cn.galvivo.modules.synergism.model.bean.FindSynergismProject;
import cn.galvivo.modules.synergism.model.bean.SynergismProjectTab;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.ControlHorizontalScrollViewPager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.google.android.material.tabs.TabLayout;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发现
 */
@SensorsDataFragmentTitle(title = "发现")
public class FindProjectFragment extends BaseFragment {

    /**
     * These views are bound in onCreateView, and loadProjects and showTabs use them, so neither
     * method may run before the view exists.
     */
    public TabLayout tabLayout;
    public ControlHorizontalScrollViewPager viewPager;
    public LinearLayout errorView;
    public RelativeLayout loadingView;
    /**
     * The field keeps the listener from the previous load so it can be removed; otherwise each
     * reload would add one more listener to the same TabLayout.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131559217, container, false);
        tabLayout = view.findViewById(2131368180);
        viewPager = view.findViewById(2131370669);
        errorView = view.findViewById(2131366568);
        loadingView = view.findViewById(2131366082);
        // The retry control reruns the whole tab request and also reports the click to the
        // analytics helper.
        view.findViewById(2131370074).setOnClickListener(v -> {
            loadProjects();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Registration happens each time the view is created and is undone in onDestroyView, so
        // the two calls stay paired when the view is rebuilt.
        EventBus.getDefault().register(this);
        loadProjects();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call, a login event no longer reaches loadProjects, which would otherwise
        // touch views of a destroyed layout.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any LoginEvent reloads the tabs on the main thread, whatever its message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        loadProjects();
    }


    public final void loadProjects() {
        // The error view is hidden first, so a retry after a failure shows only the spinner until
        // the call ends.
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getApiService().getFindProjectTabs().enqueue(new Callback<BaseResponse<FindSynergismProject>>() {
            @Override
            public void onResponse(Call<BaseResponse<FindSynergismProject>> call, Response<BaseResponse<FindSynergismProject>> res) {
                // The spinner is hidden on every response path before the body is checked.
                loadingView.setVisibility(View.GONE);
                if (res.body() == null) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                // A body that fails the shared validity check is shown as an error, the same as a
                // missing body; the string is only a label passed to that check.
                if (!AppUtil.isResponseValid(res.body(), "MaterialSquareFragment loadData")) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                // data may still be null here; showTabs turns that case into the error view.
                FindSynergismProject response = res.body().data;
                showTabs(response);
            }

            @Override
            public void onFailure(Call<BaseResponse<FindSynergismProject>> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Example: tabs [A, null, B] give two pages, A then B, because a null tab is skipped. Page
     * indexes therefore follow the filtered list, not the server list.
     */
    public final void showTabs(FindSynergismProject response) {
        if (response == null) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        if (ValidationUtils.isCollectionEmpty(response.tabs)) {
            // An empty tab list leaves any pager set by an earlier load in place and shows only a
            // toast; the error view stays hidden.
            ToastUtils2.showShortToast("暂时没有数据哦");
            return;
        }
        // getChildFragmentManager needs the fragment to be attached. A response that arrives after
        // detachment takes the else branch and builds no pages.
        if (isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            ArrayList<FragmentItem> list = new ArrayList<>();
            for (int i = 0; i < response.tabs.size(); i++) {
                SynergismProjectTab tab = response.tabs.get(i);
                if (tab != null) {
                    FindProjectTabFragment fragment = FindProjectTabFragment.newInstance(tab.id, tab.name);
                    FragmentItem fragmentItem = new FragmentItem(fragment, tab.name);
                    list.add(fragmentItem);
                }
            }
            // A new adapter and a new selection listener are made on each load; the previous
            // listener is removed before the new one is added.
            TabFragmentPageAdapter adapter = new TabFragmentPageAdapter(fragmentManager, list, 0);
            viewPager.setAdapter(adapter);
            // setupWithViewPager creates the tabs from the adapter's pages, so the tab count below
            // equals the number of non-null tabs.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                if (tabAt != null) {
                    // The same index i reads the tab and list entry i. This matches because the
                    // tabs were created from list in the same order.
                    View tabView = LayoutInflater.from(getContext()).inflate(2131560642, null);
                    TextView textView = tabView.findViewById(R.id.tv_title);
                    // Only the first tab starts in the selected style, to match the pager's
                    // initial page 0.
                    textView.setBackgroundResource(i == 0 ? 2131234385 : R.color.white);
                    textView.setTextColor(getResources().getColor(i == 0 ? 2131099848 : 2131099794));
                    textView.setText(list.get(i).name);
                    tabAt.setCustomView(tabView);
                }
            }


            if (tabSelectedListener != null) {
                tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            }
            tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                @SensorsDataInstrumented
                public void onTabSelected(TabLayout.Tab tab) {
                    // A tab without a custom view is still reported to analytics but is not
                    // restyled.
                    View customView = tab.getCustomView();
                    if (customView == null) {
                        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                        return;
                    }
                    TextView magicIndicatorTitle = customView.findViewById(R.id.tv_title);
                    /* 点击TabLayout 选中 */
                    magicIndicatorTitle.setBackgroundResource(2131234385);
                    // This uses the outer fragment's resources and applies the same selected style
                    // that tab 0 receives at setup.
                    magicIndicatorTitle.setTextColor(FindProjectFragment.this.getResources().getColor(2131099848));
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    /* 点击TabLayout 未被选中 */
                    View customView = tab.getCustomView();
                    if (customView == null) {
                        return;
                    }
                    TextView magicIndicatorTitle = customView.findViewById(R.id.tv_title);
                    // This restores the style that non-first tabs receive at setup, so only the
                    // selected tab keeps the highlighted look.
                    magicIndicatorTitle.setBackgroundResource(R.color.white);
                    magicIndicatorTitle.setTextColor(FindProjectFragment.this.getResources().getColor(2131099794));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        } else {
            ToastUtils2.showShortToast("操作太快，请后退重试~");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint is stored in the field inherited from BaseFragment before it is passed on.
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }
}

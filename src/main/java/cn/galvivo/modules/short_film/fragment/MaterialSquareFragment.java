/*
 * Shows a material square screen: a banner carousel above a tab strip whose pages are per-category
 * fragments. On view creation it registers with EventBus, binds its views and calls loadData.
 * loadData fetches the square list through Retrofit and, on success, hands the data to
 * bindMaterialSquareInfo. That method runs setupBanner first, then builds one
 * MaterialSquareTabFragment per non-null category and wires the TabLayout to the ViewPager. The
 * three filter fields set in newInstance flow unchanged into the search screen, the request and
 * every tab fragment, while visibility changes start or stop banner auto-scroll and a login event
 * can trigger a reload.
 */
package cn.galvivo.modules.short_film.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.Banner;
import cn.galvivo.modules.main.ui.adapter.CreateBannerAdapter;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.MaterialSquareSearchActivity;
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter;
import cn.galvivo.modules.short_film.bean.FragmentItem;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.short_film.event.EditFaveEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.activity.MyMaterialActivity;
import cn.galvivo.ui.view.ControlHorizontalScrollViewPager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.android.material.tabs.TabLayout;
import cn.galvivo.R;
import app.course.ResponseChecker;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import analytics2.StatUtil;
import api.ApiClient;
import app.stat.DataStatUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

@SensorsDataFragmentTitle(title = "照片广场")
public class MaterialSquareFragment extends BaseFragment {

    public TabLayout categoryTabLayout;
    public ControlHorizontalScrollViewPager contentPager;
    public View searchButton;
    public LinearLayout errorLayout;
    public RelativeLayout loadingLayout;
    /**
     * Filter, channel and ordering values assigned by newInstance; they are read by the search
     * button, loadData and each tab fragment but never changed here.
     */
    public String typeFilter;
    public String channelId;
    public String orderKey;
    public FrameLayout bannerContainer;
    public AutoScrollViewPager bannerPager;
    public LinearLayout bannerIndicatorLayout;
    /**
     * Holds the banner page listener from the latest setupBanner call so onDestroyView can detach
     * it.
     */
    public ViewPager.OnPageChangeListener bannerPageChangeListener;

    /**
     * Assigns the three values straight to fields rather than to an arguments Bundle; they must be
     * set before onCreateView, which reads them for the first request.
     */
    public static MaterialSquareFragment newInstance(String typeFilter, String channelId, String orderKey) {

        MaterialSquareFragment fragment = new MaterialSquareFragment();
        fragment.typeFilter = typeFilter;
        fragment.channelId = channelId;
        fragment.orderKey = orderKey;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This registration pairs with unregister in onDestroyView, so the LoginEvent subscriber
        // is active only while a view exists.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(2131559260, container, false);
        categoryTabLayout = view.findViewById(R.id.material_tab);
        contentPager = view.findViewById(R.id.material_vp);
        errorLayout = view.findViewById(R.id.network_error_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        bannerContainer = view.findViewById(R.id.fl_container);
        bannerPager = view.findViewById(R.id.banner_pager);
        bannerIndicatorLayout = view.findViewById(R.id.ll_indicator_banner);

        searchButton = view.findViewById(R.id.btn_search);
        // The lambda reads channelId and typeFilter at click time, so it uses the field values
        // current at that moment.
        searchButton.setOnClickListener(v -> MaterialSquareSearchActivity.showActivity(getActivity(), channelId, typeFilter));
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry passes true, which allows one silent re-request if the body comes back
                // null.
                loadData(true);
            }
        });
        loadData(true);
        return view;
    }

    /**
     * Shows or hides the banner area for the given list, sizes the pager, installs the adapter,
     * logs an exposure event for the first banner and rebuilds the dot indicators. A null or empty
     * list only hides the container and leaves the pager untouched.
     */
    public final void setupBanner(List<Banner> bannerList) {
        if (ValidationUtils.isCollectionEmpty(bannerList)) {
            bannerContainer.setVisibility(View.GONE);
            return;
        }
        bannerContainer.setVisibility(View.VISIBLE);
        // Page listeners are cleared before the listener for this list is added, so repeated calls
        // do not stack duplicate callbacks.
        bannerPager.clearOnPageChangeListeners();

        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        // Height keeps a 343:116 ratio to the pager width, taken as screen width minus 16dp on
        // each side. Example: a width of 1080px with dp2px(32) returning 96 gives (1080 - 96) *
        // 116 / 343 = 332 after integer division; multiplying before dividing keeps the ratio from
        // truncating to zero.
        layoutParams.height = (AppUtil.getScreenWidth(MyApplication.getAppContext()) - AppUtil.dp2px(16 + 16)) * 116 / 343;
        bannerPager.setLayoutParams(layoutParams);

        bannerPager.setOffscreenPageLimit(10);
        bannerPager.setInterval(4000);
        // Auto-scroll advances every 4000 ms, slows the page slide by a factor of 4 and pauses
        // while the user touches the pager.
        bannerPager.setScrollDurationFactor(4.0);
        bannerPager.setStopScrollWhenTouch(true);
        CreateBannerAdapter adapter = new CreateBannerAdapter(bannerList, "material_square");
        bannerPager.setAdapter(adapter);
        bannerPager.setCurrentItem(0);
        Banner firstBanner = bannerList.get(0);
        // Page 0 gets its exposure event here because the page listener that logs later pages is
        // attached only further down.
        DataStatUtil.onDataFinderBannerEvent("banner_exp", "material_square", firstBanner.getId() + "", firstBanner.getBegin_time(), firstBanner.getEnd_time(), firstBanner.getRoute());
        // The listener is created again on each call and captures the current bannerList, so
        // indicator counts and exposure events follow the latest list.
        bannerPageChangeListener = null;
        if (bannerPageChangeListener == null) {
            bannerPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    bannerIndicatorLayout.removeAllViews();
                    // The modulo maps any pager position into the list, e.g. with 3 banners
                    // position 4 selects banner 1, so the event and the highlighted dot follow the
                    // same index.
                    Banner banner = bannerList.get(position % bannerList.size());
                    DataStatUtil.onDataFinderBannerEvent("banner_exp", "material_square", banner.getId() + "", banner.getBegin_time(), banner.getEnd_time(), banner.getRoute());
                    // The indicator row is rebuilt from scratch on each page change: one view per
                    // banner, the selected layout at the current index and the plain layout
                    // elsewhere.
                    for (int i = 0; i < bannerList.size(); i++) {
                        View view = (i == position % bannerList.size()) ?
                                LayoutInflater.from(MyApplication.getAppContext()).inflate(2131560810, bannerIndicatorLayout, false)
                                : LayoutInflater.from(MyApplication.getAppContext()).inflate(2131560813, bannerIndicatorLayout, false);
                        bannerIndicatorLayout.addView(view);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
        }
        bannerPager.addOnPageChangeListener(bannerPageChangeListener);
        // The initial indicators match page 0: the first dot uses the selected layout and the rest
        // use the plain one.
        bannerIndicatorLayout.removeAllViews();
        for (int i = 0; i < bannerList.size(); i++) {
            View view;
            if (i == 0 % bannerList.size()) {
                Banner banner = bannerList.get(i % bannerList.size());
                view = LayoutInflater.from(MyApplication.getAppContext()).inflate(2131560810, bannerIndicatorLayout, false);
            } else {
                view = LayoutInflater.from(MyApplication.getAppContext()).inflate(2131560813, bannerIndicatorLayout, false);
            }
            bannerIndicatorLayout.addView(view);
        }
        // A single banner neither auto-scrolls nor shows indicators; two or more start auto-scroll
        // and show the dots.
        if (bannerList.size() == 1) {
            bannerPager.stopAutoScroll();
            bannerIndicatorLayout.setVisibility(View.GONE);
        } else {
            bannerPager.startAutoScroll();
            bannerIndicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the square list with the fields and fixed paging arguments, and shows the loading
     * view until a response or failure arrives. reload is true for first and user-started loads.
     * The recursive call passes false, so a null body is retried at most once before it is
     * reported.
     */
    public final void loadData(boolean reload) {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        Call<BaseResponse<MaterialSquareInfo>> materialApi = ApiClient.getInstance().getService().getMaterialSquareList(
                channelId, 0, typeFilter, 0, 20, orderKey);
        materialApi.enqueue(new Callback<BaseResponse<MaterialSquareInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<MaterialSquareInfo>> call, Response<BaseResponse<MaterialSquareInfo>> response) {
                // An empty body on the first attempt triggers one more request
                if (response.body() == null && reload) {
                    loadData(false);
                    return;
                }
                // From here on, a null or invalid body, as judged by ResponseChecker, shows the
                // error layout instead of binding.
                loadingLayout.setVisibility(View.GONE);
                if (!ResponseChecker.check(response.body(), "MaterialSquareFragment loadData")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    return;
                }
                bindMaterialSquareInfo(response.body().data);
            }

            @Override
            public void onFailure(Call<BaseResponse<MaterialSquareInfo>> call, Throwable t) {
                // Network or conversion failures are not retried here; the error layout's retry
                // button calls loadData(true) again.
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Validates the response data, then rebuilds the banner and the tabs. Null data, an empty
     * category list or a fragment that is no longer added each stop with a toast and change
     * nothing. This keeps getChildFragmentManager and getResources from running on a detached
     * fragment.
     */
    public final void bindMaterialSquareInfo(MaterialSquareInfo data) {
        if (data == null) {
            ToastUtils2.showShortToast("数据异常，请检查网络后重试");
            return;
        }
        if (ValidationUtils.isCollectionEmpty(data.cat_list)) {
            ToastUtils2.showShortToast("暂时没有数据哦");
            return;
        }
        if (!isAdded()) {
            ToastUtils2.showShortToast("操作太快，请后退重试~");
            return;
        }
        setupBanner(data.banners);
        FragmentManager fragmentManager = getChildFragmentManager();
        ArrayList<FragmentItem> fragmentList = new ArrayList<>();
        // Null categories are skipped, so fragmentList can be shorter than cat_list; the tab
        // titles below are indexed by fragmentList.
        for (int i = 0; i < data.cat_list.size(); i++) {
            MaterialSquareInfo.Cat cat = data.cat_list.get(i);
            if (cat != null) {
                MaterialSquareTabFragment fragment = MaterialSquareTabFragment.newInstance(cat.id, cat.name, typeFilter, channelId, orderKey);
                FragmentItem item = new FragmentItem(fragment, cat.name);
                fragmentList.add(item);
            }
        }
        // A new adapter replaces any previous one on reload, so the tabs reflect only the latest
        // categories.
        TabFragmentPageAdapter adapter = new TabFragmentPageAdapter(fragmentManager, fragmentList, 0);
        contentPager.setAdapter(adapter);
        categoryTabLayout.clearOnTabSelectedListeners();
        categoryTabLayout.setupWithViewPager(contentPager);
        // setupWithViewPager creates the tabs from the adapter, and each tab is given a custom
        // view. Tab 0 gets the selected colour and bold type because a new adapter starts at page
        // 0, and the rest start plain.
        for (int i = 0; i < categoryTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = categoryTabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            // 自定义tab
            View view = LayoutInflater.from(getContext()).inflate(2131560641, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setTextColor(getResources().getColor(i == 0 ?
                    2131099758 : 2131099794));
            tvTitle.setTypeface(Typeface.defaultFromStyle((i == 0 ?
                    Typeface.BOLD : Typeface.NORMAL)));
            tvTitle.setText(fragmentList.get(i).name);
            tab.setCustomView(view);
        }
        // A new listener is added each time data is bound. Earlier listeners were cleared above,
        // so reloads do not stack them on the same TabLayout.
        categoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // An EditFaveEvent with empty text and false is posted on every selection, before
                // the custom-view check, so it fires even for tabs without a custom view.
                EventBus.getDefault().post(new EditFaveEvent("", false));
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
                tvTitle.setTextColor(getResources().getColor(2131099758));
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Reverts the tab to the unselected colour and normal weight, the reverse of
                // onTabSelected.
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
                tvTitle.setTextColor(getResources().getColor(2131099794));
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The view may never have been created, so the pager is checked before the listener from
        // setupBanner is removed.
        if (bannerPager != null) {
            bannerPager.removeOnPageChangeListener(bannerPageChangeListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Reloads on login only when this fragment is not the visible page and its host is
        // MyMaterialActivity; in any other host the event is ignored.
        if (!getUserVisibleHint() && getActivity() instanceof MyMaterialActivity) {
            loadData(true);
        }
    }

    /**
     * Records the hint in visibleToUser, logs an exposure stat when shown inside
     * MyMaterialActivity, and ties banner auto-scroll to visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() instanceof MyMaterialActivity) {
            StatUtil.trackKeyValueEvent("material_upload_exp", new KeyValueEvent("tab_name", "square"));
        }
        // A pager can call this before onCreateView has bound the views, so the banner pager may
        // still be null here.
        if (bannerPager == null) {
            return;
        }
        if (isVisibleToUser) {
            // Restarts with the same 4000 ms delay that setupBanner sets as the interval.
            bannerPager.startAutoScroll(4000);
        } else {
            bannerPager.stopAutoScroll();
        }
    }
}

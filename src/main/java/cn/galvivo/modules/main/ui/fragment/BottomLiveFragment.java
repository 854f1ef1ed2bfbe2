/*
 * Hosts a swipeable set of live-section pages under a tab strip and adds a task entry button and a
 * search button above it. When the storeLast setting is 1, the page chosen last time is restored;
 * every page change is saved for later. For logged-in users, sign-in info is fetched from the
 * server to decide whether the sign marker icon shows and where the task button leads. This
 * refresh runs when the view is built, on each LoginEvent, on resume while visible, and whenever
 * the fragment becomes visible. The static isLiveVisible flag follows visibility through
 * setUserVisibleHint, onResume and onStop.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.consts.Settings;
import cn.galvivo.modules.main.model.bean.event.TaskCentreSignInfoBean;
import cn.galvivo.modules.main.ui.activity.SearchNewActivity;
import cn.galvivo.modules.main.ui.adapter.BottomLiveFragmentPagerAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.momotablayout.MomoTabLayout;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import lifecycle.LifecycleBinder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import analytics2.StatUtil;

import api.ApiClient;

import tablayout.OnTabSelectListener;

import widget.FixedSpeedScroller;

import app.richtext.RichTextHelper;

@SensorsDataFragmentTitle(title = "直播")
public class BottomLiveFragment extends BaseFragment implements View.OnClickListener {
    public ViewPager viewPager;
    public MomoTabLayout tabLayout;
    public BottomLiveFragmentPagerAdapter pagerAdapter;
    public FixedSpeedScroller scroller;
    /**
     * Page to show first; stays 0 unless a saved index is restored in onCreateView.
     */
    public int currentTabIndex = 0;
    public ImageView extraIcon, searchIcon, signIcon;
    public FrameLayout taskButton;
    public int signStyle;
    /**
     * Jump target for the task button, taken from the last good sign-info response; while it is
     * null, a click opens nothing.
     */
    public Map<?, ?> signRoute;
    /**
     * Starts true, so the sign icon stays hidden until a response reports has_signed as 0; a
     * failed request reuses the last known value.
     */
    public boolean lastHasSigned = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_ktv, container, false);
        view.setPadding(0, StatusBarUtil.getStatusBarHeight(), 0, 0);
        viewPager = view.findViewById(R.id.view_pager);
        pagerAdapter = new BottomLiveFragmentPagerAdapter(getChildFragmentManager(), getActivity());
        tabLayout = view.findViewById(R.id.tank_tab_layout);

        // Keeps up to four pages on each side of the current one alive instead of letting them be
        // destroyed.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        LogUtil.log("BottomLiveFragment---", "homePageName : BottomLiveFragment" + Settings.getInstance().homePageName);
        // 恢复上一次选中的 tab index
        if (Settings.getInstance().storeLast == 1) {
            currentTabIndex = MyPreference.INSTANCE.getLivePageIndex();
        }
        tabLayout.setViewPager(viewPager);
        tabLayout.setViewPagerOnPageChangeListener(new MomoTabLayout.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Saves every selection whatever storeLast is, so turning storeLast on later
                // restores the most recent page.
                MyPreference.INSTANCE.setLivePageIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // The tab strip and the pager are both set to the same index, the pager without animation.
        // The posted setCurrentTab runs after the current layout pass so the strip highlights the
        // restored tab.
        tabLayout.setDefaultTab(currentTabIndex);
        viewPager.setCurrentItem(currentTabIndex, false);
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setCurrentTab(currentTabIndex);
            }
        });
        // Swaps in a scroller with a 1000 ms duration, which slows animated page switches.
        scroller = new FixedSpeedScroller(getActivity());
        scroller.setDuration(1000);
        scroller.injectIntoViewPager(viewPager);

        extraIcon = view.findViewById(R.id.image_extra_service);
        searchIcon = view.findViewById(R.id.view_searchbar_xin);
        searchIcon.setOnClickListener(this);

        signIcon = view.findViewById(R.id.iv_sign);
        taskButton = view.findViewById(R.id.fl_center_task);
        taskButton.setOnClickListener(this);

        refreshSignInfo();
        return view;
    }

    @SuppressLint("AutoDispose")
    public final void refreshSignInfo() {
        if (!ServerHandler.isLoggedIn()) {
            taskButton.setVisibility(View.GONE);
            return;
        }
        taskButton.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getOrCreateApiService().getTaskCentreSignInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(BottomLiveFragment.this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<TaskCentreSignInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResponse<TaskCentreSignInfoBean> centreSignInfo) {
                        // Fields change only for state 200 with non-null data; any other response
                        // keeps the earlier values. Example: has_signed 0 makes lastHasSigned
                        // false and shows the icon; 1 hides it.
                        if (centreSignInfo != null && centreSignInfo.state == 200 && centreSignInfo.data != null) {
                            TaskCentreSignInfoBean info = centreSignInfo.data;
                            signStyle = info.getSign_style();
                            signRoute = info.getSign_route();
                            lastHasSigned = info.getHas_signed() != 0;
                        }
                        if (lastHasSigned) {
                            signIcon.setVisibility(View.GONE);
                        } else {
                            signIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (lastHasSigned) {
                            signIcon.setVisibility(View.GONE);
                        } else {
                            signIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * Returns null before the view exists, when viewPager is still unset.
     */
    public Fragment getTopFragment() {
        if (viewPager == null) {
            return null;
        }

        try {
            // getItem is asked for the page the ViewPager currently shows. Any exception, including
            // a null adapter or an index out of range, returns null.
            return ((BottomLiveFragmentPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        } catch (Exception e) {
            LogUtil.log("BottomLiveFragment---", "getTopFragment e = " + e);
            return null;
        }

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Runs on the main thread because refreshSignInfo changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent messageEvent) {
        refreshSignInfo();
    }

    /**
     * A null or empty channalId does nothing. Only "live" and "ktv" move the pager, always to page
     * 0 with no animation; other ids leave the page unchanged.
     */
    public void selectLiveTab(String channalId) {
        if (TextUtils.isEmpty(channalId)) {
            return;
        }
        if ("live".equals(channalId) || "ktv".equals(channalId)) {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * The channel is switched first, so getTopFragment reads the page after that change. Example:
     * channalId "live" with preSelectIndex 1 moves to page 0 and calls startRefresh if that page's
     * fragment is a LiveHallFragment; with preSelectIndex 0, nothing is refreshed.
     */
    public void onLiveTabEvent(String channalId, int selectIndex, int preSelectIndex) {
        selectLiveTab(channalId);
        Fragment currentFragment = getTopFragment();
        if (currentFragment != null && preSelectIndex == 1 && currentFragment instanceof LiveHallFragment) {
            ((LiveHallFragment) currentFragment).startRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sign info is refreshed only while the user can see this fragment.
        if (isVisibleToUser && taskButton != null) {
            refreshSignInfo();
        }
        LogUtil.log("BottomLiveFragment---", "onResume, isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {
            // The flag is static, so it is shared by all instances. It is set only when visible
            // here and cleared again in onStop.
            isLiveVisible = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.log("BottomLiveFragment---", "onStop, isVisibleToUser = " + isVisibleToUser);
        isLiveVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isLiveVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (getActivity() != null) {
                StatusBarUtil.setStatusBarLightMode(getActivity(), true);
            }
            StatUtil.trackKeyValueEvent("tab_exp", new KeyValueEvent("tab_name", "live"));

            if (taskButton != null) {
                refreshSignInfo();
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_center_task:
                // Turns the button off for a short time before handling the tap.
                RichTextHelper.disableViewTemporarily(v);

                // The route is followed and the click logged only when afterLogin returns true.
                // setUpMove(false) runs after that whether or not the user is logged in.
                if (AppUtil.afterLogin(getActivity())) {
                    if (signRoute != null) {
                        UnifyJumpHandler.INS.jump(getContext(), signRoute, false);
                    }
                    StatUtil.trackKeyValueEvent("live_button_click", new KeyValueEvent("button_type", "task"));
                }

                Settings.getInstance().setUpMove(false);
                break;
            case R.id.view_searchbar_xin:
                StatUtil.trackKeyValueEvent("live_button_click",new KeyValueEvent("button_type","search"));
                // Opens the search screen with argument 0 and logs a search button click first.
                SearchNewActivity.showActivity(getContext(),0);
                break;
        }
        // Reached for every click, including ids not matched by the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static boolean isLiveVisible = false;
}

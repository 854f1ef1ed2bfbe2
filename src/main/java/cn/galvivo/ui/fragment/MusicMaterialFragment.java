/*
 * Shows the music-material screen. It fetches the category list, builds one
 * MusicMaterialListFragment per category inside a ViewPager with custom TabLayout tabs, and
 * forwards the children's adapter actions to the host MultiMusicNewActivity. onCreateView binds
 * the views and starts loadData, whose main-thread result reaches showCategories; the retry button
 * and a "login" LoginEvent run loadData again. fragmentList and currentFragment are shared with
 * the children: when a child finishes playback, the other children's players are paused through
 * refresh, and when this fragment is hidden the current child's player is paused. The host
 * activity is cast to BaseActivity for requests and to MultiMusicNewActivity for the search,
 * download and choose actions, so it must be both.
 */
package cn.galvivo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import api.ApiClient;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.MusicMaterialBeanResponse;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter;
import cn.galvivo.modules.short_film.bean.FragmentItem;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.activity.MultiMusicNewActivity;
import cn.galvivo.ui.adapter.MusicMaterialAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utils.event.LoginEvent;

import com.google.android.material.tabs.TabLayout;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the OnMusicActionListener for every child list, since showCategories passes this
 * instance to each child's newInstance.
 */
@SensorsDataFragmentTitle(title = "素材音乐")
public class MusicMaterialFragment extends BaseFragment implements View.OnClickListener, MusicMaterialAdapter.OnMusicActionListener{
    public View searchButton;
    public TextView titleView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public RelativeLayout loadingView;
    public LinearLayout errorView;
    public TextView retryButton;
    /**
     * Every child created by showCategories is appended here; refreshChildFragments walks this
     * list.
     */
    public List<MusicMaterialListFragment> fragmentList = new ArrayList<>();
    /**
     * The child on the selected page. It is set to page 0 when the tabs are built and is updated
     * by the page-change listener.
     */
    public MusicMaterialListFragment currentFragment;

    @NonNull
    public static MusicMaterialFragment newInstance() {
        MusicMaterialFragment f = new MusicMaterialFragment();
        return f;
    }

    /**
     * 接口请求数据
     */
    @SuppressLint("AutoDispose")
    public final void loadData() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Requests page "0" with 20 items and a null category id; only cat_list of the result is
        // used, to build the tabs. Work runs on the IO scheduler and results arrive on the main
        // thread, so the callbacks can touch views.
        ApiClient.getInstance().getApi().getAudioMaterialList(null, "0", 20).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<MusicMaterialBeanResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        ((BaseActivity) getActivity()).addSubscribe(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<MusicMaterialBeanResponse> response) {
                        // A null response or null data hides the loading view and shows the error view.
                        if (response == null || response.data == null) {
                            loadingView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // Loading is already hidden at this point, so a failed check only has to
                        // reveal the error view.
                        if (!app.course.ResponseChecker.check(response, "MusicMaterialFragment loadData")) {
                            errorView.setVisibility(View.VISIBLE);
                            return;
                        }
                        showCategories(response.data);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any failure of the request leaves the error view, with its retry button,
                        // showing.
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Called by a child whose playback completed. It pauses the player of every child except the
     * one on the selected page.
     */
    public void refreshChildFragments() {
        for(MusicMaterialListFragment fragment : fragmentList) {
            if(fragment != currentFragment) {
                fragment.refresh();
            }
        }
    }

    /**
     * Builds the pager and tabs from response.cat_list. Each early-exit case shows a toast and
     * leaves the pager as it was.
     */
    public final void showCategories(MusicMaterialBeanResponse response) {
        if (response == null) {
            ToastUtils2.showShortToast("数据异常，请检查网络后重试");
            return;
        }
        if (ValidationUtils.isCollectionEmpty(response.cat_list)) {
            ToastUtils2.showShortToast("暂时没有数据哦");
            return;
        }
        // getChildFragmentManager and getResources below need an attached fragment, and the
        // response can arrive after the user has left.
        if (!MusicMaterialFragment.this.isAdded()) {
            ToastUtils2.showShortToast("操作太快，请后退重试~");
            return;
        }
        FragmentManager manager = MusicMaterialFragment.this.getChildFragmentManager();
        ArrayList<FragmentItem> items = new ArrayList<>(response.cat_list.size());
        for (int i = 0; i < response.cat_list.size(); i++) {
            MusicMaterialBeanResponse.MusicMaterialCat cat = response.cat_list.get(i);
            // A category whose name equals the literal "收藏" gets favoritesOnly, which changes how
            // its list reacts to favourite events. Passing this makes the parent the adapter
            // listener of every child.
            MusicMaterialListFragment fragment = MusicMaterialListFragment.newInstance(cat.id, "收藏".equals(cat.name),this);
            fragmentList.add(fragment);
            items.add(new FragmentItem(fragment, cat.name));
        }
        final TabFragmentPageAdapter adapter = new TabFragmentPageAdapter(manager, items, 1);
        viewPager.setAdapter(adapter);
        // Clearing first keeps a reload, from retry or login, from stacking another listener on
        // the same pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                currentFragment = (MusicMaterialListFragment) adapter.getItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // cat_list is non-empty at this point, so index 0 exists. The first page is the one shown
        // initially.
        currentFragment = (MusicMaterialListFragment) adapter.getItem(0);
        // Cleared for the same reason as the page listeners, before setupWithViewPager wires the
        // tabs to the pager.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);
        // Tab i is expected to match items.get(i), whose name is written into the custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                Context context = MusicMaterialFragment.this.getContext();
                View tabView = LayoutInflater.from(context).inflate(R.layout.material_tab_item_view, null);
                TextView textView = (TextView) tabView.findViewById(R.id.tv_title);
                // Tab 0 starts selected, so only it gets the highlight colour; the listener below
                // swaps colours as the selection moves. Example: with three categories, tab 0 uses
                // string_color_continuous and tabs 1 and 2 use string_color_use_hint.
                textView.setTextColor(getResources().getColor(i == 0 ? R.color.string_color_continuous : R.color.string_color_use_hint));
                textView.setText(items.get(i).name);
                tab.setCustomView(tabView);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                // Tabs that received no custom view in the loop above keep their default look.
                if (customView == null) {
                    return;
                }
                TextView textView = (TextView) customView.findViewById(R.id.tv_title);
                textView.setTextColor(getResources().getColor(R.color.string_color_continuous));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                TextView textView = (TextView) customView.findViewById(R.id.tv_title);
                textView.setTextColor(MusicMaterialFragment.this.getResources().getColor(R.color.string_color_use_hint));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean canDownload() {
        if(getActivity()!=null) {
            return  ((MultiMusicNewActivity)getActivity()).onPreAdd();
        }
        return false;
    }

    @Override
    public void onMusicChosen(MusicNetBeanResponse.MusicBean music) {
        if(getActivity()!=null) {
            ((MultiMusicNewActivity) getActivity()).addMusic(music);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry and search views have this fragment as their click listener.
        switch (v.getId()) {
            case R.id.tvRetry :
                loadData();
                break;
            case R.id.iv_search:  //搜索
                ((MultiMusicNewActivity)getActivity()).onMaterialSearchClick();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_material, container, false);
        searchButton = view.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        tabLayout = (TabLayout) view.findViewById(R.id.long_video_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        loadingView = (RelativeLayout) view.findViewById(R.id.rl_loading);
        errorView = (LinearLayout) view.findViewById(R.id.ll_error);
        retryButton = (TextView) view.findViewById(R.id.tvRetry);
        retryButton.setOnClickListener(this);
        // The request starts before the bus registration. Registration is paired with the
        // unregister in onDestroyView, so it repeats each time the view is recreated.
        loadData();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Only the "login" message reloads the categories; other LoginEvent messages are ignored.
        if ("login".equals(event.getMsg())) {
            loadData();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stores the flag in the inherited visibleToUser field while passing it to super. When the
        // page becomes hidden, the current child's player is paused.
        super.setUserVisibleHint(visibleToUser =isVisibleToUser);
        if(!isVisibleToUser){
            if(currentFragment!=null){
                currentFragment.refresh();
            }
        }
    }
}

/*
 * Builds a media-picking screen with three tabs (all, photos, videos), each a
 * NewPhotoAndVideoSelectFragment2 given the same filter string and paged by a ViewPager tied to a
 * V4TopPagerView. When no filter is set and the shared list in ShortFilmSelectorManager is empty,
 * it loads the media list on a worker thread behind a progress dialog. It stores the result in
 * that shared list, then sets mediaLoaded and dismisses the dialog on the UI thread. The first
 * display and each tab selection send statistics events that share one parameter map.
 */
package cn.galvivo.modules.short_film.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import app.config.AppConfig;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.v4.V4TopPagerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SensorsDataFragmentTitle(title = "选择内容")
public class ShortFilmLocalFragment extends BaseFragment {
    /**
     * Created only when a background load starts, so it stays null otherwise; both the loader's UI
     * callback and onDestroyView dismiss it, and the dialog cannot outlive the view.
     */
    public CustomProgressDialog progressDialog;
    public AlbumMediaLoader presenter;
    /**
     * Becomes true at once when no load is needed (a filter is set or the shared list already has
     * items), or later when the worker thread's posted callback runs.
     */
    public boolean mediaLoaded;
    /**
     * Passed unchanged to all three tab pages; only an empty value leads to the shared-list check
     * and a possible load.
     */
    public String mediaFilter;
    /**
     * Filled in onCreateView and reused for every event; rebuilding the view puts the same keys
     * again, overwriting the earlier values.
     */
    public Map<String, String> eventParams = new HashMap<>();
    public String mediaSource;

    public ShortFilmLocalFragment() {
    }

    /**
     * Both values go into plain fields rather than the arguments Bundle, so an instance rebuilt
     * through the empty constructor starts with null filter and source.
     */
    public static ShortFilmLocalFragment newInstance(String filter, String source) {
        ShortFilmLocalFragment fragment = new ShortFilmLocalFragment();
        fragment.mediaFilter = filter;
        fragment.mediaSource = source;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(2131558704, container, false);

        // The inflated layout carries a switch button that this screen hides.
        fragmentView.findViewById(R.id.btn_switch).setVisibility(View.GONE);

        // 曝光打点
        eventParams.put("udId", AppConfig.deviceId+"");
        eventParams.put("videoType", "short"); //长视频或者短视频
        // "vip" is only put when a user is signed in; otherwise the key is absent, or keeps its
        // value from an earlier view creation.
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", ServerHandler.getCurrentUser().getVip()+""); //会员身份
        }
        V4TopPagerView topPagerView = fragmentView.findViewById(R.id.top_pager_view);
        topPagerView.setNormalColor(getResources().getColor(2131099800));
        topPagerView.setLineHeight(AppUtil.dp2px(3));
        List<String> tabs = new ArrayList<>();
        tabs.add("全部");
        tabs.add("照片");
        tabs.add("视频");
        List<Fragment> fragments = new ArrayList<>();

        // Three outcomes: filter set, so no load; no filter and a non-empty shared list, so the
        // cached list is reused; no filter and an empty list, so the list is loaded now.
        if(ValidationUtils.isStringEmpty(mediaFilter)) {
            if(ValidationUtils.isCollectionEmpty(ShortFilmSelectorManager.INSTANCE.mediaListByDateDesc)) {
                progressDialog = AppUtil.getProgressDialog(getActivity(), MyApplication.getToString(R.string.loading));
                AppUtil.safeShow(progressDialog);
                presenter = AlbumMediaLoader.getInstance();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared list is assigned on the worker thread before the UI post, so
                        // it is already set by the time mediaLoaded turns true.
                        ShortFilmSelectorManager.INSTANCE.mediaListByDateDesc = presenter.getMediaList();
                        // Runs on the UI thread and may run after the view is gone, when
                        // onDestroyView has already dismissed the dialog.
                        MyApplication.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mediaLoaded = true;
                                AppUtil.safeDismiss(progressDialog);
                            }
                        });
                    }
                }).start();
            }else{
                mediaLoaded = true;
            }
        }else{
            mediaLoaded = true;
        }

        // Page order must match the tab titles and the position switch below: 0 all, 1 photo, 2
        // video.
        fragments.add(NewPhotoAndVideoSelectFragment2.newInstance("type_all", mediaFilter));
        fragments.add(NewPhotoAndVideoSelectFragment2.newInstance("type_photo", mediaFilter));
        fragments.add(NewPhotoAndVideoSelectFragment2.newInstance("type_video", mediaFilter));
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments);
        ViewPager viewPager = fragmentView.findViewById(R.id.view_pager);
        // With only three pages, a limit of 3 keeps every page alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        topPagerView.refreshTabs();
        topPagerView.setViewPager(viewPager);

        topPagerView.setViewPagerOnPageChangeListener(new V4TopPagerView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection, including a return to a tab seen before, sends that tab's event;
                // position 0 reuses the id sent once below for the first display.
                switch (position) {
                    case 0:
                        // 曝光打点
                        StatUtil.onEvent(61001016, eventParams);
                        break;
                    case 1:
                        // 曝光打点
                        StatUtil.onEvent(61001001, eventParams);
                        break;
                    case 2:
                        // 曝光打点
                        StatUtil.onEvent(61001002, eventParams);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        topPagerView.setTopPagerListener(new V4TopPagerView.TopPagerListener<String>() {
            @Override
            public String getTitle(String s) {
                // Tab titles are the strings themselves, so the list passed to setObjectList is
                // shown as is.
                return s;
            }
        });
        // 曝光打点
        StatUtil.onEvent(61001016, eventParams);
        topPagerView.setObjectList(tabs);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog still showing when the view is torn down mid-load.
        AppUtil.safeDismiss(progressDialog);
    }
}

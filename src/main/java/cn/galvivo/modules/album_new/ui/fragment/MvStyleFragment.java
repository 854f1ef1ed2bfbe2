/*
 * Hosts four tabbed child fragments for MV text settings in a ViewPager: style, font, color and
 * offset. onCreate builds the children, onCreateView fills analytics parameters and onViewCreated
 * connects the pager and tab strip. Every child receives the same argument Bundle, with video_type
 * added. Category 2 swaps the first tab to NewFontStyleFragment; other categories use
 * MvFontStyleFragment. Switching tabs reports one analytics event per tab index.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.graphics.Color;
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

import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.ui.view.v4.V4TopPagerView;
import cn.galvivo.util.AppUtil;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvStyleFragment extends BaseFragment {

    public List<BaseFragment> fragments;
    public V4TopPagerView<String> tabPager;
    public ViewPager viewPager;
    public ArrayList<String> titles;

    public Map<String, String> params = new HashMap<>();
    public String videoType = "";

    /**
     * Must be called before onCreate, because initTabs copies videoType into the children's
     * arguments there.
     */
    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /**
     * Titles and fragments share positions 0 to 3, and setupPager relies on that pairing.
     */
    public final void initTabs() {
        titles = new ArrayList<>();
        titles.add("样式");
        titles.add("字体");
        titles.add("颜色");
        titles.add("偏移");

        fragments = new ArrayList<>();
        // Requires arguments to be set; the same Bundle object is mutated and handed to all four
        // children, so they all read the same category and video_type.
        Bundle bundle = getArguments();
        bundle.putString("video_type", videoType);
        Fragment fragment1;
        // The raw List casts below let Fragment-typed variables go into the List<BaseFragment>
        // field.
        if (bundle.getInt("category", 0) == 2) {
            fragment1 = new NewFontStyleFragment();
            fragment1.setArguments(bundle);
            ((List) fragments).add(fragment1);
        } else {
            fragment1 = new MvFontStyleFragment();
            fragment1.setArguments(bundle);
            ((List) fragments).add(fragment1);
        }
        Fragment fragment2 = new MvFontFragment();
        fragment2.setArguments(bundle);
        Fragment fragment3 = new MvFontColorFragment();
        fragment3.setArguments(bundle);
        Fragment fragment4 = new MvFontOffsetFragment();
        fragment4.setArguments(bundle);
        ((List) fragments).add(fragment2);
        ((List) fragments).add(fragment3);
        ((List) fragments).add(fragment4);
    }

    /**
     * Needs fragments from onCreate and the views found in onViewCreated.
     */
    public final void setupPager() {
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all four pages alive beside the current one, so children keep their
        // state and pending downloads while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        tabPager.refreshTabs();
        tabPager.linePadding = AppUtil.dp2px(22.0F);
        // Overridden later by the 3dp line height set near the end of this method.
        tabPager.setLineHeight(AppUtil.dp2px(6.0F));
        tabPager.setViewPager(viewPager);
        tabPager.setViewPagerOnPageChangeListener(new V4TopPagerView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each of the four tab indices reports its own event with the shared params; any
                // other index reports nothing.
                switch (position) {
                    case 0:
                        StatUtil.onEvent(61012011, params);
                        break;
                    case 1:
                        StatUtil.onEvent(61012012, params);
                        break;
                    case 2:
                        StatUtil.onEvent(61012013, params);
                        break;
                    case 3:
                        StatUtil.onEvent(61012014, params);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabPager.setNormalColor(Color.parseColor("#FF797979"));
        tabPager.setTopPagerListener(new V4TopPagerView.TopPagerListener<String>() {
            @Override
            public String getTitle(String s) {
                return s;
            }
        });
        tabPager.setLineHeight(AppUtil.dp2px(3));
        tabPager.setTextSize(18);
        // Titles are supplied last, after the listener that turns each title into tab text.
        tabPager.setObjectList(titles);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        // Rebuilt when the view is created. vip is removed for logged-out users so a stale value
        // is not reported.
        params.put("udId", "" + AppConfig.deviceId);
        params.put("videoType", videoType);
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            params.remove("vip");
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabPager = view.findViewById(R.id.view_top_pager);
        viewPager = view.findViewById(R.id.view_pager);

        setupPager();
    }
}

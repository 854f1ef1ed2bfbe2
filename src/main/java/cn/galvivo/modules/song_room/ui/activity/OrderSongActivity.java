/*
 * Shows the song-ordering screen for one room: a tab bar with one song list page per tab the
 * server returns, plus a search overlay. onCreate registers for EventBus events, keeps the screen
 * on and reads the room id. loadTabs then fetches the tabs from KtvApi on an AsyncTask and hands
 * them to setupTabs on the main thread, which wires the buttons and builds the pager. The search
 * button adds a KtvSearchSongFragment into an overlay frame, and the back key removes that overlay
 * before leaving the screen. Three event types close the screen, and registration is undone in
 * onDestroy.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.ktv.KtvApi;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.song_room.model.bean.KtvOrderSongTabs;
import cn.galvivo.modules.song_room.model.event.CloseSongActivityEvent;
import cn.galvivo.modules.song_room.model.event.EndOrderSongEvent;
import cn.galvivo.modules.song_room.model.event.KtvDisbandEvent;
import cn.galvivo.modules.song_room.ui.fragment.KtvSearchSongFragment;
import cn.galvivo.modules.song_room.ui.fragment.SongFragment;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.util.AppUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import helper.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderSongActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Room id from the "room_id" extra, 0 when absent; passed to the tab request and to every song
     * page.
     */
    private int roomId;
    /**
     * Overlay frame for the search fragment; it is looked up in setupTabs, so it stays null until
     * the tab request has returned.
     */
    private FrameLayout container;
    /**
     * The search fragment currently shown in the overlay, or null when none is.
     */
    KtvSearchSongFragment searchFragment;

    public static void showActivity(Context context, int room_id) {
        Intent intent = new Intent(context, OrderSongActivity.class);
        intent.putExtra("room_id", room_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; the subscribers below then finish this screen on
        // the main thread.
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        roomId = getIntent().getIntExtra("room_id", 0);

        setContentView(R.layout.activity_order_song);
        loadTabs();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadTabs() {
        new AsyncTask<String, Void, KtvOrderSongTabs>() {
            @Override
            protected KtvOrderSongTabs doInBackground(String... strings) {
                // The reply may be null; setupTabs checks it before building pages.
                return KtvApi.getSongTabs(roomId);
            }

            @Override
            protected void onPostExecute(KtvOrderSongTabs orderSongTabs) {
                setupTabs(orderSongTabs);
            }
        }.execute();
    }

    /**
     * Runs only after the tab request returns, so the search and back buttons get their listeners
     * then, even when the reply has no tabs.
     */
    private void setupTabs(KtvOrderSongTabs orderSongTabs) {
        findViewById(R.id.ll_search).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        ViewPager viewPager = findViewById(R.id.view_pager);
        container = findViewById(R.id.fl_tab_loading);
        // With a null reply or tab list, no pages, titles or indicator are set up and the pager
        // stays empty.
        if (orderSongTabs != null && orderSongTabs.tabs != null) {
            final List<Fragment> fragments = new ArrayList<>();
            final List<String> titles = new ArrayList<>();
            // Null tab entries are skipped for both lists together, so each title stays at its
            // page's index; tabs [A, null, B] give two pages, A at 0 and B at 1.
            for (int i = 0; i < orderSongTabs.tabs.size(); i++) {
                KtvOrderSongTabs.OrderSongTab orderSongTab = orderSongTabs.tabs.get(i);
                if (orderSongTab != null) {
                    fragments.add(SongFragment.newInstance(orderSongTab.key, roomId));
                    titles.add(orderSongTab.desc);
                }
            }

            CommonNavigator commonNavigator = new CommonNavigator(this);
            // Adjust mode spreads the titles across the full bar width instead of letting the bar
            // scroll.
            commonNavigator.setAdjustMode(true);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return titles.size();
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // A fixed 24 dp line, 4 dp high, with a 2 dp corner radius (half its height),
                    // which gives rounded ends.
                    indicator.setLineHeight(AppUtil.dp2px(4f));
                    indicator.setLineWidth(AppUtil.dp2px(24f));
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setRoundRadius(AppUtil.dp2px(2f));
                    indicator.setColors(Color.parseColor("#FFFA3C48"));
                    return indicator;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                    simplePagerTitleView.setNormalColor(Color.BLACK);
                    simplePagerTitleView.setSelectedColor(Color.BLACK);
                    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the title text is 16 dp.
                    simplePagerTitleView.setTextSize(1, 16);
                    simplePagerTitleView.setText(titles.get(index));
                    simplePagerTitleView.setTextColor(Color.parseColor("#FF222222"));
                    simplePagerTitleView.setPadding(20, 0, 30, AppUtil.dp2px(18f));
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View view) {
                            // A tap on a title moves the pager to that page.
                            viewPager.setCurrentItem(index);
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                    return simplePagerTitleView;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            ViewPagerHelper.bind(magicIndicator, viewPager);

            viewPager.setAdapter(new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments));
            // Keeps up to two pages on each side of the current one alive, so switching between
            // nearby tabs does not recreate them.
            viewPager.setOffscreenPageLimit(2);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int i) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back){
            finish();
        }else if (id == R.id.ll_search) {
            showSearchFragment();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showSearchFragment(){
        // Each call makes a new fragment, adds it to the overlay frame and keeps it in
        // searchFragment, so hideFragmentAndContainer can remove it later.
        container.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        searchFragment = KtvSearchSongFragment.newInstance();
        ft.add(R.id.fl_tab_loading, searchFragment);
        ft.commit();
    }

    /**
     * Removes the search fragment if one is shown, calls its onDestroy directly, clears the
     * reference and hides the overlay frame. commitAllowingStateLoss lets the removal go through
     * even after the activity state has been saved.
     */
    public void hideFragmentAndContainer() {
        if (searchFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(searchFragment);
            fragmentTransaction.commitAllowingStateLoss();
            searchFragment.onDestroy();
            searchFragment = null;
        }

        container.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, back closes it instead of leaving; a second back then
        // leaves the screen.
        if (container == null || container.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else {
            hideFragmentAndContainer();
        }
    }

    /**
     * Each of these three events finishes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EndOrderSongEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseSongActivityEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KtvDisbandEvent event) {
        finish();
    }
}

/*
 * Lets the user pick people from two tabs, recent private messages and friends. onCreate reads the
 * kind, room id and fromRelation extras, and initView builds two SelectFrindFragment pages whose
 * source keys depend on kind, under a fixed two-title tab bar. When opened with fromRelation, as
 * KtvRelationshipActivity's add button does with request code 0, the result is set to RESULT_OK at
 * once, so the caller reloads its list however this screen closes.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.song_room.ui.fragment.SelectFrindFragment;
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

public class SelectFriendsActivity extends BaseActivity {
    /**
     * Selects the pair of list sources in initView and is passed on to each page.
     */
    private String kind;
    /**
     * Room id from the "roomId" extra, a different key from the "room_id" the other room screens
     * use; 0 when absent.
     */
    private int roomId;
    /**
     * True only when the launcher set the "fromRelation" extra; it decides whether a result is
     * returned.
     */
    private boolean fromRelation;

    /**
     * Does not pass fromRelation and starts without a request code, so no result from this screen
     * reaches the caller.
     */
    public static void showActivity(Context context, String kind, int roomId) {
        Intent intent = new Intent(context, SelectFriendsActivity.class);
        intent.putExtra("kind", kind);
        intent.putExtra("roomId", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_friend);

        kind = getIntent().getStringExtra("kind");
        roomId = getIntent().getIntExtra("roomId", 0);
        // Defaults to false, so only launches that pass the extra return a result.
        fromRelation = getIntent().getBooleanExtra("fromRelation", false);
        if (fromRelation) {
            setResult(RESULT_OK);
        }

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // The result is also set in onCreate, so the system back key returns it as well and
                // the caller reloads.
                if (fromRelation) {
                    setResult(RESULT_OK);
                }
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        ViewPager viewPager = findViewById(R.id.viewPager);
        final List<Fragment> fragments = new ArrayList<>();
        // Each kind maps to a recent source key and a friends source key, in that order to match
        // the titles; for any other kind no pages are added.
        if (TextUtils.equals("friend", kind)) {
            fragments.add(SelectFrindFragment.newInstance("recently", kind, roomId));
            fragments.add(SelectFrindFragment.newInstance("friends", kind, roomId));
        } else if (TextUtils.equals("manager", kind)) {
            fragments.add(SelectFrindFragment.newInstance("manager_recently", kind, roomId));
            fragments.add(SelectFrindFragment.newInstance("manager_friends", kind, roomId));
        } else if (TextUtils.equals("controller", kind)) {
            fragments.add(SelectFrindFragment.newInstance("controller_recently", kind, roomId));
            fragments.add(SelectFrindFragment.newInstance("controller_friends", kind, roomId));
        }

        // The two titles are fixed and do not depend on kind.
        final List<String> titles = new ArrayList<>();
        titles.add("最近私信");
        titles.add("好友");
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode makes the two titles share the bar width evenly.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // A 24 dp by 4 dp line with a 2 dp corner radius, which rounds its ends.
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
        // With only two pages, a limit of 2 keeps both alive once created.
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

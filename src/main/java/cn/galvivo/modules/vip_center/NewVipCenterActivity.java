/*
 * Shows the VIP center screen. onCreate binds the views and calls loadData, and the asynchronous
 * response is stored in vipCenterData and drawn by refreshUI. refreshUI fills the header, builds
 * one NewVipCenterFragment per tab behind a MagicIndicator, and then hands the banner list to
 * setupBanners. vipCenterData stays null until the first successful response, so the click
 * handlers check it before using its routes or purchase fields. EventBus purchase and login events
 * call loadData again, and each reload rebuilds the tabs and banners in place, while the static
 * showActivity methods choose between this screen and VipCenter2Activity before launching.
 */
package cn.galvivo.modules.vip_center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;
import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.modules.main.ui.adapter.VipCenterBannerAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import helper.ViewPagerHelper;
import navigation.PushJumpHandler;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.stat.DataStatUtil;

import view.pager.CarouselAdapter;
import view.pager.PageChangeListener;
import view.pager.PageScrollListener;

public class NewVipCenterActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Event id reported from onCreate each time the screen is created.
     */
    public static final String VIP_CENTER_EXP = "vip_center_exp";

    /**
     * Value of the "place" intent extra; it is passed on to every tab fragment and to
     * VipOrderActivity on each purchase click.
     */
    public String place;
    public String page;

    public RelativeLayout upgradeContainer;
    public RelativeLayout cardContainer;
    public RelativeLayout announcementContainer;
    public ImageView pendantImage;
    public RoundRectImageView avatarImage;
    public TextView userNameText;
    public TextView vipTextView;
    public ImageView vipBadgeImage;
    public ImageView closeTipButton;
    public TextView tipText;
    public TextView topRenewButton;
    public TextView topActivateButton;
    public TextView announcementText;
    public RelativeLayout bannerContainer;
    public TextView bottomBuyButton;
    public ViewPager tabViewPager;
    public MagicIndicator tabIndicator;
    public RelativeLayout expireHelpContainer;
    public TextView expireHelpText;
    public View divider;

    /**
     * Null until setupBanners first receives a non-empty list; that first call configures it and
     * later calls reuse it, which is why onDestroy checks it for null.
     */
    public AutoScrollViewPager bannerViewPager;

    /**
     * Latest successful response from loadData; null until one arrives, then replaced as a whole
     * on each reload, never merged field by field.
     */
    public NewVipCenterData vipCenterData;

    // 通知服务端关闭公告，并立即隐藏公告栏
    public final void hideAnnouncement(int all){
        // Both callbacks are empty, so the result is ignored and the bar stays hidden even if the
        // request fails; it reappears only when a later refreshUI sees a non-empty annouce_text.
        // The close-tip button passes 1 and the announcement clear button passes 0.
        ApiClient.getInstance().getApiService().closeAnnouncement(all).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            }
        });
        announcementContainer.setVisibility(View.GONE);
    }

    /**
     * Called at the end of every refreshUI, so it must handle running again on a pager that
     * already has an adapter and listeners.
     */
    public final void setupBanners(List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> dataList) {
        FrameLayout bannerFrameLayout = (FrameLayout) findViewById(R.id.bannerFrameLayout);
        // 如果banner列表为空，则隐藏
        if (dataList == null || dataList.size() == 0) {
            bannerFrameLayout.setVisibility(View.GONE);
            return;
        }

        final int count = dataList.size();
        // Clearing the old listeners first stops reloads from stacking one listener per refresh,
        // each of which would redraw the dots and log another exposure event.
        if (bannerViewPager != null) {
            bannerViewPager.clearOnPageChangeListeners();
        }

        bannerFrameLayout.setVisibility(View.VISIBLE);
        final LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.bannerDots);
        // 如果banner viewpager为null，则初始化viewpager
        if (bannerViewPager == null) {
            // 按 343:104 的宽高比设置banner高度
            ViewGroup.LayoutParams lp = bannerFrameLayout.getLayoutParams();
            // Height follows the frame's current width at 343:104, e.g. a width of 686 px gives
            // 686 * 104 / 343 = 208 px; this branch runs only on the first call, so a later width
            // change does not resize the banner.
            lp.height = (int) (bannerFrameLayout.getWidth() * 104.0 / 343.0);
            bannerFrameLayout.setLayoutParams(lp);

            bannerViewPager = (AutoScrollViewPager) findViewById(R.id.bannerViewPager);
            // One-time pager setup: 4000 ms between automatic pages, a slowed scroll animation,
            // and auto scroll pausing while the pager is touched.
            bannerViewPager.setOffscreenPageLimit(10);
            bannerViewPager.setInterval(4000);
            bannerViewPager.setScrollDurationFactor(4);
            bannerViewPager.setStopScrollWhenTouch(true);
        }

        // A new adapter is set on every call so the pager always shows the latest list, starting
        // again at the first item.
        VipCenterBannerAdapter adapter = new VipCenterBannerAdapter(this, dataList);
        bannerViewPager.setAdapter(adapter);
        // This runs before the listener below is added, so selecting item 0 fires no
        // onPageSelected; the initial dots and the first exposure event are therefore produced by
        // hand further down.
        bannerViewPager.setCurrentItem(0);

        // A single banner gets no dots, no page listener and no auto scroll.
        if (count > 1) {
            dotsLayout.setVisibility(View.VISIBLE);
            bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                    // The whole dot row is rebuilt on each selection rather than toggled; the
                    // highlighted dot is the current item modulo count, e.g. with 3 banners item 4
                    // highlights dot 1.
                    dotsLayout.removeAllViews();
                    for (int j = 0; j < count; j++) {
                        View dotView;
                        if (j == bannerViewPager.getCurrentItem() % count) {
                            dotView = getLayoutInflater().inflate(R.layout.layout_vip_center_banner_selected, dotsLayout, false);
                        } else {
                            dotView = getLayoutInflater().inflate(R.layout.layout_vip_center_banner_unselected, dotsLayout, false);
                        }
                        dotsLayout.addView(dotView);
                    }

                    // Logs an exposure for the banner now shown, mapping the page index into the
                    // list with the same modulo.
                    MainHot3Bean.ItemsBean.TargetBean.BannerDataBean bannerDataBean = dataList.get(i % dataList.size());
                    DataStatUtil.onDataFinderBannerEvent("banner_exp", "vip_center", bannerDataBean.getId() + "", bannerDataBean.getRoute());
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // Initial dot row for item 0, matching what onPageSelected would draw.
            dotsLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                View dotView;
                if (i == bannerViewPager.getCurrentItem() % count) {
                    dotView = getLayoutInflater().inflate(R.layout.layout_vip_center_banner_selected, dotsLayout, false);
                } else {
                    dotView = getLayoutInflater().inflate(R.layout.layout_vip_center_banner_unselected, dotsLayout, false);
                }
                dotsLayout.addView(dotView);
            }

            // Auto scroll is started only here, so only lists of two or more scroll by themselves.
            bannerViewPager.startAutoScroll(4000);

            // Exposure for the first banner, since no page selection event reports it.
            DataStatUtil.onDataFinderBannerEvent("banner_exp", "vip_center", dataList.get(0).getId() + "", dataList.get(0).getRoute());

        } else {
            dotsLayout.setVisibility(View.GONE);
        }

        StatUtil.onEvent(65002011);
    }

    public final void loadData(){
        // Network failure is silent; a response missing its body, data or user shows a toast and
        // leaves the previous vipCenterData and screen as they were.
        ApiClient.getInstance().getApiService().getNewVipCenter().enqueue(new Callback<BaseResponse<NewVipCenterData>>() {
            @Override
            public void onFailure(Call<BaseResponse<NewVipCenterData>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<BaseResponse<NewVipCenterData>> call,
                                   Response<BaseResponse<NewVipCenterData>> response) {
                if (response.body() == null || response.body().data == null || response.body().data.user ==null) {
                    ToastUtils2.showShortToast(NewVipCenterActivity.this, "获取数据失败");
                    return;
                }
                // Only a response that carries a user gets here, which refreshUI relies on when it
                // reads user fields without checks.
                vipCenterData = response.body().data;
                refreshUI();
            }
        });
    }

    public final void refreshUI(){
        // Guard for calls made before the first successful load.
        if(vipCenterData == null){
            return;
        }

        ImageLoader.loadImageNoPlaceholder(this, vipCenterData.user.icon_url, R.drawable.icon_default, avatarImage);
        ImageLoader.loadBackground(this, vipCenterData.card_url, R.drawable.vip_new_head_bg, cardContainer);

        // The pendant view is hidden when the url is empty, so no stale pendant stays after a
        // reload.
        if (ValidationUtils.isStringNotEmpty(vipCenterData.user.pendant_url)) {
            pendantImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this, vipCenterData.user.pendant_url, 0, pendantImage);
        } else {
            pendantImage.setVisibility(View.GONE);
        }

        userNameText.setText(vipCenterData.user.name);
        vipTextView.setText(vipCenterData.vip_text);
        
        // The announcement bar is shown again whenever the response has text, even after
        // hideAnnouncement hid it earlier.
        if(vipCenterData.annouce_text!=null && vipCenterData.annouce_text.length()>0){
            announcementContainer.setVisibility(View.VISIBLE);
            announcementText.setText(vipCenterData.annouce_text);
        } else {
            announcementContainer.setVisibility(View.GONE);
        }

        // The help row and the divider are exclusive: exactly one of them is visible after this
        // block.
        if (ValidationUtils.isStringNotEmpty(vipCenterData.expire_help_text)) {
            expireHelpContainer.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            expireHelpText.setText(vipCenterData.expire_help_text);
        } else {
            expireHelpContainer.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }

        // A vip value of zero or below shows only the activate button and sets the bottom button
        // to "立即开通". Any positive value shows the upgrade block: exactly 3 sets both buttons to
        // "立即续费" and uses the vip_new_badge_expired drawable, and other positive values use
        // "立即升级".
        if (vipCenterData.user.vip <= 0) {
            topActivateButton.setVisibility(View.VISIBLE);
            upgradeContainer.setVisibility(View.GONE);
            bottomBuyButton.setText("立即开通");
            tipText.setVisibility(View.GONE);
            userNameText.setTextColor(Color.parseColor("#FFFFFFFF"));
            vipTextView.setTextColor(Color.parseColor("#FFFAD655"));
        } else {
            topActivateButton.setVisibility(View.GONE);
            upgradeContainer.setVisibility(View.VISIBLE);
            topRenewButton.setText(vipCenterData.user.vip == 3 ? "立即续费" : "立即升级");
            topRenewButton.setTextColor(Color.parseColor(vipCenterData.user.vip == 3 ? "#FFFAD655" : "#FFD0E1F9"));
            if (vipCenterData.user.vip == 3) {
                vipBadgeImage.setBackgroundResource(R.drawable.vip_new_badge_expired);
            } else {
                vipBadgeImage.setBackgroundResource(R.drawable.vip_new_badge);
            }
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(vipCenterData.tip_text);
            userNameText.setTextColor(Color.parseColor("#FF222222"));
            vipTextView.setTextColor(Color.parseColor("#99000000"));
            bottomBuyButton.setText(vipCenterData.user.vip == 3 ? "立即续费" : "立即升级");
        }

        // tabs must be non-null here. Each entry adds one title and one fragment at the same
        // index, so titles.get(position) in the navigator matches the page at that position.
        final List<NewVipCenterData.VipTabs> tabDataList = vipCenterData.tabs;
        List<Fragment> fragmentList = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabDataList.size(); i++) {
            NewVipCenterData.VipTabs tabData = tabDataList.get(i);
            titles.add(tabData.title);
            NewVipCenterFragment fragment = NewVipCenterFragment.newInstance(tabData, place);
            fragmentList.add(fragment);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the full indicator width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CarouselAdapter() {

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public PageChangeListener createPageListener(Context context) {
                // The indicator line is a fixed 24 dp by 4 dp with 2 dp rounded corners.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                int height = AppUtil.dp2px(4);
                int width = AppUtil.dp2px(24);
                indicator.setLineHeight(height);
                indicator.setLineWidth(width);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(AppUtil.dp2px(2));
                return indicator;
            }

            @Override
            public PageScrollListener createScrollCallback(Context context, final int position) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setNormalColor(Color.BLACK);
                titleView.setSelectedColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                titleView.setText(titles.get(position));

                // Padding is given in raw pixels, 20 on the left and 30 on the right, not in dp.
                titleView.setPadding(20, 0, 30, 0);
                // Tapping a title selects the matching page; ViewPagerHelper.bind below keeps the
                // indicator following the pager's scrolls.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        tabViewPager.setCurrentItem(position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return titleView;
            }
        });
        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, tabViewPager);
        // A fresh adapter and fragment list replace the previous tabs on every refresh.
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        tabViewPager.setAdapter(adapter);
        // A limit of 1 keeps one neighbouring page alive on each side of the current one.
        tabViewPager.setOffscreenPageLimit(1);
        tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Banners are set last, from the same response as the tabs.
        setupBanners(vipCenterData.banners);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Collects click-report parameters, which are filled only for the three purchase buttons
        // and cleared after the switch.
        Map<String, String> map = new HashMap<>();
        switch (view.getId()){
            case R.id.backImageView:
                finish();
                break;
            case R.id.avatarImage:
                if(vipCenterData != null){
                    // The route map from the response goes to UnifyJumpHandler; a click before the
                    // first load does nothing.
                    UnifyJumpHandler.INS.jump(this, vipCenterData.icon_route, false);
                }
                break;
            case R.id.closeTipButton:
                hideAnnouncement(1);
                break;
            case R.id.announcementClear:
                hideAnnouncement(0);
                break;
            case R.id.topRenewButton:
                // Early returns skip the shared tail, so each of them reports the click itself.
                if (vipCenterData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The report uses the current button text plus a position suffix, e.g. "立即续费"
                // tapped at the top becomes "立即续费_顶部"; the bottom button uses "_底部".
                map.put("button_type", topRenewButton.getText().toString() + "_顶部");
                map.put("page_type", "vip_center");
                StatUtil.onStringIdEvent("vip_center_button_click", map);
                // buy_vip from the response is passed with place to the order screen, the same as
                // for the other two purchase buttons.
                VipOrderActivity.showActivity(this, place,vipCenterData.buy_vip);
                break;
            case R.id.topActivateButton:
                if (vipCenterData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                map.put("button_type", topActivateButton.getText().toString() + "_顶部");
                map.put("page_type", "vip_center");
                StatUtil.onStringIdEvent("vip_center_button_click", map);
                VipOrderActivity.showActivity(this, place, vipCenterData.buy_vip);
                break;
            case R.id.learnProtocolTextView:
                if (vipCenterData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                SimpleH5Activity.showActivity(this, vipCenterData.help_url);
                break;
            case R.id.bottomBuyButton:
                if (vipCenterData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                map.put("button_type", bottomBuyButton.getText().toString() + "_底部");
                map.put("page_type", "vip_center");
                StatUtil.onStringIdEvent("vip_center_button_click", map);
                VipOrderActivity.showActivity(this, place, vipCenterData.buy_vip);
                break;
            case R.id.expire_help_container:
                if (vipCenterData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                UnifyJumpHandler.INS.jump(this, vipCenterData.expire_help_route, false);
                break;
            default:
                break;
        }
        map.clear();
        // Every path that reaches this line reports the click once; the early returns have already
        // done so.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Opens VipCenter2Activity instead when the vipCenterPage setting equals 1 and the stored vip
     * value is zero or below; otherwise opens this screen. Only "place" is put in the intent.
     */
    public static void showActivity(Context context, String place) {
        Intent intent;
        if (Settings.getInstance().vipCenterPage == 1 && MyPreference.INSTANCE.getUserVipInfo() <= 0) {
            intent = new Intent(context, VipCenter2Activity.class);
        } else {
            intent = new Intent(context, NewVipCenterActivity.class);
        }
        intent.putExtra("place", place);
        PushJumpHandler.launchIntent(context, intent);
    }

    /**
     * Same routing as the overload above, but it also passes "page".
     */
    public static void showActivity(Context context, String place, String page) {
        Intent intent;
        if (Settings.getInstance().vipCenterPage == 1 && MyPreference.INSTANCE.getUserVipInfo() <= 0) {
            intent = new Intent(context, VipCenter2Activity.class);
        } else {
            intent = new Intent(context, NewVipCenterActivity.class);
        }
        intent.putExtra("place", place);
        intent.putExtra("page", page);
        PushJumpHandler.launchIntent(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_vip_center);
        StatUtil.onStringIdEvent(VIP_CENTER_EXP);
        // Registration here pairs with unregister in onDestroy; it happens before the first
        // request, so a purchase or login event during that load starts another load.
        EventBus.getDefault().register(this);

        place = getIntent().getStringExtra("place");
        page = getIntent().getStringExtra("page");

        findViewById(R.id.backImageView).setOnClickListener(this);
        upgradeContainer = (RelativeLayout) findViewById(R.id.upgradeContainer);
        cardContainer = (RelativeLayout) findViewById(R.id.cardContainer);
        announcementContainer = (RelativeLayout) findViewById(R.id.announcementContainer);
        pendantImage = (ImageView) findViewById(R.id.pendantImage);
        avatarImage = (RoundRectImageView) findViewById(R.id.avatarImage);
        avatarImage.setOnClickListener(this);
        userNameText = (TextView) findViewById(R.id.userNameText);
        vipTextView = (TextView) findViewById(R.id.vipTextView);
        vipBadgeImage = (ImageView) findViewById(R.id.vipBadgeImage);
        closeTipButton = (ImageView) findViewById(R.id.closeTipButton);
        closeTipButton.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.tipText);
        topRenewButton = (TextView) findViewById(R.id.topRenewButton);
        topRenewButton.setOnClickListener(this);
        topActivateButton = (TextView) findViewById(R.id.topActivateButton);
        topActivateButton.setOnClickListener(this);
        announcementText = (TextView) findViewById(R.id.announcementText);
        bannerContainer = (RelativeLayout) findViewById(R.id.bannerContainer);
        findViewById(R.id.learnProtocolTextView).setOnClickListener(this);
        findViewById(R.id.announcementClear).setOnClickListener(this);
        bottomBuyButton = (TextView) findViewById(R.id.bottomBuyButton);
        bottomBuyButton.setOnClickListener(this);
        tabViewPager = (ViewPager) findViewById(R.id.tabViewPager);
        tabIndicator = (MagicIndicator) findViewById(R.id.tabIndicator);
        divider = findViewById(R.id.divider);
        expireHelpContainer = (RelativeLayout) findViewById(R.id.expire_help_container);
        expireHelpContainer.setOnClickListener(this);
        expireHelpText = (TextView) findViewById(R.id.expire_help_text);

        StatUtil.onStringIdEvent("vip_center_page_exp");

        // Runs last, after every view field is bound, because refreshUI writes to those fields.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // bannerViewPager is still null when no banners were ever shown.
        if (bannerViewPager != null) {
            bannerViewPager.clearOnPageChangeListeners();
            bannerViewPager.stopAutoScroll();
        }
    }

    /**
     * A purchase success triggers a full reload on the main thread, so the header and buttons
     * reflect the new vip value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        loadData();
    }

    /**
     * A login also reloads everything, since the response depends on the current user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        loadData();
    }
}

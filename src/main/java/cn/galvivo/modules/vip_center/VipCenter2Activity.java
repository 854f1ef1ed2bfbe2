/*
 * Shows the VIP membership center: a header with the user's avatar, pendant and name, two price
 * tabs, buy buttons and a paged set of privilege tabs. onCreate reads place and page from the
 * intent and binds views in initView. loadData then fetches the center data; a response with a
 * body, data and user is stored in vipCenterData and drawn by refreshUI, which fills the header,
 * both price tabs and the pager. switchPriceTab and refreshUI share goodId and the two Discount
 * fields, which decide the price shown and the good passed to VipOrderActivity. Purchase-success
 * and login events from EventBus trigger a fresh loadData.
 */
package cn.galvivo.modules.vip_center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import view.pager.CarouselAdapter;
import view.pager.PageChangeListener;
import view.pager.PageScrollListener;

import app.util2.ImageLoader;

import helper.ViewPagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import navigation.PushJumpHandler;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VipCenter2Activity extends BaseActivity implements View.OnClickListener {

    public TextView firstTabTitle, firstTabSubtitle, firstTabPrice, secondTabTitle, secondTabSubtitle, secondTabPrice;
    public RoundRectImageView userAvatar;
    public ImageView pendantView;

    public TextView userName, vipText, firstTabDiscount, secondTabDiscount;
    public ImageView firstTabIcon, secondTabIcon;
    public TextView payPriceText;
    public LinearLayout buyButtonLayout;
    public TextView bottomButtonText;

    public LinearLayout firstTabBackground;
    public LinearLayout secondTabBackground;

    /**
     * Starts at 0. refreshUI sets it from the first Discount and switchPriceTab from the chosen
     * tab; it is sent as a string to VipOrderActivity.
     */
    public int goodId;// 购买的good_id
    /**
     * Read from the intent in onCreate, then forwarded to VipOrderActivity and to each
     * NewVipCenterFragment built in refreshUI.
     */
    public String place;
    public String page;

    public TextView vipStatusText;
    /**
     * Null until the first accepted response; the click handlers check it before reading any of
     * its fields.
     */
    public NewVipCenterData vipCenterData;

    public ViewPager viewPager;
    public MagicIndicator magicIndicator;

    public RelativeLayout firstTabLayout, secondTabLayout, headerLayout;

    /**
     * These start as empty Discount objects and are replaced by the first two discount_list
     * entries when vip_price_info is present. The null checks in switchPriceTab and refreshUI can
     * only fail when the server list itself holds a null entry.
     */
    public NewVipCenterData.VipPriceInfoBean.Discount firstDiscount = new NewVipCenterData.VipPriceInfoBean.Discount();
    public NewVipCenterData.VipPriceInfoBean.Discount secondDiscount = new NewVipCenterData.VipPriceInfoBean.Discount();

    /**
     * Opens the center with the source place and page stored as extras, launching through
     * PushJumpHandler.launchIntent.
     */
    public static void showActivity(Context context, String place, String page) {
        Intent intent = new Intent(context, VipCenter2Activity.class);
        intent.putExtra("place", place);
        intent.putExtra("page", page);
        PushJumpHandler.launchIntent(context, intent);
    }

    /**
     * Same as the three-argument form but sets no page extra, so onCreate reads page as null.
     */
    public static void showActivity(Context context, String place) {
        Intent intent = new Intent(context, VipCenter2Activity.class);
        intent.putExtra("place", place);
        PushJumpHandler.launchIntent(context, intent);

    }

    /**
     * Index 0 selects the first price tab and any other index the second. It flips the discount
     * badge, text enabled flags, background and icon of both tabs, then copies the selected
     * Discount's now_price into payPriceText and its good_id into goodId. For example, tapping the
     * second tab with now_price 198 shows "198", stores its good_id and sends event 53202002 with
     * now_price "198". A null Discount leaves price and goodId unchanged, and the event goes out
     * with an empty map.
     */
    public final void switchPriceTab(int index) {

        Map<String, String> paramToMap = new HashMap<>();

        if (index == 0) {
            firstTabDiscount.setBackgroundResource(R.drawable.black_textview);
            secondTabDiscount.setBackgroundResource(R.drawable.white_textview);

            firstTabTitle.setEnabled(true);
            firstTabSubtitle.setEnabled(true);
            firstTabPrice.setEnabled(true);

            secondTabTitle.setEnabled(false);
            secondTabSubtitle.setEnabled(false);
            secondTabPrice.setEnabled(false);

            firstTabBackground.setBackgroundResource(R.drawable.vip_center_selected_background);
            secondTabBackground.setBackgroundResource(R.drawable.vip_center_unselected_background);

            firstTabIcon.setBackgroundResource(R.drawable.ic_vip_center_tab_1_selected);
            secondTabIcon.setBackgroundResource(R.drawable.ic_vip_center_tab_2_unselected);

            if (firstDiscount != null) {
                payPriceText.setText("" + firstDiscount.now_price);
                goodId = firstDiscount.good_id;
                paramToMap.put("now_price", firstDiscount.now_price + "");

            }
        } else {
            firstTabDiscount.setBackgroundResource(R.drawable.white_textview);
            secondTabDiscount.setBackgroundResource(R.drawable.black_textview);

            firstTabTitle.setEnabled(false);
            firstTabSubtitle.setEnabled(false);
            firstTabPrice.setEnabled(false);

            secondTabTitle.setEnabled(true);
            secondTabSubtitle.setEnabled(true);
            secondTabPrice.setEnabled(true);

            firstTabBackground.setBackgroundResource(R.drawable.vip_center_unselected_background);
            secondTabBackground.setBackgroundResource(R.drawable.vip_center_selected_background);

            firstTabIcon.setBackgroundResource(R.drawable.ic_vip_center_tab_1);
            secondTabIcon.setBackgroundResource(R.drawable.ic_vip_center_tab_2_selected);

            if (secondDiscount != null) {
                payPriceText.setText("" + secondDiscount.now_price);
                goodId = secondDiscount.good_id;
                paramToMap.put("now_price", secondDiscount.now_price + "");

            }
        }

        StatUtil.onEvent(53202002, paramToMap);

    }

    /**
     * Looks up every view and wires the clickable ones to this activity's onClick. It must run
     * before loadData, because refreshUI and switchPriceTab write to these fields. The second
     * tab's texts start disabled and its badge white, the same values switchPriceTab(0) gives
     * them.
     */
    public final void initView() {
        findViewById(R.id.vip_center_close).setOnClickListener(this);
        headerLayout = findViewById(R.id.vip_center_header);
        findViewById(R.id.vip_center_help).setOnClickListener(this);
        bottomButtonText = findViewById(R.id.vip_center_bottom_button_text);
        bottomButtonText.setOnClickListener(this);

        viewPager = findViewById(R.id.privilege_view_pager);
        magicIndicator = findViewById(R.id.privilege_tabs);

        secondTabTitle = findViewById(R.id.vip_center_second_tab_price);
        secondTabTitle.setEnabled(false);
        secondTabSubtitle = findViewById(R.id.vip_center_second_tab_discount_price_num);
        secondTabSubtitle.setEnabled(false);
        secondTabPrice = findViewById(R.id.vip_center_second_tab_discount_price);
        secondTabPrice.setEnabled(false);

        firstTabTitle = findViewById(R.id.vip_center_first_tab_price);
        firstTabSubtitle = findViewById(R.id.vip_center_first_tab_discount_price_num);
        firstTabPrice = findViewById(R.id.vip_center_first_tab_discount_price);

        userAvatar = findViewById(R.id.vip_center_user_header);
        userAvatar.setOnClickListener(this);

        pendantView = findViewById(R.id.vip_center_top_item);
        userName = findViewById(R.id.vip_center_user_name);
        vipText = findViewById(R.id.vip_center_vip_label);

        firstTabDiscount = findViewById(R.id.vip_center_tab_1_discount);
        secondTabDiscount = findViewById(R.id.vip_center_tab_2_discount);
        secondTabDiscount.setBackgroundResource(R.drawable.white_textview);

        firstTabIcon = findViewById(R.id.vip_center_first_tab_icon);
        secondTabIcon = findViewById(R.id.vip_center_second_tab_icon);

        payPriceText = findViewById(R.id.vip_center_pay_price_text);

        buyButtonLayout = findViewById(R.id.vip_center_buy_button_layout);
        buyButtonLayout.setOnClickListener(this);

        firstTabLayout = findViewById(R.id.vip_center_first_tabs);
        firstTabLayout.setOnClickListener(this);
        secondTabLayout = findViewById(R.id.vip_center_second_tabs);
        secondTabLayout.setOnClickListener(this);

        firstTabBackground = findViewById(R.id.first_tabs_background);
        secondTabBackground = findViewById(R.id.second_tabs_background);

        vipStatusText = findViewById(R.id.vip_center_vip_status_text);
    }

    /**
     * Requests the center data asynchronously; Retrofit delivers the callback on the main thread,
     * so onResponse can touch views directly. Called from onCreate and again on each
     * purchase-success or login event.
     */
    public final void loadData() {

        ApiClient.getInstance().getApiService().getVipCenterData().enqueue(new Callback<BaseResponse<NewVipCenterData>>() {
            @Override
            public void onResponse(Call<BaseResponse<NewVipCenterData>> call, Response<BaseResponse<NewVipCenterData>> response) {
                LogUtil.log("VipCenter2Activity---", "loadData onResponse, response = " + response);
                // refreshUI dereferences user without checks, so data is accepted only when body,
                // data and user are all present. Otherwise the previous vipCenterData stays and a
                // toast reports the failure.
                if (response.body() != null && response.body().data != null && response.body().data.user != null) {
                    vipCenterData = response.body().data;
                    StatUtil.onEvent(53202001);
                    refreshUI();
                } else {
                    ToastUtils2.showShortToast(VipCenter2Activity.this, "获取数据失败");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<NewVipCenterData>> call, Throwable t) {
                // A network failure is only logged: there is no toast, and the screen keeps
                // whatever it showed before.
                LogUtil.log("VipCenter2Activity---", "loadData onResponse, call = " + call + ", t = " + t);
            }
        });
    }

    /**
     * Routes clicks from the views wired in initView. Every path ends in exactly one
     * trackViewOnClick call; the early returns call it themselves because they skip the call at
     * the bottom.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        Map<String, Object> params = new HashMap<>();
        switch (v.getId()) {
            case R.id.vip_center_close:
                finish();
                break;
            case R.id.vip_center_user_header:
                // Before data loads, avatar taps do nothing; afterwards icon_route is handed to
                // UnifyJumpHandler.
                if (vipCenterData != null) {
                    UnifyJumpHandler.INS.jump(this, vipCenterData.icon_route, false);
                }
                break;
            case R.id.vip_center_help:
                if (vipCenterData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                SimpleH5Activity.showActivity(this, vipCenterData.help_url);
                break;
            // The buy area and the bottom button both open VipOrderActivity with the same
            // arguments, with goodId converted to a string. Only the bottom button also logs
            // vip_center_button_click.
            case R.id.vip_center_buy_button_layout:
                if (vipCenterData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                StatUtil.onEvent(53202003);
                VipOrderActivity.showActivity(this, place, vipCenterData.buy_vip, "" + goodId, "");
                break;
            case R.id.vip_center_bottom_button_text:// 立即开通等底部按钮
                if (vipCenterData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // button_type is the button's current label plus a suffix, so the logged value
                // follows whichever label refreshUI last wrote, for example the renew label when
                // vip is 3.
                params.put("button_type", bottomButtonText.getText().toString() + "_底部");
                params.put("page_type", "vip_center");
                StatUtil.onStringIdEvent("vip_center_button_click", params);
                VipOrderActivity.showActivity(this, place, vipCenterData.buy_vip, "" + goodId, "");
                break;
            case R.id.vip_center_first_tabs:
                switchPriceTab(0);
                break;
            case R.id.vip_center_second_tabs:
                switchPriceTab(1);
                break;
            default:
                break;
        }
        params.clear();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Order matters here. place must be read before loadData so the fragments built in refreshUI
     * receive it, and initView must bind the views before any response can arrive. Registering
     * with EventBus here is paired with unregistering in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center2);

        EventBus.getDefault().register(this);

        place = getIntent().getStringExtra("place");
        page = getIntent().getStringExtra("page");
        initView();

        StatUtil.onStringIdEvent("vip_center_page_exp");

        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both subscribers run on the main thread and only reload, so a finished purchase or a new
     * login redraws the header, prices and pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        loadData();
    }

    /**
     * Draws vipCenterData and is only called after onResponse has confirmed that data and user are
     * non-null. Each call builds a new navigator, fragment list and pager adapter from the current
     * tabs.
     */
    public final void refreshUI() {

        ImageLoader.loadImageNoPlaceholder(this, vipCenterData.user.icon_url, R.drawable.dl_logo, userAvatar);

        // The pendant shows only when pendant_url is non-empty; otherwise GONE hides it so it
        // takes no space.
        if (ValidationUtils.isStringNotEmpty(vipCenterData.user.pendant_url)) {
            pendantView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this, vipCenterData.user.pendant_url, 0, pendantView);
        } else {
            pendantView.setVisibility(View.GONE);
        }

        userName.setText(vipCenterData.user.name);
        vipText.setText(vipCenterData.vip_text);
        // A vip of 0 or less picks the open label, exactly 3 the renew label, and any other
        // positive value the upgrade label.
        if (vipCenterData.user.vip <= 0) {
            bottomButtonText.setText("立即开通");
        } else if (vipCenterData.user.vip == 3) {
            bottomButtonText.setText("立即续费");
        } else {
            bottomButtonText.setText("立即升级");
        }

        // Takes the first two discount_list entries as the two price tabs, so the list is expected
        // to hold at least two items. Without vip_price_info, the previous Discount objects are
        // kept.
        if (vipCenterData.vip_price_info != null) {
            firstDiscount = vipCenterData.vip_price_info.discount_list.get(0);
            secondDiscount = vipCenterData.vip_price_info.discount_list.get(1);
        }

        // The first tab acts as the default: on every refresh its price fills payPriceText and its
        // good_id becomes goodId.
        if (firstDiscount != null) {
            firstTabPrice.setText("" + firstDiscount.now_price);

            payPriceText.setText("" + firstDiscount.now_price);

            // A null or empty discount_str hides the badge with GONE; any other text is shown in
            // it.
            if (firstDiscount.discount_str == null || "".equals(firstDiscount.discount_str)) {
                firstTabDiscount.setVisibility(View.GONE);
            } else {
                firstTabDiscount.setText(firstDiscount.discount_str);
                firstTabDiscount.setVisibility(View.VISIBLE);
            }

            goodId = firstDiscount.good_id;
        }
        if (secondDiscount != null) {
            secondTabPrice.setText("" + secondDiscount.now_price);

            if (secondDiscount.discount_str == null || "".equals(secondDiscount.discount_str)) {
                secondTabDiscount.setVisibility(View.GONE);
            } else {
                secondTabDiscount.setText(secondDiscount.discount_str);
                secondTabDiscount.setVisibility(View.VISIBLE);
            }
        }

        // A vip_status of -1 selects the renewal suffix after the price, and any other value the
        // purchase suffix.
        if (vipCenterData.vip_status == -1) {
            vipStatusText.setText("元续费");
        } else {
            vipStatusText.setText("元购买");
        }

        // viewPager 部分
        List<NewVipCenterData.VipTabs> tabs = vipCenterData.tabs;
        // titles and fragments stay index-aligned: entry i of each comes from tabs[i], and
        // navigator titles map to pager pages by that index. tabs is iterated without a null
        // check.
        final List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            NewVipCenterData.VipTabs tab = tabs.get(i);
            titles.add(tab.title);

            fragments.add(NewVipCenterFragment.newInstance(tab, place));
        }

        CommonNavigator navigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the indicator's width instead of letting them
        // scroll.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CarouselAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public PageChangeListener createPageListener(Context context) {
                // MODE_EXACTLY keeps the line at the 24dp width set here, 4dp tall with 2dp
                // corners, each converted by AppUtil.dp2px.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(AppUtil.dp2px(4f));
                indicator.setLineWidth(AppUtil.dp2px(24f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(AppUtil.dp2px(2f));
                return indicator;
            }

            @Override
            public PageScrollListener createScrollCallback(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                // Normal and selected colors are both black, so only the line marks the selected
                // tab. Text size unit 1 is TypedValue.COMPLEX_UNIT_DIP, giving 20dp.
                titleView.setNormalColor(Color.BLACK);
                titleView.setSelectedColor(Color.BLACK);
                titleView.setTextSize(1, 20);
                titleView.setText(titles.get(index));
                titleView.setPadding(20, 0, 30, 0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // index is the final parameter captured by this listener, so each title
                        // switches to its own page.
                        viewPager.setCurrentItem(index);

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

    }

}

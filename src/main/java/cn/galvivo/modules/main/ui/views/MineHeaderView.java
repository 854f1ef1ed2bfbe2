/*
 * Builds the "mine" page header: a LinearLayout that inflates header_mine and fills it with a
 * User's profile, counts, sign-in state, VIP and discount entries. It also shows a grid of
 * MineItem cells and an auto-scrolling strip of DigestBanner. The host calls bindUser for profile
 * data and bindConfig for grid items and banners; bindConfig refreshes the grid, may place a guide
 * overlay on decorView, and then rebuilds the banner through updateBanner. Taps on the fixed views
 * arrive in one onClick switch, which logs a stat event and then hands off to headerListener,
 * jumps through UnifyJumpHandler routes carried by the bound User, or starts an activity; grid
 * taps are posted on EventBus as DealMineGridItemEvent. Unread flags for plays, sign-in and drafts
 * are written to ServerHandler, and MainActivity.refreshMessagePoint is called to redraw them.
 */
package cn.galvivo.modules.main.ui.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import app.business.WorksManager;
import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.stat.DataStatUtil;
import app.util2.ImageLoader;

import app.course.ResponseChecker;

import cn.galvivo.R;
import cn.galvivo.bean.DigestBanner;
import cn.galvivo.bean.eventbus.DealMineGridItemEvent;
import cn.galvivo.modules.live_trtc.util.ScreenUtil;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.activity.UserInfoActivity;
import cn.galvivo.modules.main.ui.activity.UserInfoEditActivity;
import cn.galvivo.modules.main.ui.adapter.MineHeaderBannerAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.DividerGridView;
import cn.galvivo.ui.view.HeadIconWithPendantView;
import cn.galvivo.ui.view.UserHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import navigation.NotificationUtils;

/**
 * Acts as its own OnClickListener for the header's fixed views, while grid cells, bottom sheet
 * buttons and the guide layer each carry their own listeners.
 */
public class MineHeaderView extends LinearLayout implements View.OnClickListener {

    //头像昵称
    public FrameLayout contentLayout;
    public ImageView pendantImage;
    public HeadIconWithPendantView headIcon;

    public TextView loginSubHint;
    public TextView signText;


    public TextView followersText;
    public TextView followingsText;
    public TextView friendsText;
    public TextView nameText;

    public View signRedDot;

    public TextView playCountText;
    public TextView loginHint;
    public LinearLayout followStatsLayout;
    public LinearLayout userInfoLayout;
    public View statsDivider;
    /**
     * Same object as context, cast in init; used to build the bottom sheet and to call
     * refreshMessagePoint after unread flags change.
     */
    public MainActivity mainActivity;

    //主要功能
    public DividerGridView gridView;
    public MineGridAdapter gridAdapter;
    public ImageView signIcon;
    //待播放
    public LinearLayout playEntry;
    public TextView playBadge;
    public TextView vipRemindText;
    public ImageView vipButton;

    //窄提示横幅
    public RelativeLayout notifyBanner;
    public ImageView notifyClose;
    //折扣
    public RelativeLayout discountLayout;
    public TextView discountText;
    /**
     * Shared params for unselected (10x9 dp) and selected (9x9 dp) indicator dots, each with a 6
     * dp left margin; created on the first non-empty updateBanner and reused by every dot view
     * after that.
     */
    public LinearLayout.LayoutParams dotParams;
    public LinearLayout.LayoutParams selectedDotParams;

    public Context context;

    public AutoScrollViewPager bannerPager;
    public LinearLayout dotsLayout;
    public ImageView scrollImage;
    /**
     * Set only by bindConfig; the grid adapter and the banner page listener read these fields at
     * call time, so a replaced list takes effect on the next getView or page change.
     */
    public List<MineItem> gridItems;
    public List<DigestBanner> banners;
    /**
     * Built once and kept across updateBanner calls; updateBanner clears all pager listeners
     * before adding it again, so it is attached at most once.
     */
    public ViewPager.OnPageChangeListener pageListener;
    public ObjectAnimator scrollAnimator;
    public ObjectAnimator headAnimator;
    public ObjectAnimator badgeAnimator;
    /**
     * Last value passed to bindUser, possibly null or a user whose server id is 0; click handlers
     * read it at tap time.
     */
    public User user;
    public BottomSheetDialog bottomSheet;
    /**
     * Parent for the guide overlay; it has to be set through setDecorView before bindConfig, or no
     * guide is shown.
     */
    public ViewGroup decorView;
    /**
     * Non-null while an overlay is attached; showGuide adds no second one while it is set, and
     * removeGuideLayer clears it.
     */
    public FrameLayout guideLayer;
    /**
     * Last value given to setViewPagerScrollStatus, false until then; showGuide adds the overlay
     * only while it is true.
     */
    public boolean scrollEnabled;


    /**
     * Each constructor ends in init, so the layout is inflated and wired however the view is
     * created.
     */
    public MineHeaderView(Context context) {
        super(context);
        init(context);
    }

    public MineHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MineHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Slides scrollImage along X from 0 to AppUtil.dp2px(screen width + 30) over 2000 ms and
     * repeats without end, each repeat starting again at 0; for a screen width of 360 the value
     * 390 goes to dp2px. Started once from init and cancelled by release.
     */
    public final void startScrollAnimation() {

        int distance = AppUtil.getScreenWidth(context) + 30;
        scrollAnimator = ObjectAnimator.ofFloat(scrollImage, "translationX", 0, AppUtil.dp2px(distance));
        scrollAnimator.setDuration(2000);
        //无限循环
        scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scrollAnimator.start();
    }

    /**
     * Cancels and drops the head and badge animators only while they are running; an animator that
     * has ended or not started keeps its reference. Called when the VIP button is tapped.
     */
    public final void cancelAnimators(){
        if (headAnimator != null && headAnimator.isRunning()){
            headAnimator.cancel();
            headAnimator = null;
        }
        if (badgeAnimator != null && badgeAnimator.isRunning()){
            badgeAnimator.cancel();
            badgeAnimator = null;
        }
    }

    public User getUser() {
        return user;
    }


    /**
     * Cache behind getEventInfo, null until its first call.
     */
    public Map<String, String> eventInfo;

    /**
     * Builds the map once from the current user id, if there is one, and the device id, then
     * returns that same map on every later call, so a user id that changes afterwards is not
     * picked up.
     */
    private Map<String, String> getEventInfo() {
        if (eventInfo == null) {
            eventInfo = new HashMap<>();
            Integer userId = ServerHandler.getCurrentUserId();
            if (userId != null) {
                eventInfo.put("userId", String.valueOf(userId));
            }
            eventInfo.put("deviceId", AppConfig.deviceId);
        }
        return eventInfo;
    }

    /**
     * Order matters: the layout is inflated into this view before any findViewById, bottomSheet
     * must exist before initBottomSheet sets its content, and updateNotifyBar and
     * startScrollAnimation run last because they need notifyBanner and scrollImage.
     */
    public final void init(Context context) {
        this.context = context;
        // The view must be created with a MainActivity as its context; any other context makes
        // this cast throw ClassCastException.
        this.mainActivity = (MainActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.header_mine, this, true);
        bottomSheet = new BottomSheetDialog(mainActivity);
        initBottomSheet();
        pendantImage = findViewById(R.id.imv_pendant_img);
        contentLayout = (FrameLayout) findViewById(R.id.ll_content);
        headIcon = (HeadIconWithPendantView) findViewById(R.id.img_header_view);
        headIcon.setIsToUserInfo(true);
        // The pre-click hook opens the bottom sheet only when a user is bound, because the sheet's
        // buttons read fields of user.
        headIcon.setOnHeaderIconPreClick(new HeadIconWithPendantView.OnHeaderIconPreClickListener() {
            @Override
            public void onPreClick() {
                ResponseChecker.check();
                if (user != null) {
                    showBottomSheet();
                }
            }
        });

        // Signed out is judged as in bindUser (no user, or a null or 0 server id) and opens the
        // login screen; for a signed-in user this handler only logs the event.
        headIcon.setOnHeaderIconClick(new HeadIconWithPendantView.OnHeaderIconClickListener() {
            @Override
            public void onClick() {
                StatUtil.onEvent(52107002);
                if (user == null || user.getIdInServer() == null || user.getIdInServer() == 0) {
                    DefaultWechatLoginActivity.showActivity(context, "login", false);
                }
            }
        });

        followStatsLayout = findViewById(R.id.rl_foot_person);

        loginHint = (TextView) findViewById(R.id.tv_login_hint);
        loginHint.setOnClickListener(this);

        loginSubHint = (TextView) findViewById(R.id.tv_login_sub_hint);

        findViewById(R.id.tv_user_name).setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.tv_name);

        userInfoLayout = findViewById(R.id.ll_user_info);

        signText = (TextView) findViewById(R.id.tv_sign);
        signText.setOnClickListener(this);

        findViewById(R.id.ll_fans).setOnClickListener(this);

        findViewById(R.id.ll_follow).setOnClickListener(this);

        findViewById(R.id.ll_friend).setOnClickListener(this);

        statsDivider = findViewById(R.id.divider_stats);

        signIcon = (ImageView) findViewById(R.id.iv_sign_reward_icon);
        signIcon.setOnClickListener(this);

        followersText = (TextView) findViewById(R.id.tv_followers);

        friendsText = (TextView) findViewById(R.id.tv_friends);

        followingsText = (TextView) findViewById(R.id.tv_followings);

        signRedDot = findViewById(R.id.view_sign_red);

        playCountText = (TextView) findViewById(R.id.tv_play_count);

        gridView = (DividerGridView) findViewById(R.id.grid_view);
        // Four columns, no divider lines, white cells; the adapter reads gridItems from this outer
        // view, so the grid is empty until bindConfig sets them.
        gridView.setNumColumns(4);
        gridView.setStrokeWidth(0);
        gridView.setHasLine(false);
        gridView.setNormalColor(context.getResources().getColor(R.color.white));
        gridAdapter = new MineGridAdapter();
        gridView.setAdapter(gridAdapter);

        dotsLayout = (LinearLayout) findViewById(R.id.indicator_container);
        dotsLayout.setGravity(Gravity.CENTER_VERTICAL);
        playEntry = (LinearLayout) findViewById(R.id.play_entry);
        playEntry.setOnClickListener(this);
        playBadge = (TextView) findViewById(R.id.play_badge);
        vipRemindText = (TextView) findViewById(R.id.tv_vip_remind);
        notifyBanner = (RelativeLayout) findViewById(R.id.rl_notify_layout);
        notifyBanner.setOnClickListener(this);
        notifyClose = (ImageView) findViewById(R.id.iv_close_notify);
        notifyClose.setOnClickListener(this);
        vipButton = (ImageView) findViewById(R.id.iv_vip_btn);
        vipButton.setOnClickListener(this);
        scrollImage = (ImageView) findViewById(R.id.iv_img_scroll);
        discountLayout = (RelativeLayout) findViewById(R.id.discount_layout);
        discountText = (TextView) findViewById(R.id.tv_discount_amount);

        updateNotifyBar();
        startScrollAnimation();
    }

    /**
     * Rebuilds the banner strip from banners: sizes the pager, sets a fresh adapter, rebuilds the
     * dots, reports the first banner's exposure and starts or stops auto scrolling. On a null or
     * empty list the pager and dots are hidden, and since listeners were cleared first, none stays
     * attached.
     */
    public final void updateBanner() {

        bannerPager = (AutoScrollViewPager) findViewById(R.id.base_banner_view);
        //清除旧的监听器
        bannerPager.clearOnPageChangeListeners();
        //设置宽高比为4:1
        ViewGroup.LayoutParams bannerLayoutParams = bannerPager.getLayoutParams();
        // Height is a quarter of the screen width less 32 dp of padding: with a 1080 px screen and
        // dp2px(32) giving 96, that is (1080 - 96) / 4 = 246 px. The pager is looked up on each
        // call because only this method assigns bannerPager.
        bannerLayoutParams.height = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(32)) * 1 / 4;
        bannerPager.setLayoutParams(bannerLayoutParams);
        if (!ValidationUtils.isCollectionEmpty(banners)) {
            bannerPager.setVisibility(VISIBLE);
            dotsLayout.setVisibility(VISIBLE);
            // Pages turn every 4000 ms, the scroll animation is slowed by a factor of 6, and auto
            // scroll pauses while the pager is touched.
            bannerPager.setOffscreenPageLimit(10);
            bannerPager.setInterval(4000);

            //设置滚动速度
            bannerPager.setScrollDurationFactor(6);

            //触摸时停止滚动
            bannerPager.setStopScrollWhenTouch(true);
            MineHeaderBannerAdapter adapter = new MineHeaderBannerAdapter(banners);
            // A new adapter is set on every call, and setCurrentItem(0) returns to the first page
            // so it matches the dots built below.
            bannerPager.setAdapter(adapter);
            bannerPager.setCurrentItem(0);
            if (dotParams == null) {
                dotParams = new LinearLayout.LayoutParams(AppUtil.dp2px(10), AppUtil.dp2px(9));
                dotParams.leftMargin = AppUtil.dp2px(6);
            }
            if (selectedDotParams == null) {
                selectedDotParams = new LinearLayout.LayoutParams(AppUtil.dp2px(9), AppUtil.dp2px(9));
                selectedDotParams.leftMargin = AppUtil.dp2px(6);
            }
            // Created once; it reads banners on each callback, so a list swapped in by bindConfig
            // is used without a new listener.
            if (pageListener == null) {
                pageListener = new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        //更新指示点
                        dotsLayout.removeAllViews();
                        //上报Banner数据
                        DigestBanner banner = banners.get(i % banners.size());
                        // The position is taken modulo the list size, so a pager position past the
                        // end still maps to a banner: with 3 banners, position 4 reports banner 1
                        // and marks dot 1 as selected. The whole dot row is rebuilt and an
                        // exposure event is logged on each selection.
                        DataStatUtil.onDataFinderBannerEvent("banner_exp", "mine", banner.getId() + "", banner.getRouteObj());
                        for (int j = 0; j < banners.size(); j++) {
                            View dot = new View(context);
                            if (j == i % banners.size()) {
                                dot.setBackgroundResource(R.drawable.banner_indicator_selected);
                                dot.setLayoutParams(selectedDotParams);
                            } else {
                                dot.setBackgroundResource(R.drawable.banner_indicator_normal);
                                dot.setLayoutParams(dotParams);
                            }
                            dotsLayout.addView(dot);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                };
            }
            bannerPager.addOnPageChangeListener(pageListener);
            // Initial dots: 0 % size is 0, so only dot 0 is selected and only the first banner's
            // exposure is reported, matching setCurrentItem(0).
            dotsLayout.removeAllViews();
            for (int j = 0; j < banners.size(); j++) {
                View dot = new View(context);
                if (j == 0 % banners.size()) {
                    DigestBanner banner = banners.get(j % banners.size());
                    DataStatUtil.onDataFinderBannerEvent("banner_exp", "mine", banner.getId() + "", banner.getRouteObj());
                    dot.setBackgroundResource(R.drawable.banner_indicator_selected);
                    dot.setLayoutParams(selectedDotParams);
                } else {
                    dot.setBackgroundResource(R.drawable.banner_indicator_normal);
                    dot.setLayoutParams(dotParams);
                }
                dotsLayout.addView(dot);
            }
            // A single banner does not rotate and its lone dot is hidden; two or more start auto
            // scrolling with the dots shown.
            if (banners.size() == 1) {
                bannerPager.stopAutoScroll(); //暂停播放
                dotsLayout.setVisibility(GONE);
            } else {
                bannerPager.startAutoScroll(); //开始播放
                dotsLayout.setVisibility(VISIBLE);
            }
        } else {
            bannerPager.setVisibility(GONE);
            dotsLayout.setVisibility(GONE);
        }
    }


    /**
     * Fills bottomSheet with three actions: the pendant route, the profile page and cancel, each
     * of which closes the sheet. The handlers read user when tapped, which is why the sheet is
     * opened only from the head icon while user is non-null.
     */
    public final void initBottomSheet() {
        View bottomView = LayoutInflater.from(mainActivity).inflate(R.layout.view_preview_portrait_bottom, null, false);
        bottomView.findViewById(R.id.frame_small_pendant).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(context, user.pendant_route, false);
                //上报事件
                StatUtil.onEvent(52901002);
                bottomSheet.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        bottomView.findViewById(R.id.ll_my_large_box).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent;
                // The edit screen is chosen only when signed in and the bound user's id equals the
                // current user id; any other user gets the read-only info screen. Either way the
                // id goes in the user_id extra.
                Integer userId = user.getUserId();
                if (ServerHandler.isLoggedIn() && userId != null && userId.equals(ServerHandler.getCurrentUserId())) {
                    intent = new Intent(context, UserInfoEditActivity.class);
                }else {
                    intent = new Intent(context, UserInfoActivity.class);
                }
                intent.putExtra("user_id", userId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                bottomSheet.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        bottomView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                bottomSheet.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        bottomSheet.setContentView(bottomView);
    }

    /**
     * A null config leaves grid, banners and guide untouched. Otherwise the grid is refreshed, the
     * first item with show_guide 1 gets its position stored in index for showGuide, and the banner
     * is rebuilt last.
     */
    public void bindConfig(User.UserConfig config) {
        if (config == null) {
            return;
        }
        gridItems = config.gridItems;
        banners = config.banners;
        gridAdapter.notifyDataSetChanged();
        MineItem guideItem = null;
        if (ValidationUtils.isCollectionNotEmpty(gridItems)) {
            for (int i = 0; i < gridItems.size(); i++) {
                if (gridItems.get(i).show_guide == 1) {
                    guideItem = gridItems.get(i);
                    guideItem.index = i;
                    break;
                }
            }
        }
        // The guide and its page_exp event need both a decorView and a flagged item; when several
        // items are flagged only the first one found is used.
        if (decorView != null && guideItem != null) {
            showGuide(guideItem);
            Map<String, String> guideEventInfo = new HashMap<>();
            guideEventInfo.put("page_type ", guideItem.guide_page_name);
            StatUtil.onStringIdEvent("page_exp",guideEventInfo);
        }
        updateBanner();
    }

    /**
     * A null user, a null server id and a server id of 0 all count as signed out: login hints
     * show, the avatar is cleared, every count reads "-", stats, pendant and content are hidden,
     * and the method returns. The user is stored before this check, so click handlers can still
     * see a non-null user whose id is 0.
     */
    public void bindUser(User user) {
        this.user = user;
        if (user == null || user.getIdInServer() == null || user.getIdInServer() == 0) {
            loginHint.setVisibility(VISIBLE);
            loginSubHint.setVisibility(VISIBLE);
            userInfoLayout.setVisibility(GONE);
            pendantImage.setVisibility(GONE);
            headIcon.setIconAndPendant(0, null, null);
            playCountText.setText("-");
            followersText.setText("-");
            followingsText.setText("-");
            friendsText.setText("-");
            followStatsLayout.setVisibility(GONE);
            playBadge.setVisibility(INVISIBLE);
            vipRemindText.setText("开通超级会员立享18大特权");
            vipButton.setBackground(getResources().getDrawable(R.drawable.mine_joinvip_bg));
            contentLayout.setVisibility(GONE);
            return;
        }
        
        contentLayout.setVisibility(VISIBLE);
        userInfoLayout.setVisibility(VISIBLE);
        nameText.setText(this.user.getName());
        loginHint.setVisibility(GONE);
        loginSubHint.setVisibility(GONE);
        followStatsLayout.setVisibility(VISIBLE);
        pendantImage.setVisibility(VISIBLE);
        ImageLoader.loadImage(context, user.pendant_url, 0, pendantImage);
        headIcon.bindUser(this.user.getUserId(), this.user.getIconUrl(), this.user.pendant_url, this.user.getVip());
        statsDivider.setVisibility(VISIBLE);
        followersText.setText(CountFormatter.format(this.user.getFollowers_count_v2()));
        followingsText.setText(CountFormatter.format(this.user.getFollowings_count_v2()));
        friendsText.setText(CountFormatter.format(this.user.getFriendsCount()));
        playCountText.setVisibility(VISIBLE);
        playCountText.setText(CountFormatter.format(this.user.getPlayCount()));
        // The unread play count is published to ServerHandler as a 0/1 flag, not as the count
        // itself.
        // A user row kept without these columns (a password sign-in) reads them as none
        if (this.user.getUnread_play() != null && this.user.getUnread_play() > 0) {
            // The badge shows the count with a plus sign, so an unread count of 3 reads "+3" while
            // ServerHandler receives 1.
            playBadge.setVisibility(VISIBLE);
            playBadge.setText("+" + this.user.getUnread_play());
            ServerHandler.setPlayUnreadCount(1);
        } else {
            playBadge.setVisibility(INVISIBLE);
            ServerHandler.setPlayUnreadCount(0);
        }
        // The sign-in widget follows has_signed; updateSignState handles the values 0 to 3.
        updateSignState(this.user.has_signed);
        // 根据会员种类切换立即开通按钮背景色
        if (this.user.getVip() != null && this.user.getVip() == 2) {
            // VIP level 2 gets the mine_view_vip_bg background; any other level, null included,
            // gets the same join background the signed-out state uses.
            vipButton.setBackground(getResources().getDrawable(R.drawable.mine_view_vip_bg));
        } else {
            vipButton.setBackground(getResources().getDrawable(R.drawable.mine_joinvip_bg));
        }
        vipRemindText.setText(user.vip_remind);
        // The discount row shows only for a positive amount with a non-null route, and its click
        // listener is set only on this path, so the discount case in onClick is reached only after
        // such a bind.
        if (this.user.discount_amount > 0 && this.user.discount_route != null) {
            discountLayout.setVisibility(VISIBLE);
            discountLayout.setOnClickListener(this);
            discountText.setText(this.user.discount_amount + "");
        }else {
            discountLayout.setVisibility(GONE);
        }

    }

    /**
     * Logs an exposure event each time, just before showing the sheet.
     */
    public final void showBottomSheet() {
        if (bottomSheet != null) {
            StatUtil.onEvent(52901001);
            bottomSheet.show();
        }
    }

    /**
     * Dispatches by view id. Most branches log a StatUtil event first and navigate only when
     * AppUtil.afterWechatFirstLogin returns true and a user is bound; the Sensors click tracking
     * at the end runs for every id, matched or not.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        String btnState = "";
        switch (view.getId()) {
            case R.id.tv_sign:
            case R.id.iv_sign_reward_icon:
                Map<String, String> signMap = new HashMap<>();
                String btnTypeName = signText.getText().toString();
                // For sign_style 1 the state is always "sign"; otherwise it comes from the label
                // text, so an original-style user whose label reads 做任务 gives "task", and a label
                // matching none of the four leaves it empty.
                if ("签到".equals(btnTypeName)) {
                    btnState = "sign";
                }else if (user != null && user.sign_style == 1){
                    btnState = "sign";
                }else if ("领奖励".equals(btnTypeName)) {
                    btnState = "reward";
                }else if ("做任务".equals(btnTypeName)) {
                    btnState = "task";
                }else if ("已签到".equals(btnTypeName)) {
                    btnState = "signed";
                }
                signMap.put("btnState", btnState);
                if (user != null) {
                    // signStyle is added only when a user is bound: 0 maps to "original", any
                    // other value to "new".
                    if (user.sign_style == 0) {
                        signMap.put("signStyle", "original");
                    }else {
                        signMap.put("signStyle", "new");
                    }
                }
                StatUtil.onEvent(52107005, signMap);
                // The sign route opens only after the login check passes; the event above is
                // logged either way.
                if (AppUtil.afterWechatFirstLogin(context, "login") && user != null) {
                    UnifyJumpHandler.INS.jump(getContext(), user.sign_route, false);
                }
                break;
            case R.id.ll_fans:
                // 关注我的
                StatUtil.onEvent(52107027);
                RichTextHelper.disableViewTemporarily(view);
                // A set headerListener takes over this tap, and the user's route is the fallback
                // only when no listener is set; the same holds for the following count, while the
                // friend branch below has no listener path.
                if (headerListener != null) {
                    headerListener.onFollowersClicked();
                } else if (AppUtil.afterWechatFirstLogin(context, "login") && user != null) {
                    UnifyJumpHandler.INS.jump(context, user.followers_route, false);
                }
                break;
            case R.id.ll_follow:
                // 关注
                StatUtil.onEvent(52107028);
                RichTextHelper.disableViewTemporarily(view);
                if (headerListener != null) {
                    headerListener.onFollowingClicked();
                } else if (AppUtil.afterWechatFirstLogin(context, "login") && user != null) {
                    UnifyJumpHandler.INS.jump(context, user.followings_route, false);
                }
                break;
            case R.id.ll_friend:
                // 互相关注
                StatUtil.onEvent(52107026);
                RichTextHelper.disableViewTemporarily(view);
                if (AppUtil.afterWechatFirstLogin(context, "login") && user != null) {
                    UnifyJumpHandler.INS.jump(context, user.friends_route, false);
                }
                break;
            case R.id.play_entry:
                RichTextHelper.disableViewTemporarily(view);
                StatUtil.onEvent(52107003);
                //将待播放的数量置为0
                ServerHandler.setPlayUnreadCount(0);
                // The unread flag is cleared and the dots redrawn before the login and route
                // checks, so they are cleared even when no jump follows; the badge itself is
                // cleared only when the jump happens.
                mainActivity.refreshMessagePoint();
                if (AppUtil.afterWechatFirstLogin(context, "login") && user != null && user.getPlay_route() != null) {
                    UnifyJumpHandler.INS.jump(context, user.getPlay_route(), false);
                    playBadge.setText("");
                    playBadge.setVisibility(INVISIBLE);
                }
                break;
            case R.id.iv_close_notify:
                StatUtil.onEvent(52107008);
                // Hides the banner and saves the time through saveLastNotify; whether it shows
                // again is decided by AppUtil.isNeedNotifyUser in updateNotifyBar.
                notifyBanner.setVisibility(GONE);
                //保存当天时间点
                AppUtil.saveLastNotify();
                break;
            case R.id.iv_vip_btn:
                // vip_state is "0" with no user, otherwise the VIP value as text, which reads
                // "null" when getVip returns null. The marketing-center event at the end is logged
                // whether or not the jump happens.
                cancelAnimators();
                Map<String, String> vipStateMap = new HashMap<>();
                String vipState = this.user == null ? "0" : this.user.getVip() + "";
                vipStateMap.put("vip_state", vipState);
                StatUtil.onEvent(52107006, vipStateMap);
                //跳转到会员页面
                if (AppUtil.afterWechatFirstLogin(context, "login") && user != null) {
                    UnifyJumpHandler.INS.jump(context, user.getMember_route(), false);
                }
                //上报会员营销中心点击
                StatUtil.trackKeyValueEvent("mine_vip_center_click");
                break;
            case R.id.rl_notify_layout:
                //开启通知
                StatUtil.onEvent(10051);
                StatUtil.onEvent(52107009);
                // Opens the system notification settings; the banner keeps its visibility until
                // updateNotifyBar runs again.
                NotificationUtils.openNotificationSettings(context);
                break;
            case R.id.discount_layout:
                // Reached only through the listener set in bindUser when discount_amount > 0 and
                // discount_route is non-null.
                LogUtil.log("dev", "route: " + user.discount_route);
                UnifyJumpHandler.INS.jump(context, user.discount_route, false);
                break;
            case R.id.tv_login_hint:
                // the signed-out prompt (点击登录): the page that set a listener signs the user in
                if (headerListener != null) {
                    headerListener.onUserInfoClicked();
                }
                break;
            case R.id.tv_user_name:
                StatUtil.onEvent(52107001);
                if (AppUtil.afterWechatFirstLogin(context, "login") && user != null) {
                    // Opens the detail page for the bound user's id once the login check passes.
                    UserDetailActivity.Companion.start(context,user.getUserId());
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Stops the endless scroll animation and detaches the banner listener; scrollAnimator is
     * assigned in init, so this relies on init having run.
     */
    public void release() {
        scrollAnimator.cancel();
        if (bannerPager != null && pageListener != null) {
            bannerPager.removeOnPageChangeListener(pageListener);
        }
    }

    /**
     * The guide overlay is added to and removed from this group; set it before bindConfig for a
     * guide to appear.
     */
    public void setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
    }

    /**
     * The page's handlers of the head's taps, as MineFragment hands them: the follower and
     * following counts and the signed-out prompt go to it; the name opens the user page and the
     * head icon its sheet, as above.
     */
    public UserHeaderView.UserHeaderListener headerListener;

    /**
     * Setting null restores the route-based handling of the follower and following taps and leaves
     * the signed-out prompt with no action.
     */
    public void setUserHeaderListener(UserHeaderView.UserHeaderListener listener) {
        this.headerListener = listener;
    }

    //设置ViewPager的滚动状态
    public void setViewPagerScrollStatus(Boolean canRoll) {
        // The flag is stored even when no pager exists yet, because showGuide reads it; without a
        // built banner the call ends there. canRoll is a boxed Boolean, so a null argument throws
        // when unboxed into the field.
        scrollEnabled = canRoll;
        if (bannerPager == null) {
            return;
        }
        if (canRoll) {
            //开始滚动
            bannerPager.startAutoScroll(2000);
        } else {
            //不滚动
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * Shows the notify banner only when AppUtil.isNeedNotifyUser allows it and notifications are
     * off for the app, logging its exposure event each time it is shown.
     */
    public void updateNotifyBar() {
        if (!AppUtil.isNeedNotifyUser()) {
            notifyBanner.setVisibility(View.GONE);
            return;
        }
        if (!AppUtil.isNotificationEnabled(context)) {
            //显示提示条
            notifyBanner.setVisibility(View.VISIBLE);
            StatUtil.onEvent(52107007);
        } else {
            notifyBanner.setVisibility(View.GONE);
        }
    }


    /**
     * Maps has_signed to the sign-in widget: 0 shows 签到 or the new-style icon, 1 领奖励, 2 做任务, 3 已签到
     * or the reward icon. States 0 and 1 set the sign-up unread flag to 1, states 2 and 3 set it
     * to 0, each followed by refreshMessagePoint; other values change nothing, and states 0 and 3
     * also do nothing while user is null.
     */
    public void updateSignState(int hasSigned){
        switch (hasSigned) {
            case 0:
                if (user != null) {
                    if (user.sign_style == 0) {
                        signText.setText("签到");
                        signText.setVisibility(VISIBLE);
                        signIcon.setVisibility(GONE);
                        signRedDot.setVisibility(VISIBLE);
                    }else {
                        // New style replaces the text with a 63x33 dp image and hides the red dot.
                        ViewGroup.LayoutParams iconParams = signIcon.getLayoutParams();
                        iconParams.width = ScreenUtil.dp2px(context, 63);
                        iconParams.height = ScreenUtil.dp2px(context, 33);
                        signIcon.setLayoutParams(iconParams);
                        signText.setVisibility(GONE);
                        signIcon.setVisibility(VISIBLE);
                        signRedDot.setVisibility(GONE);
                        signIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.mine_newstyle_sign));
                    }
                    ServerHandler.setSignupUnreadCount(1);
                    mainActivity.refreshMessagePoint();
                }
                break;
            case 1:
                signText.setText("领奖励");
                signText.setVisibility(VISIBLE);
                signRedDot.setVisibility(VISIBLE);
                signIcon.setVisibility(GONE);
                ServerHandler.setSignupUnreadCount(1);
                mainActivity.refreshMessagePoint();
                break;
            case 2:
                signText.setText("做任务");
                signText.setVisibility(VISIBLE);
                signIcon.setVisibility(GONE);
                signRedDot.setVisibility(GONE);
                ServerHandler.setSignupUnreadCount(0);
                mainActivity.refreshMessagePoint();
                break;
            case 3:
                if (user != null) {
                    if (user.sign_style == 0) {
                        signText.setText("已签到");
                        signText.setVisibility(VISIBLE);
                        signIcon.setVisibility(GONE);
                    }else {
                        // New style replaces the text with a 63x20 dp reward image.
                        ViewGroup.LayoutParams iconParams = signIcon.getLayoutParams();
                        iconParams.width = ScreenUtil.dp2px(context, 63);
                        iconParams.height = ScreenUtil.dp2px(context, 20);
                        signIcon.setLayoutParams(iconParams);
                        signIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.mine_sign_reward_btn));
                        signText.setVisibility(GONE);
                        signIcon.setVisibility(VISIBLE);
                    }
                    signRedDot.setVisibility(GONE);
                    ServerHandler.setSignupUnreadCount(0);
                    mainActivity.refreshMessagePoint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * One grid cell from the user config. show_guide 1 marks the cell that gets the guide overlay,
     * and bindConfig writes its position into index; a grid_item_notice other than 0 shows the
     * notice mark; name, need_login and route travel in the DealMineGridItemEvent posted on tap.
     */
    public static class MineItem implements Serializable {
        public static class ItemDetail implements Serializable {
            public String content;
            public String color;
        }

        public String icon_url;
        public String name;
        public String desc;
        public boolean local;
        public ItemDetail detail;
        public int grid_item_notice;
        public boolean need_login;
        public Map<?, ?> route;
        public String info;
        public int index;
        public String new_count;

        public String guide_page_name;
        public String guide_image_url;
        public int show_guide;
    }

    /**
     * Adapter over the outer view's gridItems; it keeps no list of its own.
     */
    public class MineGridAdapter extends BaseAdapter {
        public int menuCount;
        public WorksManager menuSource;

        public MineGridAdapter() {
            super();
            // The draft count is read once, when init builds the adapter, and is not refreshed
            // later; it decides whether the first cell's notice can show.
            menuSource = new WorksManager();
            menuCount = menuSource.getDraftList().size();
        }

        @Override
        public int getCount() {
            if (ValidationUtils.isCollectionNotEmpty(gridItems)) {
                return gridItems.size();
            }
            return 0;
        }

        @Override
        public MineItem getItem(int position) {
            // Called only for positions below getCount, so gridItems is non-empty here.
            return gridItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GridViewHolder holder;
            // Views are recycled: a reused view keeps its holder and click listener, and
            // holder.item is reassigned below so a tap acts on the item now shown.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.header_mine_item, parent, false);
                holder = new GridViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            final MineItem item = getItem(position);
            holder.item = item;
            ImageLoader.loadImage(context, item.icon_url, 0, holder.iconView);
            holder.descView.setText(item.desc);

            // Position 0 keeps its notice only when drafts exist and then passes its notice value
            // to ServerHandler; with no drafts it is hidden even if flagged. Position 3 logs an
            // event each time it is bound with a notice.
            if (item.grid_item_notice == 0) {
                holder.noticeView.setVisibility(GONE);
            } else {
                holder.noticeView.setVisibility(VISIBLE);
                if (position == 0) {
                    if (menuCount > 0) {
                        ServerHandler.setWorkDraftNotice(item.grid_item_notice);
                    } else {
                        holder.noticeView.setVisibility(GONE);
                    }
                }
                if (position == 3) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("user_id", String.valueOf(ServerHandler.getCurrentUserId()));
                    StatUtil.onEvent(60007017, map);
                }
            }

            // Any stored draft notice makes every bound cell ask MainActivity to redraw its dots.
            if (ServerHandler.getWorkDraftNotice() > 0){
                mainActivity.refreshMessagePoint();
            }

            return convertView;
        }

        //我的个人item
        public class GridViewHolder {
            public ImageView iconView;
            public TextView descView;
            public ImageView noticeView;
            public MineItem item;

            public GridViewHolder(View rootView, int pos) {
                iconView = (ImageView) rootView.findViewById(R.id.icon);
                descView = (TextView) rootView.findViewById(R.id.desc);
                noticeView = (ImageView) rootView.findViewById(R.id.notice);
                //设置点击
                rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // A holder whose item was never set only records the click. Otherwise the
                        // tap hides the notice for my_class or a notice value of 1, logs any
                        // matching events, and posts a DealMineGridItemEvent; what follows is up
                        // to its EventBus subscribers.
                        MineItem mineItem = item;
                        if (mineItem == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        //我的班级入口点击时，隐藏角标
                        if ("my_class".equals(mineItem.name)) {
                            noticeView.setVisibility(GONE);
                            Map<String, String> eventInfo = new HashMap<>();
                            eventInfo.put("is_login", ServerHandler.isLoggedIn() ? "1" : "0");
                            eventInfo.put("user_id", String.valueOf(ServerHandler.getCurrentUserId()));
                            StatUtil.onEvent(60007018, eventInfo);
                        }
                        //上报荣誉中心点击
                        if ("honor_center".equals(GridViewHolder.this.item.name)) {
                            StatUtil.onStringIdEvent("mine_honorcenter_click");
                        }
                        //有角标时点击后隐藏角标
                        if (GridViewHolder.this.item.grid_item_notice == 1) {
                            noticeView.setVisibility(View.GONE);
                        }
                        //将点击以事件形式发出
                        EventBus.getDefault().post(new DealMineGridItemEvent(item.name, item.need_login, item.route));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }

                });
            }
        }
    }

    /**
     * Posted to gridView so it runs after the grid has laid out its cells. The overlay is added
     * only when the cell at item.index exists, no overlay is attached and scrollEnabled is true;
     * otherwise this call does nothing and does not retry.
     */
    public void showGuide(MineItem item) {
        gridView.post(()->{
            //体验导览
            if (gridView.getChildCount() > item.index && this.guideLayer == null && scrollEnabled) {
                //Guide Layer
                FrameLayout guideLayer = new FrameLayout(context);
                this.guideLayer = guideLayer;
                guideLayer.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Any tap on the overlay jumps to the item's route; the overlay stays
                        // attached until removeGuideLayer runs.
                        UnifyJumpHandler.INS.jump(context, item.route, false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                FrameLayout.LayoutParams guideLayerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                guideLayer.setLayoutParams(guideLayerLayoutParams);
                // The highlight cutout is the grid cell at item.index.
                View grayArea = gridView.getChildAt(item.index);
                int[] grayAreaLocation = new int[2];
                grayArea.getLocationOnScreen(grayAreaLocation);
                // The cell's on-screen coordinates are used directly as positions inside
                // decorView, so they line up when decorView starts at the screen origin.
                int x = grayAreaLocation[0];
                int y = grayAreaLocation[1];
                int width = grayArea.getWidth();
                int height = grayArea.getHeight();

                int ivWidth = DensityUtils.dp2px(192);
                int ivHeight = DensityUtils.dp2px(186);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                TransparentAreaView transparentAreaView = new TransparentAreaView(context, x, y, width, height);
                transparentAreaView.setLayoutParams(layoutParams);
                guideLayer.addView(transparentAreaView);
                //图片
                ImageView ivView = new ImageView(context);
                String guideImageUrl = item.guide_image_url;
                ImageLoader.loadImage(context, guideImageUrl, 0, ivView);
                LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(ivWidth, ivHeight);
                // The guide image is centred under the cell: left margin x + width/2 - ivWidth/2,
                // top margin y + height. With x = 0, width = 270 and ivWidth = 576 (192 dp at
                // density 3), the left margin is 0 + 135 - 288 = -153.
                ivLayoutParams.setMargins(x + width / 2 - ivWidth / 2, y + height, 0, 0);
                ivView.setLayoutParams(ivLayoutParams);
                guideLayer.addView(ivView);

                decorView.addView(guideLayer);
            }
        });

    }

    /**
     * Removes the overlay only while it is still a child of decorView and clears guideLayer so a
     * later bindConfig can show the guide again; if the layer left decorView some other way, the
     * field stays set and keeps showGuide from adding a new one.
     */
    public void removeGuideLayer() {
        if (decorView != null && guideLayer != null) {
            if (decorView.indexOfChild(guideLayer) != -1) {
                decorView.removeView(guideLayer);
                guideLayer = null;
            }
        }
    }
}

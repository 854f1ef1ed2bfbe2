/*
 * Lets a logged-in user pick an item on one of three tabs (gifts, guards, boxes) and send it to
 * one receiver in a room. GiftInfos comes from the constructor or from loadData and goes through
 * refreshUi into GiftItemHolder lists. Those lists are split into pages of eight and shown as
 * four-column DividerGridViews, with one ViewPager per tab. Cell taps record the selection in
 * shared fields, and the send buttons post it to the API and route the reply to toasts, prompts or
 * a balance refresh. show registers with EventBus, and dismiss unregisters and closes after a 300
 * ms exit animation.
 */
package cn.galvivo.modules.song_room.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.SendGiftRes;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.bean.BoxResponseBody;
import cn.galvivo.modules.live_trtc.bean.GiftInfos;
import cn.galvivo.modules.live_trtc.bean.LiveDialogBean;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveSendRedBagDialog;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.modules.song_room.adapter.KtvSwitchGiftReceiverAdapter;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.DividerGridView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.ktv.listener.ShareCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KtvSendGiftDialog
        extends BaseDialog
        implements View.OnClickListener {
    public final String tag = getClass().getSimpleName();
    public Context context;
    /**
     * Read once in the constructor and never updated afterwards; initView and onWindowFocusChanged
     * size and place the window from this value.
     */
    public int orientation;
    public View rootView;
    /**
     * Most recent gift data. loadData replaces it with each response body, a null body included.
     * showViewByType reads its guardian_list and box_list to decide whether the empty layout shows
     * on the guard and box tabs.
     */
    public GiftInfos giftInfos;
    public String roomId;
    /**
     * Receiver id sent with every gift, guard and box request. The constructor sets it, and
     * setReceivers and onReceiverSelected overwrite it when the user changes receiver.
     */
    public String targetUserId;
    /**
     * ts of the newest send reply applied by upDataGiftList. Replies stamped earlier are dropped,
     * so a slow reply cannot overwrite balances from a later one. It starts at 0.
     */
    public long lastUpdateTs = 0;
    /**
     * True when the selected gift has group_send equal to 1. Only then does tapping the count
     * label or arrow open the count picker.
     */
    public boolean groupSendEnabled;
    public ImageView wealthLevelIcon;
    public ProgressBar wealthProgressBar;
    public TextView wealthUpgradeText;
    public TextView diamondCountText;
    public TextView beanCountText;
    public RelativeLayout emptyLayout;
    public TextView sendButton;
    public TextView countText;
    public ImageView countArrow;
    public TextView sendGiftButton;
    public TextView sendBoxButton;
    public TextView sendGuardButton;
    public CircleImageView targetAvatar;
    public TextView targetNameText;
    /**
     * Candidates shown by the receiver picker. setReceivers also makes the first entry the current
     * target.
     */
    public List<User> receivers;
    /**
     * Read by initView when the header views are bound. onReceiverSelected updates both fields
     * together with the views.
     */
    public String targetIconUrl;
    public String targetName;
    /**
     * Route map taken from GiftInfos.mall_route and passed to UnifyJumpHandler by goShopPage,
     * which does nothing while it is null.
     */
    public Map<?, ?> shopRoute;

    public TextView tabGiftText, tabGuardText, tabBoxText;
    /**
     * Item of the current selection on each tab. The send click handlers check these objects for
     * null before sending, while the send methods themselves check the matching id strings.
     */
    public GiftInfos.GiftItem selectedGift;
    public GiftInfos.GiftItem selectedBox;
    public GiftInfos.GiftItem selectedGuard;

    public ViewPager giftPager, guardPager, boxPager;
    public LinearLayout sendPanel;
    public LinearLayout giftDotLayout, guardDotLayout, boxDotLayout;
    public List<GiftItemHolder> giftItems = new ArrayList<>();
    public List<GiftItemHolder> guardItems = new ArrayList<>();
    public List<GiftItemHolder> boxItems = new ArrayList<>();
    /**
     * Ids of the current selections. They survive a reload because refreshUi and sendBox mark the
     * holder whose id matches as selected. The guard id is kept as the string form of gift_id.
     */
    public String selectedGiftId, selectedGuardId, selectedBoxId;
    /**
     * Maps a page index to the holders on that page, at most eight each. Page keys are added as 0,
     * 1, 2 and so on, and the LinkedHashMap keeps that order when the pager is rebuilt.
     */
    public Map<Integer, List<GiftItemHolder>> giftPages = new LinkedHashMap<>();
    public Map<Integer, List<GiftItemHolder>> guardPages = new LinkedHashMap<>();
    public Map<Integer, List<GiftItemHolder>> boxPages = new LinkedHashMap<>();
    /**
     * One grid and one adapter per page, in page order. The select-UI methods index the grids by
     * page, and the data-UI methods walk the adapters to redraw every page.
     */
    public List<GridView> boxGridViews = new ArrayList<>();
    public List<GridViewAdapter> boxAdapters = new ArrayList<>();
    public List<GridView> guardGridViews = new ArrayList<>();
    public List<GridViewAdapter> guardAdapters = new ArrayList<>();
    public List<GridView> giftGridViews = new ArrayList<>();
    public List<GridViewAdapter> giftAdapters = new ArrayList<>();
    /**
     * Tracks EventBus registration, so repeated show calls register only once and dismiss
     * unregisters only when registered.
     */
    public boolean eventRegistered;
    public TextView clickGiftHint;
    public TextView clickSendHint;
    public ObjectAnimator clickGiftAnimator;
    public ObjectAnimator clickSendAnimator;
    public LinearLayout headerLayout;
    public LinearLayout bottomLayout;
    public View giftPanelView, boxPanelView, guardPanelView;
    /**
     * When true, bobbing hints guide the user, first to pick a gift and then to press send.
     */
    public boolean showGiftPop;
    /**
     * Set once the user has picked a gift or pressed send. They stop the matching hint from coming
     * back when the pager is rebuilt or another gift is picked.
     */
    public boolean giftPicked, sendClicked;
    /**
     * Tab currently shown: 0 gifts, 1 guards, 2 boxes, the same codes as GiftItemHolder.type.
     * loadData shows this tab again after each refresh.
     */
    public int giftType = 0;
    /**
     * Kept so that a second failed send does not stack another prompt while one is still showing.
     */
    public CommonDialog chargeDialog;
    public CommonDialog buyVipDialog;

    /**
     * Stores the inputs and reads the current orientation. The views are built later in onCreate,
     * which then draws giftInfos if one was passed here.
     */
    public KtvSendGiftDialog(@NonNull Context context, GiftInfos giftInfos, String roomId, String targetUserId) {
        super(context, 2131951910);
        this.context = context;
        this.giftInfos = giftInfos;
        this.roomId = roomId;
        this.targetUserId = targetUserId;
        this.orientation = context.getResources().getConfiguration().orientation;
        LogUtil.log(tag, "giftInfos=" + giftInfos + "orientation=" + orientation);
    }

    /**
     * Binds every view and click listener and sizes the window by orientation, then opens the gift
     * tab. It must run after setContentView, as onCreate does, because each findViewById reads the
     * inflated layout.
     */
    public final void initView() {
        LogUtil.log(tag, "initView");
        headerLayout = (LinearLayout) findViewById(R.id.ll_gift_dialog_header);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_send_gift_layout);
        ImageView ivSendGiftClose = (ImageView) findViewById(R.id.iv_send_gift_close);
        ivSendGiftClose.setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlParams = window.getAttributes();
            if (wlParams != null) {
                // The screen behind the dialog is not dimmed.
                wlParams.dimAmount = 0.0f;
                wlParams.width = MyApplication.getScreenSize().width();
                // Landscape sets the window height to the same screen width value and shows the
                // close icon, and the window sits at the right edge. Portrait fixes the send bar
                // at 68 dp, and the window sits at the bottom.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    wlParams.height = MyApplication.getScreenSize().width();
                    ivSendGiftClose.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.getLayoutParams().height = AppUtil.dp2px(68);
                }
                window.setAttributes(wlParams);
            }
            window.setGravity(orientation == Configuration.ORIENTATION_LANDSCAPE ? (Gravity.RIGHT) : Gravity.BOTTOM);
            window.setBackgroundDrawableResource(2131235165);

        }

        wealthLevelIcon = findViewById(R.id.iv_gift_wealth_level);
        wealthProgressBar = findViewById(R.id.pb_gift_wealth);
        wealthUpgradeText = findViewById(R.id.tv_gift_wealth);
        rootView = findViewById(R.id.ll_show_gift_dialog);
        clickGiftHint = findViewById(R.id.tv_click_gift_label);
        clickSendHint = findViewById(R.id.tv_click_send_label);
        diamondCountText = findViewById(R.id.tv_gift_diamond_num);
        beanCountText = findViewById(R.id.tv_gift_bean_num);
        (findViewById(R.id.tv_gift_diamond_buy)).setOnClickListener(this);
        (findViewById(R.id.tv_gift_recharge)).setOnClickListener(this);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_ktv_gift_layout);
        sendButton = (TextView) findViewById(R.id.tv_gift_shop);
        sendButton.setOnClickListener(this);

        tabGiftText = (TextView) findViewById(R.id.tv_show_gift);
        tabGuardText = (TextView) findViewById(R.id.tv_show_guard);
        tabBoxText = (TextView) findViewById(R.id.tv_show_box);
        tabGiftText.setOnClickListener(this);
        tabGuardText.setOnClickListener(this);
        tabBoxText.setOnClickListener(this);

        giftPager = (ViewPager) findViewById(R.id.vp_show_gift);
        boxPager = (ViewPager) findViewById(R.id.vp_show_box);
        guardPager = (ViewPager) findViewById(R.id.vp_show_guard);
        giftDotLayout = (LinearLayout) findViewById(R.id.ll_show_gift_dot_layout);
        boxDotLayout = (LinearLayout) findViewById(R.id.ll_show_box_dot_layout);
        guardDotLayout = (LinearLayout) findViewById(R.id.ll_show_guard_dot_layout);
        countText = (TextView) findViewById(R.id.tv_show_gift_count);
        countArrow = (ImageView) findViewById(R.id.iv_show_gift_count_arrow);
        sendPanel = (LinearLayout) findViewById(R.id.rl_send_gift);
        sendGiftButton = (TextView) findViewById(R.id.tv_show_gift_send);
        sendBoxButton = (TextView) findViewById(R.id.tv_show_box_send);
        sendGuardButton = (TextView) findViewById(R.id.tv_show_guard_send);

        countText.setOnClickListener(this);
        countArrow.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        sendBoxButton.setOnClickListener(this);
        sendGuardButton.setOnClickListener(this);
        sendGuardButton.setVisibility(View.GONE);

        giftPanelView = findViewById(R.id.ll_show_gift_view);
        boxPanelView = findViewById(R.id.ll_show_box_view);
        guardPanelView = findViewById(R.id.ll_show_guard_view);

        targetAvatar = (CircleImageView) findViewById(R.id.iv_icon_send_gift_head);
        // Uses whatever targetIconUrl and targetName hold at this moment. Later changes reach the
        // views through setReceivers or onReceiverSelected.
        ImageLoader.loadImageNoPlaceholder(context, targetIconUrl, 0, targetAvatar);
        targetNameText = (TextView) findViewById(R.id.tv_friend_name);
        targetNameText.setText(targetName);
        (findViewById(R.id.tv_gift_show_receivers)).setOnClickListener(this);

        // Highlights the dot of the newly selected page and resets the rest. The size check skips
        // the loop when the dot row has no child at that page index.
        this.giftPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int paramInt) {
            }

            public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
            }

            public void onPageSelected(int paramInt) {
                if (giftDotLayout.getChildCount() > paramInt) {
                    for (int i = 0; i < giftDotLayout.getChildCount(); i++) {
                        giftDotLayout.getChildAt(i).setBackgroundResource(2131234477);
                        if (i == paramInt) {
                            giftDotLayout.getChildAt(i).setBackgroundResource(2131234476);
                        }
                    }
                }
            }
        });
        // Same dot handling as the gift pager, for the box dot row.
        this.boxPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int paramInt) {
            }

            public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
            }

            public void onPageSelected(int paramInt) {
                if (boxDotLayout.getChildCount() > paramInt) {
                    for (int i = 0; i < boxDotLayout.getChildCount(); i++) {
                        boxDotLayout.getChildAt(i).setBackgroundResource(2131234477);
                        if (i == paramInt) {
                            boxDotLayout.getChildAt(i).setBackgroundResource(2131234476);
                        }
                    }
                }
            }
        });
        // Same dot handling as the gift pager, for the guard dot row.
        this.guardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int paramInt) {
            }

            public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
            }

            public void onPageSelected(int paramInt) {
                if (guardDotLayout.getChildCount() > paramInt) {
                    for (int i = 0; i < guardDotLayout.getChildCount(); i++) {
                        guardDotLayout.getChildAt(i).setBackgroundResource(2131234477);
                        if (i == paramInt) {
                            guardDotLayout.getChildAt(i).setBackgroundResource(2131234476);
                        }
                    }
                }
            }
        });
        // Opens on the gift tab, which also hides the empty layout.
        showViewByType(0);
    }

    /**
     * Serves prebuilt grid views by position. instantiateItem adds the view to the pager and
     * returns it, destroyItem removes it, and isViewFromObject compares identity because the page
     * object is the view itself. A position outside the list returns null and adds nothing.
     */
    public static class LiveGiftViewPagerAdapter
            extends PagerAdapter {
        /**
         * The same list object the dialog fills, stored without copying. Each rebuild clears and
         * refills that list and then sets a new adapter.
         */
        public List<GridView> pages;

        public LiveGiftViewPagerAdapter(List<GridView> paramList) {
            this.pages = paramList;
        }

        public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
            paramViewGroup.removeView((View) paramObject);
        }

        public int getCount() {
            return this.pages.size();
        }

        public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
            Object localObject = null;
            if ((paramInt >= 0) && (paramInt < this.pages.size())) {
                localObject = (View) this.pages.get(paramInt);
            }
            if (localObject != null) {
                paramViewGroup.addView((View) localObject);
            }
            return localObject;
        }

        public boolean isViewFromObject(View paramView, Object paramObject) {
            return paramView == paramObject;
        }
    }

    /**
     * Adds one 6 dp dot for a newly created page. Dot 0 starts highlighted to match
     * setCurrentItem(0) in the pager setup. initGiftItem calls it once per page as each page is
     * first created.
     */
    public final void addGiftDot(int paramInt) {
        LogUtil.log(tag, "addGiftDot,index=" + paramInt);
        ImageView localImageView = new ImageView(this.context);
        localImageView.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.dp2px(6.0f), AppUtil.dp2px(6.0f)));
        if (paramInt == 0) {
            localImageView.setBackgroundResource(2131234476);
        } else {
            localImageView.setBackgroundResource(2131234477);
        }
        this.giftDotLayout.addView(localImageView);
    }

    /**
     * Same as addGiftDot, for the box dot row.
     */
    public final void addBoxDot(int paramInt) {
        LogUtil.log(tag, "addBoxDot,index=" + paramInt);
        ImageView localImageView = new ImageView(this.context);
        localImageView.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.dp2px(6.0f), AppUtil.dp2px(6.0f)));
        if (paramInt == 0) {
            localImageView.setBackgroundResource(2131234476);
        } else {
            localImageView.setBackgroundResource(2131234477);
        }
        this.boxDotLayout.addView(localImageView);
    }

    /**
     * Same as addGiftDot, for the guard dot row.
     */
    public final void addGuardDot(int paramInt) {
        LogUtil.log(tag, "addGuard,index=" + paramInt);
        ImageView localImageView = new ImageView(this.context);
        localImageView.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.dp2px(6.0f), AppUtil.dp2px(6.0f)));
        if (paramInt == 0) {
            localImageView.setBackgroundResource(2131234476);
        } else {
            localImageView.setBackgroundResource(2131234477);
        }
        this.guardDotLayout.addView(localImageView);
    }

    /**
     * Calls setItemSelected(-1, false) on every box grid first, so the grid on page key ends up as
     * the only one given a selected index. key must be a page present in boxGridViews, or get
     * throws.
     */
    public final void changeBoxSelectUI(Integer paramInteger, int paramInt) {
        LogUtil.log(tag, "changeBoxSelectUI,key=" + paramInteger + ",index=" + paramInt);
        for (GridView localGridView : this.boxGridViews) {
            ((DividerGridView) localGridView).setItemSelected(-1, false);
        }
        ((DividerGridView) this.boxGridViews.get(paramInteger)).setItemSelected(paramInt, true);
    }

    /**
     * Same as changeBoxSelectUI, for the gift grids. Called by upGiftDataSet after the holders'
     * selected flags are updated.
     */
    public final void changeGiftSelectUI(Integer paramInteger, int paramInt) {
        LogUtil.log(tag, "changeGiftSelectUI,key=" + paramInteger + ",index=" + paramInt);
        for (GridView localGridView : this.giftGridViews) {
            ((DividerGridView) localGridView).setItemSelected(-1, false);
        }
        ((DividerGridView) this.giftGridViews.get(paramInteger)).setItemSelected(paramInt, true);
    }

    /**
     * Same as changeBoxSelectUI, for the guard grids.
     */
    public final void changeGuardSelectUI(Integer paramInteger, int paramInt) {
        LogUtil.log(tag, "changeGuardSelectUI,key=" + paramInteger + ",index=" + paramInt);
        for (GridView localGridView : this.guardGridViews) {
            ((DividerGridView) localGridView).setItemSelected(-1, false);
        }
        ((DividerGridView) this.guardGridViews.get(paramInteger)).setItemSelected(paramInt, true);
    }

    /**
     * Shows or hides the hint that asks the user to pick a gift.
     */
    public final void controlShowClickGiftPop(boolean paramBoolean) {
        LogUtil.log(tag, "controlShowClickGiftPop,show=" + paramBoolean);
        if (paramBoolean) {
            this.clickGiftHint.setVisibility(View.VISIBLE);
            // The hint bobs 15 px down and back every 800 ms with no end. Hiding cancels it, so
            // the animation does not outlive the hint; showing it again cancels the previous one.
            if (this.clickGiftAnimator != null) {
                this.clickGiftAnimator.cancel();
            }
            this.clickGiftAnimator = ObjectAnimator.ofFloat(this.clickGiftHint, "translationY", new float[]{0.0f, 15.0f}).setDuration(800L);
            this.clickGiftAnimator.setRepeatCount(-1);
            this.clickGiftAnimator.setRepeatMode(ValueAnimator.REVERSE);
            this.clickGiftAnimator.start();
            return;
        }
        this.clickGiftHint.setVisibility(View.INVISIBLE);
        if (this.clickGiftAnimator != null) {
            this.clickGiftAnimator.cancel();
        }
    }

    /**
     * Send-button hint with the same motion as the gift hint. Showing starts a new animator stored
     * in clickSendAnimator, and hiding makes the label invisible and cancels that animator.
     */
    public final void controlShowClickSendPop(boolean paramBoolean) {
        LogUtil.log(tag, "controlShowClickSendPop,show=" + paramBoolean);
        if (paramBoolean) {
            this.clickSendHint.setVisibility(View.VISIBLE);
            this.clickSendAnimator = ObjectAnimator.ofFloat(this.clickSendHint, "translationY", new float[]{0.0f, 15.0f}).setDuration(800L);
            this.clickSendAnimator.setRepeatCount(-1);
            this.clickSendAnimator.setRepeatMode(ValueAnimator.REVERSE);
            this.clickSendAnimator.start();
            return;
        }
        this.clickSendHint.setVisibility(View.INVISIBLE);
        if (this.clickSendAnimator != null) {
            this.clickSendAnimator.cancel();
        }
    }

    /**
     * EventBus delivers this on the main thread after a VIP purchase, and the lists reload from
     * the server. It arrives only while registered, that is between show and dismiss.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDateGiftInfo(BuyVipSuccessEvent buyVipSuccessEvent) {
        LogUtil.log(tag, "upDateGiftInfo,buyVipSuccessEvent=" + buyVipSuccessEvent);
        loadData();
    }

    /**
     * Opens DiamondGoodsActivity with the fixed source string shown. Used by both balance buttons
     * and by the confirm button of the charge prompt.
     */
    public final void goRecharge() {
        LogUtil.log(tag, "recharge");
        DiamondGoodsActivity.showActivity(this.context, "live_diamond");
    }

    /**
     * Jumps through UnifyJumpHandler to the route from the last GiftInfos, passing false as its
     * third argument.
     */
    public final void goShopPage() {
        LogUtil.log(tag, "goShopPage,routeShop=" + this.shopRoute);
        if (this.shopRoute != null) {
            UnifyJumpHandler.INS.jump(this.context, this.shopRoute, false);
        }
    }

    /**
     * Fetches gift data for the room, with the id turned into a string and a fixed scene key.
     * Failures are ignored and leave the current data on screen.
     */
    public final void loadData() {
        LogUtil.log(tag, "getData");
        ApiClient.getInstance().getService()
                .getGiftInfos(
                        this.roomId + "", "ktv_live")
                .enqueue(new Callback<GiftInfos>() {
                    public void onFailure(Call<GiftInfos> paramAnonymousApiCall, Throwable paramAnonymousThrowable) {
                    }

                    public void onResponse(Call<GiftInfos> paramAnonymousApiCall, Response<GiftInfos> paramAnonymousResponse) {
                        GiftInfos localGiftInfos = paramAnonymousResponse.body();
                        LogUtil.log(KtvSendGiftDialog.this.tag, ",getData,getData,giftInfos=" + localGiftInfos);
                        // The body replaces giftInfos even when it is null. refreshUi then
                        // dismisses the dialog for a null body.
                        KtvSendGiftDialog.this.giftInfos = localGiftInfos;
                        KtvSendGiftDialog.this.refreshUi(localGiftInfos);
                        // Runs after refreshUi so that the empty layout and dot rows match the new
                        // lists for the current tab. refreshUi hides the empty layout whenever
                        // boxes or guards exist.
                        KtvSendGiftDialog.this.showViewByType(KtvSendGiftDialog.this.giftType);
                    }
                });
    }

    /**
     * Rebuilds the gift pages from giftItems and then the pager. The dot row is hidden for eight
     * or fewer items, but showViewByType, which runs after each load, sets the active tab's dot
     * row visible again.
     */
    public final void initGiftItem() {
        LogUtil.log(tag, "initGiftItem");
        int i;
        if (this.giftItems.size() <= 8) {
            this.giftDotLayout.setVisibility(View.GONE);
            this.giftDotLayout.removeAllViews();
        } else {
            this.giftDotLayout.setVisibility(View.VISIBLE);
            this.giftDotLayout.removeAllViews();
        }
        this.giftPages.clear();
        for (i = 0; i < this.giftItems.size(); i++) {
            GiftItemHolder giftItemHolder = this.giftItems.get(i);
            // Integer division puts items 0 to 7 on page 0 and 8 to 15 on page 1. Twenty items
            // give pages 0 and 1 with eight each and page 2 with four, plus three dots.
            Integer localInteger = Integer.valueOf(i / 8);
            if (this.giftPages.get(localInteger) == null) {
                ArrayList localArrayList = new ArrayList();
                localArrayList.add(giftItemHolder);
                this.giftPages.put(localInteger, localArrayList);
                addGiftDot(localInteger.intValue());
            } else {
                this.giftPages.get(localInteger).add(giftItemHolder);
            }
        }
        initGiftViewPager();
    }

    /**
     * Drops the old gift grids and adapters, cancelling their scale animators first so that no
     * pulse keeps running on discarded views. It then builds one four-column grid per page in key
     * order, sets a fresh pager adapter and returns to page 0.
     */
    public final void initGiftViewPager() {
        LogUtil.log(tag, "initGiftViewPager");
        cancelScaleAnimators(this.giftGridViews);
        this.giftGridViews.clear();
        this.giftAdapters.clear();
        Iterator localIterator1 = this.giftPages.keySet().iterator();
        while (localIterator1.hasNext()) {
            Integer localInteger = (Integer) localIterator1.next();
            DividerGridView local10 = new DividerGridView(this.context);
            GridViewAdapter localGridViewAdapter = new GridViewAdapter((List) this.giftPages.get(localInteger));
            local10.setAdapter(localGridViewAdapter);
            localGridViewAdapter.notifyDataSetChanged();
            local10.setNumColumns(4);
            local10.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    // The grid only knows the position within its page, so the page comes from the
                    // pager's current item. upGiftDataSet returns false for a locked holder, and
                    // the hint flow below then does not run.
                    boolean bool = KtvSendGiftDialog.this.upGiftDataSet(Integer.valueOf(KtvSendGiftDialog.this.giftPager.getCurrentItem()), paramAnonymousInt);
                    if (!bool) {
                        SensorsDataAutoTrackHelper.trackListView(paramAnonymousAdapterView, paramAnonymousView, paramAnonymousInt);
                        return;
                    }
                    // After a real pick, the pick hint goes away for good. If hints are on and
                    // send has not been pressed yet, the send hint starts.
                    KtvSendGiftDialog.this.giftPicked = true;
                    KtvSendGiftDialog.this.controlShowClickGiftPop(false);
                    if ((KtvSendGiftDialog.this.showGiftPop) && (!KtvSendGiftDialog.this.sendClicked)) {
                        KtvSendGiftDialog.this.controlShowClickSendPop(true);
                    }
                    SensorsDataAutoTrackHelper.trackListView(paramAnonymousAdapterView, paramAnonymousView, paramAnonymousInt);
                }
            });
            this.giftGridViews.add(local10);
            this.giftAdapters.add(localGridViewAdapter);
            // Restores the highlight of a selection carried over from before the refresh. Only the
            // first selected holder on a page is highlighted.
            List localList = (List) this.giftPages.get(localInteger);
            for (int i = 0; i < localList.size(); i++) {
                if (((GiftItemHolder) localList.get(i)).selected) {
                    local10.setItemSelected(i, true);
                    break;
                }
            }
        }
        // The adapter holds giftGridViews itself, so this list is cleared only right before a new
        // adapter is built for it.
        LiveGiftViewPagerAdapter localLiveGiftViewPagerAdapter = new LiveGiftViewPagerAdapter(this.giftGridViews);
        this.giftPager.setAdapter(localLiveGiftViewPagerAdapter);
        this.giftPager.setCurrentItem(0);
        // While hints are on, the pick hint comes back on every rebuild until a gift has been
        // picked.
        if ((this.showGiftPop) && (!this.giftPicked)) {
            controlShowClickGiftPop(true);
        }
    }

    /**
     * Pages boxes the same way initGiftItem pages gifts. It first sets the box send button to the
     * flag of the box whose id equals selectedBoxId, when that flag is non-empty, so the label
     * stays right after the list is reloaded.
     */
    public final void initBoxItem() {
        LogUtil.log(tag, "initBoxItem");
        int i;
        if (this.boxItems.size() <= 8) {
            this.boxDotLayout.setVisibility(View.GONE);
            this.boxDotLayout.removeAllViews();
        } else {
            this.boxDotLayout.setVisibility(View.VISIBLE);
            this.boxDotLayout.removeAllViews();
        }
        for (GiftItemHolder itemHolder : this.boxItems) {
            if (itemHolder.boxItem != null) {
                String boxId = itemHolder.boxItem.box_id;
                if ((boxId != null) && (boxId.equals(this.selectedBoxId)) && ValidationUtils.isStringNotEmpty(itemHolder.boxItem.flag)) {
                    this.sendBoxButton.setText(itemHolder.boxItem.flag);
                }
            }
        }


        // Pages and dots are rebuilt from scratch. Without the clear, holders from the previous
        // list would stay on the old page keys next to the new ones.
        this.boxPages.clear();
        for (i = 0; i < this.boxItems.size(); i++) {
            GiftItemHolder giftItemHolder = (GiftItemHolder) this.boxItems.get(i);
            Integer localInteger = Integer.valueOf(i / 8);
            if (this.boxPages.get(localInteger) == null) {
                ArrayList localArrayList = new ArrayList();
                localArrayList.add(giftItemHolder);
                this.boxPages.put(localInteger, localArrayList);
                addBoxDot(localInteger.intValue());
            } else {
                this.boxPages.get(localInteger).add(giftItemHolder);
            }
        }
        initBoxViewPager();
    }

    public final void initBoxViewPager() {
        LogUtil.log(tag, "initBoxViewPager");
        cancelScaleAnimators(this.boxGridViews);
        this.boxGridViews.clear();
        this.boxAdapters.clear();
        Iterator localIterator1 = this.boxPages.keySet().iterator();
        while (localIterator1.hasNext()) {
            Integer localInteger = (Integer) localIterator1.next();
            DividerGridView local12 = new DividerGridView(this.context);
            GridViewAdapter localGridViewAdapter = new GridViewAdapter((List) this.boxPages.get(localInteger));
            local12.setAdapter(localGridViewAdapter);
            localGridViewAdapter.notifyDataSetChanged();
            local12.setNumColumns(4);
            local12.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    // Bounds-checks position against boxItems and reads that entry's locked flag
                    // before selecting. Box holders are never locked, because getView sets locked
                    // to true only for gift cells.
                    if ((paramAnonymousInt >= 0) && (paramAnonymousInt < KtvSendGiftDialog.this.boxItems.size())) {
                        if (((KtvSendGiftDialog.GiftItemHolder) KtvSendGiftDialog.this.boxItems.get(paramAnonymousInt)).locked) {
                            SensorsDataAutoTrackHelper.trackListView(paramAnonymousAdapterView, paramAnonymousView, paramAnonymousInt);
                            return;
                        }
                        // The page comes from the pager, as for gifts, and upBoxDataSet updates
                        // the selection, the highlight and the send button label.
                        KtvSendGiftDialog.this.upBoxDataSet(Integer.valueOf(KtvSendGiftDialog.this.boxPager.getCurrentItem()), paramAnonymousInt);
                    }
                    SensorsDataAutoTrackHelper.trackListView(paramAnonymousAdapterView, paramAnonymousView, paramAnonymousInt);
                }
            });
            this.boxGridViews.add(local12);
            this.boxAdapters.add(localGridViewAdapter);
            List localList = (List) this.boxPages.get(localInteger);
            for (int i = 0; i < localList.size(); i++) {
                if (((GiftItemHolder) localList.get(i)).selected) {
                    local12.setItemSelected(i, true);
                    break;
                }
            }
        }
        // Replacing the adapter makes the pager drop its old pages and show the new grids from
        // page 0.
        LiveGiftViewPagerAdapter localLiveGiftViewPagerAdapter = new LiveGiftViewPagerAdapter(this.boxGridViews);
        this.boxPager.setAdapter(localLiveGiftViewPagerAdapter);
        this.boxPager.setCurrentItem(0);
    }

    /**
     * Pages guards the same way initGiftItem pages gifts, with one dot per page and the dot row
     * hidden for eight or fewer guards.
     */
    public final void initGuardItem() {
        LogUtil.log(tag, "initGuardItem");
        int i;
        if (this.guardItems.size() <= 8) {
            this.guardDotLayout.setVisibility(View.GONE);
            this.guardDotLayout.removeAllViews();
        } else {
            this.guardDotLayout.setVisibility(View.VISIBLE);
            this.guardDotLayout.removeAllViews();
        }
        this.guardPages.clear();
        for (i = 0; i < this.guardItems.size(); i++) {
            GiftItemHolder giftItemHolder = (GiftItemHolder) this.guardItems.get(i);
            Integer localInteger = Integer.valueOf(i / 8);
            if (this.guardPages.get(localInteger) == null) {
                ArrayList localArrayList = new ArrayList();
                localArrayList.add(giftItemHolder);
                this.guardPages.put(localInteger, localArrayList);
                addGuardDot(localInteger.intValue());
            } else {
                this.guardPages.get(localInteger).add(giftItemHolder);
            }
        }
        initGuardViewPager();
    }

    /**
     * Builds the guard grids the same way initBoxViewPager builds the box grids. The guard pager
     * gets a fresh adapter and returns to page 0.
     */
    public final void initGuardViewPager() {
        LogUtil.log(tag, "initGuardViewPager");
        cancelScaleAnimators(this.guardGridViews);
        this.guardGridViews.clear();
        this.guardAdapters.clear();
        Iterator localIterator1 = this.guardPages.keySet().iterator();
        while (localIterator1.hasNext()) {
            Integer localInteger = (Integer) localIterator1.next();
            DividerGridView local14 = new DividerGridView(this.context);
            GridViewAdapter localGridViewAdapter = new GridViewAdapter((List) this.guardPages.get(localInteger));
            local14.setAdapter(localGridViewAdapter);
            localGridViewAdapter.notifyDataSetChanged();
            local14.setNumColumns(4);
            local14.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    // Same guard as the box grid: position is checked against guardItems, and a
                    // locked entry is skipped. getView sets locked to false for every drawn guard
                    // cell.
                    if ((paramAnonymousInt >= 0) && (paramAnonymousInt < KtvSendGiftDialog.this.guardItems.size())) {
                        if (((KtvSendGiftDialog.GiftItemHolder) KtvSendGiftDialog.this.guardItems.get(paramAnonymousInt)).locked) {
                            SensorsDataAutoTrackHelper.trackListView(paramAnonymousAdapterView, paramAnonymousView, paramAnonymousInt);
                            return;
                        }
                        KtvSendGiftDialog.this.upGuardDataSet(Integer.valueOf(KtvSendGiftDialog.this.guardPager.getCurrentItem()), paramAnonymousInt);
                    }
                    SensorsDataAutoTrackHelper.trackListView(paramAnonymousAdapterView, paramAnonymousView, paramAnonymousInt);
                }
            });
            this.guardGridViews.add(local14);
            this.guardAdapters.add(localGridViewAdapter);
            List localList = (List) this.guardPages.get(localInteger);
            for (int i = 0; i < localList.size(); i++) {
                if (((GiftItemHolder) localList.get(i)).selected) {
                    local14.setItemSelected(i, true);
                    break;
                }
            }
        }
        LiveGiftViewPagerAdapter localLiveGiftViewPagerAdapter = new LiveGiftViewPagerAdapter(this.guardGridViews);
        this.guardPager.setAdapter(localLiveGiftViewPagerAdapter);
        this.guardPager.setCurrentItem(0);
    }

    /**
     * Count picker action: closes the picker and writes the chosen count into the label that
     * sendGift parses. The other seven actions below differ only in the number written.
     */
    @SensorsDataInstrumented
    private void quickCount3344(AlertDialog paramAlertDialog, View paramView) {
        AppUtil.safeDismiss(paramAlertDialog);
        this.countText.setText("3344");
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }

    @SensorsDataInstrumented
    private void quickCount1314(AlertDialog paramAlertDialog, View paramView) {
        AppUtil.safeDismiss(paramAlertDialog);
        this.countText.setText("1314");
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }

    @SensorsDataInstrumented
    private void quickCount521(AlertDialog paramAlertDialog, View paramView) {
        AppUtil.safeDismiss(paramAlertDialog);
        this.countText.setText("521");
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }

    @SensorsDataInstrumented
    private void quickCount188(AlertDialog paramAlertDialog, View paramView) {
        AppUtil.safeDismiss(paramAlertDialog);
        this.countText.setText("188");
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }

    @SensorsDataInstrumented
    private void quickCount88(AlertDialog paramAlertDialog, View paramView) {
        AppUtil.safeDismiss(paramAlertDialog);
        this.countText.setText("88");
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }

    @SensorsDataInstrumented
    private void quickCount66(AlertDialog paramAlertDialog, View paramView) {
        AppUtil.safeDismiss(paramAlertDialog);
        this.countText.setText("66");
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }

    @SensorsDataInstrumented
    private void quickCount10(AlertDialog paramAlertDialog, View paramView) {
        AppUtil.safeDismiss(paramAlertDialog);
        this.countText.setText("10");
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }

    @SensorsDataInstrumented
    private void quickCount1(AlertDialog paramAlertDialog, View paramView) {
        AppUtil.safeDismiss(paramAlertDialog);
        this.countText.setText("1");
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }

    /**
     * Draws one GiftInfos across the whole dialog: balances, wealth level and the three item
     * lists. A null argument closes the dialog instead. Empty diamond or bean counts show as 0.
     */
    public final void refreshUi(GiftInfos giftInfos) {
        LogUtil.log(tag, "refreshUi,giftInfos=" + giftInfos);
        if (giftInfos != null) {
            this.shopRoute = giftInfos.mall_route;
        }
        if (giftInfos == null) {
            dismiss();
            return;
        }
        String count = giftInfos.diamond_count;
        if (!TextUtils.isEmpty(count)) {
            this.diamondCountText.setText(count);
        } else {
            this.diamondCountText.setText("0");
        }
        count = giftInfos.bean_count;
        if (!TextUtils.isEmpty(count)) {
            this.beanCountText.setText(count);
        } else {
            this.beanCountText.setText("0");
        }
        // A non-empty wealth_level_icon_url is preferred, and wealth_level_icon is used otherwise.
        // upDataGiftList applies the same rule to send replies.
        if (ValidationUtils.isStringNotEmpty(giftInfos.wealth_level_icon_url)) {
            ImageLoader.loadImage(this.context, giftInfos.wealth_level_icon_url, 0, this.wealthLevelIcon);
        } else {
            ImageLoader.loadImage(this.context, giftInfos.wealth_level_icon, 0, this.wealthLevelIcon);
        }
        // wealth_progress is read as a fraction. For 0.375, times 100 gives 37.5, which the int
        // cast truncates to 37.
        this.wealthProgressBar.setProgress((int) (giftInfos.wealth_progress * 100.0f));
        this.wealthUpgradeText.setText(giftInfos.wealth_upgrade_text);
        // The gift list is cleared only when the new gift list is non-empty. Box and guard lists
        // are always cleared, and their holders are appended after that.
        this.boxItems.clear();
        this.guardItems.clear();
        // Each list entry becomes a holder whose type tells getView which item field to draw: 0
        // for gifts, 2 for boxes, 1 for guards.
        if (ValidationUtils.isCollectionNotEmpty(giftInfos.gift_list)) {
            this.giftItems.clear();
            Iterator localIterator = giftInfos.gift_list.iterator();
            while (localIterator.hasNext()) {
                GiftInfos.GiftItem itemHolder = (GiftInfos.GiftItem) localIterator.next();
                GiftItemHolder localGiftItemHolder = new GiftItemHolder();
                localGiftItemHolder.giftItem = itemHolder;
                localGiftItemHolder.type = 0;
                // The selection survives a reload by id. If selectedGiftId is g7 and the new list
                // still contains g7, that holder starts selected and initGiftViewPager highlights
                // its cell.
                if ((ValidationUtils.isStringNotEmpty(this.selectedGiftId)) && (itemHolder.gift_id.equals(this.selectedGiftId))) {
                    localGiftItemHolder.selected = true;
                }
                this.giftItems.add(localGiftItemHolder);
            }
            initGiftItem();
        }
        if (ValidationUtils.isCollectionNotEmpty(giftInfos.box_list)) {
            Iterator localIterator = giftInfos.box_list.iterator();
            while (localIterator.hasNext()) {
                GiftInfos.GiftItem itemHolder = (GiftInfos.GiftItem) localIterator.next();
                GiftItemHolder localGiftItemHolder = new GiftItemHolder();
                localGiftItemHolder.boxItem = itemHolder;
                localGiftItemHolder.type = 2;
                // Boxes are matched by box_id rather than gift_id, the same key that upBoxDataSet
                // stores.
                if ((this.selectedBoxId != null) && (itemHolder.box_id.equals(this.selectedBoxId))) {
                    localGiftItemHolder.selected = true;
                }
                this.boxItems.add(localGiftItemHolder);
            }
            initBoxItem();
            // Hides the empty layout once boxes exist. loadData then runs showViewByType, which
            // shows it again on the box or guard tab if giftInfos has none of that kind.
            this.emptyLayout.setVisibility(View.GONE);
        }
        if (ValidationUtils.isCollectionNotEmpty(giftInfos.guardian_list)) {
            Iterator localIterator = giftInfos.guardian_list.iterator();
            while (localIterator.hasNext()) {
                GiftInfos.GiftItem itemHolder = (GiftInfos.GiftItem) localIterator.next();
                GiftItemHolder localGiftItemHolder = new GiftItemHolder();
                localGiftItemHolder.guardItem = itemHolder;
                localGiftItemHolder.type = 1;
                // Compares the string form of gift_id because upGuardDataSet stores the guard id
                // that way.
                if ((this.selectedGuardId != null) && (("" + itemHolder.gift_id).equals(this.selectedGuardId))) {
                    localGiftItemHolder.selected = true;
                }
                this.guardItems.add(localGiftItemHolder);
            }
            initGuardItem();
            this.emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the selected box for the current receiver. State 200 shows msg, then shows a consume
     * dialog if one came back and stops when its type is interrupt, and otherwise rebuilds the box
     * list from box_list. State 401001 opens the charge prompt, 401005 opens the VIP prompt, and
     * any other state toasts data.error_msg when present.
     */
    public final void sendBox() {
        LogUtil.log(tag, "sendBox");
        ApiClient.getInstance().getService().liveSendBox(this.roomId, this.selectedBoxId, this.targetUserId)
                .enqueue(new Callback<BaseResponse<BoxResponseBody>>() {
                    public void onFailure(Call<BaseResponse<BoxResponseBody>> paramAnonymousApiCall, Throwable paramAnonymousThrowable) {
                        LogUtil.log(KtvSendGiftDialog.this.tag, "sendBox,liveSendBox,onFailure,error =" + paramAnonymousThrowable.getMessage());
                    }

                    public void onResponse(Call<BaseResponse<BoxResponseBody>> paramAnonymousApiCall, Response<BaseResponse<BoxResponseBody>> paramAnonymousResponse) {
                        LogUtil.log(KtvSendGiftDialog.this.tag, "sendBox,liveSendBox,onResponse,response.body() =" + paramAnonymousResponse.body());
                        // Retrofit gives a null body for a failed HTTP status, and such a reply is
                        // dropped without any message.
                        if (paramAnonymousResponse.body() != null) {
                            BaseResponse resBaseResponse = paramAnonymousResponse.body();
                            if (resBaseResponse.state == 200) {
                                if (ValidationUtils.isStringNotEmpty(resBaseResponse.msg)) {
                                    ToastUtils2.showToast(resBaseResponse.msg);
                                }
                                BoxResponseBody boxResponseBody = (BoxResponseBody) resBaseResponse.data;
                                if ((boxResponseBody != null) && (boxResponseBody.dialog != null)) {
                                    // showLiveConsumeDialog does nothing once this dialog has
                                    // closed, so a late reply does not open a dialog over another
                                    // screen.
                                    KtvSendGiftDialog.this.showLiveConsumeDialog(boxResponseBody.dialog);
                                    if ("interrupt".equals(boxResponseBody.dialog.type)) {
                                        return;
                                    }
                                }
                                // When the reply has no box_list, the old holders stay, the pager
                                // is not rebuilt and only the empty layout is shown.
                                if ((boxResponseBody != null) && (ValidationUtils.isCollectionNotEmpty(boxResponseBody.box_list))) {
                                    KtvSendGiftDialog.this.boxItems.clear();
                                    Iterator localIterator = boxResponseBody.box_list.iterator();
                                    while (localIterator.hasNext()) {
                                        GiftInfos.GiftItem localGiftItem = (GiftInfos.GiftItem) localIterator.next();
                                        GiftItemHolder localGiftItemHolder = new GiftItemHolder();
                                        localGiftItemHolder.boxItem = localGiftItem;
                                        localGiftItemHolder.type = 2;
                                        if ((KtvSendGiftDialog.this.selectedBoxId != null) && (localGiftItem.box_id.equals(KtvSendGiftDialog.this.selectedBoxId))) {
                                            localGiftItemHolder.selected = true;
                                        }
                                        KtvSendGiftDialog.this.boxItems.add(localGiftItemHolder);
                                    }
                                    KtvSendGiftDialog.this.initBoxItem();
                                    KtvSendGiftDialog.this.emptyLayout.setVisibility(View.GONE);
                                } else {
                                    KtvSendGiftDialog.this.emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }else if (resBaseResponse.state == 401001) {
                                KtvSendGiftDialog.this.showChargeDialog();
                            } else if(resBaseResponse.state == 401005) {
                                KtvSendGiftDialog.this.showBuyVipDialog();
                            }else{
                                BoxResponseBody boxResponseBody = (BoxResponseBody) resBaseResponse.data;
                                if (boxResponseBody != null && ValidationUtils.isStringNotEmpty(boxResponseBody.error_msg)) {
                                    ToastUtils2.showShortToast(context, boxResponseBody.error_msg);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends selectedGiftId with the count read from the label. Integer.valueOf throws on
     * non-numeric text, and this class only ever writes 1 or a picker value there. Reply handling
     * follows sendBox, except that a successful send goes to upDataGiftList.
     */
    public final void sendGift() {
        int count = countText.getText() == null ? 1 : Integer.valueOf(countText.getText().toString());
        LogUtil.log(tag, "sendGift: " + count);
        if (ValidationUtils.isStringNotEmpty(this.selectedGiftId)) {
            ApiClient.getInstance().getService().liveSendGift(this.roomId, this.selectedGiftId, this.targetUserId, count)
                    .enqueue(new Callback<BaseResponse<SendGiftRes>>() {
                        public void onFailure(Call<BaseResponse<SendGiftRes>> paramAnonymousApiCall, Throwable paramAnonymousThrowable) {
                            paramAnonymousThrowable.printStackTrace();
                            LogUtil.log(KtvSendGiftDialog.this.tag, "sendGift,liveSendGift,onFailure,error =" + paramAnonymousThrowable.getMessage());
                        }

                        public void onResponse(Call<BaseResponse<SendGiftRes>> paramAnonymousApiCall, Response<BaseResponse<SendGiftRes>> paramAnonymousResponse) {
                            LogUtil.log(KtvSendGiftDialog.this.tag, "sendGift,liveSendGift,onResponse,response.body() =" + paramAnonymousResponse.body());
                            if (paramAnonymousResponse.body() != null) {
                                BaseResponse resBaseResponse = paramAnonymousResponse.body();
                                if (resBaseResponse.state == 200) {
                                    if (ValidationUtils.isStringNotEmpty(resBaseResponse.msg)) {
                                        ToastUtils2.showToast(resBaseResponse.msg);
                                    }
                                    // The consume dialog is created here directly, unlike in
                                    // sendBox, so it opens even if this dialog is no longer
                                    // showing.
                                    if (resBaseResponse.data != null && ((SendGiftRes) resBaseResponse.data).dialog != null) {
                                        new LiveConsumeRemindDialog(KtvSendGiftDialog.this.context).showDialog(((SendGiftRes) resBaseResponse.data).dialog);
                                        if ("interrupt".equals(((SendGiftRes) resBaseResponse.data).dialog.type)) {
                                            return;
                                        }
                                    }
                                    // data may be null here, and upDataGiftList then returns at
                                    // once.
                                    KtvSendGiftDialog.this.upDataGiftList((SendGiftRes) resBaseResponse.data);
                                } else if (resBaseResponse.state == 401001) {
                                    KtvSendGiftDialog.this.showChargeDialog();
                                } else if (resBaseResponse.state == 401005) {
                                    KtvSendGiftDialog.this.showBuyVipDialog();
                                } else {
                                    SendGiftRes sendGiftRes = (SendGiftRes) resBaseResponse.data;
                                    if(sendGiftRes != null && ValidationUtils.isStringNotEmpty(sendGiftRes.error_msg)) {
                                        ToastUtils2.showShortToast(context,sendGiftRes.error_msg);
                                    }
                                }
                            }
                        }
                    });
        } else {
            // Toasts a string resource when no gift id is selected.
            ToastUtils2.showShortToast(this.context, MyApplication.getToString(2131887810));
        }
    }

    /**
     * Sends selectedGuardId through the same gift endpoint as sendGift and handles the reply the
     * same way, so upDataGiftList also receives guard replies.
     */
    public final void sendGuard() {
        // Guards have no count picker, so the gift tab's count is not used here.
        int count = 1;
        LogUtil.log(tag, "sendGuard: " + count);
        if (ValidationUtils.isStringNotEmpty(this.selectedGuardId)) {
            ApiClient.getInstance().getService().liveSendGift(this.roomId, this.selectedGuardId, this.targetUserId, count)
                    .enqueue(new Callback<BaseResponse<SendGiftRes>>() {
                        public void onFailure(Call<BaseResponse<SendGiftRes>> paramAnonymousApiCall, Throwable paramAnonymousThrowable) {
                            LogUtil.log(KtvSendGiftDialog.this.tag, "sendGuard,liveSendBox,onFailure,error =" + paramAnonymousThrowable.getMessage());
                        }

                        public void onResponse(Call<BaseResponse<SendGiftRes>> paramAnonymousApiCall, Response<BaseResponse<SendGiftRes>> paramAnonymousResponse) {
                            LogUtil.log(KtvSendGiftDialog.this.tag, "sendGuard,liveSendGift,onResponse,response.body() =" + paramAnonymousResponse.body());
                            if (paramAnonymousResponse.body() != null) {
                                BaseResponse<SendGiftRes> resBaseResponse = paramAnonymousResponse.body();
                                if (resBaseResponse.state == 200) {
                                    if (ValidationUtils.isStringNotEmpty(resBaseResponse.msg)) {
                                        ToastUtils2.showToast(resBaseResponse.msg);
                                    }
                                    if (resBaseResponse.data != null && resBaseResponse.data.dialog != null) {
                                        new LiveConsumeRemindDialog(KtvSendGiftDialog.this.context).showDialog(resBaseResponse.data.dialog);
                                        if ("interrupt".equals(resBaseResponse.data.dialog.type)) {
                                            return;
                                        }
                                    }
                                    KtvSendGiftDialog.this.upDataGiftList(resBaseResponse.data);
                                } else if (resBaseResponse.state == 401001) {
                                    KtvSendGiftDialog.this.showChargeDialog();
                                } else if (resBaseResponse.state == 401005) {
                                    KtvSendGiftDialog.this.showBuyVipDialog();
                                } else {
                                    SendGiftRes sendGiftRes = resBaseResponse.data;
                                    if (sendGiftRes != null && ValidationUtils.isStringNotEmpty(sendGiftRes.error_msg)) {
                                        ToastUtils2.showShortToast(context, sendGiftRes.error_msg);
                                    }
                                }
                            }
                        }
                    });
        } else {
            ToastUtils2.showShortToast(this.context, MyApplication.getToString(2131887810));
        }
    }

    /**
     * The arrow becomes INVISIBLE rather than GONE, so the row keeps its width. Turning group send
     * off resets the count to 1, so a large count picked for one gift is not sent with a gift that
     * does not allow it.
     */
    public final void setGroupSendEnabled(boolean paramBoolean) {
        this.groupSendEnabled = paramBoolean;
        this.countArrow.setVisibility(paramBoolean ? View.VISIBLE : View.INVISIBLE);
        if (!paramBoolean) {
            this.countText.setText("1");
        }
    }

    /**
     * Visits only the cells currently attached to each grid, since those carry a ViewHolder tag.
     * Cancelling fires the cancel listener set in getView, which resets the icon scale to 1, and
     * clearing the field lets the next draw start a new pulse.
     */
    private void cancelScaleAnimators(List<GridView> gridViews) {
        for (GridView gridView : gridViews) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                Object holder = gridView.getChildAt(i).getTag();
                if (holder instanceof GridViewAdapter.ViewHolder && ((GridViewAdapter.ViewHolder) holder).getScaleAnimator() != null) {
                    ((GridViewAdapter.ViewHolder) holder).getScaleAnimator().cancel();
                    ((GridViewAdapter.ViewHolder) holder).setScaleAnimator(null);
                }
            }
        }
    }

    /**
     * Unregisters from EventBus so that no reload runs on a closing dialog, stops the cell pulses
     * and the pick hint, and starts the exit animation. The real dismiss runs 300 ms later, giving
     * the animation time to play before the window goes.
     */
    @Override
    public void dismiss() {
        LogUtil.log(tag, "dismiss");
        if (this.eventRegistered) {
            EventBus.getDefault().unregister(this);
            this.eventRegistered = false;
        }
        cancelScaleAnimators(this.giftGridViews);
        cancelScaleAnimators(this.boxGridViews);
        cancelScaleAnimators(this.guardGridViews);
        if (this.clickGiftAnimator != null) {
            this.clickGiftAnimator.cancel();
        }

        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.ktv_gift_dialog_out);
        rootView.startAnimation(animation);

        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the delayed close is logged rather than thrown on the UI
                    // handler.
                    KtvSendGiftDialog.super.dismiss();
                } catch (Exception e) {
                    LogUtil.logError(e);
                }
            }
        }, 300L);
    }

    /**
     * Every click requires a logged-in user. Without one, the login screen opens and no button
     * action runs, but the click is still tracked.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (ServerHandler.isLoggedIn()) {
            switch (view.getId()) {
                default:
                    break;
                case R.id.iv_send_gift_close:
                    dismiss();
                    break;
                case R.id.tv_gift_diamond_buy://我的钻石按钮
                    goRecharge();
                    StatUtil.onEvent(10030);
                    break;
                case R.id.tv_gift_recharge://充值按钮
                    goRecharge();
                    StatUtil.onEvent(10030);
                    break;
                case R.id.tv_gift_shop://去商城button
                    goShopPage();
                    break;
                case R.id.tv_show_box://礼盒页签
                    showViewByType(2);
                    break;
                case R.id.tv_show_guard://守护页签
                    showViewByType(1);
                    break;
                case R.id.tv_show_gift://礼物页签
                    showViewByType(0);
                    break;
                case R.id.tv_show_box_send://发送礼盒
                    // The box click is checked against the selected item, while sendBox sends
                    // selectedBoxId. upBoxDataSet sets the two together.
                    if (this.selectedBox != null) {
                        sendBox();
                    } else {
                        ToastUtils2.showShortToast(this.context, MyApplication.getToString(2131887810));
                    }
                    break;
                case R.id.tv_show_gift_send://发送礼物
                    // Pressing send hides the send hint for good, even when no gift is selected
                    // yet.
                    this.sendClicked = true;
                    controlShowClickSendPop(false);
                    if (selectedGift != null) {
                        // A gift of type 300 is not posted through sendGift. Instead this dialog
                        // closes and a LiveSendRedBagDialog for the same room opens.
                        if (selectedGift.type == 300) {
                            dismiss();
                            LiveSendRedBagDialog livesendredbagdialog = new LiveSendRedBagDialog(this.context);
                            livesendredbagdialog.setRoomId(this.roomId);
                            livesendredbagdialog.show();
                        } else {
                            sendGift();
                        }
                    } else {
                        ToastUtils2.showShortToast(this.context, MyApplication.getToString(2131887810));
                    }
                    break;
                case R.id.tv_show_guard_send://发送守护
                    if (this.selectedGuard != null) {
                        sendGuard();
                    } else {
                        ToastUtils2.showShortToast(this.context, MyApplication.getToString(2131887810));
                    }
                    break;
                case R.id.tv_gift_show_receivers:
                    showReceiverDialog();
                    break;

                case R.id.iv_show_gift_count_arrow:
                case R.id.tv_show_gift_count:
                    // The count picker opens only while the selected gift allows group sending.
                    // Otherwise the count stays at the value setGroupSendEnabled wrote.
                    if (groupSendEnabled) {
                        showCountPicker();
                    }
                    break;

            }
        } else {
            RegisterAndLoginActivity.showActivity(this.context, true, false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Applies a send reply. It returns for null, for a ts of 0, or for a ts below lastUpdateTs.
     * With lastUpdateTs at 1000, a reply stamped 990 is dropped, while 1000 or 1005 is applied and
     * stored.
     */
    public final void upDataGiftList(SendGiftRes sendGiftRes) {
        LogUtil.log(tag, "upDataGiftList,sendGiftRes=" + sendGiftRes);
        if (sendGiftRes == null) {
            return;
        }
        if(sendGiftRes.ts == 0) {
            return;
        }
        if (sendGiftRes.ts < this.lastUpdateTs) {
            return;
        }
        this.lastUpdateTs = sendGiftRes.ts;

        // A balance is replaced only when the reply carries a non-empty value, so a reply without
        // counts keeps the old numbers.
        String count = sendGiftRes.diamond_count;
        if ((!TextUtils.isEmpty(count)) && (this.diamondCountText != null)) {
            this.diamondCountText.setText(count);
        }
        count = sendGiftRes.bean_count;
        if ((!TextUtils.isEmpty(count)) && (this.beanCountText != null)) {
            this.beanCountText.setText(count);
        }
        // Only the gift pages are searched. Each holder whose gift_id equals the reply's gets the
        // new free counts and the wealth display, and the gift grids are redrawn so the free label
        // updates.
        Iterator iterator1 = this.giftPages.keySet().iterator();
        while (iterator1.hasNext()) {
            Integer localInteger = (Integer) iterator1.next();
            List localList = (List) this.giftPages.get(localInteger);
            Iterator iterator2 = localList.iterator();
            while (iterator2.hasNext()) {
                GiftItemHolder localGiftItemHolder = (GiftItemHolder) iterator2.next();
                if (localGiftItemHolder.giftItem.gift_id.equals(sendGiftRes.gift_id)) {
                    localGiftItemHolder.giftItem.total_free_count = sendGiftRes.total_free_count;
                    localGiftItemHolder.giftItem.available_free_count = sendGiftRes.available_free_count;

                    if (ValidationUtils.isStringNotEmpty(sendGiftRes.wealth_level_icon_url)) {
                        ImageLoader.loadImage(this.context, sendGiftRes.wealth_level_icon_url, 0, this.wealthLevelIcon);
                    } else {
                        ImageLoader.loadImage(this.context, sendGiftRes.wealth_level_icon, 0, this.wealthLevelIcon);
                    }
                    this.wealthProgressBar.setProgress((int) (sendGiftRes.wealth_progress * 100.0f));
                    this.wealthUpgradeText.setText(sendGiftRes.wealth_upgrade_text);

                    upGiftDataUi();
                }
            }
        }
    }

    /**
     * Selects the holder at index on page key and clears selected on every other holder. It then
     * updates the selection fields, group-send state, grid highlight and cells. It returns false
     * with nothing changed when that holder is locked. getView sets locked from lock_icon, so a
     * cell that has been drawn is known to be locked.
     */
    public final boolean upGiftDataSet(Integer key, int index) {
        LogUtil.log(tag, "upGiftDataSet,key=" + key + ",index=" + index);
        if (this.giftPages.get(key).get(index).locked) {
            return false;
        }
        for (int i = 0; i < this.giftPages.size(); i++) {
            // i is boxed to an Integer key, which works because initGiftItem numbers pages 0 to
            // size minus 1 with no gaps.
            List localList = (List) this.giftPages.get(i);
            for (int j = 0; j < localList.size(); j++) {
                GiftItemHolder localGiftItemHolder = (GiftItemHolder) localList.get(j);
                if ((key.intValue() == i) && (j == index)) {
                    if (localGiftItemHolder.locked) {
                        return false;
                    }
                    localGiftItemHolder.selected = true;
                    this.selectedGiftId = localGiftItemHolder.giftItem.gift_id;
                    this.selectedGift = localGiftItemHolder.giftItem;
                    // group_send equal to 1 enables the count picker, and any other value resets
                    // the count to 1.
                    setGroupSendEnabled(1 == localGiftItemHolder.giftItem.group_send);
                } else {
                    localGiftItemHolder.selected = false;
                }
            }
        }
        changeGiftSelectUI(key, index);
        upGiftDataUi();
        return true;
    }

    /**
     * Asks every gift page adapter to redraw. getView then reruns, so the labels and pulses follow
     * the holders' current state.
     */
    public final void upGiftDataUi() {
        LogUtil.log(tag, "upGiftDataUi");
        for (int i = 0; i < this.giftAdapters.size(); i++) {
            GridViewAdapter localGridViewAdapter = (GridViewAdapter) this.giftAdapters.get(i);
            localGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same selection walk as upGiftDataSet, for boxes and without a lock check. It also puts the
     * chosen box's flag on the box send button, which initBoxItem restores after a reload.
     */
    public final void upBoxDataSet(Integer key, int index) {
        LogUtil.log(tag, "upBoxDataSet,key=" + key + ",index=" + index);
        for (int i = 0; i < this.boxPages.size(); i++) {
            List localList = (List) this.boxPages.get(i);
            for (int j = 0; j < localList.size(); j++) {
                GiftItemHolder localGiftItemHolder = (GiftItemHolder) localList.get(j);
                if ((key.intValue() == i) && (j == index)) {
                    localGiftItemHolder.selected = true;
                    this.selectedBoxId = localGiftItemHolder.boxItem.box_id;
                    this.selectedBox = localGiftItemHolder.boxItem;
                    this.sendBoxButton.setText(this.selectedBox.flag);
                } else {
                    localGiftItemHolder.selected = false;
                }
            }
        }
        changeBoxSelectUI(key, index);
        upBoxDataUi();
    }

    /**
     * Redraws every box page so that only the newly selected cell keeps its pulse.
     */
    public final void upBoxDataUi() {
        LogUtil.log(tag, "upBoxDataUi");
        for (int i = 0; i < this.boxAdapters.size(); i++) {
            GridViewAdapter localGridViewAdapter = (GridViewAdapter) this.boxAdapters.get(i);
            localGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same selection walk, for guards. The id is stored as the string form of gift_id, which
     * refreshUi compares against.
     */
    public final void upGuardDataSet(Integer key, int index) {
        LogUtil.log(tag, "upGuardDataSet,key=" + key + ",index=" + index);
        for (int i = 0; i < this.guardPages.size(); i++) {
            List localList = (List) this.guardPages.get(i);
            for (int j = 0; j < localList.size(); j++) {
                GiftItemHolder localGiftItemHolder = (GiftItemHolder) localList.get(j);
                if ((key.intValue() == i) && (j == index)) {
                    localGiftItemHolder.selected = true;
                    this.selectedGuardId = ("" + localGiftItemHolder.guardItem.gift_id);
                    this.selectedGuard = localGiftItemHolder.guardItem;
                } else {
                    localGiftItemHolder.selected = false;
                }
            }
        }
        changeGuardSelectUI(key, index);
        upGuardDataUi();
    }

    /**
     * Redraws every guard page after a selection change.
     */
    public final void upGuardDataUi() {
        LogUtil.log(tag, "upGuardDataUi");
        for (int i = 0; i < this.guardAdapters.size(); i++) {
            GridViewAdapter localGridViewAdapter = (GridViewAdapter) this.guardAdapters.get(i);
            localGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the list for the receiver picker and makes its first user the target, updating the
     * id, name and avatar. It writes to the header views, so it must run after onCreate has called
     * initView. A null or empty list leaves the current target as it was.
     */
    public void setReceivers(List<User> receivers) {
        this.receivers = receivers;
        if ((receivers != null) && (receivers.size() >= 1)) {
            User localTuple2 = (User) receivers.get(0);

            this.targetUserId = (localTuple2.id + "");
            this.targetNameText.setText(localTuple2.name);
            ImageLoader.loadImageNoPlaceholder(this.context, localTuple2.icon_url, 0, this.targetAvatar);
        }
    }

    /**
     * super.show comes first because on the first show it runs onCreate, which creates rootView
     * for the entry animation. The dialog then registers with EventBus once and fetches fresh data
     * on every show.
     */
    @Override
    public void show() {
        LogUtil.log(tag, "show");
        super.show();
        if (!this.eventRegistered) {
            EventBus.getDefault().register(this);
            this.eventRegistered = true;
        }
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.ktv_gift_dialog_in);
        rootView.startAnimation(animation);
        loadData();
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return "送礼弹窗";
    }

    /**
     * The title feature must be requested before setContentView, and initView needs the inflated
     * content. Data passed to the constructor is drawn at once, and show fetches fresh data
     * afterwards anyway.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131559040);
        initView();
        if (this.giftInfos != null) {
            refreshUi(this.giftInfos);
        }
    }

    /**
     * The header height is known only after layout, so the landscape bottom area is sized here as
     * the screen width value minus the header height. With 1080 and a 200 px header it becomes
     * 880.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomLayout.getLayoutParams().height = MyApplication.getScreenSize().width() - headerLayout.getHeight();
        }
    }

    /**
     * Opens only while this dialog is showing and no earlier VIP prompt is still up. The prompt
     * cannot be cancelled by back or outside touch. Confirm opens VipOrderActivity with a fixed
     * source and records a stat event, and cancel runs no code here.
     */
    public final void showBuyVipDialog() {
        LogUtil.log(tag, "showBuyVipDialog");
        if (this.context == null) {
            return;
        }
        if (!isShowing()) {
            return;
        }

        if (this.buyVipDialog == null || !this.buyVipDialog.isShowing()) {
            this.buyVipDialog = new CommonDialog(this.context);
            this.buyVipDialog.setMessage("这是星悦超级会员专属礼物\n立即开通使用该礼物？");
            this.buyVipDialog.setTitleText(MyApplication.getToString(2131888527));
            this.buyVipDialog.setCancelText(MyApplication.getToString(2131886412));
            this.buyVipDialog.setConfirmText(MyApplication.getToString(2131886566));
            this.buyVipDialog.setCancelable(false);
            this.buyVipDialog.setListener(new CommonDialog.ActionListener() {
                public void onCancel() {

                }

                public void onConfirm() {
                    VipOrderActivity.showActivity(KtvSendGiftDialog.this.context, "live", 3);
                    StatUtil.onEvent(10024);
                }
            });
            this.buyVipDialog.show();
        }
    }

    /**
     * Same rules as showBuyVipDialog. Confirm goes to the recharge screen through goRecharge, and
     * cancel runs no code here.
     */
    public final void showChargeDialog() {
        LogUtil.log(tag, "showChargeDialog");
        if (this.context == null) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        if (this.chargeDialog == null || !this.chargeDialog.isShowing()) {

            this.chargeDialog = new CommonDialog(this.context);
            this.chargeDialog.setMessage(MyApplication.getToString(2131886436));
            this.chargeDialog.setTitleText(MyApplication.getToString(2131888527));
            this.chargeDialog.setCancelText(MyApplication.getToString(2131886412));
            this.chargeDialog.setConfirmText(MyApplication.getToString(2131886566));
            this.chargeDialog.setCancelable(false);
            this.chargeDialog.setListener(new CommonDialog.ActionListener() {
                public void onCancel() {
                }

                public void onConfirm() {
                    goRecharge();
                }
            });
            this.chargeDialog.show();
        }
    }

    /**
     * Skipped when the context is gone or this dialog is no longer showing, so a late server reply
     * opens nothing.
     */
    public final void showLiveConsumeDialog(LiveDialogBean paramLiveDialogBean) {
        if (this.context == null) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        LiveConsumeRemindDialog localLiveConsumeRemindDialog = new LiveConsumeRemindDialog(this.context);
        localLiveConsumeRemindDialog.showDialog(paramLiveDialogBean);
    }

    /**
     * Small picker pinned near the bottom-right corner, 128 dp wide and offset 10 dp and 40 dp
     * from the edges, with no dim. The dialog is shown before its content is set, because an
     * AlertDialog replaces content set before its first show when it is created.
     */
    public final void showCountPicker() {
        AlertDialog localAlertDialog = new AlertDialog.Builder(this.context).create();
        View localView = View.inflate(this.context, 2131559977, null);
        Window window = localAlertDialog.getWindow();
        AppUtil.safeShow(localAlertDialog);
        if (window != null) {
            window.setBackgroundDrawable(null);
            window.setDimAmount(0.0f);
            WindowManager.LayoutParams wlParams = window.getAttributes();
            wlParams.width = AppUtil.dp2px(128.0f);
            wlParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wlParams.x = AppUtil.dp2px(10.0f);
            wlParams.y = AppUtil.dp2px(40.0f);
            window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            window.setAttributes(wlParams);
        }
        localAlertDialog.setContentView(localView);
        View local6 = (localView.findViewById(R.id.rl_count_3344));
        // Each row closes the picker and writes its count, as quickCount3344 does.
        local6.setOnClickListener(view -> quickCount3344(localAlertDialog, view));
        View local7 = (localView.findViewById(R.id.rl_count_1314));
        local7.setOnClickListener(view -> quickCount1314(localAlertDialog, view));
        View local8 = (localView.findViewById(R.id.rl_count_521));
        local8.setOnClickListener(view -> quickCount521(localAlertDialog, view));
        View local9 = (localView.findViewById(R.id.rl_count_188));
        local9.setOnClickListener(view -> quickCount188(localAlertDialog, view));
        View local10 = (localView.findViewById(R.id.rl_count_88));
        local10.setOnClickListener(view -> quickCount88(localAlertDialog, view));
        View local11 = (localView.findViewById(R.id.rl_count_66));
        local11.setOnClickListener(view -> quickCount66(localAlertDialog, view));
        View local12 = (localView.findViewById(R.id.rl_count_10));
        local12.setOnClickListener(view -> quickCount10(localAlertDialog, view));
        View local13 = (localView.findViewById(R.id.rl_count_1));
        local13.setOnClickListener(view -> quickCount1(localAlertDialog, view));
    }

    /**
     * Bottom sheet 269 dp tall that lists the receivers vertically. Picking one passes its id,
     * icon and name to onReceiverSelected, and the close button dismisses the sheet.
     */
    public final void showReceiverDialog() {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
        View localView = View.inflate(this.context, 2131559959, null);
        RecyclerView recyclerView = (RecyclerView) localView.findViewById(R.id.gv_receivers);
        final AlertDialog receiverDialog = localBuilder.create();
        AppUtil.safeShow(receiverDialog);
        Window window = receiverDialog.getWindow();
        if (null != window) {
            receiverDialog.getWindow().setBackgroundDrawable(null);
            receiverDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(269));
            window.setGravity(Gravity.BOTTOM);
        }
        receiverDialog.setContentView(localView);
        TextView btnClose = (TextView) localView.findViewById(R.id.tv_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View paramAnonymousView) {
                AppUtil.safeDismiss(receiverDialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(paramAnonymousView);
            }
        });
        KtvSwitchGiftReceiverAdapter gridAdapter = new KtvSwitchGiftReceiverAdapter(this.context, new ShareCallback() {
            @Override
            public void onShare(String userId, String iconUrl, String name) {
                onReceiverSelected(userId, iconUrl, name);
            }
        });
        recyclerView.setAdapter(gridAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Change animations are turned off, so a row that updates does not flash.
        simpleItemAnimator.setSupportsChangeAnimations(false);
        // Hands over the current receivers list as held, which may be null if setReceivers was
        // never called.
        gridAdapter.setReceivers(receivers);
    }

    /**
     * Retargets every later send to the picked user and refreshes the header avatar and name.
     * Unlike setReceivers, it also stores the icon URL and name in the fields that initView reads.
     */
    public void onReceiverSelected(String userId, String iconUrl, String name) {
        this.targetUserId = userId;
        this.targetIconUrl = iconUrl;
        this.targetName = name;
        ImageLoader.loadImageNoPlaceholder(this.context, iconUrl, 0, this.targetAvatar);
        this.targetNameText.setText(name);
    }

    /**
     * Switches tabs by toggling the pager, dot row, panel and send button of each kind. The count
     * panel shows only on the gift tab. The empty layout is hidden on the gift tab, and on the
     * guard or box tab it shows when giftInfos has no items of that kind. Any other type only
     * records giftType.
     */
    public final void showViewByType(int type) {
        LogUtil.log(this.tag, "showViewByType,giftType=" + type);
        this.giftType = type;
        switch (type) {
            case 0:
                tabGiftText.setSelected(true);
                tabBoxText.setSelected(false);
                tabGuardText.setSelected(false);
                giftPager.setVisibility(View.VISIBLE);
                boxPager.setVisibility(View.GONE);
                guardPager.setVisibility(View.GONE);
                sendGiftButton.setVisibility(View.VISIBLE);
                sendPanel.setVisibility(View.VISIBLE);
                sendBoxButton.setVisibility(View.GONE);
                sendGuardButton.setVisibility(View.GONE);
                giftDotLayout.setVisibility(View.VISIBLE);
                boxDotLayout.setVisibility(View.GONE);
                guardDotLayout.setVisibility(View.GONE);
                giftPanelView.setVisibility(View.VISIBLE);
                boxPanelView.setVisibility(View.GONE);
                guardPanelView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                break;
            case 1:
                tabGiftText.setSelected(false);
                tabBoxText.setSelected(false);
                tabGuardText.setSelected(true);
                giftPager.setVisibility(View.GONE);
                boxPager.setVisibility(View.GONE);
                guardPager.setVisibility(View.VISIBLE);
                sendGiftButton.setVisibility(View.GONE);
                sendPanel.setVisibility(View.GONE);
                sendBoxButton.setVisibility(View.GONE);
                sendGuardButton.setVisibility(View.VISIBLE);
                giftDotLayout.setVisibility(View.GONE);
                boxDotLayout.setVisibility(View.GONE);
                guardDotLayout.setVisibility(View.VISIBLE);
                giftPanelView.setVisibility(View.GONE);
                boxPanelView.setVisibility(View.GONE);
                guardPanelView.setVisibility(View.VISIBLE);
                if (this.giftInfos != null && ValidationUtils.isCollectionNotEmpty(this.giftInfos.guardian_list)) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                tabGiftText.setSelected(false);
                tabBoxText.setSelected(true);
                tabGuardText.setSelected(false);
                giftPager.setVisibility(View.GONE);
                boxPager.setVisibility(View.VISIBLE);
                guardPager.setVisibility(View.GONE);
                sendGiftButton.setVisibility(View.GONE);
                sendPanel.setVisibility(View.GONE);
                sendBoxButton.setVisibility(View.VISIBLE);
                sendGuardButton.setVisibility(View.GONE);
                giftDotLayout.setVisibility(View.GONE);
                boxDotLayout.setVisibility(View.VISIBLE);
                guardDotLayout.setVisibility(View.GONE);
                giftPanelView.setVisibility(View.GONE);
                boxPanelView.setVisibility(View.VISIBLE);
                guardPanelView.setVisibility(View.GONE);
                if (this.giftInfos != null && ValidationUtils.isCollectionNotEmpty(this.giftInfos.box_list)) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Wraps one item for a grid cell. refreshUi and sendBox fill only the item field that matches
     * type. selected drives the highlight and the pulse, and locked is written by getView.
     */
    public static class GiftItemHolder {
        public GiftInfos.GiftItem boxItem;
        public GiftInfos.GiftItem giftItem;
        public GiftInfos.GiftItem guardItem;
        public boolean selected;
        public boolean locked = false;
        public int type = 0; //礼物：0，守护：1，礼盒：2

        @Override
        public String toString() {
            return "GiftItemHolder{" +
                    "giftItem=" + giftItem +
                    ", boxItem=" + boxItem +
                    ", guardItem=" + guardItem +
                    ", isSelect=" + selected +
                    ", isLocked=" + locked +
                    ", type=" + type +
                    '}';
        }
    }

    public interface GiftCallback {

    }

    /**
     * Adapter for one page. Its list is the page list from the pages map, so holder changes show
     * after notifyDataSetChanged. getView draws a cell by holder type, starts or stops its pulse,
     * and records a stat event on each draw.
     */
    public class GridViewAdapter
            extends BaseAdapter {
        public LayoutInflater inflater = LayoutInflater.from(KtvSendGiftDialog.this.context);
        public List<KtvSendGiftDialog.GiftItemHolder> items;

        public GridViewAdapter(List<KtvSendGiftDialog.GiftItemHolder> paramList) {
            this.items = paramList;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int paramInt) {
            return this.items.get(paramInt);
        }

        public long getItemId(int paramInt) {
            return paramInt;
        }

        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            ViewHolder viewHolder;
            // Inflates a cell only when no recycled view is offered, and keeps its child views in
            // a ViewHolder tag so later draws skip findViewById.
            if (paramView == null) {
                paramView = this.inflater.inflate(2131560019, paramViewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.setGiftIcon((ImageView) paramView.findViewById(R.id.iv_gift_item_image));
                viewHolder.setNameText((TextView) paramView.findViewById(R.id.tv_gift_item_name));
                viewHolder.setPriceText((TextView) paramView.findViewById(R.id.tv_gift_item_price));
                viewHolder.setFreeText((TextView) paramView.findViewById(R.id.tv_gift_item_free));
                viewHolder.setAltPriceText((TextView) paramView.findViewById(R.id.tv_gift_item_alt_price));
                viewHolder.setTagIcon((ImageView) paramView.findViewById(R.id.iv_gift_item_tag));
                viewHolder.setLockLayout((LinearLayout) paramView.findViewById(R.id.ll_gift_item_lock_layout));
                viewHolder.setLockIcon((ImageView) paramView.findViewById(R.id.iv_gift_item_lock));
                paramView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) paramView.getTag();
            }
            GiftItemHolder giftItemHolder = (GiftItemHolder) this.items.get(paramInt);
            LogUtil.log(tag, "GridViewAdapter,getView,giftItemHolder=" + giftItemHolder);
            //礼物Item点击展示
            HashMap giftTrackMap = new HashMap();
            // The map is built on every getView call, so the event fires on each redraw, not only
            // on first display. placeId is the position within the page, and giftID is added only
            // for gift cells.
            giftTrackMap.put("userId", ServerHandler.getCurrentUserId() + "");
            giftTrackMap.put("placeId", paramInt + "");
            if (giftItemHolder.type == 0) {
                giftTrackMap.put("giftID", giftItemHolder.giftItem.gift_id + "");
            }
            StatUtil.onEvent(52701002, giftTrackMap);

            // A pulse that is already running is kept rather than restarted, so redraws after a
            // selection change do not make the icon jump.
            if (giftItemHolder.selected) {
                if (viewHolder.getScaleAnimator() != null && viewHolder.getScaleAnimator().isRunning()) {
                    //do nothing
                } else {
                    // Pulses the icon between 1.0x and 1.2x scale, one second each way, until the
                    // cell is redrawn unselected or its grid is rebuilt or dismissed.
                    viewHolder.setScaleAnimator(ValueAnimator.ofFloat(1.0f, 1.2f));
                    viewHolder.getScaleAnimator().addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            viewHolder.getGiftIcon().setScaleX(scale);
                            viewHolder.getGiftIcon().setScaleY(scale);
                        }
                    });
                    viewHolder.getScaleAnimator().addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // End and cancel both reset the icon to full size, so a stopped pulse
                            // never leaves a recycled cell enlarged.
                            viewHolder.getGiftIcon().setScaleX(1);
                            viewHolder.getGiftIcon().setScaleY(1);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            viewHolder.getGiftIcon().setScaleX(1);
                            viewHolder.getGiftIcon().setScaleY(1);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    viewHolder.getScaleAnimator().setDuration(1000);
                    viewHolder.getScaleAnimator().setRepeatCount(-1);
                    viewHolder.getScaleAnimator().setRepeatMode(ValueAnimator.REVERSE);
                    viewHolder.getScaleAnimator().start();
                }
            } else {
                // An unselected cell stops any pulse left on its recycled view.
                if (viewHolder.getScaleAnimator() != null) {
                    viewHolder.getScaleAnimator().cancel();
                    viewHolder.setScaleAnimator(null);
                }
            }
            GiftInfos.GiftItem localGiftItem;
            // Gift labels: type 300 shows a fixed label. Type 400 shows the free count when above
            // 0, and otherwise the price in altPriceText. Any other type shows the free count when
            // above 0, and otherwise the price in priceText. With available_free_count 3, the
            // label is the fixed prefix followed by 3.
            if (giftItemHolder.type == 0 && giftItemHolder.giftItem != null) {
                localGiftItem = giftItemHolder.giftItem;
                if (!TextUtils.isEmpty(localGiftItem.name)) {
                    viewHolder.getNameText().setText(giftItemHolder.giftItem.name);
                }
                ImageLoader.loadImage(KtvSendGiftDialog.this.context, giftItemHolder.giftItem.icon_2, 2131233160, viewHolder.getGiftIcon());

                if (localGiftItem.type == 300) {
                    viewHolder.getPriceText().setVisibility(View.GONE);
                    viewHolder.getAltPriceText().setVisibility(View.GONE);
                    viewHolder.getFreeText().setVisibility(View.VISIBLE);
                    viewHolder.getFreeText().setText("攒人气");
                    viewHolder.getFreeText().setTextColor(Color.parseColor("#FFC36E"));
                } else if (localGiftItem.type == 400) {
                    if (localGiftItem.available_free_count > 0) {
                        viewHolder.getPriceText().setVisibility(View.GONE);
                        viewHolder.getAltPriceText().setVisibility(View.GONE);
                        viewHolder.getFreeText().setVisibility(View.VISIBLE);
                        viewHolder.getFreeText().setText("免费" + giftItemHolder.giftItem.available_free_count);
                        viewHolder.getFreeText().setTextColor(Color.parseColor("#8BFF71"));
                    } else {
                        viewHolder.getPriceText().setVisibility(View.GONE);
                        viewHolder.getAltPriceText().setVisibility(View.VISIBLE);
                        viewHolder.getFreeText().setVisibility(View.GONE);
                        viewHolder.getAltPriceText().setText(giftItemHolder.giftItem.price + "");
                    }
                } else if (localGiftItem.available_free_count > 0) {
                    viewHolder.getPriceText().setVisibility(View.GONE);
                    viewHolder.getAltPriceText().setVisibility(View.GONE);
                    viewHolder.getFreeText().setVisibility(View.VISIBLE);
                    viewHolder.getFreeText().setText("免费" + giftItemHolder.giftItem.available_free_count);
                    viewHolder.getFreeText().setTextColor(Color.parseColor("#8BFF71"));
                } else {
                    viewHolder.getPriceText().setVisibility(View.VISIBLE);
                    viewHolder.getAltPriceText().setVisibility(View.GONE);
                    viewHolder.getFreeText().setVisibility(View.GONE);
                    viewHolder.getPriceText().setText(giftItemHolder.giftItem.price + "");
                }

                if (ValidationUtils.isStringNotEmpty(giftItemHolder.giftItem.tag_url)) {
                    viewHolder.getTagIcon().setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(KtvSendGiftDialog.this.context, giftItemHolder.giftItem.tag_url, 0, viewHolder.getTagIcon());
                } else {
                    viewHolder.getTagIcon().setVisibility(View.GONE);
                }

                // A non-empty lock_icon marks the gift locked here, and upGiftDataSet reads that
                // flag to refuse selection. A holder that has not been drawn yet keeps its default
                // of false.
                if (ValidationUtils.isStringNotEmpty(giftItemHolder.giftItem.lock_icon)) {
                    viewHolder.getLockLayout().setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(KtvSendGiftDialog.this.context, giftItemHolder.giftItem.lock_icon, 0, viewHolder.getLockIcon());
                    giftItemHolder.locked = true;
                } else {
                    viewHolder.getLockLayout().setVisibility(View.GONE);
                    giftItemHolder.locked = false;
                }
            }

            // Box cells are never locked. They use box icon and num instead of the gift fields, so
            // price and free count do not apply.
            if (giftItemHolder.type == 2 && giftItemHolder.boxItem != null) {
                viewHolder.getLockLayout().setVisibility(View.GONE);
                giftItemHolder.locked = false;
                localGiftItem = giftItemHolder.boxItem;
                if (!TextUtils.isEmpty(localGiftItem.name)) {
                    viewHolder.getNameText().setText(giftItemHolder.boxItem.name);
                }
                ImageLoader.loadImage(KtvSendGiftDialog.this.context, giftItemHolder.boxItem.icon, 2131233160, viewHolder.getGiftIcon());

                viewHolder.getPriceText().setVisibility(View.GONE);
                // Each visibility is set on every path because cells are recycled. A box with a
                // null num hides freeText.
                if (giftItemHolder.boxItem.num != null) {
                    viewHolder.getFreeText().setVisibility(View.VISIBLE);
                    viewHolder.getFreeText().setText(giftItemHolder.boxItem.num);
                    viewHolder.getFreeText().setTextColor(Color.parseColor("#FFC36E"));
                } else {
                    viewHolder.getFreeText().setVisibility(View.GONE);
                }

                if (ValidationUtils.isStringNotEmpty(giftItemHolder.boxItem.tag_url)) {
                    viewHolder.getTagIcon().setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(KtvSendGiftDialog.this.context, giftItemHolder.boxItem.tag_url, 0, viewHolder.getTagIcon());
                } else {
                    viewHolder.getTagIcon().setVisibility(View.GONE);
                }

            }

            // Guard cells use the gift price and free-count rules without the type 300 label.
            // Their lock layout is hidden and locked is set to false.
            if (giftItemHolder.type == 1 && giftItemHolder.guardItem != null) {
                viewHolder.getLockLayout().setVisibility(View.GONE);
                giftItemHolder.locked = false;
                localGiftItem = giftItemHolder.guardItem;
                if (!TextUtils.isEmpty(localGiftItem.name)) {
                    viewHolder.getNameText().setText(giftItemHolder.guardItem.name);
                }
                ImageLoader.loadImage(KtvSendGiftDialog.this.context, giftItemHolder.guardItem.icon, 2131233160, viewHolder.getGiftIcon());

                viewHolder.getPriceText().setVisibility(View.GONE);
                if (localGiftItem.type == 400) {
                    if (localGiftItem.available_free_count > 0) {
                        viewHolder.getPriceText().setVisibility(View.GONE);
                        viewHolder.getAltPriceText().setVisibility(View.GONE);
                        viewHolder.getFreeText().setVisibility(View.VISIBLE);
                        viewHolder.getFreeText().setText("免费" + giftItemHolder.guardItem.available_free_count);
                        viewHolder.getFreeText().setTextColor(Color.parseColor("#8BFF71"));
                    } else {
                        viewHolder.getPriceText().setVisibility(View.GONE);
                        viewHolder.getAltPriceText().setVisibility(View.VISIBLE);
                        viewHolder.getFreeText().setVisibility(View.GONE);
                        viewHolder.getAltPriceText().setText(giftItemHolder.guardItem.price + "");
                    }
                } else if (localGiftItem.available_free_count > 0) {
                    viewHolder.getPriceText().setVisibility(View.GONE);
                    viewHolder.getAltPriceText().setVisibility(View.GONE);
                    viewHolder.getFreeText().setVisibility(View.VISIBLE);
                    viewHolder.getFreeText().setText("免费" + giftItemHolder.guardItem.available_free_count);
                    viewHolder.getFreeText().setTextColor(Color.parseColor("#8BFF71"));
                } else {
                    viewHolder.getPriceText().setVisibility(View.VISIBLE);
                    viewHolder.getAltPriceText().setVisibility(View.GONE);
                    viewHolder.getFreeText().setVisibility(View.GONE);
                    viewHolder.getPriceText().setText(giftItemHolder.guardItem.price + "");
                }

                if (ValidationUtils.isStringNotEmpty(giftItemHolder.guardItem.tag_url)) {
                    viewHolder.getTagIcon().setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(KtvSendGiftDialog.this.context, giftItemHolder.guardItem.tag_url, 0, viewHolder.getTagIcon());
                } else {
                    viewHolder.getTagIcon().setVisibility(View.GONE);
                }

            }
            return paramView;
        }

        /**
         * Child views of one cell plus its pulse animator. It is stored as the cell's tag so that
         * cancelScaleAnimators can find running pulses. Each setter returns its argument.
         */
        public class ViewHolder {
            private ImageView giftIcon;
            private TextView nameText;
            private TextView priceText;
            private TextView freeText;
            private TextView altPriceText;
            private ImageView tagIcon;
            private LinearLayout lockLayout;
            private ImageView lockIcon;
            /**
             * Null while the cell is not pulsing, and cleared again whenever a pulse is cancelled.
             */
            private ValueAnimator scaleAnimator;

            public ImageView getGiftIcon() {
                return this.giftIcon;
            }

            public ImageView setGiftIcon(ImageView param2ImageView) {
                this.giftIcon = param2ImageView;
                return param2ImageView;
            }

            public TextView getNameText() {
                return this.nameText;
            }

            public TextView setNameText(TextView param2TextViewAutoFit) {
                this.nameText = param2TextViewAutoFit;
                return param2TextViewAutoFit;
            }

            public TextView getPriceText() {
                return this.priceText;
            }

            public TextView setPriceText(TextView param2TextViewAutoFit) {
                this.priceText = param2TextViewAutoFit;
                return param2TextViewAutoFit;
            }

            public TextView getFreeText() {
                return this.freeText;
            }

            public TextView setFreeText(TextView param2TextViewAutoFit) {
                this.freeText = param2TextViewAutoFit;
                return param2TextViewAutoFit;
            }

            public TextView getAltPriceText() {
                return this.altPriceText;
            }

            public TextView setAltPriceText(TextView param2TextViewAutoFit) {
                this.altPriceText = param2TextViewAutoFit;
                return param2TextViewAutoFit;
            }

            public ImageView getTagIcon() {
                return this.tagIcon;
            }

            public ImageView setTagIcon(ImageView param2ImageView) {
                this.tagIcon = param2ImageView;
                return param2ImageView;
            }

            public LinearLayout getLockLayout() {
                return this.lockLayout;
            }

            public LinearLayout setLockLayout(LinearLayout param2LinearLayout) {
                this.lockLayout = param2LinearLayout;
                return param2LinearLayout;
            }

            public ImageView getLockIcon() {
                return this.lockIcon;
            }

            public ImageView setLockIcon(ImageView param2ImageView) {
                this.lockIcon = param2ImageView;
                return param2ImageView;
            }

            public ValueAnimator getScaleAnimator() {
                return this.scaleAnimator;
            }

            public ValueAnimator setScaleAnimator(ValueAnimator valueAnimator) {
                this.scaleAnimator = valueAnimator;
                return valueAnimator;
            }
        }
    }
}

/*
 * Bottom-sheet dialog that lets the user pick a gift and a count and send it to a video or a user,
 * then plays a banner before closing. onCreate binds views and requests gift data; bindGiftInfos
 * fills the balances and splits the gifts into eight-item pages, each a four-column grid inside a
 * ViewPager. Tapping an unlocked cell records the selection. The send button posts one of two
 * requests, and a 200 state starts playGiftAnimation(true), which posts a VideoSendGiftEvent and
 * then fades the dialog away. The flags dialogReady and animating gate clicks between the entrance
 * and exit animations.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.RechargeSuccessEvent;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.DividerGridView;
import cn.galvivo.ui.view.likebutton.LikeButton;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import anim.AnimatorEndListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.ImageLoader;

import api.ApiClient;

import analytics2.StatUtil;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dialog listens to its own pager so it can move the indicator dot on page changes. It also
 * listens to its own views for clicks, and all of these are routed through onClick by view id.
 */
public class VideoSendGiftDialog extends BaseDialog implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Log tag, used when a receiver listener is set.
     */
    public final String TAG = getClass().getSimpleName();
    public ImageView wealthIcon;
    public TextView wealthText;
    public ProgressBar wealthBar;
    /**
     * dialogContent is the part that slides in and out. flyPanel holds the post-send banner:
     * playGiftAnimation(true) makes it visible, and the end of dismissWithAnimation hides it
     * again.
     */
    public View dialogContent, flyPanel, receiverPanel;
    public View flyBadge;
    /**
     * giftIconView is not bound from the layout. GiftGridAdapter.getView stores the icon of
     * whichever cell is selected, and playGiftAnimation reads its screen position as the starting
     * point of the flight.
     */
    public ImageView flyIcon, receiverAvatar, userAvatar, giftPreview, heartIcon, giftIconView;
    public LinearLayout countDigitsLayout;
    public TextView userNameText;
    public TextView sentGiftText;
    public TextView diamondCountText, sendButton, selectedCountText, receiverNameText;
    public TextView beanCountText;
    public LinearLayout countSelectorLayout;
    public LinearLayout pageIndicator;
    public RecyclerView countRecycler;
    /**
     * dialogReady turns true when the entrance animation ends and false when the exit slide ends,
     * and animating covers the exit slide. locationPending asks the next send to re-read
     * giftIconView's position. useSourceSend picks sendGiftToSource over sendGiftToReceiver.
     * eventRegistered mirrors EventBus registration so that register and unregister each run once.
     * dismissing blocks a second fade-out.
     */
    public boolean showReceiverSelector, dialogReady, animating, locationPending, useSourceSend, eventRegistered, dismissing;
    public CommonDialog confirmDialog;
    /**
     * itemId is copied into the VideoSendGiftEvent posted after a successful send.
     */
    public int itemId;
    /**
     * receiverType decides which request argument receiverId fills: "type_video" fills the first
     * and "type_user" fills the third. sourceId is read only by the source send request.
     */
    public String sourceId, receiverType;
    /**
     * Preset counts for the count picker, filled by addCountItems during initViews.
     */
    public List<CountItem> countItems = new ArrayList();
    /**
     * Set by selectGiftAt and null until the user taps an unlocked gift. Both send paths show a
     * toast instead of posting while it is null.
     */
    public VideoGiftItem selectedGift;
    public VideoGiftInfos giftInfos;
    public ViewPager giftPager;
    public Slide receiverSlide;
    public User receiverUser;
    /**
     * Maps a page index to that page's gifts. The keys are 0, 1, 2 and so on with no gaps, because
     * buildGiftPages derives them as i / 8 for increasing i. selectGiftAt relies on this by
     * looking pages up with a plain loop counter. LinkedHashMap keeps insertion order, so
     * setupGridPager builds the grids in page order.
     */
    public Map<Integer, List<VideoGiftItem>> giftsByPage = new LinkedHashMap();
    /**
     * pageGrids and gridAdapters are parallel lists that setupGridPager builds together, so entry
     * n of each belongs to page n.
     */
    public List<GridView> pageGrids = new ArrayList();
    public List<GiftGridAdapter> gridAdapters = new ArrayList();
    /**
     * giftCount starts at 1 and changes only when a row of the count picker is tapped. receiverId
     * comes from setReceiverType.
     */
    public int giftCount = 1, receiverId;
    /**
     * Screen coordinates stored as [x, y]: anchorLocation holds the selected grid icon's position
     * and flyLocation holds the banner icon's. Their difference gives the starting translation of
     * the flight.
     */
    public int[] anchorLocation = new int[2], flyLocation = new int[2];
    public Context context;
    /**
     * Installed on the receiver row only when the selector is shown and no slide has been set yet.
     */
    public android.view.View.OnClickListener selectReceiverListener;

    /**
     * The context is later cast to Activity in dismissWithAnimation, so the dialog must be built
     * with an Activity context.
     */
    public VideoSendGiftDialog(@NonNull Context context) {
        super(context);
        // Default receiver kind, which setReceiverType can replace before the dialog is shown.
        this.receiverType = "type_video";
        this.showReceiverSelector = false;
        this.receiverSlide = null;
        this.context = context;
        // The window background is cleared here, and initViews later sets the gift list background
        // once the layout exists.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
        }
    }

    /**
     * Added in this order, so the picker lists 88, 66, 10 and 1 from top to bottom.
     */
    public final void addCountItems() {
        this.countItems.add(new CountItem(88, "恭喜发财"));
        this.countItems.add(new CountItem(66, "好运连连"));
        this.countItems.add(new CountItem(10, "十全十美"));
        this.countItems.add(new CountItem(1, "一帆风顺"));
    }

    /**
     * Each dot is 6 dp square. Only page 0's dot starts selected, and onPageSelected repaints the
     * dots as the user swipes.
     */
    public final void addPageIndicator(int index) {
        ImageView indicatorImage = new ImageView(this.context);
        indicatorImage.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.dp2px(6.0f), AppUtil.dp2px(6.0f)));
        if (index == 0) {
            indicatorImage.setBackgroundResource(R.drawable.bg_page_indicator_selected);
        } else {
            indicatorImage.setBackgroundResource(R.drawable.bg_page_indicator);
        }
        this.pageIndicator.addView(indicatorImage);
    }

    /**
     * Views of the post-send banner. They must be bound before playGiftAnimation and
     * dismissWithAnimation touch them.
     */
    public final void bindFlyViews() {
        this.flyPanel = findViewById(R.id.layout_draw_gift_challenge_icon);
        this.flyBadge = findViewById(R.id.layout_draw_gift_challenge_speech_bubbles);
        this.flyIcon = (ImageView) findViewById(R.id.flyIcon);
        this.userAvatar = (ImageView) findViewById(R.id.iv_draw_gift_get_head_icon);
        this.userNameText = (TextView) findViewById(R.id.tv_draw_gift_player_name);
        this.sentGiftText = (TextView) findViewById(R.id.tv_draw_gift_send_gift_name);
        this.giftPreview = (ImageView) findViewById(R.id.gift_preview);
        this.heartIcon = (ImageView) findViewById(R.id.iv_heart);
        this.countDigitsLayout = (LinearLayout) findViewById(R.id.count_symbol_layout);
    }

    /**
     * Entry point for both the first load and the reload after a recharge. A null result or an
     * empty gift list closes the dialog through dismiss instead of showing an empty pager.
     */
    public final void bindGiftInfos(VideoGiftInfos giftData) {
        if (giftData == null || !ValidationUtils.isCollectionNotEmpty(giftData.gift_list)) {
            dismiss();
            return;
        }
        this.giftInfos = giftData;
        // Integer.parseInt needs a plain decimal string, so a value like "1234" is parsed and
        // handed to CountFormatter. A missing or empty value shows "0" instead.
        if (ValidationUtils.isStringNotEmpty(this.giftInfos.diamond_count)) {
            this.diamondCountText.setText(CountFormatter.format(Integer.valueOf(Integer.parseInt(this.giftInfos.diamond_count))));
        } else {
            this.diamondCountText.setText("0");
        }
        if (ValidationUtils.isStringNotEmpty(this.giftInfos.bean_count)) {
            this.beanCountText.setText(CountFormatter.format(Integer.valueOf(Integer.parseInt(this.giftInfos.bean_count))));
        } else {
            this.beanCountText.setText("0");
        }
        // The wealth row is refreshed only when upgrade text is present. The icon URL is
        // preferred, with wealth_level_icon as the fallback.
        if (ValidationUtils.isStringNotEmpty(giftData.wealth_upgrade_text)) {
            if (ValidationUtils.isStringNotEmpty(giftData.wealth_level_icon_url)) {
                updateWealthDisplay(giftData.wealth_level_icon_url, giftData.wealth_progress, giftData.wealth_upgrade_text);
            } else {
                updateWealthDisplay(giftData.wealth_level_icon, giftData.wealth_progress, giftData.wealth_upgrade_text);
            }
        }
        // Rebuilds every page from scratch, so a reload also returns the pager to page 0.
        buildGiftPages();
    }

    /**
     * Handles three cases. In selector mode the row shows either the chosen slide or a prompt that
     * opens the picker. With a user receiver it shows the user's name. Any other setup hides the
     * row. The avatar starts GONE and is made visible only for a known slide.
     */
    public final void bindReceiverViews() {
        this.receiverPanel = findViewById(R.id.layout_draw_gift_object);
        this.receiverAvatar = (ImageView) findViewById(R.id.iv_draw_gift_head_icon);
        this.receiverNameText = (TextView) findViewById(R.id.tv_draw_gift_object_name);
        this.receiverAvatar.setVisibility(View.GONE);
        if (this.showReceiverSelector) {
            this.receiverPanel.setVisibility(View.VISIBLE);
            if (this.receiverSlide != null) {
                ImageLoader.loadImageLegacyNoTransform(this.context, this.receiverSlide.getUserIconUrl(), R.drawable.ic_user_icon, this.receiverAvatar);
                this.receiverNameText.setText("送给 " + this.receiverSlide.getUserName());
                this.receiverAvatar.setVisibility(View.VISIBLE);
            } else {
                this.receiverNameText.setText("点击选择送礼对象>");
                // The click listener is attached only in the prompt case. Once a slide is set,
                // setReceiverSlide updates the row in place.
                if (!(this.selectReceiverListener == null)) {
                    this.receiverPanel.setOnClickListener(this.selectReceiverListener);
                }
            }
        } else if (this.receiverType.equals("type_user") && !(this.receiverUser == null)) {
            this.receiverPanel.setVisibility(View.VISIBLE);
            ImageLoader.loadImageLegacyNoTransform(this.context, this.receiverUser.getIconUrl(), R.drawable.ic_user_icon, this.receiverAvatar);
            this.receiverNameText.setText("送给 " + this.receiverUser.getName());
        } else {
            this.receiverPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The indicator stays hidden for eight gifts or fewer, because a single page needs no dots.
     */
    public final void buildGiftPages() {
        if (this.giftInfos.gift_list.size() <= 8) {
            this.pageIndicator.setVisibility(View.GONE);
        } else {
            this.pageIndicator.setVisibility(View.VISIBLE);
            this.pageIndicator.removeAllViews();
        }
        this.giftsByPage.clear();
        // Eight gifts per page, one indicator dot per page
        for (int i = 0; i < this.giftInfos.gift_list.size(); i++) {
            VideoGiftItem gift = (VideoGiftItem) this.giftInfos.gift_list.get(i);
            // Integer division assigns the pages. With 17 gifts, indexes 0–7 go to page 0, 8–15 go
            // to page 1, and 16 goes to page 2.
            Integer pageIndex = i / 8;
            // The first gift of each page creates that page's list and adds its dot, so there is
            // one dot per page.
            if (this.giftsByPage.get(pageIndex) == null) {
                List<VideoGiftItem> pageGifts = new ArrayList();
                pageGifts.add(gift);
                this.giftsByPage.put(pageIndex, pageGifts);
                addPageIndicator(pageIndex);
            } else {
                ((List) this.giftsByPage.get(pageIndex)).add(gift);
            }
        }
        // Turns the map into grids and pager pages.
        setupGridPager();
    }

    /**
     * Final close step: fades the banner out over 300 ms, then removes the window. The dismissing
     * flag stops repeated calls, such as the post-send timer together with a close request, from
     * starting a second fade.
     */
    public final void dismissWithAnimation() {
        if (isShowing() && !this.dismissing) {
            this.dismissing = true;
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
            animator.setDuration(300);
            animator.start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    VideoSendGiftDialog.this.flyPanel.setAlpha(alpha);
                    // The last frame of a 1→0 ValueAnimator delivers exactly 0, so this block runs
                    // once, at the end of the fade.
                    if (alpha == 0.0f) {
                        VideoSendGiftDialog.this.dismissing = false;
                        if (VideoSendGiftDialog.this.isShowing() && VideoSendGiftDialog.this.context != null && ActivityUtils.isActivityAlive((Activity) VideoSendGiftDialog.this.context)) {
                            // Calls the base dismiss directly, because this class's dismiss would
                            // start the exit slide again. The alive check avoids dismissing
                            // against a finished Activity.
                            VideoSendGiftDialog.super.dismiss();
                        }
                        // The banner's alpha is restored and the panel hidden, so a later send
                        // starts from a visible, fully opaque panel.
                        VideoSendGiftDialog.this.flyPanel.setAlpha(1.0f);
                        VideoSendGiftDialog.this.flyPanel.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Unregistration happens when the fade starts, not when it ends, so no recharge
            // refresh arrives while the dialog is closing.
            if (this.eventRegistered) {
                EventBus.getDefault().unregister(this);
                this.eventRegistered = false;
            }
        }
    }

    /**
     * Any call to dismiss, from this class or from outside, first plays the slide-down exit with
     * send set to false, and that exit then calls dismissWithAnimation.
     */
    @Override
    public void dismiss() {
        playGiftAnimation(false);
    }

    /**
     * A second place where registration is dropped, covering a window that is removed without
     * passing through dismissWithAnimation.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.eventRegistered) {
            EventBus.getDefault().unregister(this);
            this.eventRegistered = false;
        }
    }

    /**
     * Sizes the window to full screen width, pins it to the bottom with no dimming, binds the
     * panel views and click targets, and fills the count picker.
     */
    public final void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.dimAmount = 0.0f;
        attr.gravity = Gravity.BOTTOM;
        attr.width = MyApplication.getScreenRect().width();
        window.setAttributes(attr);
        this.wealthIcon = (ImageView) findViewById(R.id.wealth_icon);
        this.wealthText = (TextView) findViewById(R.id.wealth_text);
        this.wealthBar = (ProgressBar) findViewById(R.id.wealth_bar);
        this.dialogContent = findViewById(R.id.dialog_content);
        this.giftPager = (ViewPager) findViewById(R.id.gift_pager);
        this.giftPager.addOnPageChangeListener(this);
        this.pageIndicator = (LinearLayout) findViewById(R.id.page_indicator);
        this.diamondCountText = (TextView) findViewById(R.id.diamond_count);
        this.beanCountText = (TextView) findViewById(R.id.bean_count);
        // Both balance views are click targets. onClick sends bean taps to the bean route and
        // diamond taps to the shop.
        this.beanCountText.setOnClickListener(this);
        findViewById(R.id.diamond_count).setOnClickListener(this);
        this.sendButton = (TextView) findViewById(R.id.send_button);
        this.sendButton.setOnClickListener(this);
        this.countSelectorLayout = (LinearLayout) findViewById(R.id.count_selector_layout);
        this.countSelectorLayout.setVisibility(View.VISIBLE);
        this.countSelectorLayout.setOnClickListener(this);
        findViewById(R.id.iv_draw_gift_close_icon).setOnClickListener(this);
        this.selectedCountText = (TextView) findViewById(R.id.selected_count);
        // Must run before the adapter is attached, because CountGiftAdapter reads countItems for
        // its size.
        addCountItems();
        this.countRecycler = (RecyclerView) findViewById(R.id.count_recycler);
        this.countRecycler.setLayoutManager(new MyLinearLayoutManager(this.context, 1, false));
        this.countRecycler.setAdapter(new CountGiftAdapter());
        getWindow().setBackgroundDrawableResource(R.drawable.bg_gift_list);
    }

    /**
     * Asynchronous: the callback runs later and binds the result.
     */
    public final void loadGiftInfos() {
        ApiClient.getInstance().getApiService().getVideoGift().enqueue(new Callback<BaseResponse<VideoGiftInfos>>() {
            @Override
            public void onResponse(Call<BaseResponse<VideoGiftInfos>> call, Response<BaseResponse<VideoGiftInfos>> response) {
                // A reply without a body or data leaves the current content unchanged. Only a
                // transport failure reaches bindGiftInfos(null), which closes the dialog.
                if (!(response == null || response.body() == null || response.body().data == null)) {
                    VideoSendGiftDialog.this.bindGiftInfos((VideoGiftInfos) response.body().data);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<VideoGiftInfos>> call, Throwable t) {
                VideoSendGiftDialog.this.bindGiftInfos(null);
            }
        });
    }

    /**
     * Re-renders every page, so the old selection loses its mark and getView updates giftIconView
     * for the new one.
     */
    public final void notifyGridAdapters() {
        for (int i = 0; i < this.gridAdapters.size(); i++) {
            ((GiftGridAdapter) this.gridAdapters.get(i)).notifyDataSetChanged();
        }
    }

    /**
     * Every click is ignored until the entrance animation has finished, and again while the exit
     * slide runs.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_draw_gift_close_icon:
                // Close is also refused while the banner is visible, so the close icon cannot cut
                // a send animation short.
                if (this.flyPanel.getVisibility() == View.VISIBLE || !this.dialogReady) {
                    break;
                } else if (this.animating) {
                    break;
                } else {
                    dismiss();
                    break;
                }
            // Toggles the preset count list.
            case R.id.count_selector_layout:
                if (!this.dialogReady || this.animating) {
                    break;
                } else if (this.countRecycler.getVisibility() == View.VISIBLE) {
                    this.countRecycler.setVisibility(View.GONE);
                    break;
                } else {
                    this.countRecycler.setVisibility(View.VISIBLE);
                    break;
                }
            case R.id.send_button:
                if (!this.dialogReady || this.animating) {
                    break;
                } else if (this.useSourceSend) {
                    sendGiftToSource();
                    break;
                } else {
                    sendGiftToReceiver();
                    break;
                }
            case R.id.bean_count:
                // Needs a loaded route. After jumping to it, the dialog closes itself.
                if (!this.dialogReady || this.animating || this.giftInfos == null || this.giftInfos.bean_route == null) {
                    break;
                } else {
                    UnifyJumpHandler.INS.jump(getContext(), this.giftInfos.bean_route, false);
                    dismiss();
                    break;
                }
            // Opens the diamond shop and reports event 10031 to the stat module. The dialog stays
            // open so the balances can be refreshed after a recharge.
            case R.id.diamond_count:
                if (!this.dialogReady || this.animating) {
                    break;
                } else {
                    openDiamondShop();
                    StatUtil.onEvent(10031);
                    break;
                }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called from the diamond balance tap and from the confirm dialog shown when a send returns
     * state 401001.
     */
    public final void openDiamondShop() {
        // Registered so a finished recharge refreshes the balances
        if (!this.eventRegistered) {
            // Guarded by eventRegistered because EventBus throws if the same subscriber is
            // registered twice.
            EventBus.getDefault().register(this);
            this.eventRegistered = true;
        }
        // "video_detail" is passed to the shop as the place it was opened from.
        DiamondGoodsActivity.showActivity(this.context, "video_detail");
    }

    /**
     * With send set to false, this only slides the content down and then closes. With send set to
     * true it also runs the banner: the icon flies from its grid cell and pulses, the speech
     * bubble drops in, and the heart and count digits bounce. About three seconds later the event
     * is posted and the dialog fades out.
     */
    public void playGiftAnimation(final boolean send) {
        this.animating = true;
        Animation dialogAnim = AnimationUtils.loadAnimation(this.context, R.anim.translate_down_exit_dialog);
        this.dialogContent.startAnimation(dialogAnim);
        dialogAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The exit slide is finished in either case. dialogReady stays false, so no
                // further clicks act on the hidden content.
                VideoSendGiftDialog.this.dialogReady = false;
                VideoSendGiftDialog.this.animating = false;
                // For a send, closing is left to the banner sequence's own timer.
                if (!send) {
                    VideoSendGiftDialog.this.dismissWithAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (send) {
            this.flyPanel.setVisibility(View.VISIBLE);
            this.flyIcon.setVisibility(View.VISIBLE);
            // The grid icon's position is measured once per selection, while the icon is still on
            // screen. Later sends of the same gift reuse the stored value.
            if (this.locationPending) {
                this.locationPending = false;
                this.giftIconView.getLocationOnScreen(this.anchorLocation);
            }
            this.flyIcon.getLocationOnScreen(this.flyLocation);
            // Fly the gift icon from its grid cell to the banner
            ValueAnimator flyXAnimator = ValueAnimator.ofFloat(new float[]{(float) (this.anchorLocation[0] - this.flyLocation[0]), 0.0f});
            flyXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    VideoSendGiftDialog.this.flyIcon.setTranslationX(((Float) animation.getAnimatedValue()).floatValue());
                }
            });
            flyXAnimator.setDuration(400);
            flyXAnimator.start();
            ValueAnimator flyYAnimator = ValueAnimator.ofFloat(new float[]{(float) (this.anchorLocation[1] - this.flyLocation[1]), 0.0f});
            flyYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    VideoSendGiftDialog.this.flyIcon.setTranslationY(((Float) animation.getAnimatedValue()).floatValue());
                }
            });
            flyYAnimator.setDuration(400);
            flyYAnimator.start();
            // The next stage waits for the vertical flight. Both flights last 400 ms, so they end
            // together.
            flyYAnimator.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ValueAnimator zoomAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 1.2f});
                    zoomAnimator.setDuration(500);
                    // A repeat count of 3 with repeat mode 2, which is ValueAnimator.REVERSE,
                    // gives four 500 ms passes: 1.0→1.2→1.0→1.2→1.0, about two seconds of pulsing.
                    zoomAnimator.setRepeatCount(3);
                    zoomAnimator.setRepeatMode(2);
                    zoomAnimator.start();
                    zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float scale = (float) animation.getAnimatedValue();
                            VideoSendGiftDialog.this.flyIcon.setScaleX(scale);
                            VideoSendGiftDialog.this.flyIcon.setScaleY(scale);
                        }
                    });
                    // The speech bubble moves up from 44 dp below its layout position to 0 in 200
                    // ms. It is made visible on the first frame, so it never shows at rest before
                    // moving.
                    ValueAnimator burstAnimator = ValueAnimator.ofFloat(new float[]{(float) AppUtil.dp2px(44.0f), 0.0f});
                    burstAnimator.setDuration(200);
                    burstAnimator.start();
                    burstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            VideoSendGiftDialog.this.flyBadge.setVisibility(View.VISIBLE);
                            VideoSendGiftDialog.this.flyBadge.setTranslationY(((Float) animation.getAnimatedValue()).floatValue());
                        }
                    });
                    burstAnimator.addListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator anim) {
                            VideoSendGiftDialog.this.heartIcon.setVisibility(View.VISIBLE);
                            VideoSendGiftDialog.this.countDigitsLayout.setVisibility(View.VISIBLE);
                            // The heart and digits start at 2.4× scale, so the first frame of the
                            // bounce continues from this size.
                            VideoSendGiftDialog.this.heartIcon.setScaleX(2.4f);
                            VideoSendGiftDialog.this.heartIcon.setScaleY(2.4f);
                            VideoSendGiftDialog.this.countDigitsLayout.setScaleX(2.4f);
                            VideoSendGiftDialog.this.countDigitsLayout.setScaleY(2.4f);
                            final LikeButton.EasingCurve accelerate = LikeButton.EasingCurve.create(0.0f, 0.4f, 0.2f, 1.0f);
                            final LikeButton.EasingCurve decelerate = LikeButton.EasingCurve.create(0.0f, 0.6f, 1.5f, 1.0f);
                            ValueAnimator bounceAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                            bounceAnimator.setDuration(300);
                            bounceAnimator.start();
                            bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator a) {
                                    float value = (float) a.getAnimatedValue();
                                    float fraction = LikeButton.EasingCurve.interpolate(accelerate, value);
                                    // The scale works out to 2.4 minus 1.4 times the eased value.
                                    // A curve value of 0 keeps 2.4, a value of 0.5 gives 3.4 - 1.7
                                    // = 1.7, and a value of 1 lands at 1.0, the normal size.
                                    float scale = 3.4f - ((LikeButton.EasingCurve.evaluate(decelerate, fraction) * 1.4f) + 1.0f);
                                    VideoSendGiftDialog.this.heartIcon.setScaleX(scale);
                                    VideoSendGiftDialog.this.heartIcon.setScaleY(scale);
                                    VideoSendGiftDialog.this.countDigitsLayout.setScaleX(scale);
                                    VideoSendGiftDialog.this.countDigitsLayout.setScaleY(scale);
                                }
                            });
                            bounceAnimator.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The finished banner stays on screen for 3000 ms before the
                                    // event is posted and the fade starts.
                                    MyApplication.getUiHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Carries the chosen count, gift and itemId to
                                            // subscribers on the default bus.
                                            VideoSendGiftEvent event = new VideoSendGiftEvent("");
                                            event.num = VideoSendGiftDialog.this.giftCount;
                                            event.videoGiftItem = VideoSendGiftDialog.this.selectedGift;
                                            event.itemId = VideoSendGiftDialog.this.itemId;
                                            EventBus.getDefault().post(event);
                                            ValueAnimator fadeAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
                                            fadeAnimator.setDuration(300);
                                            fadeAnimator.start();
                                            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation1) {
                                                    float value = (float) animation1.getAnimatedValue();
                                                    VideoSendGiftDialog.this.flyIcon.setAlpha(value);
                                                    VideoSendGiftDialog.this.flyBadge.setAlpha(value);
                                                    VideoSendGiftDialog.this.heartIcon.setAlpha(value);
                                                    VideoSendGiftDialog.this.countDigitsLayout.setAlpha(value);
                                                    // After the fade, alphas go back to 1 and the views
                                                    // are hidden, so a later send makes them visible
                                                    // again without leaving them transparent.
                                                    if (value == 0.0f) {
                                                        VideoSendGiftDialog.this.flyIcon.setAlpha(1.0f);
                                                        VideoSendGiftDialog.this.flyBadge.setAlpha(1.0f);
                                                        VideoSendGiftDialog.this.heartIcon.setAlpha(1.0f);
                                                        VideoSendGiftDialog.this.countDigitsLayout.setAlpha(1.0f);
                                                        VideoSendGiftDialog.this.flyIcon.setVisibility(View.INVISIBLE);
                                                        VideoSendGiftDialog.this.flyBadge.setVisibility(View.INVISIBLE);
                                                        VideoSendGiftDialog.this.heartIcon.setVisibility(View.INVISIBLE);
                                                        VideoSendGiftDialog.this.countDigitsLayout.setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                            });
                                            // The dialog fade starts 200 ms into the 300 ms banner
                                            // fade, so the two fades overlap.
                                            MyApplication.getUiHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    VideoSendGiftDialog.this.dismissWithAnimation();
                                                }
                                            }, 200);
                                        }
                                    }, 3000);
                                }
                            });
                        }
                    });
                }
            });
            // The banner content is filled right away, while the animators are still in their
            // first frames.
            ImageLoader.loadImageWithCrossFade(this.context, this.selectedGift.icon, (int) R.drawable.ic_default_image, this.flyIcon);
            // The current user's icon and name are read without a null check, so this step expects
            // a signed-in user.
            User user = ServerHandler.getCurrentUser();
            ImageLoader.loadImageLegacyNoTransform(this.context, user.getIconUrl(), (int) R.drawable.ic_user_icon, this.userAvatar);
            this.userNameText.setText(user.getName());
            this.sentGiftText.setText("送了" + this.selectedGift.name);
            ImageLoader.loadImageWithCrossFade(this.context, this.selectedGift.icon, (int) R.drawable.ic_default_image, this.giftPreview);
            // One digit image per character of the gift count
            String num = "" + this.giftCount;
            // Old digits are removed so that a later send shows only its own count.
            this.countDigitsLayout.removeAllViews();
            for (int i = 0; i < num.length(); i++) {
                // Each character picks a drawable named gift_count_ plus that digit, so a count of
                // 66 yields two views of gift_count_6. getIdentifier returns 0 when no such
                // drawable exists, and the fallback below then shows gift_count_one.
                int drawableId = MyApplication.getAppContext().getResources().getIdentifier("gift_count_" + num.substring(i, i + 1), "drawable", "cn.galvivo");
                ImageView digitImage = new ImageView(this.context);
                digitImage.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.dp2px(14.0f), AppUtil.dp2px(20.0f)));
                if (drawableId > 0) {
                    digitImage.setImageResource(drawableId);
                } else {
                    digitImage.setImageResource(R.drawable.gift_count_one);
                }
                this.countDigitsLayout.addView(digitImage);
            }
        }
    }

    /**
     * The layout and views must exist before loadGiftInfos runs, because its callback writes into
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        requestWindowFeature(1);
        setContentView((int) R.layout.dialog_send_video_gift);
        initViews();
        bindFlyViews();
        // Reads showReceiverSelector, receiverSlide, receiverType and receiverUser. Those setters
        // therefore only affect the row here if they are called before the dialog is first shown.
        bindReceiverViews();
        loadGiftInfos();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Clears every dot, then marks the selected page's dot. The guard skips repainting when the
     * position has no matching dot.
     */
    @Override
    public void onPageSelected(int position) {
        if (this.pageIndicator.getChildCount() > position) {
            for (int i = 0; i < this.pageIndicator.getChildCount(); i++) {
                this.pageIndicator.getChildAt(i).setBackgroundResource(R.drawable.bg_page_indicator);
                if (i == position) {
                    this.pageIndicator.getChildAt(i).setBackgroundResource(R.drawable.bg_page_indicator_selected);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Read by onClick on each send tap and by show.
     */
    public void setUseSourceSend(boolean useSourceSend) {
        this.useSourceSend = useSourceSend;
    }

    /**
     * Sets both values used by the source send path.
     */
    public void setSourceConfig(boolean useSourceSend, String sourceId) {
        this.useSourceSend = useSourceSend;
        this.sourceId = sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String getTitle() {
        return "送礼物";
    }

    /**
     * Each grid adapter keeps a reference to its page's list from giftsByPage, so isSelect changes
     * made by selectGiftAt reach the adapter without copying. Four columns with eight gifts per
     * page give two rows.
     */
    public final void setupGridPager() {
        this.pageGrids.clear();
        this.gridAdapters.clear();
        for (Integer pageKey : this.giftsByPage.keySet()) {
            final DividerGridView grid = new DividerGridView(this.context);
            grid.setNormalColor(Color.parseColor("#1affffff"));
            final GiftGridAdapter adapter = new GiftGridAdapter((List) this.giftsByPage.get(pageKey));
            grid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            grid.setNumColumns(4);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getView sets isLock when the cell has a lock icon, so a rendered locked cell
                    // is never selected. The click is still reported to analytics.
                    if (adapter.gifts.get(position).isLock) {
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                    if (VideoSendGiftDialog.this.dialogReady) {
                        // The page comes from the pager's current item, which is the page holding
                        // the tapped grid.
                        VideoSendGiftDialog.this.selectGiftAt(Integer.valueOf(VideoSendGiftDialog.this.giftPager.getCurrentItem()), position);
                    }
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
            this.pageGrids.add(grid);
            this.gridAdapters.add(adapter);
        }
        VideoGiftViewPagerAdapter pagerAdapter = new VideoGiftViewPagerAdapter(this.pageGrids);
        this.giftPager.setAdapter(pagerAdapter);
        this.giftPager.setCurrentItem(0);
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the views used below exist. In source
        // mode the count picker is hidden because sendGiftToSource does not read giftCount.
        super.show();
        if (this.useSourceSend) {
            this.countSelectorLayout.setVisibility(View.GONE);
            this.sendButton.setBackground(this.context.getResources().getDrawable(R.drawable.btn_choose));
        }
        Animation dialogAnim = AnimationUtils.loadAnimation(this.context, R.anim.translate_up_show_dialog);
        this.dialogContent.startAnimation(dialogAnim);
        dialogAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only from this point do clicks and grid taps take effect.
                VideoSendGiftDialog.this.dialogReady = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clears isSelect on every gift of every page and sets it on the one at (pageIndex,
     * positionInPage), so one gift at most stays selected across all pages. Pages are looked up by
     * loop counter, which relies on giftsByPage having the keys 0 to n-1.
     */
    public final void selectGiftAt(Integer pageIndex, int positionInPage) {
        for (int i = 0; i < this.giftsByPage.size(); i++) {
            List<VideoGiftItem> gifts = (List) this.giftsByPage.get(i);
            for (int j = 0; j < gifts.size(); j++) {
                VideoGiftItem item = (VideoGiftItem) gifts.get(j);
                if (pageIndex.intValue() == i && j == positionInPage) {
                    item.isSelect = true;
                    this.selectedGift = item;
                    // Marks the icon position as stale, so the next send measures it again after
                    // the grid is redrawn.
                    this.locationPending = true;
                } else {
                    item.isSelect = false;
                }
            }
        }
        updateGridSelection(pageIndex, positionInPage);
        notifyGridAdapters();
    }

    /**
     * Hides the count list first, then checks that both a receiver and a gift exist. If either is
     * missing, it shows a toast and posts no request.
     */
    public final void sendGiftToReceiver() {
        if (this.countRecycler.getVisibility() == View.VISIBLE) {
            this.countRecycler.setVisibility(View.GONE);
        }
        if (this.receiverSlide == null && this.receiverUser == null) {
            ToastUtils2.showShortToast(this.context, "您还没有选择送礼对象呢！");
        } else if (this.selectedGift == null) {
            ToastUtils2.showShortToast(this.context, "您还没有选择礼物呢！");
        } else {
            // The button stays disabled until the reply or failure arrives, so a second tap cannot
            // post the same gift twice.
            this.sendButton.setEnabled(false);
            // At most one receiver argument is non-null. For "type_video" receiverId goes in the
            // first argument and the third is null, for "type_user" it is the reverse, and for any
            // other type both are null.
            ApiClient.getInstance().getApiService().sendVideoGift("type_video".equals(this.receiverType) ? Integer.valueOf(this.receiverId) : null, this.selectedGift.gift_id, "type_user".equals(this.receiverType) ? Integer.valueOf(this.receiverId) : null, this.giftCount).enqueue(new Callback<BaseResponse<VideoSendGiftResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<VideoSendGiftResponse>> call, Response<BaseResponse<VideoSendGiftResponse>> response) {
                    VideoSendGiftDialog.this.sendButton.setEnabled(true);
                    if (!(response == null || response.body() == null)) {
                        // State 200 starts the send animation and refreshes the balances and
                        // wealth row from the reply. State 401001 opens the recharge prompt
                        // instead.
                        if (response.body().state == 200) {
                            VideoSendGiftDialog.this.playGiftAnimation(true);
                            VideoSendGiftResponse giftResult = (VideoSendGiftResponse) response.body().data;
                            if (giftResult != null) {
                                if (ValidationUtils.isStringNotEmpty(giftResult.diamond_count)) {
                                    VideoSendGiftDialog.this.diamondCountText.setText(CountFormatter.format(Integer.valueOf(Integer.parseInt(giftResult.diamond_count))));
                                }
                                if (ValidationUtils.isStringNotEmpty(giftResult.bean_count)) {
                                    VideoSendGiftDialog.this.beanCountText.setText(CountFormatter.format(Integer.valueOf(Integer.parseInt(giftResult.bean_count))));
                                }
                                if (ValidationUtils.isStringNotEmpty(giftResult.wealth_upgrade_text)) {
                                    if (ValidationUtils.isStringNotEmpty(giftResult.wealth_level_icon_url)) {
                                        VideoSendGiftDialog.this.updateWealthDisplay(giftResult.wealth_level_icon_url, giftResult.wealth_progress, giftResult.wealth_upgrade_text);
                                    } else {
                                        VideoSendGiftDialog.this.updateWealthDisplay(giftResult.wealth_level_icon, giftResult.wealth_progress, giftResult.wealth_upgrade_text);
                                    }
                                }
                            }
                        } else if (response.body().state == 401001) {
                            VideoSendGiftDialog.this.showConfirmDialog();
                        }
                    }
                    // An error message from the server is shown whatever the state, including
                    // alongside a success.
                    if (response != null && response.body() != null && response.body().data != null && ValidationUtils.isStringNotEmpty(((VideoSendGiftResponse) response.body().data).error_msg)) {
                        ToastUtils2.showShortToast(VideoSendGiftDialog.this.context, ((VideoSendGiftResponse) response.body().data).error_msg);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<VideoSendGiftResponse>> call, Throwable t) {
                    VideoSendGiftDialog.this.sendButton.setEnabled(true);
                    ToastUtils2.showShortToast(VideoSendGiftDialog.this.context, "网络异常，请稍后重试");
                }
            });
        }
    }

    /**
     * Runs the same checks and reply handling as sendGiftToReceiver. The request, however, names
     * the gift and sourceId and passes "1" for its last two arguments instead of receiverId and
     * giftCount.
     */
    public final void sendGiftToSource() {
        if (this.countRecycler.getVisibility() == View.VISIBLE) {
            this.countRecycler.setVisibility(View.GONE);
        }
        if (this.receiverSlide == null && this.receiverUser == null) {
            ToastUtils2.showShortToast(this.context, "您还没有选择送礼对象呢！");
        } else if (this.selectedGift == null) {
            ToastUtils2.showShortToast(this.context, "您还没有选择礼物呢！");
        } else {
            this.sendButton.setEnabled(false);
            ApiClient.getInstance().getApiService().sendVideoGiftDialog(this.selectedGift.gift_id, this.sourceId, "1", "1").enqueue(new Callback<BaseResponse<VideoSendGiftResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<VideoSendGiftResponse>> call, Response<BaseResponse<VideoSendGiftResponse>> response) {
                    VideoSendGiftDialog.this.sendButton.setEnabled(true);
                    if (!(response == null || response.body() == null)) {
                        if (response.body().state == 200) {
                            VideoSendGiftDialog.this.playGiftAnimation(true);
                            VideoSendGiftResponse giftResult = (VideoSendGiftResponse) response.body().data;
                            if (giftResult != null) {
                                if (ValidationUtils.isStringNotEmpty(giftResult.diamond_count)) {
                                    VideoSendGiftDialog.this.diamondCountText.setText(CountFormatter.format(Integer.valueOf(Integer.parseInt(giftResult.diamond_count))));
                                }
                                if (ValidationUtils.isStringNotEmpty(giftResult.bean_count)) {
                                    VideoSendGiftDialog.this.beanCountText.setText(CountFormatter.format(Integer.valueOf(Integer.parseInt(giftResult.bean_count))));
                                }
                                if (ValidationUtils.isStringNotEmpty(giftResult.wealth_upgrade_text)) {
                                    if (ValidationUtils.isStringNotEmpty(giftResult.wealth_level_icon_url)) {
                                        VideoSendGiftDialog.this.updateWealthDisplay(giftResult.wealth_level_icon_url, giftResult.wealth_progress, giftResult.wealth_upgrade_text);
                                    } else {
                                        VideoSendGiftDialog.this.updateWealthDisplay(giftResult.wealth_level_icon, giftResult.wealth_progress, giftResult.wealth_upgrade_text);
                                    }
                                }
                            }
                        } else if (response.body().state == 401001) {
                            VideoSendGiftDialog.this.showConfirmDialog();
                        }
                    }
                    if (response != null && response.body() != null && response.body().data != null && ValidationUtils.isStringNotEmpty(((VideoSendGiftResponse) response.body().data).error_msg)) {
                        ToastUtils2.showShortToast(VideoSendGiftDialog.this.context, ((VideoSendGiftResponse) response.body().data).error_msg);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<VideoSendGiftResponse>> call, Throwable t) {
                    VideoSendGiftDialog.this.sendButton.setEnabled(true);
                    ToastUtils2.showShortToast(VideoSendGiftDialog.this.context, "网络异常，请稍后重试");
                }
            });
        }
    }

    /**
     * Must be set before onCreate, because bindReceiverViews only attaches the listener then.
     */
    public void setSelectReceiverListener(android.view.View.OnClickListener selectReceiverListener) {
        LogUtil.log(this.TAG, "setSelectReceiveUser");
        this.selectReceiverListener = selectReceiverListener;
    }

    public void setShowReceiverSelector(boolean showReceiverSelector) {
        this.showReceiverSelector = showReceiverSelector;
    }

    /**
     * Delivered on the main thread once openDiamondShop has registered the dialog. Reloading the
     * gift data refreshes the balances and rebuilds the pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataDiamondCount(RechargeSuccessEvent event) {
        if (isShowing()) {
            loadGiftInfos();
        }
    }

    /**
     * Clears the highlight on every grid by passing -1, then marks the chosen cell on the chosen
     * page.
     */
    public final void updateGridSelection(Integer pageIndex, int positionInPage) {
        for (GridView grid : this.pageGrids) {
            ((DividerGridView) grid).highlightItem(-1, false);
        }
        ((DividerGridView) this.pageGrids.get(pageIndex)).highlightItem(positionInPage, true);
    }

    /**
     * progress is a fraction that is scaled by 100 and truncated by the int cast, so 0.45 becomes
     * 45 on the bar. The icon is loaded with 0 passed in place of a placeholder resource.
     */
    public final void updateWealthDisplay(String iconUrl, float progress, String upgradeText) {
        ImageLoader.loadImageWithCrossFade(this.context, iconUrl, 0, this.wealthIcon);
        this.wealthText.setText(upgradeText);
        this.wealthBar.setProgress((int) (100.0f * progress));
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    /**
     * Can be called while the dialog is showing, in which case the row is updated at once in
     * selector mode. The name view is null-checked because it is bound only in onCreate.
     */
    public void setReceiverSlide(Slide slide) {
        this.receiverSlide = slide;
        if (this.showReceiverSelector && slide != null) {
            ImageLoader.loadImageLegacyNoTransform(this.context, slide.getUserIconUrl(), R.drawable.ic_user_icon, this.receiverAvatar);
            if (this.receiverNameText != null) {
                this.receiverNameText.setText("送给 " + slide.getUserName());
            }
        }
    }

    /**
     * The id is stored as receiverId, and sendGiftToReceiver places it according to the type.
     */
    public void setReceiverType(String type, int videoId) {
        this.receiverType = type;
        this.receiverId = videoId;
    }

    public void setReceiverUser(User user) {
        this.receiverUser = user;
    }

    /**
     * Only one prompt exists at a time: a new CommonDialog is built only when none exists or the
     * last one has closed. It is made non-cancelable; confirm opens the diamond shop and cancel
     * does nothing.
     */
    public final void showConfirmDialog() {
        if (this.context != null && isShowing()) {
            if (this.confirmDialog == null || !this.confirmDialog.isShowing()) {
                this.confirmDialog = new CommonDialog(this.context);
                this.confirmDialog.setMessage(MyApplication.getToString(R.string.msg_confirm_charge));
                this.confirmDialog.setTitle(MyApplication.getToString(R.string.charge));
                this.confirmDialog.setCancelText(MyApplication.getToString(R.string.cancel));
                this.confirmDialog.setConfirmText(MyApplication.getToString(R.string.confirm));
                this.confirmDialog.setCancelable(false);
                this.confirmDialog.setListener(new CommonDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        VideoSendGiftDialog.this.openDiamondShop();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                this.confirmDialog.show();
            }
        }
    }

    /**
     * Reply of the gift list request. It carries the balances as numeric strings, a wealth block,
     * the route used by the bean balance tap, and the gifts in display order.
     */
    public static class VideoGiftInfos {
        public String wealth_level_icon;
        public String wealth_level_icon_url;
        /**
         * A fraction that updateWealthDisplay multiplies by 100 for the progress bar.
         */
        public float wealth_progress;
        public String wealth_upgrade_text;
        public String diamond_count, bean_count;
        /**
         * Passed as is to UnifyJumpHandler. While it is null, a tap on the bean balance does
         * nothing.
         */
        public Map<?, ?> bean_route;
        public List<VideoGiftItem> gift_list;
    }

    /**
     * One gift cell. isSelect and isLock are client-side flags, set by selectGiftAt and getView
     * respectively.
     */
    public static class VideoGiftItem {
        public static final String KIND_BEAN_GIFT = "bean_gift";
        /**
         * kind is compared with these values to pick the currency icon shown next to the price.
         */
        public static final String KIND_DIAMOND_GIFT = "diamond_gift";
        public boolean isSelect, isLock;
        public String gift_id, icon, kind, lock_icon, name, price, tag_url;
    }

    /**
     * Reply of both send requests. The balance and wealth fields overwrite the displayed values,
     * and a non-empty error_msg is shown as a toast.
     */
    public static class VideoSendGiftResponse {
        public String bean_count;
        public String diamond_count;
        public String error_msg;
        public String food_coupon_count;
        public String wealth_level_icon;
        public String wealth_level_icon_url;
        public float wealth_progress;
        public String wealth_upgrade_text;
    }

    /**
     * One row of the count picker: the number sent and the label shown beside it.
     */
    public class CountItem {
        public String label;
        public int count;

        public CountItem(int count, String label) {
            this.count = count;
            this.label = label;
        }
    }

    /**
     * Lists countItems; tapping a row sets the count used by the next send.
     */
    public class CountGiftAdapter extends RecyclerView.Adapter<CountGiftAdapter.CountGiftViewHolder> {

        public class CountGiftViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
            public TextView countText;
            public TextView labelText;
            public View dividerView;
            public CountItem item;

            public CountGiftViewHolder(View item) {
                super(item);
                this.countText = (TextView) item.findViewById(R.id.count_text);
                this.labelText = (TextView) item.findViewById(R.id.info);
                this.dividerView = item.findViewById(R.id.divider);
                item.setOnClickListener(this);
            }

            public void setItem(CountItem item) {
                this.item = item;
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Hides the list, shows the chosen number in the selector and stores it in
                // giftCount.
                VideoSendGiftDialog.this.countRecycler.setVisibility(View.GONE);
                VideoSendGiftDialog.this.selectedCountText.setText("" + this.item.count);
                VideoSendGiftDialog.this.giftCount = this.item.count;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }

        public CountGiftAdapter() {
        }

        @Override
        public CountGiftAdapter.CountGiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountGiftAdapter.CountGiftViewHolder(LayoutInflater.from(VideoSendGiftDialog.this.context).inflate(R.layout.count_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return VideoSendGiftDialog.this.countItems.size();
        }

        @Override
        public void onBindViewHolder(CountGiftViewHolder holder, int position) {
            // The holder remembers its item so that its click knows which count was chosen. The
            // last row hides its divider.
            CountItem item = (CountItem) VideoSendGiftDialog.this.countItems.get(position);
            holder.setItem(item);
            holder.countText.setText("" + item.count);
            holder.labelText.setText(item.label);
            if (position == VideoSendGiftDialog.this.countItems.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter for one page of gifts. Besides drawing the cells, getView writes isLock on each gift
     * and points giftIconView at the selected cell's icon, so both reflect only cells that have
     * been rendered.
     */
    public class GiftGridAdapter extends BaseAdapter {
        public List<VideoGiftItem> gifts;
        public LayoutInflater inflater = LayoutInflater.from(VideoSendGiftDialog.this.context);

        public class GridItemHolder {
            public ImageView giftIcon, lockIcon, tagIcon;
            public LinearLayout priceLayout;
            public TextView nameText, priceText, badgeText;
        }

        public GiftGridAdapter(List<VideoGiftItem> gifts) {
            this.gifts = gifts;
        }

        @Override
        public int getCount() {
            return this.gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return this.gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            // Standard holder reuse: child views are looked up once per inflated cell and kept in
            // the view's tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.gift_item, parent, false);
                holder = new GridItemHolder();
                holder.giftIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.priceText = (TextView) convertView.findViewById(R.id.price);
                holder.badgeText = (TextView) convertView.findViewById(R.id.badge);
                holder.lockIcon = (ImageView) convertView.findViewById(R.id.room_lock_icon);
                holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout);
                holder.tagIcon = (ImageView) convertView.findViewById(R.id.img_tag);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            VideoGiftItem gift = (VideoGiftItem) this.gifts.get(position);
            // Remember the selected cell's icon as the start point of the fly animation
            if (gift.isSelect) {
                VideoSendGiftDialog.this.giftIconView = holder.giftIcon;
            }
            holder.nameText.setText(gift.name);
            ImageLoader.loadImageWithCrossFade(VideoSendGiftDialog.this.context, gift.icon, (int) R.drawable.ic_default_image, holder.giftIcon);
            // The price is shown with the diamond icon or the bean icon, depending on the gift's
            // kind.
            if (VideoGiftItem.KIND_DIAMOND_GIFT.equals(gift.kind)) {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.badgeText.setVisibility(View.GONE);
                holder.priceText.setText(gift.price);
                Drawable drawRight = MyApplication.getAppContext().getResources().getDrawable(R.drawable.ic_money);
                if (drawRight != null) {
                    // setCompoundDrawables uses the drawable's own bounds, so without setBounds
                    // the icon would draw at zero size.
                    drawRight.setBounds(0, 0, drawRight.getMinimumWidth(), drawRight.getMinimumHeight());
                }
                holder.priceText.setCompoundDrawables(null, null, drawRight, null);
            } else if (VideoGiftItem.KIND_BEAN_GIFT.equals(gift.kind)) {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.badgeText.setVisibility(View.GONE);
                holder.priceText.setText(gift.price);
                Drawable beanDrawable = MyApplication.getAppContext().getResources().getDrawable(R.drawable.ic_bean);
                if (beanDrawable != null) {
                    beanDrawable.setBounds(0, 0, beanDrawable.getMinimumWidth(), beanDrawable.getMinimumHeight());
                }
                holder.priceText.setCompoundDrawables(null, null, beanDrawable, null);
            }
            // tagIcon is never hidden again, so a recycled view may keep an old tag.
            if (ValidationUtils.isStringNotEmpty(gift.tag_url)) {
                ImageLoader.loadImageWithCrossFade(VideoSendGiftDialog.this.context, gift.tag_url, 0, holder.tagIcon);
                holder.tagIcon.setVisibility(View.VISIBLE);
            }
            // A lock icon both shows the price row and marks the gift as locked, which makes the
            // grid's click handler ignore it.
            if (ValidationUtils.isStringNotEmpty(gift.lock_icon)) {
                ImageLoader.loadImageWithCrossFade(VideoSendGiftDialog.this.context, gift.lock_icon, 0, holder.lockIcon);
                holder.priceLayout.setVisibility(View.VISIBLE);
                holder.lockIcon.setVisibility(View.VISIBLE);
                gift.isLock = true;
            } else {
                holder.lockIcon.setVisibility(View.GONE);
                gift.isLock = false;
            }
            return convertView;
        }
    }

    /**
     * The pages are grids built ahead of time. The adapter adds and removes those same instances
     * instead of creating new views.
     */
    public class VideoGiftViewPagerAdapter extends PagerAdapter {
        public List<GridView> pages;

        public VideoGiftViewPagerAdapter(List<GridView> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity is the
            // test.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An out-of-range position returns null and adds nothing to the container.
            View page = (position < 0 || position >= this.pages.size()) ? null : (GridView) this.pages.get(position);
            if (page != null) {
                container.addView(page);
            }
            return page;
        }
    }
}

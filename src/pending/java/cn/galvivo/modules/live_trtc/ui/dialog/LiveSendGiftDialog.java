/*
 * Runs a bottom-sheet dialog for picking and sending items in a live room, with three tabs:
 * regular gifts, guard items and boxes, numbered 0, 1 and 2 by showViewByType. Item data comes as
 * a GiftInfos object, either from the constructor or from the request that getData starts, and
 * refreshUi wraps each list entry in a GiftItemHolder. Each list is then split into pages of
 * eight, and each page becomes one four-column DividerGridView shown by a ViewPager. Given a page
 * key and a position, upGiftDataSet, upGuardDataSet and upBoxDataSet move the selected flag and
 * fill the selected id and object fields, which the send buttons read later. show registers with
 * EventBus and requests fresh data each time it runs, and dismiss unregisters and closes the
 * window only after the slide-out animation has had time to run.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.SendGiftRes;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.modules.live_trtc.bean.GiftInfos;
import cn.galvivo.modules.live_trtc.presenter.gift.BoxTimestampStore;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.net.UserSession;
import cn.galvivo.net.retrofit.ApiClient;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.DividerGridView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EventTracker;
import cn.galvivo.util.ImageLoader;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MessageDialog;
import cn.galvivo.util.StringUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.event.EventStat;

import com.blankj.utilcode.util.SpanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播送礼弹窗
 */
public class LiveSendGiftDialog extends Dialog implements View.OnClickListener {

    /**
     * Log tag passed to every LogUtil.debug call in this dialog and its adapter.
     */
    final String TAG = LiveSendGiftDialog.class.getSimpleName();
    /**
     * Used to inflate cells, load images, show toasts and start other screens, so it must stay
     * valid while the dialog is open.
     */
    Context context;
    TextView diamondText;
    RelativeLayout emptyView;
    ViewPager giftPager;
    ViewPager boxPager;
    ViewPager guardPager;
    LinearLayout giftDots;
    LinearLayout boxDots;
    LinearLayout guardDots;
    private View contentView;
    private ImageView wealthIcon;
    private ProgressBar wealthProgress;
    private TextView wealthText;
    private TextView sendGiftButton;
    private TextView sendBoxButton;
    private TextView sendGuardButton;
    private TextView shopButton;
    private TextView tabGift;
    private TextView tabGuard;
    private TextView tabBox;
    /**
     * Holders for gift_list in server order. refreshUi rebuilds this list, and initGiftItems
     * splits it into giftPages, which shares the same holder objects.
     */
    private List<GiftItemHolder> giftItems = new ArrayList<>();
    /**
     * Guard and box holders, built the same way as giftItems from guardian_list and box_list.
     */
    List<GiftItemHolder> guardItems = new ArrayList<>();
    List<GiftItemHolder> boxItems = new ArrayList<>();
    /**
     * Maps a page index to at most eight holders. LinkedHashMap keeps insertion order, so
     * iterating keySet gives pages 0, 1, 2 in the same order the grids are added. The keys have no
     * gaps, which lets the upXxxDataSet loops call get(k) for k from 0 to size - 1.
     */
    private Map<Integer, List<GiftItemHolder>> giftPages = new LinkedHashMap<>();
    private Map<Integer, List<GiftItemHolder>> guardPages = new LinkedHashMap<>();
    private Map<Integer, List<GiftItemHolder>> boxPages = new LinkedHashMap<>();
    /**
     * One grid per page, so a list index equals a page key. The changeXxxSelectUI methods rely on
     * this when they call get(key).
     */
    private List<GridView> giftGrids = new ArrayList<>();
    private List<GridView> guardGrids = new ArrayList<>();
    private List<GridView> boxGrids = new ArrayList<>();
    /**
     * One adapter per grid. upGiftDataUi, upBoxDataUi and upGuardDataUi notify every adapter in
     * their list so all pages redraw after a selection change.
     */
    private List<GridViewAdapter> giftAdapters = new ArrayList<>();
    private List<GridViewAdapter> boxAdapters = new ArrayList<>();
    private List<GridViewAdapter> guardAdapters = new ArrayList<>();

    /**
     * Data given to the constructor. onCreate draws it if it is not null, and showViewByType reads
     * its guardian_list and box_list to decide whether the empty view shows.
     */
    GiftInfos giftInfos;
    /**
     * Kept across reloads. refreshUi marks the holder with a matching gift_id as selected, so the
     * highlight survives when the list is rebuilt.
     */
    private String selectedGiftId;
    /**
     * Sent by sendBox. refreshUi and initBoxItems match against it to restore the box highlight
     * and the send button's flag text.
     */
    String selectedBoxId;
    /**
     * Stored as text (gift_id + "") by upGuardDataSet, and refreshUi builds the same text form for
     * each guard so the two compare equal.
     */
    private String selectedGuardId;
    /**
     * onClick checks these objects, not the id fields, to decide whether a send can go ahead or a
     * prompt toast is shown instead.
     */
    private GiftInfos.BoxItem selectedBox;
    private GiftInfos.GuradianBean selectedGuardian;
    private GiftInfos.GiftItem selectedGift;

    /**
     * Kept so that a second request while the same prompt is still showing does not open another
     * copy.
     */
    private MessageDialog chargeDialog;
    private MessageDialog vipDialog;
    /**
     * Newest response timestamp applied by upDataGiftList. Replies with an older ts are dropped.
     */
    private long lastTs = 0;
    /**
     * Pairs register with unregister, so calling show twice does not register twice and dismiss
     * without show does not unregister.
     */
    private boolean eventBusRegistered;

    /**
     * Current tab, set by showViewByType: 0 gift, 1 guard, 2 box.
     */
    int giftType = 0;
    private TextView giftTipView;
    private TextView sendTipView;
    private ObjectAnimator giftTipAnimator;
    private ObjectAnimator sendTipAnimator;
    /**
     * Read in initGiftViewPager. When this is true and giftTipShown is false, the bobbing hint
     * over the gift grid starts after the grids are built.
     */
    boolean shouldShowGiftTip;
    boolean giftTipShown;
    /**
     * Set each time the send gift button is tapped.
     */
    boolean sendClicked;
    private View giftContainer;
    private View boxContainer;
    private View guardContainer;
    private View boxRedDot;
    private String roomId;
    private View bubbleView;
    private TextView bubbleText;
    GiftActionListener listener;

    /**
     * Route map from the latest data drawn by refreshUi, passed to UnifyJumpHandler by goShopPage.
     * While it is null, the shop button does nothing.
     */
    private Map<?, ?> mallRoute;

    /**
     * requestWindowFeature must run before content is set, and here it runs in the constructor,
     * before onCreate calls setContentView. roomId is passed to every request this dialog makes.
     */
    public LiveSendGiftDialog(Context context, GiftInfos giftInfos, String roomId) {
        super(context);
        this.context = context;
        this.giftInfos = giftInfos;
        this.roomId = roomId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtil.debug(TAG, "giftInfos=" + giftInfos);
    }

    /**
     * Unregisters from EventBus and stops the gift hint at once, then plays the slide-down
     * animation and runs the real Dialog.dismiss 300 ms later. It uses contentView, which initView
     * sets, so it depends on onCreate having run.
     */
    @Override
    public void dismiss() {
        LogUtil.debug(TAG, "dismiss");
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        if (giftTipAnimator != null) {
            giftTipAnimator.cancel();
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.live_gift_dialog_down_out);
        contentView.startAnimation(animation);
        // The real dismissal is posted to the main handler so the window stays up long enough for
        // the slide-out to be seen. Closing it at once would cut the animation off.
        MyApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveSendGiftDialog.super.dismiss();
            }
        }, 300);
    }

    /**
     * Every click checks login first. A guest is sent to the login screen and no tab switch, send,
     * recharge or shop action runs. A logged-in user gets the action for the clicked view's id.
     */
    @Override
    public void onClick(View view) {

        if (UserSession.isLogin()) {
            switch (view.getId()) {
                case R.id.tab_gift:
                    showViewByType(0);
                    break;
                case R.id.tab_guard:
                    showViewByType(1);
                    break;
                case R.id.tab_box:
                    showViewByType(2);
                    break;
                case R.id.gift_send_gift_button:
                    sendClicked = true;
                    controlShowClickSendPop(false);
                    // A gift of type 300 is not sent. Instead the dialog starts closing and
                    // listener.onPopularityGiftClick runs, which needs setListener to have been
                    // called. Every other gift goes to sendGift, and no selection shows a toast.
                    if (selectedGift!=null){
                        if(selectedGift.type==300){
                            dismiss();
                            listener.onPopularityGiftClick();
                        }else {
                            sendGift();
                        }
                    } else {
                        ToastUtil.show(context, MyApplication.getResString(R.string.select_item));
                    }

                    break;
                case R.id.gift_send_box_button:
                    if (selectedBox != null) {
                        sendBox();
                    } else {
                        ToastUtil.show(context, MyApplication.getResString(R.string.select_item));
                    }
                    break;
                case R.id.gift_send_guard_button:
                    if (selectedGuardian != null) {
                        sendGuard();
                    } else {
                        ToastUtil.show(context, MyApplication.getResString(R.string.select_item));
                    }
                    break;
                // Opens the recharge flow and then records stat event 10030.
                case R.id.gift_recharge:
                    recharge();
                    EventStat.onEvent(10030);
                    break;
                case R.id.gift_shop:
                    goShopPage();
                    break;
            }
        } else {
            RegisterAndLoginActivity.start(context, true, false);
        }
    }

    /**
     * The layout must be set before initView, because every findViewById there looks into it.
     * initView ends on tab 0. Constructor data is drawn at once; with null data the grids stay
     * empty until later data is drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_send_gift);
        initView();
        if (giftInfos != null) {
            refreshUi(giftInfos);
        }
    }


    /**
     * On its first call, super.show triggers onCreate, so contentView exists before the slide-up
     * animation starts. Each later show registers again if needed and requests fresh gift info.
     */
    @Override
    public void show() {
        LogUtil.debug(TAG, "show");
        super.show();
        if (!eventBusRegistered) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.live_gift_dialog_up_in);
        contentView.startAnimation(animation);

        getData();
    }

    /**
     * Delivered on the main thread for each BuyVipSuccessEvent posted while registered, which is
     * between show and dismiss. It requests the gift info again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDateGiftInfo(BuyVipSuccessEvent buyVipSuccessEvent) {
        LogUtil.debug(TAG, "upDateGiftInfo,buyVipSuccessEvent=" + buyVipSuccessEvent);
        getData();
    }

    /**
     * Selects the tab label for the given type and shows only the matching pager, send button, dot
     * row and container. The gift tab always hides emptyView. The guard and box tabs show it when
     * giftInfos is null or their list is empty. Example: type 2 with an empty box_list shows
     * boxPager and emptyView together. Any other value only changes giftType.
     */
    final void showViewByType(int type) {
        LogUtil.debug(TAG, "showViewByType,giftType=" + type);
        giftType = type;
        switch (type) {
            case 0:
                tabGift.setSelected(true);
                tabBox.setSelected(false);
                tabGuard.setSelected(false);
                giftPager.setVisibility(View.VISIBLE);
                boxPager.setVisibility(View.GONE);
                guardPager.setVisibility(View.GONE);
                sendGiftButton.setVisibility(View.VISIBLE);
                sendBoxButton.setVisibility(View.GONE);
                sendGuardButton.setVisibility(View.GONE);
                giftDots.setVisibility(View.VISIBLE);
                boxDots.setVisibility(View.GONE);
                guardDots.setVisibility(View.GONE);
                giftContainer.setVisibility(View.VISIBLE);
                boxContainer.setVisibility(View.GONE);
                guardContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case 1:
                tabGift.setSelected(false);
                tabBox.setSelected(false);
                tabGuard.setSelected(true);
                giftPager.setVisibility(View.GONE);
                boxPager.setVisibility(View.GONE);
                guardPager.setVisibility(View.VISIBLE);
                sendGiftButton.setVisibility(View.GONE);
                sendBoxButton.setVisibility(View.GONE);
                sendGuardButton.setVisibility(View.VISIBLE);
                giftDots.setVisibility(View.GONE);
                boxDots.setVisibility(View.GONE);
                guardDots.setVisibility(View.VISIBLE);
                giftContainer.setVisibility(View.GONE);
                boxContainer.setVisibility(View.GONE);
                guardContainer.setVisibility(View.VISIBLE);
                if (giftInfos != null && StringUtil.isNotEmpty(giftInfos.guardian_list)) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                tabGift.setSelected(false);
                tabBox.setSelected(true);
                tabGuard.setSelected(false);
                giftPager.setVisibility(View.GONE);
                boxPager.setVisibility(View.VISIBLE);
                guardPager.setVisibility(View.GONE);
                sendGiftButton.setVisibility(View.GONE);
                sendBoxButton.setVisibility(View.VISIBLE);
                sendGuardButton.setVisibility(View.GONE);
                giftDots.setVisibility(View.GONE);
                boxDots.setVisibility(View.VISIBLE);
                guardDots.setVisibility(View.GONE);
                giftContainer.setVisibility(View.GONE);
                boxContainer.setVisibility(View.VISIBLE);
                guardContainer.setVisibility(View.GONE);
                if (giftInfos != null && StringUtil.isNotEmpty(giftInfos.box_list)) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            default:
        }
    }

    /**
     * Builds one grid per entry of boxPages in key order, each with its own adapter over that
     * page's holder list. It then installs a new pager adapter and goes back to page 0. Within
     * each page, the first holder still flagged selected gets its grid highlight back.
     */
    private void initBoxViewPager() {
        LogUtil.debug(TAG, "initBoxViewPager");
        boxGrids.clear();
        boxAdapters.clear();
        for (Integer key : boxPages.keySet()) {
            GridView tempView = new DividerGridView(context);
            GridViewAdapter adapter = new GridViewAdapter(boxPages.get(key));
            tempView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Four columns with at most eight items per page gives two rows per page.
            int columnCount = 4;
            tempView.setNumColumns(columnCount);
            tempView.setOnItemClickListener(new BoxItemClickListener(this));
            boxGrids.add(tempView);
            boxAdapters.add(adapter);

            List<GiftItemHolder> list = boxPages.get(key);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).selected) {
                    ((DividerGridView)tempView).setItemSelected(i, true);
                    break;
                }
            }
        }
        LiveGiftViewPagerAdapter adapter = new LiveGiftViewPagerAdapter(boxGrids);
        boxPager.setAdapter(adapter);
        boxPager.setCurrentItem(0);
    }

    /**
     * Splits giftItems into pages of eight and adds one dot for each new page. The dot row is
     * cleared first, so a reload does not double the dots, and it shows only when there are more
     * than eight items, which means more than one page.
     */
    private void initGiftItems() {
        LogUtil.debug(TAG, "initGiftItem");
        if (giftItems.size() <= 8) {
            giftDots.setVisibility(View.GONE);
            giftDots.removeAllViews();
        } else {
            giftDots.setVisibility(View.VISIBLE);
            giftDots.removeAllViews();
        }

        giftPages.clear();
        for (int i = 0; i < giftItems.size(); i++) {
            GiftItemHolder item = giftItems.get(i);

            // Integer division gives the page. Example: with 17 items, indexes 0 to 7 go to page
            // 0, 8 to 15 go to page 1, and 16 goes alone to page 2, so three dots are added.
            int page = i / 8;
            if (giftPages.get(page) == null) {
                List<GiftItemHolder> size = new ArrayList<GiftItemHolder>();
                size.add(item);
                giftPages.put(page, size);
                addGiftDot(page);
            } else {
                giftPages.get(page).add(item);
            }
        }
        initGiftViewPager();
    }

    /**
     * Same grid building as initBoxViewPager for gifts. After that, it may start the gift hint.
     */
    private void initGiftViewPager() {
        LogUtil.debug(TAG, "initGiftViewPager");
        giftGrids.clear();
        giftAdapters.clear();
        for (Integer key : giftPages.keySet()) {
            GridView tempView = new DividerGridView(context);
            GridViewAdapter adapter = new GridViewAdapter(giftPages.get(key));
            tempView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            int columnCount = 4;
            tempView.setNumColumns(columnCount);
            tempView.setOnItemClickListener(new GiftItemClickListener(this));
            giftGrids.add(tempView);
            giftAdapters.add(adapter);

            List<GiftItemHolder> list = giftPages.get(key);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).selected) {
                    ((DividerGridView)tempView).setItemSelected(i, true);
                    break;
                }
            }
        }
        LiveGiftViewPagerAdapter adapter = new LiveGiftViewPagerAdapter(giftGrids);
        giftPager.setAdapter(adapter);
        giftPager.setCurrentItem(0);
        // The hint starts only when the host asked for it through setShouldShowGiftTip and
        // giftTipShown is still false.
        if(shouldShowGiftTip&&!giftTipShown){
            controlShowClickGiftPop(true);
        }
    }

    /**
     * Same paging as initGiftItems, applied to guardItems, guardPages and guardDots.
     */
    private void initGuardItems() {
        LogUtil.debug(TAG, "initGuardItem");
        if (guardItems.size() <= 8) {
            guardDots.setVisibility(View.GONE);
            guardDots.removeAllViews();
        } else {
            guardDots.setVisibility(View.VISIBLE);
            guardDots.removeAllViews();
        }

        guardPages.clear();
        for (int i = 0; i < guardItems.size(); i++) {
            GiftItemHolder item = guardItems.get(i);

            int page = i / 8;
            if (guardPages.get(page) == null) {
                List<GiftItemHolder> size = new ArrayList<GiftItemHolder>();
                size.add(item);
                guardPages.put(page, size);
                addGuardDot(page);
            } else {
                guardPages.get(page).add(item);
            }
        }
        initGuardViewPager();
    }

    /**
     * Same grid building as initBoxViewPager, applied to guard pages, with guard click listeners.
     */
    private void initGuardViewPager() {
        LogUtil.debug(TAG, "initGuardViewPager");
        guardGrids.clear();
        guardAdapters.clear();
        for (Integer key : guardPages.keySet()) {
            GridView tempView = new DividerGridView(context);
            GridViewAdapter adapter = new GridViewAdapter(guardPages.get(key));
            tempView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            int columnCount = 4;
            tempView.setNumColumns(columnCount);
            tempView.setOnItemClickListener(new GuardItemClickListener(this));
            guardGrids.add(tempView);
            guardAdapters.add(adapter);

            List<GiftItemHolder> list = guardPages.get(key);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).selected) {
                    ((DividerGridView)tempView).setItemSelected(i, true);
                    break;
                }
            }
        }
        LiveGiftViewPagerAdapter adapter = new LiveGiftViewPagerAdapter(guardGrids);
        guardPager.setAdapter(adapter);
        guardPager.setCurrentItem(0);
    }

    /**
     * Sets up the window and then binds every view and click listener. It ends with
     * showViewByType(0), so the gift tab is the first one shown, which is why the guard send
     * button is hidden here.
     */
    private void initView() {
        LogUtil.debug(TAG, "initView");

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                // A dim amount of 0 leaves the screen behind the sheet undarkened. The width is
                // the full screen width, and with BOTTOM gravity the dialog sits along the lower
                // edge.
                lp.dimAmount = 0;
                lp.width = MyApplication.getScreenBounds().width();
                dialogWindow.setAttributes(lp);
            }
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setBackgroundDrawableResource(R.drawable.common_dialog_fullscreen_bg);
        }
        wealthIcon = (ImageView) findViewById(R.id.gift_wealth_icon);
        wealthProgress = (ProgressBar) findViewById(R.id.gift_wealth_progress);
        wealthText = (TextView) findViewById(R.id.gift_wealth_text);

        contentView = findViewById(R.id.gift_content);
        giftTipView = (TextView) findViewById(R.id.gift_tip);
        sendTipView = (TextView) findViewById(R.id.gift_send_gift_button_text);
        diamondText = (TextView) findViewById(R.id.tv_diamond_count);
        emptyView = (RelativeLayout) findViewById(R.id.gift_view_empty);
        //充值按钮
        View rechargeButton = findViewById(R.id.gift_recharge);
        rechargeButton.setOnClickListener(this);
        //商城按钮
        shopButton = (TextView) findViewById(R.id.gift_shop);
        shopButton.setOnClickListener(this);

        tabGift = (TextView) findViewById(R.id.tab_gift);
        tabGuard = (TextView) findViewById(R.id.tab_guard);
        tabBox = (TextView) findViewById(R.id.tab_box);
        tabGift.setOnClickListener(this);
        tabGuard.setOnClickListener(this);
        tabBox.setOnClickListener(this);

        giftPager = (ViewPager) findViewById(R.id.gift_pager);
        boxPager = (ViewPager) findViewById(R.id.gift_box_pager);
        guardPager = (ViewPager) findViewById(R.id.gift_guard_pager);

        giftDots = (LinearLayout) findViewById(R.id.gift_patch);
        boxDots = (LinearLayout) findViewById(R.id.gift_box_patch);
        guardDots = (LinearLayout) findViewById(R.id.gift_guard_patch);



        sendGiftButton = (TextView) findViewById(R.id.gift_send_gift_button);
        sendBoxButton = (TextView) findViewById(R.id.gift_send_box_button);
        sendGuardButton = (TextView) findViewById(R.id.gift_send_guard_button);
        sendGiftButton.setOnClickListener(this);
        sendBoxButton.setOnClickListener(this);
        sendGuardButton.setOnClickListener(this);
        sendGuardButton.setVisibility(View.GONE);
        giftContainer = findViewById(R.id.gift_lay);
        boxContainer = findViewById(R.id.gift_box_lay);
        guardContainer = findViewById(R.id.gift_guard_lay);
        boxRedDot = findViewById(R.id.red_dot);
        // Each pager gets its own page-change listener, holding this dialog.
        giftPager.addOnPageChangeListener(new GiftPageChangeListener(this));
        boxPager.addOnPageChangeListener(new BoxPageChangeListener(this));
        guardPager.addOnPageChangeListener(new GuardPageChangeListener(this));

        bubbleView = findViewById(R.id.bubble_view);
        bubbleText = (TextView) findViewById(R.id.bubble_text);

        showViewByType(0);
    }

    /**
     * Tells the listener first, if one is set. The diamond goods screen then opens either way,
     * with "live_diamond" as its source text.
     */
    final void recharge() {
        LogUtil.debug(TAG, "recharge");
        if (listener != null) {
            listener.onRecharge();
        }
        DiamondGoodsActivity.start(context, "live_diamond");
    }

    /**
     * Posts roomId and selectedBoxId. onClick calls this only after it finds selectedBox set, and
     * upBoxDataSet fills both fields together.
     */
    private void sendBox() {
        LogUtil.debug(TAG, "sendBox");
        ApiClient.getInstance().getService().sendBox(roomId, selectedBoxId)
                .enqueue(new SendBoxCallback(this));
    }

    /**
     * Sends the gift with the current room and selected gift id. An empty id gives the select-item
     * toast instead of a request.
     */
    private void sendGift() {
        LogUtil.debug(TAG, "sendGift");
        if (StringUtil.isNotEmpty(selectedGiftId)) {
            ApiClient.getInstance().getService().sendGift("" + roomId, selectedGiftId)
                    .enqueue(new SendGiftCallback(this));
        } else {
            ToastUtil.show(context, MyApplication.getResString(R.string.select_item));
        }
    }

    /**
     * Guard items go through the same sendGift endpoint as regular gifts, using the guard's id in
     * text form, but with their own callback.
     */
    private void sendGuard() {
        LogUtil.debug(TAG, "sendGuard");
        if (StringUtil.isNotEmpty(selectedGuardId)) {
            ApiClient.getInstance().getService().sendGift("" + roomId, selectedGuardId)
                    .enqueue(new SendGuardCallback(this));
        } else {
            ToastUtil.show(context, MyApplication.getResString(R.string.select_item));
        }
    }

    /**
     * Does nothing when context is null or this dialog is not showing. It creates a new prompt
     * only when none is showing, so repeated calls do not stack prompts. The prompt cannot be
     * cancelled, so it closes only through its buttons.
     */
    final void showBuyVipDialog() {
        LogUtil.debug(TAG, "showBuyVipDialog");

        if (context == null) return;

        if (!isShowing()) return;

        if (vipDialog == null || !vipDialog.isShowing()) {
            vipDialog = new MessageDialog(context);
            vipDialog.setMessage("这是米果超级会员专属礼物\n立即开通使用该礼物？");
            vipDialog.setTitle(MyApplication.getResString(R.string.recharge_admire));
            vipDialog.setCancelText(MyApplication.getResString(R.string.cancel));
            vipDialog.setConfirmText(MyApplication.getResString(R.string.determine));
            vipDialog.setCancelable(false);
            vipDialog.setOnButtonClickListener(new BuyVipDialogListener(this));
            vipDialog.show();
        }
    }

    /**
     * Same guards and one-at-a-time rule as showBuyVipDialog, for the not-enough-diamonds prompt.
     */
    final void showChargeDialog() {
        LogUtil.debug(TAG, "showChargeDialog");

        if (context == null) {
            return;
        }

        if (!isShowing()) return;

        if (chargeDialog == null || !chargeDialog.isShowing()) {
            chargeDialog = new MessageDialog(context);
            chargeDialog.setMessage(MyApplication.getResString(R.string.diamond_insufficient));
            chargeDialog.setTitle(MyApplication.getResString(R.string.recharge_admire));
            chargeDialog.setCancelText(MyApplication.getResString(R.string.cancel));
            chargeDialog.setConfirmText(MyApplication.getResString(R.string.determine));
            chargeDialog.setCancelable(false);
            chargeDialog.setOnButtonClickListener(new ChargeDialogListener(this));
            chargeDialog.show();
        }
    }

    /**
     * Redraws every box page, because a selection on one page can clear a flag on another.
     */
    private void upBoxDataUi() {
        LogUtil.debug(TAG, "upBoxDataUi");
        for (int i = 0; i < boxAdapters.size(); i++) {
            boxAdapters.get(i).notifyDataSetChanged();
        }

    }

    private void upGiftDataUi() {
        LogUtil.debug(TAG, "upGiftDataUi");
        for (int i = 0; i < giftAdapters.size(); i++) {
            giftAdapters.get(i).notifyDataSetChanged();
        }
    }

    private void upGuardDataUi() {
        LogUtil.debug(TAG, "upGuardDataUi");
        for (int i = 0; i < guardAdapters.size(); i++) {
            guardAdapters.get(i).notifyDataSetChanged();
        }
    }

    /**
     * Requests gift info for this room. The response is handled by GiftInfoCallback.
     */
    private void getData() {
        LogUtil.debug(TAG, "getData");
        ApiClient.getInstance().getService().getGiftInfo(roomId + "")
                .enqueue(new GiftInfoCallback(this));
    }

    /**
     * Creates one 6 dp square dot for a guard page. Page 0 starts with the selected drawable and
     * every later page with the plain one.
     */
    private void addGuardDot(int pos) {
        LogUtil.debug(TAG, "addGuard,index=" + pos);
        ImageView dot = new ImageView(context);
        int size = AppUtil.dp2px(6);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
        dot.setLayoutParams(lp);
        if (pos == 0) {
            dot.setBackgroundResource(R.drawable.dot_select);
        } else {
            dot.setBackgroundResource(R.drawable.dot);
        }
        guardDots.addView(dot);
    }

    /**
     * Draws a GiftInfos object onto the dialog. A null argument closes the dialog. An empty
     * diamond_count shows 0. Each list is rebuilt only when it is non-empty, so if new data has an
     * empty list, the previous holders and grids for that tab stay on screen.
     */
    private void refreshUi(GiftInfos giftInfos) {
        LogUtil.debug(TAG, "refreshUi,giftInfos=" + giftInfos);
        if (giftInfos != null) {
            // mallRoute is set before the null check and is left unchanged when the argument is
            // null.
            mallRoute = giftInfos.mall_route;
        }
        if (giftInfos == null) {
            dismiss();
            return;
        }
        if (!TextUtils.isEmpty(giftInfos.diamond_count)) {
            diamondText.setText(giftInfos.diamond_count);
        } else {
            diamondText.setText("0");
        }
        ImageLoader.loadImage(context, giftInfos.wealth_level_icon, 0, wealthIcon);
        // The progress value is scaled by 100 and truncated. Example: a wealth_progress of 0.456
        // gives 45.
        wealthProgress.setProgress((int) (giftInfos.wealth_progress * 100));
        wealthText.setText(giftInfos.wealth_upgrade_text);

        // Each holder list is cleared inside its own list check, before the new holders are
        // appended, so a reload does not duplicate them.
        if (StringUtil.isNotEmpty(giftInfos.gift_list)) {
            giftItems.clear();
            for (GiftInfos.GiftItem item : giftInfos.gift_list) {
                GiftItemHolder itemHolder = new GiftItemHolder();
                itemHolder.giftItem = item;
                itemHolder.type = 0;
                // Restores the earlier selection by id. If that gift is no longer in the list, no
                // holder is marked, but selectedGiftId and selectedGift keep their old values.
                if (StringUtil.isNotEmpty(selectedGiftId) && item.gift_id.equals(selectedGiftId)) {
                    itemHolder.selected = true;
                }
                giftItems.add(itemHolder);
            }
            initGiftItems();

        }

        if (StringUtil.isNotEmpty(giftInfos.box_list)) {
            boxItems.clear();
            for (GiftInfos.BoxItem item : giftInfos.box_list) {
                GiftItemHolder itemHolder = new GiftItemHolder();
                itemHolder.boxItem = item;
                itemHolder.type = 2;
                if (selectedBoxId != null && item.box_id.equals(selectedBoxId)) {
                    itemHolder.selected = true;
                }
                boxItems.add(itemHolder);
            }
            initBoxItems();
            // Hides the empty view as soon as a box list loads, whichever tab is showing.
            emptyView.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(giftInfos.guardian_list)) {
            guardItems.clear();
            for (GiftInfos.GuradianBean item : giftInfos.guardian_list) {
                GiftItemHolder itemHolder = new GiftItemHolder();
                itemHolder.guardItem = item;
                itemHolder.type = 1;
                // The id is turned into text the same way upGuardDataSet stores it, so the two
                // compare equal.
                if (selectedGuardId != null && (item.gift_id + "").equals(selectedGuardId)) {
                    itemHolder.selected = true;
                }
                guardItems.add(itemHolder);
            }
            initGuardItems();
            emptyView.setVisibility(View.GONE);
        }
        // If banner exists but has no url, the banner view is hidden. If banner itself is null,
        // the banner view keeps its previous state.
        if (giftInfos.banner != null) {
            ImageView banner = (ImageView) findViewById(R.id.gift_banner);
            if (giftInfos.banner.banner_url != null) {
                banner.setVisibility(View.VISIBLE);
                ImageLoader.loadBannerImage(context, giftInfos.banner.banner_url, 0, banner);
                banner.setOnClickListener(new BannerClickListener(this, giftInfos));
            } else {
                banner.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Wraps one entry from any of the three lists. type tells which field is set: giftItem for 0,
     * guardItem for 1 and boxItem for 2, while the other two stay null. selected drives the
     * highlight and pulse. locked is written only when GridViewAdapter.getView draws a gift cell,
     * so a gift counts as locked only once its cell has been drawn.
     */
    public static class GiftItemHolder {
        public GiftInfos.GiftItem giftItem;
        public GiftInfos.BoxItem boxItem;
        public GiftInfos.GuradianBean guardItem;
        public boolean selected;
        public boolean locked = false;
        public int type = 0;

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

    /**
     * The listener is called without a null check on the type 300 gift path in onClick.
     */
    public void setListener(GiftActionListener listener) {
        this.listener = listener;
    }

    /**
     * Read when the gift grids are built, so it should be set before the gift data is drawn for
     * the hint to start then.
     */
    public void setShouldShowGiftTip(boolean shouldShowGiftTip) {
        this.shouldShowGiftTip = shouldShowGiftTip;
    }

    /**
     * Reads the stored box timestamp, saves the new one, and shows the red dot only when the new
     * value is strictly greater than the old one. Example: stored 100 and new 120 shows the dot
     * and stores 120, and a later call with 120 hides it.
     */
    private void refreshBoxRedDot(GiftInfos giftInfos) {
        if (giftInfos == null) return;

        Long last = BoxTimestampStore.getBoxTs();
        BoxTimestampStore.saveBoxTs(giftInfos.box_ts);
        if (giftInfos.box_ts > last) {
            boxRedDot.setVisibility(View.VISIBLE);
        } else {
            boxRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the highlight on every guard grid by passing -1, then highlights position on the grid
     * at index key. This relies on guardGrids being in page-key order.
     */
    private void changeGuardSelectUI(Integer key, int position) {
        LogUtil.debug(TAG, "changeGuardSelectUI,key=" + key + ",index=" + position);

        for (GridView grid : guardGrids) {
            ((DividerGridView) grid).setItemSelected(-1, false);
        }

        ((DividerGridView)guardGrids.get(key)).setItemSelected(position, true);

    }

    /**
     * Sends the same gift info request as getData, but a different callback handles the response.
     */
    public void updateDiamondCount() {
        LogUtil.debug(TAG, "upDataDiamondCount");
        ApiClient.getInstance().getService().getGiftInfo(roomId + "")
                .enqueue(new DiamondCountCallback(this));
    }

    private void addBoxDot(int pos) {
        LogUtil.debug(TAG, "addBoxDot,index=" + pos);
        ImageView dot = new ImageView(context);
        int size = AppUtil.dp2px(6);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
        dot.setLayoutParams(lp);
        if (pos == 0) {
            dot.setBackgroundResource(R.drawable.dot_select);
        } else {
            dot.setBackgroundResource(R.drawable.dot);
        }
        boxDots.addView(dot);
    }

    /**
     * Hooks for the host. onRecharge runs before the diamond screen opens. onPopularityGiftClick
     * runs after the dialog starts closing for a type 300 gift.
     */
    public interface GiftActionListener {

        void onRecharge();

        void onPopularityGiftClick();
        void onGiftSelected(int type, String id);

    }

    /**
     * An inner class so it can use the dialog's context. It holds the page's list itself, the same
     * object stored in the page map, so a flag change shows after notifyDataSetChanged.
     */
    public class GridViewAdapter extends BaseAdapter {
        private List<GiftItemHolder> items;
        private LayoutInflater inflater = LayoutInflater.from(context);

        public GridViewAdapter(List<GiftItemHolder> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Reuses convertView through the holder stored in its tag. On each bind it sends a
         * tracking event, starts or stops the selection pulse, and then fills the fields for the
         * item's type.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_gift, parent, false);
                holder = new GridViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_gift_icon);
                holder.name = (TextView) convertView.findViewById(R.id.item_gift_name);
                holder.price = (TextView) convertView.findViewById(R.id.item_gift_price);
                holder.freeOrNum = (TextView) convertView.findViewById(R.id.item_gift_free_or_num);
                holder.tagIcon = (ImageView) convertView.findViewById(R.id.item_gift_tag);
                holder.lockLayout = (LinearLayout) convertView.findViewById(R.id.item_gift_lock_layout);
                holder.lockIcon = (ImageView) convertView.findViewById(R.id.item_gift_lock);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            GiftItemHolder ih = items.get(pos);
            LogUtil.debug(TAG, "GridViewAdapter,getView,giftItemHolder=" + ih);
            // Sent on every bind, so each notify or redraw of a cell sends the event again.
            // placeId is the position within the page, not within the whole list, and giftID is
            // added only for type 0.
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", UserSession.getUserId() + "");
            params.put("placeId", pos + "");
            if (ih.type == 0) {
                params.put("giftID", ih.giftItem.gift_id + "");
            }
            EventTracker.track(52701002, params);

            // If a pulse is already running on this holder, it is kept rather than restarted. An
            // unselected cell cancels its pulse and drops it, so a recycled view does not keep
            // pulsing.
            if (ih.selected) {
                if (holder.animator == null || !holder.animator.isRunning()) {
                    holder.animator = ValueAnimator.ofFloat(1f, 1.2f);
                    holder.animator.addUpdateListener(new SelectAnimUpdateListener(this,holder));
                    holder.animator.addListener(new SelectAnimListener(this,holder));
                    holder.animator.setDuration(1000);
                    // A repeat count of -1 is ValueAnimator.INFINITE. With REVERSE, the value goes
                    // from 1 up to 1.2 and back, taking 1000 ms each way.
                    holder.animator.setRepeatCount(-1);
                    holder.animator.setRepeatMode(ValueAnimator.REVERSE);
                    holder.animator.start();
                }
            } else {
                if (holder.animator != null) {
                    holder.animator.cancel();
                    holder.animator = null;
                }

            }

            // Views are recycled, so each type must set every field it owns. A gift with no
            // lock_icon hides lockLayout, and a box with a null num hides freeOrNum.
            if (ih.type == 0 && ih.giftItem != null) {
                if (!TextUtils.isEmpty(ih.giftItem.name)) {
                    holder.name.setText(ih.giftItem.name);
                }

                ImageLoader.loadImage(context, ih.giftItem.icon_2, R.drawable.default_item, holder.icon);
                // A type 300 gift shows a fixed label with color #FFC36E in place of a price or
                // free count.
                if (ih.giftItem.type != 300) {
                    // A positive free count replaces the price with the fixed text followed by the
                    // count, in #8BFF71. Otherwise the price shows and the free label is hidden.
                    if (ih.giftItem.available_free_count > 0) {
                        holder.price.setVisibility(View.GONE);
                        holder.freeOrNum.setVisibility(View.VISIBLE);
                        holder.freeOrNum.setText("免费" + ih.giftItem.available_free_count);
                        holder.freeOrNum.setTextColor(Color.parseColor("#8BFF71"));
                    } else {
                        holder.price.setVisibility(View.VISIBLE);
                        holder.freeOrNum.setVisibility(View.GONE);
                        holder.price.setText(ih.giftItem.price);
                    }
                } else {
                    holder.price.setVisibility(View.GONE);
                    holder.freeOrNum.setVisibility(View.VISIBLE);
                    holder.freeOrNum.setText("攒人气");
                    holder.freeOrNum.setTextColor(Color.parseColor("#FFC36E"));
                }
                if (StringUtil.isNotEmpty(ih.giftItem.tag_url)) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(context, ih.giftItem.tag_url, 0, holder.tagIcon);
                } else {
                    holder.tagIcon.setVisibility(View.GONE);
                }

                // A non-empty lock_icon shows the lock overlay and sets ih.locked, which
                // upGiftDataSet reads to refuse the selection.
                if (StringUtil.isNotEmpty(ih.giftItem.lock_icon)) {
                    holder.lockLayout.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(context, ih.giftItem.lock_icon, 0, holder.lockIcon);
                    ih.locked = true;
                } else {
                    holder.lockLayout.setVisibility(View.GONE);
                    ih.locked = false;
                }
            }

            // Boxes never lock and never show a price. Only num is shown, in #FFC36E, when it is
            // present.
            if (ih.type == 2 && ih.boxItem != null) {
                holder.lockLayout.setVisibility(View.GONE);
                ih.locked = false;
                if (!TextUtils.isEmpty(ih.boxItem.name)) {
                    holder.name.setText(ih.boxItem.name);
                }

                ImageLoader.loadImage(context, ih.boxItem.icon, R.drawable.default_item, holder.icon);
                holder.price.setVisibility(View.GONE);
                if (ih.boxItem.num != null) {
                    holder.freeOrNum.setVisibility(View.VISIBLE);
                    holder.freeOrNum.setText(ih.boxItem.num);
                    holder.freeOrNum.setTextColor(Color.parseColor("#FFC36E"));
                } else {
                    holder.freeOrNum.setVisibility(View.GONE);
                }
                if (StringUtil.isNotEmpty(ih.boxItem.tag_url)) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(context, ih.boxItem.tag_url, 0, holder.tagIcon);
                } else {
                    holder.tagIcon.setVisibility(View.GONE);
                }
            }

            // Guards never lock. Their price or free-count logic is the same as for regular gifts.
            if (ih.type == 1 && ih.guardItem != null) {
                holder.lockLayout.setVisibility(View.GONE);
                ih.locked = false;
                if (!TextUtils.isEmpty(ih.guardItem.name)) {
                    holder.name.setText(ih.guardItem.name);
                }

                ImageLoader.loadImage(context, ih.guardItem.icon, R.drawable.default_item, holder.icon);
                holder.price.setVisibility(View.GONE);
                if (ih.guardItem.available_free_count > 0) {
                    holder.price.setVisibility(View.GONE);
                    holder.freeOrNum.setVisibility(View.VISIBLE);
                    holder.freeOrNum.setText("免费" + ih.guardItem.available_free_count);
                    holder.freeOrNum.setTextColor(Color.parseColor("#8BFF71"));
                } else {
                    holder.price.setVisibility(View.VISIBLE);
                    holder.freeOrNum.setVisibility(View.GONE);
                    holder.price.setText(ih.guardItem.price);
                }
                if (StringUtil.isNotEmpty(ih.guardItem.tag_url)) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(context, ih.guardItem.tag_url, 0, holder.tagIcon);
                } else {
                    holder.tagIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Caches a cell's child views. animator is stored so that a rebind of a selected cell does
         * not start a second pulse on top of the first.
         */
        public class GridViewHolder {
            ImageView icon;
            private TextView name;
            private TextView price;
            private TextView freeOrNum;
            private ImageView tagIcon;
            private LinearLayout lockLayout;
            private ImageView lockIcon;
            private ValueAnimator animator;

        }
    }

      /**
       * Each page is a GridView. instantiateItem adds that view and returns it, so
       * isViewFromObject only has to compare identity. The list passed in is the dialog's grid
       * list, which is cleared and refilled before each new adapter is set.
       */
      public static class LiveGiftViewPagerAdapter extends PagerAdapter {
        private List<GridView> pages;

        public LiveGiftViewPagerAdapter(List<GridView> pages) {
            this.pages = pages;
        }

        /**
         * Removes the page view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)   {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)    {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Hiding uses INVISIBLE, so the hint keeps its layout space and nothing around it moves.
     */
    private void controlShowClickGiftPop(boolean show) {
        LogUtil.debug(TAG, "controlShowClickGiftPop,show=" + show);
        if (show) {
            giftTipView.setVisibility(View.VISIBLE);
            // The hint bobs 15 px down and back every 800 ms without end. Hiding it cancels the
            // last animator. Showing it again cancels the previous animator first.
            if (giftTipAnimator != null) {
                giftTipAnimator.cancel();
            }
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofFloat(giftTipView, "translationY", 0,15)
                    .setDuration(800);
            giftTipAnimator = objectAnimator;
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
            objectAnimator.start();
        } else {
            giftTipView.setVisibility(View.INVISIBLE);
            if(giftTipAnimator!=null){
                giftTipAnimator.cancel();
            }
        }
    }

    /**
     * Marks only the holder at key and position as selected across all box pages and clears every
     * other flag. It records that box's id and object for sending and puts its flag text on the
     * send button. Example: key 1 and position 3 select the twelfth box overall, index 1 * 8 + 3 =
     * 11.
     */
    final void upBoxDataSet(Integer key, int position) {
        LogUtil.debug(TAG, "upBoxDataSet,key=" + key + ",index=" + position);
        for (int k = 0; k < boxPages.size(); k++) {
            List<GiftItemHolder> list = boxPages.get(k);
            for (int p = 0; p < list.size(); p++) {
                GiftItemHolder ih = list.get(p);
                // key is an Integer compared with an int, so it is unboxed and compared by value.
                if (key == k && p == position) {
                    ih.selected = true;
                    selectedBoxId = ih.boxItem.box_id;
                    selectedBox = ih.boxItem;
                    sendBoxButton.setText(ih.boxItem.flag);

                } else {
                    ih.selected = false;
                }
            }
        }
        changeBoxSelectUI(key, position);
        upBoxDataUi();
    }

    /**
     * Same highlight reset as changeGuardSelectUI, applied to the box grids.
     */
    private void changeBoxSelectUI(Integer key, int position) {
        LogUtil.debug(TAG, "changeBoxSelectUI,key=" + key + ",index=" + position);
        for (GridView grid : boxGrids) {
            ((DividerGridView) grid).setItemSelected(-1, false);
        }

        ((DividerGridView)boxGrids.get(key)).setItemSelected(position, true);
    }


    /**
     * Same selection walk as upBoxDataSet, applied to guard pages. It stores the id as text and
     * leaves the send button's text unchanged.
     */
    final void upGuardDataSet(Integer key, int position) {
        LogUtil.debug(TAG, "upGuardDataSet,key=" + key + ",index=" + position);
        for (int k = 0; k < guardPages.size(); k++) {
            List<GiftItemHolder> list = guardPages.get(k);
            for (int p = 0; p < list.size(); p++) {
                GiftItemHolder ih = list.get(p);
                if (key == k && p == position) {
                    ih.selected = true;
                    selectedGuardId = ih.guardItem.gift_id + "";
                    selectedGuardian = ih.guardItem;

                } else {
                    ih.selected = false;
                }
            }
        }
        changeGuardSelectUI(key, position);
        upGuardDataUi();
    }


    /**
     * Hides the bubble when bubble_text is empty. Otherwise it builds the text from bubble_text,
     * bubble_link_text and the color #EDBE41 with SpanUtils, and sets a click handler for this
     * gift.
     */
    private void showGiftBubble(GiftInfos.GiftItem giftItem) {
        LogUtil.debug(TAG, "showGiftBubble,giftItem=" + giftItem);
        if (TextUtils.isEmpty(giftItem.bubble_text)) {
            bubbleView.setVisibility(View.GONE);
            return;
        }
        bubbleView.setVisibility(View.VISIBLE);
        String text = giftItem.bubble_text;
        String linkText = giftItem.bubble_link_text;

        SpannableStringBuilder builder = new SpanUtils()
                .a(text)
                .a(linkText)
                .a(Color.parseColor("#EDBE41"))
                .a();
        bubbleText.setText(builder);
        bubbleView.setOnClickListener(new GiftBubbleClickListener(this, giftItem));

    }

    /**
     * This returns false without changing any selection when the tapped gift is locked. In that
     * case no selected flag is changed, and the old selectedGiftId and selectedGift stay as they
     * were.
     */
    final boolean upGiftDataSet(Integer key, int position) {
        LogUtil.debug(TAG, "upGiftDataSet,key=" + key + ",index=" + position);
        if (giftPages.get(key).get(position).locked) {
            return false;
        }
        // When the tap is accepted, exactly one holder across all pages ends up selected, and
        // showGiftBubble runs for it so its bubble replaces the previous one.
        for (int k = 0; k < giftPages.size(); k++) {
            List<GiftItemHolder> list = giftPages.get(k);
            for (int p = 0; p < list.size(); p++) {
                GiftItemHolder ih = list.get(p);
                if (key == k && p == position) {
                    if (ih.locked) {
                        return false;
                    } else {
                        ih.selected = true;
                        GiftInfos.GiftItem item = ih.giftItem;
                        selectedGiftId = item.gift_id;
                        selectedGift = item;
                        showGiftBubble(item);
                    }

                } else {
                    ih.selected = false;
                }
            }
        }
        changeGiftSelectUI(key, position);
        upGiftDataUi();
        return true;
    }

    /**
     * Same highlight reset as changeGuardSelectUI, applied to the gift grids.
     */
    private void changeGiftSelectUI(Integer key, int position) {
        LogUtil.debug(TAG, "changeGiftSelectUI,key=" + key + ",index=" + position);
        for (GridView grid : giftGrids) {
            ((DividerGridView) grid).setItemSelected(-1, false);
        }

        ((DividerGridView)giftGrids.get(key)).setItemSelected(position, true);
    }

    /**
     * Applies a send response. It ignores a null response, a ts of 0, and any ts older than
     * lastTs, while an equal ts is accepted. Example: with lastTs at 500, a reply with ts 480 is
     * dropped and a reply with ts 520 is applied. Free counts are updated only when both are
     * present, and Integer.parseInt throws if either is not whole-number text.
     */
    private void upDataGiftList(SendGiftRes sendGiftRes) {
        LogUtil.debug(TAG, "upDataGiftList,sendGiftRes=" + sendGiftRes);
        if (sendGiftRes == null) {
            return;
        }
        long ts = sendGiftRes.ts;
        if (ts == 0) {
            return;
        }
        if (ts >= lastTs) {
            lastTs = ts;
        } else {
            return;
        }

        if (!TextUtils.isEmpty(sendGiftRes.diamond_count)) {
            if (diamondText != null) {
                diamondText.setText(sendGiftRes.diamond_count);
            }
        }
        if (TextUtils.isEmpty(sendGiftRes.total_free_count)||TextUtils.isEmpty(sendGiftRes.available_free_count)) {
            return;
        }

        // Updates every holder whose gift_id matches. For each match, it also refreshes the wealth
        // display and redraws all gift grids.
        for (Integer key : giftPages.keySet()) {
            List<GiftItemHolder> items = giftPages.get(key);
            for (GiftItemHolder gift : items) {
                if (gift.giftItem.gift_id.equals(sendGiftRes.gift_id)) {
                    gift.giftItem.total_free_count = Integer.parseInt(sendGiftRes.total_free_count);
                    gift.giftItem.available_free_count = Integer.parseInt(sendGiftRes.available_free_count);
                    ImageLoader.loadImage(context, sendGiftRes.wealth_level_icon, 0, wealthIcon);
                    wealthProgress.setProgress((int) (sendGiftRes.wealth_progress * 100));
                    wealthText.setText(sendGiftRes.wealth_upgrade_text);
                    upGiftDataUi();
                }
            }
        }
    }

    /**
     * Same dot as addGuardDot, added to the gift dot row.
     */
    private void addGiftDot(int pos) {
        LogUtil.debug(TAG, "addGiftDot,index=" + pos);
        ImageView dot = new ImageView(context);
        int size = AppUtil.dp2px(6);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
        dot.setLayoutParams(lp);
        if (pos == 0) {
            dot.setBackgroundResource(R.drawable.dot_select);
        } else {
            dot.setBackgroundResource(R.drawable.dot);
        }
        giftDots.addView(dot);
    }

    /**
     * Before paging, puts the selected box's flag text back on the send button. Then it pages
     * boxItems in groups of eight, the same way initGiftItems does for gifts.
     */
    final void initBoxItems() {
        LogUtil.debug(TAG, "initBoxItem");
        if (boxItems.size() <= 8) {
            boxDots.setVisibility(View.GONE);
            boxDots.removeAllViews();
        } else {
            boxDots.setVisibility(View.VISIBLE);
            boxDots.removeAllViews();
        }
        for (GiftItemHolder gih : boxItems) {
            // Only a non-empty flag replaces the button text, so otherwise the previous text
            // stays.
            if (gih.boxItem != null && gih.boxItem.box_id != null && gih.boxItem.box_id.equals(selectedBoxId)) {
                if (StringUtil.isNotEmpty(gih.boxItem.flag)) {
                    sendBoxButton.setText(gih.boxItem.flag);
                }
            }
        }
        boxPages.clear();
        for (int i = 0; i < boxItems.size(); i++) {
            GiftItemHolder item = boxItems.get(i);

            int page = i / 8;
            if (boxPages.get(page) == null) {
                List<GiftItemHolder> size = new ArrayList<GiftItemHolder>();
                size.add(item);
                boxPages.put(page, size);
                addBoxDot(page);
            } else {
                boxPages.get(page).add(item);
            }
        }
        initBoxViewPager();
    }

    /**
     * Bobs the send button's hint the same way as the gift hint. onClick hides it on every tap of
     * the send gift button.
     */
    private void controlShowClickSendPop(boolean show) {
        LogUtil.debug(TAG, "controlShowClickSendPop,show=" + show);
        if (show) {
            sendTipView.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofFloat(sendTipView, "translationY", 0,15)
                    .setDuration(800);
            sendTipAnimator = objectAnimator;
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
            objectAnimator.start();
        } else {
            sendTipView.setVisibility(View.INVISIBLE);
            if(sendTipAnimator!=null){
                sendTipAnimator.cancel();
            }
        }
    }

    /**
     * Opens the shop through UnifyJumpHandler using the route from the latest data. With no route
     * yet, the tap does nothing.
     */
    private void goShopPage() {
        LogUtil.debug(TAG, "goShopPage,routeShop=" + mallRoute);
        if (mallRoute != null) {
            UnifyJumpHandler.INS.jump(context, mallRoute, false);
        }
    }
}

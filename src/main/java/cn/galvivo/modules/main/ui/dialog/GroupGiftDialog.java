/*
 * Bottom-positioned dialog for sending a gift to one member of a group. It fetches the gift and
 * bag lists for groupId, shows each list as paged 2×4 grids on two tabs, lets the user choose a
 * receiver and a gift, and posts the send request. The constructor starts the fetch before
 * onCreate has built any views, so the response is kept in giftAndBag and a 500 ms poll applies it
 * once initViews sets ready. Choosing a gift on one tab clears the selection on the other tab. A
 * successful send reloads the data without animation, and dismiss disposes every pending request
 * or timer.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiClient;

import app.richtext.RichTextHelper;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.group.activity.GeneralGroupDetailActivity;
import cn.galvivo.modules.im.model_view.LiveModelViewFansGroupSelectSendGiftTargetDialog;
import cn.galvivo.modules.im.model_view.SendGiftTargetParam;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.main.model.bean.GiftAndBagBean;
import cn.galvivo.modules.main.model.bean.GroupSendBagGiftBean;
import cn.galvivo.modules.main.model.bean.GroupSendNormalGiftBean;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.modules.main.ui.adapter.BagGiftAdapter;
import cn.galvivo.modules.main.ui.adapter.NormalGiftAdapter;
import cn.galvivo.modules.main.utils.HorizontalPageLayoutManager;
import cn.galvivo.modules.main.utils.PagingScrollHelper;
import cn.galvivo.modules.main.utils.TwoColorCircleNavigator;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.SelectedBoldTitleView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import view.pager.CarouselAdapter;
import view.pager.PageChangeListener;
import view.pager.PageScrollListener;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import kotlin.Unit;

public class GroupGiftDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Prefix for the LogUtil messages written when loading gift data fails.
     */
    public String tag = "GroupGiftDialog--";

    /**
     * Host activity. It is used to start screens, load the avatar, build the target picker and the
     * recharge dialog, and check that the activity is still alive before showing them.
     */
    public Activity activity;

    public TextView targetText;
    public CircleImageView groupAvatar;
    public TextView diamondsText;
    public TextView beansText;
    public TextView sendButton;
    /**
     * Null until a receiver is passed to the five-argument constructor or chosen in the target
     * picker. While it is null, onSendClicked refuses to send, and initViews shows the prompt text
     * instead of a name.
     */
    public String receiverId;
    public String receiverName;
    public String receiverAvatar;
    public String groupId;

    /**
     * Written by each successful load and set back to null by changeGroup. The refresh, the click
     * handlers and markBagNewItemRead all read from it.
     */
    public GiftAndBagBean giftAndBag; // 服务器拉取的礼物和背包数据

    public ViewPager pager;
    /**
     * Page views in tab order: index 0 is the gift grid and index 1 is the bag grid. The tab
     * titles and the position check in onPageSelected rely on this order.
     */
    public List<View> pages;
    public View normalPageView;
    public View bagPageView;
    public NormalGiftAdapter normalGiftAdapter;
    public BagGiftAdapter bagGiftAdapter;
    public RecyclerView normalGiftList;
    public RecyclerView bagGiftList;
    public MagicIndicator normalIndicator;
    public MagicIndicator bagIndicator;
    public View normalEmptyView;
    public View bagEmptyView;
    public ImageView bagNewIcon;

    /**
     * Right-hand gap in pixels that both grid item decorations give every cell except the last in
     * each row of four.
     */
    public int itemSpacing = AppUtil.dp2px(9f);

    /**
     * Created on the first tap on the target text and reused after that.
     */
    public LiveModelViewFansGroupSelectSendGiftTargetDialog targetDialog; // 选择粉丝群成员对话框
    /**
     * Handles for the data request, the readiness poll and the two send requests. dismiss disposes
     * all four so that no callback touches the views after the dialog closes.
     */
    public Disposable giftDataDisposable;
    public Disposable timerDisposable;
    public Disposable normalSendDisposable;
    public Disposable bagSendDisposable;

    /**
     * Set to true only at the end of initViews. The poll started by loadGiftData checks it on the
     * main thread before touching any view, because the data can arrive before onCreate has run.
     */
    public volatile boolean ready = false;
    public TextView groupFundText;
    public FrameLayout pageContainer;

    /**
     * Becomes true only after the server accepts the clear-new-item call. Until then, each switch
     * to the bag tab can send that call again.
     */
    public boolean bagNewItemRead;

    public CommonDialog confirmDialog = null;

    /**
     * Clears the window background, so nothing is drawn until initViews sets the gift background.
     * It then starts the data load at once, which is why the result has to wait for ready.
     */
    public GroupGiftDialog(@NonNull Activity activity, String groupId) {
        super(activity);
        this.activity = activity;
        this.groupId = groupId;
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // 加载礼物数据
        loadGiftData(true);

    }

    /**
     * Same as the two-argument form, but with a receiver already chosen. The fields are assigned
     * after the load has started, and they are still set before onCreate reads receiverId.
     */
    public GroupGiftDialog(Activity activity, String groupId, String receiverId,
                           String receiverName, String receiverAvatar) {
        this(activity, groupId);
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.receiverAvatar = receiverAvatar;
    }

    /**
     * Called from onCreate after setContentView, so each findViewById here resolves against the
     * dlg_group_gift layout. It ends by setting ready, which lets a pending poll fill in the data.
     */
    public final void initViews() {
        // 设置位置
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // A dim amount of 0 leaves the screen behind the dialog undimmed, and the width is set
            // to the full screen width reported by MyApplication.
            lp.dimAmount = 0f;  // set transparent
            lp.gravity = Gravity.BOTTOM;
            lp.width = MyApplication.getScreenSize().width();
            window.setAttributes(lp);
        }
        groupFundText = (TextView) findViewById(R.id.group_fund_text);
        groupFundText.setOnClickListener(this);
        pageContainer = (FrameLayout) findViewById(R.id.page_container);
        pageContainer.setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.pager);
        // initPager has to run before initTabs, because initTabs adds a page-change listener to
        // the adapter-backed pager.
        initPager();
        initTabs();
        // bagNewIcon is looked up after initTabs has registered its listener. It is assigned
        // before the user can switch pages, so the listener finds it.
        bagNewIcon = (ImageView) findViewById(R.id.bag_new_icon);

        groupAvatar = (CircleImageView) findViewById(R.id.group_avatar);
        targetText = (TextView) findViewById(R.id.target_text);
        targetText.setOnClickListener(this);

        // 显示收礼人
        if (receiverId != null) {
            showReceiver();
        } else {
            showTargetPrompt();
        }

        diamondsText = (TextView) findViewById(R.id.diamonds_text);
        beansText = (TextView) findViewById(R.id.beans_text);

        sendButton = (TextView) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        // Set only after every view field used by refreshGiftViews and showLoadError has been
        // assigned.
        ready = true;
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_gift_bg);
    }

    /**
     * Inflates both grid pages and serves them from the fixed pages list. The adapter adds a page
     * view to the container when it is instantiated and removes it when it is destroyed, so the
     * same two views are reused.
     */
    public final void initPager() {
        pages = new ArrayList<>();
        initNormalPage();
        initBagPage();
        pages.add(normalPageView);
        pages.add(bagPageView);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                // A position outside the list returns null and adds nothing to the container.
                if (position >= 0 && position < pages.size()) {
                    view = pages.get(position);
                }
                if (view != null) {
                    container.addView(view);
                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

    }

    /**
     * Builds the two-tab title strip above the pager. Tapping a title switches the pager, and a
     * page change moves the line indicator and, for the bag tab, clears the new-item badge.
     */
    public final void initTabs() {
        List<String> titles = new ArrayList<>(2);
        titles.add("礼物");
        titles.add("背包");

        final MagicIndicator indicator = (MagicIndicator) findViewById(R.id.tab_indicator);

        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdapter(new CarouselAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public PageChangeListener createPageListener(Context context) {
                LinePagerIndicator pagerIndicator = new LinePagerIndicator(activity);
                pagerIndicator.setMode(2);
                pagerIndicator.setLineWidth(AppUtil.dp2px(12f));
                pagerIndicator.setColors(Color.BLACK);
                pagerIndicator.setRoundRadius(AppUtil.dp2px(16f));
                pagerIndicator.setYOffset(AppUtil.dp2px(5f));
                pagerIndicator.setLineHeight(AppUtil.dp2px(3f));
                return pagerIndicator;
            }

            @Override
            public PageScrollListener createScrollCallback(Context context, final int index) {
                SelectedBoldTitleView commonPagerTitleView = new SelectedBoldTitleView(context);
                commonPagerTitleView.setNormalColor(Color.parseColor("#999999"));
                commonPagerTitleView.setSelectedColor(Color.parseColor("#181818"));
                commonPagerTitleView.setTextSize(16f);
                commonPagerTitleView.setPadding(AppUtil.dp2px(8f), 0, AppUtil.dp2px(8f), 0);
                commonPagerTitleView.setText(titles.get(index));
                // Tapping a title only changes the pager. The indicator then follows through the
                // page-change listener added below.
                commonPagerTitleView.setOnClickListener(view -> {
                    pager.setCurrentItem(index);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                return commonPagerTitleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        LinearLayout container = commonNavigator.getTitleContainer();
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The divider reports a width of 0, so the middle dividers take up no horizontal space
        // between titles.
        container.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return 0;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Scrolled is called with an offset of 0, so the indicator jumps to the chosen tab
                // instead of following the drag.
                indicator.onPageSelected(position);
                indicator.onPageScrolled(position, 0, 0);
                // Position 1 is the bag page. Its badge is hidden locally right away, whether or
                // not the server call that follows succeeds.
                if (position == 1) {
                    bagNewIcon.setVisibility(View.GONE);
                    markBagNewItemRead(); // 标记已点击
                }
            }
        });
    }

    /**
     * Each grid shows 2×4 cells, and the divisor of 8 in updateNormalIndicator depends on that
     * size. PagingScrollHelper reports page changes, which move the dot indicator below the grid.
     */
    public final void initNormalPage() {
        normalPageView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.fragment_gift, pageContainer, false);
        normalGiftList = (RecyclerView) normalPageView.findViewById(R.id.gift_grid_view);

        HorizontalPageLayoutManager horizontalPageLayoutManager = new HorizontalPageLayoutManager(2, 4);
        normalGiftList.setLayoutManager(horizontalPageLayoutManager);

        normalGiftAdapter = new NormalGiftAdapter();
        normalGiftList.setAdapter(normalGiftAdapter);

        normalGiftList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Every fourth cell in layout order has no right gap. For example, position 5
                // gives 5 % 4 = 1 and gets itemSpacing, while position 7 gives 3 and gets 0.
                if (position % 4 != 3) {
                    outRect.right = itemSpacing;
                } else {
                    outRect.right = 0;
                }
            }
        });

        // Selecting a normal gift clears any bag selection, so at most one list holds a selection
        // after a tap.
        normalGiftAdapter.setListener((index, gift) -> onNormalGiftSelected(index, gift));

        PagingScrollHelper scrollHelper = new PagingScrollHelper();
        scrollHelper.setUpRecyclerView(normalGiftList);
        scrollHelper.updateLayoutManager();
        scrollHelper.scrollToPosition(0);
        normalIndicator = (MagicIndicator) normalPageView.findViewById(R.id.page_indicator);
        // The indicator is looked up before this listener is set, so the first page callback finds
        // it.
        scrollHelper.setOnPageChangeListener(page -> onNormalPageSelected(page));

        normalEmptyView = normalPageView.findViewById(R.id.tipsTextView);
    }

    /**
     * Moves the gift-page dots to pageIndex with no scroll offset.
     */
    private void onNormalPageSelected(int pageIndex) {
        normalIndicator.onPageSelected(pageIndex);
        normalIndicator.onPageScrolled(pageIndex, 0, 0);
    }

    /**
     * Mirrors initNormalPage for the bag list. The only difference is that a selection here resets
     * the normal gift adapter.
     */
    public final void initBagPage() {
        bagPageView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.fragment_gift, pageContainer, false);
        bagGiftList = (RecyclerView) bagPageView.findViewById(R.id.gift_grid_view);

        HorizontalPageLayoutManager horizontalPageLayoutManager = new HorizontalPageLayoutManager(2, 4);
        bagGiftList.setLayoutManager(horizontalPageLayoutManager);

        bagGiftAdapter = new BagGiftAdapter();

        // Listener for bag picks. It is set before the adapter is attached.
        bagGiftAdapter.setOnGiftSelectListener((index, gift) -> onBagGiftSelected(index, gift));

        // set adapter
        bagGiftList.setAdapter(bagGiftAdapter);

        // 设置item之间的间隔
        bagGiftList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Same rule as the gift grid: positions 3, 7, 11 and so on get no right gap.
                if (position % 4 != 3) {
                    outRect.right = itemSpacing;
                } else {
                    outRect.right = 0;
                }
            }
        });

        PagingScrollHelper scrollHelper = new PagingScrollHelper();
        scrollHelper.setUpRecyclerView(bagGiftList);
        scrollHelper.updateLayoutManager();
        scrollHelper.scrollToPosition(0);
        bagIndicator = (MagicIndicator) bagPageView.findViewById(R.id.page_indicator);

        scrollHelper.setOnPageChangeListener(page -> onBagPageSelected(page));

        bagEmptyView = bagPageView.findViewById(R.id.tipsTextView);

    }

    /**
     * Moves the bag-page dots to the given page with no scroll offset.
     */
    private void onBagPageSelected(int page) {
        bagIndicator.onPageSelected(page);
        bagIndicator.onPageScrolled(page, 0, 0);
    }

    @Override
    public String getTitle() {
        return "群送礼弹窗";
    }

    /**
     * Shows the chosen receiver's name and avatar, with a default header image used as the
     * placeholder.
     */
    public final void showReceiver() {
        targetText.setText(receiverName);
        groupAvatar.setVisibility(View.VISIBLE);
        ImageLoader.loadImageUrl(activity, receiverAvatar, R.drawable.ic_default_header_s, groupAvatar);
    }

    /**
     * Used when no receiver is known. The avatar is hidden and the text asks the user to pick a
     * recipient.
     */
    public final void showTargetPrompt() {
        targetText.setText("选择赠送对象");
        groupAvatar.setVisibility(View.GONE);
    }

    /**
     * Fetches both lists on the io scheduler and handles the result on the main thread.
     * needAnimation is passed to the normal gift adapter: true for a first or changed-group load,
     * and false after a send.
     */
    public final void loadGiftData(boolean needAnimation) {
        ApiClient.getInstance().getOrCreateApiService()
                .getGroupGiftData(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<GiftAndBagBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        giftDataDisposable = d;
                    }

                    @Override
                    public void onSuccess(BaseResponse<GiftAndBagBean> response) {
                        // A response with no data is treated the same as a network error.
                        if (response != null && response.data != null) {
                            giftAndBag = response.data;
                            // 轮询直到控件初始化完成后再刷新
                            if (timerDisposable != null) {
                                timerDisposable.dispose();
                            }
                            // The first tick fires at once. If the views are not ready, it retries
                            // every 500 ms, and the poll disposes itself on the first tick that
                            // finds ready true.
                            timerDisposable = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(aLong -> refreshGiftViews(needAnimation, aLong));
                        } else {
                            LogUtil.log(tag, "getGroupGiftData mGiftAndBagBean = null");
                            showLoadError();
                        }
                    }

                    // Runs on the main thread on each tick. It does nothing until ready, then
                    // fills both grids, the badge, both balances and the group fund, and stops the
                    // timer.
                    private void refreshGiftViews(boolean needAnimation, Long aLong) throws Exception {
                        if (ready) {
                            updateNormalGifts(needAnimation);
                            updateBagGifts();
                            // A bag_new_item value of 1 shows the badge. A reload after a send
                            // reads the fresh value, so the badge can reappear.
                            bagNewIcon.setVisibility(giftAndBag.bag_new_item == 1 ? View.VISIBLE : View.GONE);
                            diamondsText.setText(giftAndBag.diamonds_count);
                            diamondsText.setOnClickListener(GroupGiftDialog.this);
                            beansText.setText(giftAndBag.beans_count);
                            beansText.setOnClickListener(GroupGiftDialog.this);
                            // group_fund is set only when present, so a null value keeps whatever
                            // text the view already had.
                            if (giftAndBag.group_fund != null) {
                                groupFundText.setText(giftAndBag.group_fund);
                            }
                            timerDisposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.log(tag, "getGroupGiftData mGiftAndBagBean = null");
                        showLoadError();
                    }
                });
    }

    /**
     * Shows the toast, and updates the list and empty views only once initViews has run.
     */
    public final void showLoadError() {
        // The toast is shown even when the views do not exist yet.
        ToastUtils2.showShortToast("出现异常");
        if (!ready) {
            return;
        }
        normalGiftList.setVisibility(View.INVISIBLE);
        normalEmptyView.setVisibility(View.VISIBLE);

        bagGiftList.setVisibility(View.INVISIBLE);
        bagEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty or missing list shows the empty view and keeps the grid invisible. The existing
     * normal selection is left as it is.
     */
    public final void updateNormalGifts(boolean needAnimation) {
        if (giftAndBag != null && giftAndBag.gift != null && giftAndBag.gift.size() != 0) {
            normalEmptyView.setVisibility(View.GONE);
            normalGiftList.setVisibility(View.VISIBLE);
            normalGiftAdapter.setGifts(giftAndBag.gift, needAnimation);
            // The dot indicator is rebuilt after the adapter receives the new list, so the page
            // count matches the data just shown.
            updateNormalIndicator();
        } else {
            normalEmptyView.setVisibility(View.VISIBLE);
            normalGiftList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the gift grid, an empty bag also clears the bag selection.
     */
    public final void updateBagGifts() {
        if (giftAndBag != null && giftAndBag.bag != null && giftAndBag.bag.size() != 0) {
            bagEmptyView.setVisibility(View.GONE);
            bagGiftList.setVisibility(View.VISIBLE);
            bagGiftAdapter.setGifts(giftAndBag.bag);
            updateBagIndicator();
        } else {
            bagEmptyView.setVisibility(View.VISIBLE);
            bagGiftList.setVisibility(View.INVISIBLE);
            bagGiftAdapter.clearSelection();
        }

    }

    /**
     * Keeps the two tabs exclusive: a normal pick clears the bag selection and notifies its list.
     */
    private void onNormalGiftSelected(int index, GiftAndBagBean.NormalGift gift) {
        if (bagGiftAdapter != null) {
            bagGiftAdapter.clearSelectionAndNotify();
        }
    }

    /**
     * The reverse case: a bag pick resets the normal selection.
     */
    private void onBagGiftSelected(int index, GiftAndBagBean.BagGift gift) {
        if (normalGiftAdapter != null) {
            normalGiftAdapter.resetSelection();
        }
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The group fund text closes this dialog before opening the group detail screen, with a
        // flag asking it to scroll to the bottom. A tap on the page container outside the panel
        // also dismisses.
        switch (v.getId()) {
            case R.id.group_fund_text:
                dismiss();
                Intent intent = new Intent(activity, GeneralGroupDetailActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("scroll_bottom", true);
                activity.startActivity(intent);

                break;
            case R.id.target_text:
                showSelectTargetDialog();
                break;
            case R.id.diamonds_text:
                // The balance taps use the routes from the last load. They do nothing until the
                // first response has arrived.
                if (giftAndBag != null) {
                    UnifyJumpHandler.INS.jump(activity, giftAndBag.diamond_route, false);
                }
                break;
            case R.id.beans_text:
                if (giftAndBag != null) {
                    UnifyJumpHandler.INS.jump(activity, giftAndBag.bean_route, false);
                }
                break;
            case R.id.send_button:
                // The send button is disabled through the helper before the send checks run,
                // including when a check rejects the send with a toast.
                RichTextHelper.disableViewTemporarily(sendButton);
                onSendClicked();
                break;
            case R.id.page_container:
                dismiss();
                break;
            default:
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Checks run in this order: receiver, then any selection, then the normal gift before the bag
     * gift. If both adapters report a selection, the normal gift is sent.
     */
    public final void onSendClicked() {
        GiftAndBagBean.NormalGift normalGift = normalGiftAdapter != null ? normalGiftAdapter.getSelectedGift() : null;
        GiftAndBagBean.BagGift bagGift = bagGiftAdapter != null ? bagGiftAdapter.getCurrentGift() : null;
        if (receiverId == null) {
            ToastUtils2.showShortToast("请选择收礼人");
        } else if (normalGift == null && bagGift == null) {
            ToastUtils2.showShortToast("没有选中的礼物");
        } else if (normalGift != null) {
            sendNormalGift();
        } else {
            sendBagGift();
        }
    }

    public final void sendNormalGift() {
        // The selection is read again here, because this method can be called directly without
        // going through onSendClicked.
        if (normalGiftAdapter == null || normalGiftAdapter.getSelectedGift() == null) {
            return;
        }
        ApiClient.getInstance()
                .getOrCreateApiService()
                .sendGroupNormalGift(new GroupSendNormalGiftBean(normalGiftAdapter.getSelectedGift().id, receiverId, groupId, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        normalSendDisposable = d;
                    }

                    @Override
                    public void onSuccess(BaseResponse<EmptyResponse> response) {
                        int state = response.state;
                        // 200 shows success and reloads the lists without animation. 401001 opens
                        // the recharge prompt. 401002 shows the server message, or a generic
                        // failure text when the message is empty. Any other state is ignored.
                        if (state == 200) {
                            ToastUtils2.showShortToast(activity, "赠送礼物成功");
                            loadGiftData(false); // reload the gift data
                        } else if (state == 401001) {
                            showRechargeDialog();
                        } else if (state == 401002) {
                            if (ValidationUtils.isStringNotEmpty(response.msg)) {
                                ToastUtils2.showShortToast(response.msg);
                            } else {
                                ToastUtils2.showShortToast("赠送礼物失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showShortToast("赠送礼物失败");
                    }
                });
    }

    /**
     * Same flow as sendNormalGift, but for the selected bag item. For state 401002 it always shows
     * the generic failure text and does not use the server message.
     */
    public final void sendBagGift() {
        if (bagGiftAdapter == null || bagGiftAdapter.getCurrentGift() == null) {
            return;
        }
        ApiClient.getInstance()
                .getOrCreateApiService()
                .sendGroupBagGift(new GroupSendBagGiftBean(bagGiftAdapter.getCurrentGift().id, receiverId, groupId, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        bagSendDisposable = d;
                    }

                    @Override
                    public void onSuccess(BaseResponse<EmptyResponse> response) {
                        int state = response.state;
                        if (state == 200) {
                            ToastUtils2.showShortToast(activity, "赠送礼物成功");
                            loadGiftData(false); // reload the gift data
                        } else if (state == 401001) {
                            showRechargeDialog();
                        } else if (state == 401002) {
                            ToastUtils2.showShortToast("赠送礼物失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showShortToast("赠送礼物失败");
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置content view
        setContentView(R.layout.dlg_group_gift);

        // 初始化控件和事件
        initViews();

    }

    /**
     * Page count is the gift count divided by 8, rounded up. For example, 9 gifts give 9 / 8 =
     * 1.125, which ceil turns into 2 pages, and 8 gifts give exactly 1 page.
     */
    public final void updateNormalIndicator() {
        if (giftAndBag.gift == null || giftAndBag.gift.size() == 0) {
            return;
        }
        int numberOfPages = (int) Math.round(Math.ceil(giftAndBag.gift.size() * 1.0 / 8.0));
        setupPageIndicator(normalIndicator, numberOfPages);

    }

    /**
     * Uses the same rounding as updateNormalIndicator, applied to the bag list: 17 items give
     * ceil(2.125) = 3 pages.
     */
    public final void updateBagIndicator() {
        if (giftAndBag.bag == null || giftAndBag.bag.size() == 0) {
            return;
        }
        int numberOfPages = (int) Math.round(Math.ceil(giftAndBag.bag.size() * 1.0 / 8.0));
        setupPageIndicator(bagIndicator, numberOfPages);
    }

    public final void setupPageIndicator(final MagicIndicator indicator, final int numberOfPages) {

        // With one page or none, no dot indicator is set up and the indicator is hidden.
        if (numberOfPages <= 1) {
            indicator.setVisibility(View.INVISIBLE);
            return;
        }
        // A new navigator is built on every refresh, so the dot count always equals numberOfPages
        // from the latest data.
        indicator.setVisibility(View.VISIBLE);

        TwoColorCircleNavigator commonNavigator = new TwoColorCircleNavigator(getContext(),
                Color.parseColor("#e6e6e6"), Color.parseColor("#666666"));
        commonNavigator.setCircleCount(numberOfPages);
        commonNavigator.setCircleColor(Color.parseColor("#e6e6e6"));
        commonNavigator.setRadius(AppUtil.dp2px(3f));
        commonNavigator.setCircleSpacing(AppUtil.dp2px(6f));

        indicator.setNavigator(commonNavigator);
    }

    /**
     * The picker is built once, using this dialog's activity and groupId, and is shown again on
     * later taps. Its callback routes the chosen member back through onReceiverSelected.
     */
    public final void showSelectTargetDialog() {
        if (targetDialog == null) {
            SendGiftTargetParam param = new SendGiftTargetParam();
            param.setActivity(this.activity);
            param.setGroupId(this.groupId);
            param.setCallback((id, name, avatar) -> onReceiverSelected(id, name, avatar));
            targetDialog = new LiveModelViewFansGroupSelectSendGiftTargetDialog(param);
            targetDialog.init();
        }
        targetDialog.showDialog();
    }

    /**
     * Closes the picker and records the chosen member as the receiver, which allows onSendClicked
     * to pass its first check.
     */
    private Unit onReceiverSelected(String id, String name, String avatar) {
        targetDialog.dismissDialog();
        receiverId = id;
        receiverName = name;
        receiverAvatar = avatar;
        showReceiver();
        return null;
    }

    /**
     * The parent dismiss runs first. Each stored request or timer is then disposed so that late
     * responses cannot update views that are gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (giftDataDisposable != null) {
            giftDataDisposable.dispose();
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (normalSendDisposable != null) {
            normalSendDisposable.dispose();
        }
        if (bagSendDisposable != null) {
            bagSendDisposable.dispose();
        }
    }

    /**
     * Switches the dialog to another group: it drops the cached data, clears both selections,
     * reloads with animation and returns to the gift tab. The chosen receiver is kept.
     */
    public void changeGroup(String groupId) {
        this.groupId = groupId;
        giftAndBag = null;
        if (normalGiftAdapter != null) {
            normalGiftAdapter.clearSelection();
        }
        if (bagGiftAdapter != null) {
            bagGiftAdapter.clearSelection();
        }
        // The reload starts before the tab reset, and the pager check covers a call made before
        // initViews.
        loadGiftData(true);

        if (pager != null) {
            pager.setCurrentItem(0);
        }
    }

    /**
     * The confirm dialog is built once and reused. It cannot be cancelled by back or outside
     * touch, and it is shown only while the host activity is alive.
     */
    public final void showRechargeDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(activity);
            confirmDialog.setMessage(MyApplication.getToString(R.string.dlg_balance));
            confirmDialog.setTitle(MyApplication.getToString(R.string.dlg_balance_title));
            confirmDialog.setCancelText(MyApplication.getToString(R.string.cancel));
            confirmDialog.setConfirmText(MyApplication.getToString(R.string.dlg_balance_confirm));
            confirmDialog.setCancelable(false);
            confirmDialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // The activity is checked again at confirm time, because the tap can come
                    // after the activity has started finishing.
                    if (!ActivityUtils.isActivityAlive(activity)) {
                        return;
                    }
                    // Opens the diamond purchase screen, passing the source string the code
                    // supplies.
                    DiamondGoodsActivity.showActivity(activity, "sendredbag");
                }
            });

        }
        if (ActivityUtils.isActivityAlive(activity)) {
            confirmDialog.show();
        }
    }

    /**
     * Sends the clear call only when the last load flagged a new bag item and no earlier call has
     * succeeded.
     */
    public final void markBagNewItemRead() {
        if (giftAndBag != null && giftAndBag.bag_new_item == 1 && !bagNewItemRead) {
            ApiClient.getInstance()
                    .getOrCreateApiService()
                    .clearBagNewItem()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(BaseResponse<EmptyResponse> response) {
                            // Only a 200 state marks the item as read. Any other state or an error
                            // leaves the flag false, so the next switch to the bag tab tries
                            // again.
                            if (response.state == 200) {
                                bagNewItemRead = true;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }

    }
}

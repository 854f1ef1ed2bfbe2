package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics2.EventTracker;
import feed.callback.MainHotItemsCallback;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.live_trtc.util.ScreenUtil;
import cn.galvivo.modules.main.model.bean.HonorTimeInfo;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.repository.VideoHistoryRepository;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.modules.main.ui.activity.VideoVerifyActivity;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.LabelBean;
import cn.galvivo.ui.activity.OldPhotoQuickRenderVideoActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.view.viewpager.AutoScrollViewPager;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import app.util2.ImageLoader;
import json.JsonUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import app.richtext.RichTextHelper;
import app.stat.DataStatUtil;

/**
 * Feed adapter for the hot channel: one RecyclerView row per MainHot3Bean.ItemsBean, bound by the
 * TYPE_* view type. Several fields are public and are changed between binds, so bind order matters
 * for them.
 */
public class MainHot3SubAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType. There is no 14; onBindViewHolder falls through to
     * default for any id not listed here.
     */
    private static final int TYPE_BANNER_SMALL = 1;
    private static final int TYPE_BANNER_LARGE = 2;
    private static final int TYPE_HORIZONTAL_LIST = 3;
    private static final int TYPE_MEDIA = 4;
    private static final int TYPE_TOPIC = 5;
    private static final int TYPE_TOPIC_ONE_PHOTO = 6;
    private static final int TYPE_TOPIC_TWO_PHOTO = 7;
    private static final int TYPE_TOPIC_THREE_PHOTO = 8;
    private static final int TYPE_TOPIC_FOUR_PHOTO = 9;
    private static final int TYPE_TOPIC_FIVE_PHOTO = 10;
    private static final int TYPE_POETRY = 11;
    private static final int TYPE_ANCHORS = 12;
    private static final int TYPE_SCHOOL = 13;
    private static final int TYPE_TOPIC_GROUP = 15;
    private static final int TYPE_RECRUIT = 16;
    private static final int TYPE_DOUBLE_PHOTO = 17;
    private static final int TYPE_TRAVEL = 18;
    private static final int TYPE_PHOTO_SHOW = 19;
    private static final int TYPE_PRIVATE_ALBUM = 20;
    private static final int TYPE_PHOTO_QUICK_RENDER = 21;

    public Context context;
    public List<MainHot3Bean.ItemsBean> items;
    public FragmentManager fragmentManager;
    public LoadMoreListener loadMoreListener;
    public String channelType;
    /**
     * Unlike guideShown and likeClickEnabled, this flag is not reset by the media bind.
     */
    public boolean autoPlayEnabled2 = true;
    /**
     * Read by the media bind and then forced back to true. Setting it false therefore skips setUp
     * for the next media row bound, and only that one.
     */
    public boolean guideShown = true;
    /**
     * One-shot flag like guideShown. When false, the next media bind keeps the cover and blur
     * images it already has, then the flag goes back to true.
     */
    public boolean likeClickEnabled = true;
    public MainHotItemsCallback dataCallback;

    /**
     * State for the banner rows. The first small-banner row bound fills bannerPager and
     * bannerData; any later one fills the ...Second fields.
     */
    public boolean hasBannerPlayed = false;
    public boolean bannerAutoScrolling = false;
    public AutoScrollViewPager bannerPagerSecond;
    public List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> bannerData;
    public List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> bannerDataSecond;
    public Double longitude;
    public VideoHistoryRepository feedRepository;
    public PopupWindow guideWindow;
    public PopupWindow bubblePopupWindow,homePopupWindow;
    public PopupWindow makePopupWindow;

    /**
     * Overwritten on every media bind. Click listeners on older media rows read this field and not
     * a copy, so they report the params of the last row bound.
     */
    public Map<String, String> statParams;
    public String pageSource;

    public Runnable hidePlayBubbleRunnable;
    public Runnable showPlayBubbleRunnable;
    public Runnable hideGuideRunnable;
    public Runnable showGuideRunnable;
    public Runnable hideHomePopRunnable;
    public Runnable showHomePopRunnable;
    public Runnable hideMakePopRunnable;
    public Runnable showMakePopRunnable;

    public boolean canShowStartVideoBubble = true;
    public AutoScrollViewPager bannerPager;
    public boolean showGuideEnabled = true;
    /**
     * Created on the thread that builds the adapter, so posted runnables run on that thread's
     * Looper.
     */
    public Handler handler = new Handler();
    public boolean pageVisible;

    /**
     * Row holder for a titled horizontal list with an optional right-hand link.
     */
    public class ListSectionHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView rightTitleView;
        public RecyclerView list;

        public ListSectionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            rightTitleView = itemView.findViewById(2131369802);
            list = itemView.findViewById(R.id.list);
        }
    }

    /**
     * Row holder for the travel section: a title, a "more" link and a horizontal list.
     */
    public class TravelHolder extends RecyclerView.ViewHolder{
        public RecyclerView recyclerView;
        public TextView titleView;
        public TextView moreTitleView;
        public RelativeLayout container;

        public TravelHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.list);
            titleView = itemView.findViewById(R.id.tv_title);
            moreTitleView = itemView.findViewById(2131369797);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Topic row holder with a photo grid. photoAdapter is replaced on every bind.
     */
    public class TopicHolder extends TopicBaseHolder {
        public PhotoPreviewAdapter photoAdapter;
        public RecyclerView photoList;

        public TopicHolder(View itemView) {
            super(itemView);

            photoList = itemView.findViewById(R.id.image_list);
        }
    }

    /**
     * Recruit card holder: a highlighted title, a description, a clickable content line and an
     * icon.
     */
    public class RecruitHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView descView;
        public TextView contentView;
        public ImageView iconView;

        public RecruitHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            contentView = itemView.findViewById(2131369678);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Holder for the group section, which pages groups in a ViewPager.
     */
    public class GroupHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView rightTitleView;
        public ViewPager groupViewPager;

        public GroupHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            rightTitleView = itemView.findViewById(R.id.tvRight);
            groupViewPager = itemView.findViewById(R.id.view_pager);
        }
    }

    /**
     * Poetry section holder: a title above a horizontal template list.
     */
    public class PoetryHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView recyclerView;

        public PoetryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131369967);
            recyclerView = itemView.findViewById(R.id.poetry_list);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MainHot3Bean.ItemsBean item = items.get(position);
        MainHot3Bean.ItemsBean.TargetBean target = item.getTarget();
        LogUtil.d("MainHot3SubAdapter---", "target = " + target);
        MainHot3Bean.ItemsBean.UserBean user = item.getUser();
        // Shared stat params for this row. The media cover runnable reads itemId and topicId from
        // this map later, after the bind has finished.
        Map<String, String> params = new HashMap<>();

        if (target != null) {
            params.put("itemId", target.getId() + "");
        }
        params.put("itemType", item.getTarget_type());

        if (user != null) {
            params.put("userId", user.getId() + "");
        }

        params.put("position", position + "");
        // A topic id of 0 is sent as a single space, not "0".
        params.put("topicId", item.getTopic_id() == 0 ? " " : item.getTopic_id() + "");
        params.put("relationship", item.getRelationship() + "");

        LogUtil.d("MainHot3SubAdapter---", "onBindViewHolder type = " + item.getTarget_type() + " position = " + position);

        // These values are only read for the log line below. The media branch reads Settings again
        // itself.
        int newUser = Settings.getInstance().getNewUser();
        boolean isNewUpMove = Settings.getInstance().isUpMove();
        boolean canShow = canShowStartVideoBubble;
        boolean isNewPlayVideo = Settings.getInstance().isPlayVideo();
        MyPreference mPre = MyPreference.INSTANCE;

        LogUtil.d("MainHot3SubAdapter---", "onBindViewHolder, Settings.getInstance().isNewUser() = " + newUser +
                ", Settings.getInstance().isNewUpMove() = " + isNewUpMove +
                ", isCanShowStartVideoBubble = " + canShow +
                ", Settings.getInstance().isNewPlayVideo() = " + isNewPlayVideo +
                ", MyPreference.INSTANCE.isShowHomeMakePop() = " + mPre.isShowHomeMakePop()
        );
        switch (holder.getItemViewType()) {
            case TYPE_BANNER_SMALL:
                // 轮播图
                if (holder instanceof OldFriendBannerHolder) {
                    OldFriendBannerHolder oldFriendBannerHolder = (OldFriendBannerHolder) holder;
                    // The first banner row bound owns bannerPager, and every later one takes
                    // bannerPagerSecond. A recycled first row that binds again lands in
                    // bannerPagerSecond, because bannerPager is never cleared here.
                    if (bannerPager == null) {
                        bannerPager = oldFriendBannerHolder.viewPager;

                    } else {
                        bannerPagerSecond = oldFriendBannerHolder.viewPager;
                    }
                    AutoScrollViewPager autoScrollViewPager = oldFriendBannerHolder.viewPager;
                    // 清空所有的OnPageChangeListener实例
                    autoScrollViewPager.clearOnPageChangeListeners();

                    // 重新设置轮播图的高度
                    ViewGroup.LayoutParams bannerlayoutParams = autoScrollViewPager.getLayoutParams();
                    // The top banner is 116:343 of the content width. Example: on a 1080 px screen
                    // at 3x density, (1080 − 96) × 116 / 343 = 332 px. Other banner rows use a
                    // quarter of the width, which is 246 px here.
                    if (position == 0) {
                        bannerlayoutParams.height = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(32)) * 116 / 343;
                    } else {
                        bannerlayoutParams.height = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(32)) * 1 / 4;
                    }

                    autoScrollViewPager.setLayoutParams(bannerlayoutParams);

                    // 获取轮播图中的全部banner
                    if (bannerData == null) {
                        bannerData = item.getTarget().getBanner_data();
                    } else {
                        bannerDataSecond = item.getTarget().getBanner_data();
                    }
                    List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> list = item.getTarget().getBanner_data();

                    // 为轮播图设置banner图片列表
                    if (CollectionUtils.isEmpty(list)) {
                        oldFriendBannerHolder.viewPager.setVisibility(View.GONE);
                        oldFriendBannerHolder.indicatorLayout.setVisibility(View.GONE);
                    } else {
                        oldFriendBannerHolder.viewPager.setVisibility(View.VISIBLE);
                        // All pages stay alive, so swiping back and forth does not rebuild them.
                        // The interval is 4 s, and the scroll runs at 4× the pager's default
                        // duration.
                        autoScrollViewPager.setOffscreenPageLimit(10);
                        autoScrollViewPager.setInterval(4000);
                        autoScrollViewPager.setScrollDurationFactor(4);
                        autoScrollViewPager.setStopScrollWhenTouch(true);
                        MainHot3BannerAdapter bannerAdapter = new MainHot3BannerAdapter(context, list, channelType);
                        autoScrollViewPager.setAdapter(bannerAdapter);

                        // 设置轮播的默认item
                        autoScrollViewPager.setCurrentItem(0);

                        // 监听页面变化，改变指示器的状态
                        autoScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                oldFriendBannerHolder.indicatorLayout.removeAllViews();
                                // Pages are taken modulo the list size, so a pager adapter with
                                // more pages than banners still maps each page back onto a real
                                // banner.
                                MainHot3Bean.ItemsBean.TargetBean.BannerDataBean itemInfo = list.get(position % list.size());
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("scene_id", "1");
                                params.put("channelType", channelType);
                                params.put("bannerId", "" + itemInfo.getId());
                                params.put("url", itemInfo.getLogo_url());
                                EventTracker.onEvent(52805008, params);

                                // The exposure event is tagged with the banner's own position when
                                // it has one, and with the channel type otherwise.
                                if (ValidationUtils.isStringNotEmpty(itemInfo.getPosition())) {
                                    DataStatUtil.onDataFinderBannerEvent("banner_exp", itemInfo.getPosition(),
                                            itemInfo.getId() + "", itemInfo.getRoute());

                                } else {
                                    DataStatUtil.onDataFinderBannerEvent("banner_exp", channelType,
                                            itemInfo.getId() + "", itemInfo.getRoute());
                                }

                                LogUtil.d("MainHot3SubAdapter---", "onBindViewHolder ,onPageSelected,position" + position);
                                // The dot row is rebuilt for every page change: one red dot for
                                // the current banner and grey dots for the rest.
                                for (int i = 0; i < list.size(); i++) {
                                    View ivPoint = null;
                                    if (i == position % list.size()) {
                                        // 选中状态
                                        ivPoint = LayoutInflater.from(context).inflate(R.layout.selector_indicator_banner_red, oldFriendBannerHolder.indicatorLayout, false);

                                    } else {
                                        // 非选中状态
                                        ivPoint = LayoutInflater.from(context).inflate(R.layout.selector_indicator_banner_grey, oldFriendBannerHolder.indicatorLayout, false);

                                    }
                                    oldFriendBannerHolder.indicatorLayout.addView(ivPoint);
                                }
                            }
                        });

                        oldFriendBannerHolder.indicatorLayout.removeAllViews();
                        for (int j = 0; j < list.size(); j++) {
                            View ivPoint = null;
                            // 0 % size is always 0, so only the first dot is red. The first
                            // banner's exposure events are sent from inside this loop, once for
                            // each bind.
                            if (j == 0 % list.size()) {
                                // 选中状态

                                MainHot3Bean.ItemsBean.TargetBean.BannerDataBean itemInfo = list.get(j % list.size());
                                Map<String, String> params1 = new HashMap<String, String>();
                                params1.put("scene_id", "1");
                                params1.put("channelType", channelType);
                                params1.put("bannerId", "" + itemInfo.getId());
                                params1.put("url", itemInfo.getLogo_url());
                                EventTracker.onEvent(52805008, params1);
                                if (ValidationUtils.isStringNotEmpty(itemInfo.getPosition())) {
                                    DataStatUtil.onDataFinderBannerEvent("banner_exp", itemInfo.getPosition(),
                                            itemInfo.getId() + "", itemInfo.getRoute());

                                } else {
                                    DataStatUtil.onDataFinderBannerEvent("banner_exp", channelType,
                                            itemInfo.getId() + "", itemInfo.getRoute());
                                }
                                LogUtil.d("MainHot3SubAdapter---", "onBindViewHolder ,onPageSelected,position" + j);
                                ivPoint = LayoutInflater.from(context).inflate(R.layout.selector_indicator_banner_red, oldFriendBannerHolder.indicatorLayout, false);

                            } else {
                                // 非选中状态
                                ivPoint = LayoutInflater.from(context).inflate(R.layout.selector_indicator_banner_grey, oldFriendBannerHolder.indicatorLayout, false);
                            }
                            oldFriendBannerHolder.indicatorLayout.addView(ivPoint);

                        }

                        // A single banner has nothing to rotate to, so auto scroll and the dots
                        // are turned off. The flag is only ever set to true here.
                        if (list.size() == 1) {
                            autoScrollViewPager.stopAutoScroll();
                            oldFriendBannerHolder.indicatorLayout.setVisibility(View.GONE);
                        } else {
                            autoScrollViewPager.startAutoScroll();
                            bannerAutoScrolling = true;
                            oldFriendBannerHolder.indicatorLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    //获取老友功能区数据
                    List<MainHot3Bean.ItemsBean.TargetBean.IconBean> iconList = item.getTarget().getIcon_list();

                    // The icon area under the banner is hidden when the server sends no icons.
                    if (CollectionUtils.isEmpty(iconList)) {
                        oldFriendBannerHolder.functionView.setVisibility(View.GONE);
                    } else {
                        String title = item.getTarget().getIcon_title();
                        oldFriendBannerHolder.functionView.setVisibility(View.VISIBLE);
                        oldFriendBannerHolder.functionView.setData(title, iconList);
                    }
                }
                break;
            case TYPE_BANNER_LARGE:
                if (holder instanceof BannerHolder){
                    BannerHolder bannerHolder = (BannerHolder) holder;

                    // 获取大banner中的图片列表
                    List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> topicBannerDataBeans = item.getTarget().getTopic_banner_data();
                    Map<String,String> params1 = new HashMap<>();
                    params1.put("channelType",channelType);

                    // Listeners from a previous bind are cleared first, so that each page change
                    // fires its events only once.
                    bannerHolder.viewPager.clearOnPageChangeListeners();
                    MainHot3TopicViewAdapter adapter = new MainHot3TopicViewAdapter(fragmentManager, topicBannerDataBeans, channelType);
                    bannerHolder.viewPager.setAdapter(adapter);
                    // ViewPager选中页改变时调用
                    bannerHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            bannerHolder.viewPager.requestLayout();
                            LogUtil.d("MainHot3SubAdapter---", "onBindViewHolder position " + position);
                            EventTracker.onEvent(52805014);
                            // In the hot channel, page 0 logs topics 0–2 and any other page logs
                            // topics 4–8. So the list needs at least 9 entries, or get() throws
                            // IndexOutOfBoundsException. Topic 3 is never logged.
                            if ("hot".equals(channelType)) {
                                if (position == 0) {
                                    for (int i = 0; i < 3; i++) {
                                        MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean itemInfo = topicBannerDataBeans.get(i);
                                        params1.put("topicId", itemInfo.getId() + "");
                                        EventTracker.onEvent(52805011, params1);
                                    }
                                } else {
                                    for (int i = 4; i < 9; i++) {
                                        MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean itemInfo = topicBannerDataBeans.get(i);
                                        params1.put("topicId", itemInfo.getId() + "");
                                        EventTracker.onEvent(52805011, params1);
                                    }
                                }

                            }
                            bannerHolder.dotsLayout.removeAllViews();
                            // The dots always assume exactly two pages, whatever the data size is.
                            for (int i = 0; i < 2; i++) {
                                View ivPoint;
                                if (i == position % 2) {
                                    // 选中状态
                                    ivPoint = LayoutInflater.from(context).inflate(R.layout.selector_indicator_super_red, bannerHolder.dotsLayout, false);

                                } else {
                                    // 非选中状态
                                    ivPoint = LayoutInflater.from(context).inflate(R.layout.selector_indicator_super_grey, bannerHolder.dotsLayout, false);

                                }
                                bannerHolder.dotsLayout.addView(ivPoint);
                            }

                        }
                    });

                    bannerHolder.dotsLayout.removeAllViews();
                    for (int i = 0; i < 2; i++) {
                        View ivPoint;
                        if (i == 0) {
                            // 选中状态
                            ivPoint = LayoutInflater.from(context).inflate(R.layout.selector_indicator_super_red, bannerHolder.dotsLayout, false);

                        } else {
                            // 非选中状态
                            ivPoint = LayoutInflater.from(context).inflate(R.layout.selector_indicator_super_grey, bannerHolder.dotsLayout, false);

                        }
                        bannerHolder.dotsLayout.addView(ivPoint);
                    }

                    // The first page's exposure is logged here, since no page-selected callback
                    // fires for page 0.
                    if ("hot".equals(channelType)) {
                        for (int i = 0; i < 3; i++) {
                            MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean itemInfo = topicBannerDataBeans.get(i);
                            params1.put("topicId", itemInfo.getId() + "");
                            EventTracker.onEvent(52805011, params1);
                        }

                    }
                }
                break;
            case TYPE_HORIZONTAL_LIST:
                // Two-column grid of sub-banners under a clickable header that opens the topic
                // list route.
                if (holder instanceof HorizontalListHolder2) {
                    HorizontalListHolder2 horizontalListHolder2 = (HorizontalListHolder2) holder;
                    horizontalListHolder2.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnifyJumpHandler.INS.jump(context,item.getTopic_list_route(),false);
                            Map<String,String> params = new HashMap<>();
                            params.put("channelType",channelType);
                            EventTracker.onEvent(52805016,params);
                        }
                    });
                    // 设置横向列表的标题
                    String headerText = item.getContent();
                    horizontalListHolder2.titleText.setText(headerText);

                    // 设置列表的适配器
                    MainHot3TopicItemAdapter adapter = new MainHot3TopicItemAdapter(context, item.getTarget().getSub_banner_data(), channelType);

                    // 设置列表的布局管理器
                    horizontalListHolder2.recyclerView.setLayoutManager(new GridLayoutManager(horizontalListHolder2.recyclerView.getContext(), 2));
                    horizontalListHolder2.recyclerView.setAdapter(adapter);
                }
                break;
            case TYPE_MEDIA:
                if (holder instanceof MediaHolder) {

                    if (target == null) {
                        return;
                    }
                    // Each media bind replaces the shared statParams. The click listeners of every
                    // media row read this same field later.
                    this.statParams = buildStatParams(item, position);
                    EventTracker.onEvent(52005001,statParams);
                    MediaHolder mediaHolder = (MediaHolder) holder;
                    // 进行视频初始化
                    if (mediaHolder.player != null
                            && mediaHolder.player.mediaInterface != null) {
                        mediaHolder.player.mediaInterface.seekTo(0);
                    }
                    // The play bubble needs a new user, no make-pop shown yet, the bubble allowed,
                    // and the play-video setting on.
                    if(Settings.getInstance().getNewUser() == 1 && !mPre.isShowHomeMakePop() && canShowStartVideoBubble && Settings.getInstance().isPlayVideo()) {
                        showPlayBubble(mediaHolder);
                    }
                    HonorTimeInfo info = new HonorTimeInfo();

                    mediaHolder.clickHandler.setItem(item);
                    mediaHolder.clickHandler.setHolder(mediaHolder);
                    mediaHolder.clickHandler.setPosition(position);

                    // user is used without a null check in this branch. Only target is checked
                    // above.
                    mediaHolder.vipPendant.setAvatar(user.icon_url, user.pendant_url);
                    mediaHolder.name.setText(user.getName());
                    mediaHolder.tagText.setText(context.getString(R.string.tag_text,NumberFormatUtil.format(target.getPlay_count())));
                    mediaHolder.tagText.setVisibility(View.VISIBLE);
                    // Callbacks and the overlay frame from the previous item are cleared before
                    // this item sets its own.
                    mediaHolder.player.setPlayCallbackListener(null);
                    mediaHolder.player.setPlayFinishCallbackListener(null);
                    mediaHolder.frameLayout.removeAllViews();
                    mediaHolder.frameLayout.setVisibility(View.GONE);
                    if (user.getVip() != 0) {
                        mediaHolder.levelIcon.setVisibility(View.VISIBLE);
                        mediaHolder.name.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.vipColor));
                    } else {
                        mediaHolder.levelIcon.setVisibility(View.GONE);
                        mediaHolder.name.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.themeTitle));
                    }

                    if (ValidationUtils.isStringNotEmpty(item.getTopic())) {
                        mediaHolder.bottomLayout.setVisibility(View.VISIBLE);
                        mediaHolder.moreText.setVisibility(View.VISIBLE);
                        mediaHolder.moreText.setText(item.getTopic());
                    } else {
                        mediaHolder.bottomLayout.setVisibility(View.GONE);
                        mediaHolder.moreText.setVisibility(View.GONE);
                    }

                    MainHot3Bean.ItemsBean.TargetBean.TemplateInfo templateInfo = target.getTemplate_info();
                    if (templateInfo != null) {
                        mediaHolder.bottomCardLayout.setVisibility(View.VISIBLE);
                        if(ValidationUtils.isStringNotEmpty(templateInfo.tag_url)){
                            mediaHolder.playIcon.setVisibility(View.VISIBLE);
                            ImageLoader.loadImageSimple(context,templateInfo.tag_url,mediaHolder.playIcon);
                        }else{
                            mediaHolder.playIcon.setVisibility(View.GONE);
                        }

                        // Old-photo items show the template card with a "make photo" button and
                        // log their own exposure. The stat block below is skipped for them.
                        if ("old_photo".equals(target.getRace())) {
                            if (ValidationUtils.isStringNotEmpty(templateInfo.getTitle())) {
                                mediaHolder.bottomCardTitle.setVisibility(View.VISIBLE);
                                mediaHolder.bottomCardTitle.setText(templateInfo.getTitle() + "");
                            } else {
                                mediaHolder.bottomCardTitle.setVisibility(View.INVISIBLE);
                            }
                            ImageLoader.loadImageWithCrossFade(context,templateInfo.getLogo_url(),0, mediaHolder.bottomCardImage);
                            if (ValidationUtils.isStringNotEmpty(templateInfo.getContent())) {
                                mediaHolder.thumbTime.setVisibility(View.VISIBLE);
                                mediaHolder.thumbTime.setText(templateInfo.getContent());
                            } else {
                                mediaHolder.thumbTime.setVisibility(View.GONE);
                            }
                            mediaHolder.extraText.setVisibility(View.GONE);

                            mediaHolder.makeButton.setText(R.string.start_makePhoto);
                            mediaHolder.makeButton.setBackgroundResource(R.drawable.jssc_btn_selector);

                            Map<String, String> param = new HashMap<>();
                            param.put("place","2");
                            EventTracker.onEvent(63010009,param);

                        } else {
                            // The author sees the "mine" label and anyone else sees "try it".
                            if (user.getId() == ServerHandler.getCurrentUserId()) {
                                mediaHolder.makeButton.setText(R.string.mine_title);
                            } else {
                                mediaHolder.makeButton.setText(R.string.try_it);
                            }

                            mediaHolder.makeButton.setBackgroundResource(R.drawable.btn_selector);
                            mediaHolder.thumbTime.setVisibility(View.GONE);
                            // With a template name, the card shows the template. Without one but
                            // with audio, it becomes a music-only card.
                            if (!TextUtils.isEmpty(templateInfo.getTemplateName())) {
                                mediaHolder.bottomCardTitle.setVisibility(View.VISIBLE);
                                if ("video".equals(target.getRace())) {
                                    mediaHolder.bottomCardTitle.setText( templateInfo.getTemplateName()+ "");
                                } else if ("new_album".equals(target.getRace())) {
                                    mediaHolder.bottomCardTitle.setText( templateInfo.getTemplateName()+ "");
                                } else if ("matting".equals(target.getRace())) {
                                    mediaHolder.bottomCardTitle.setText( templateInfo.getTemplateName() + "");
                                } else {
                                    mediaHolder.bottomCardTitle.setText( templateInfo.getTemplateName()+ "");
                                }
                                ImageLoader.loadImageWithCrossFade(context,templateInfo.getLogo_url(),0, mediaHolder.bottomCardImage);
                                if (!TextUtils.isEmpty(templateInfo.getAudioName())) {

                                    mediaHolder.extraText.setVisibility(View.VISIBLE);
                                    mediaHolder.extraText.setText(templateInfo.getAudioName());
                                } else {
                                    mediaHolder.extraText.setVisibility(View.GONE);
                                }
                            } else {
                                //无背景纯音乐
                                if (!TextUtils.isEmpty(templateInfo.getAudioName())) {
                                    mediaHolder.extraText.setVisibility(View.GONE);
                                    // The music drawable is set here and never cleared in the
                                    // other branches, so a recycled view can keep the icon.
                                    mediaHolder.bottomCardTitle.setVisibility(View.VISIBLE);
                                    mediaHolder.bottomCardTitle.setText( templateInfo.getAudioName());
                                    Drawable drawable = context.getDrawable(R.drawable.music_icon_green_sm);
                                    mediaHolder.bottomCardTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,
                                            null, null, null);
                                    mediaHolder.bottomCardImage.setImageResource(R.drawable.music_default_img);
                                } else {
                                    mediaHolder.bottomCardTitle.setVisibility(View.INVISIBLE);
                                    mediaHolder.extraText.setVisibility(View.GONE);
                                }
                            }

                            // Race mapped to a stat type. Unknown races give an empty string.
                            String type = "";
                            if ("video".equals(target.getRace())) {
                                type = "short";

                            } else if ("new_album".equals(target.getRace())) {
                                type = "album";
                            } else if ("matting".equals(target.getRace())) {
                                type = "matting";
                            }
                            String place = this.channelType;
                            // The hot channel is reported as place "festured", spelled exactly
                            // this way.
                            if ("hot".equals(place)) {
                                place = "festured";

                            } else if ("poetry".equals(this.channelType)) {
                                place = "poetry";
                            }

                            String information = "stencil";
                            // This depends on the extraText visibility set just above, so it has
                            // to come after the card logic.
                            if (mediaHolder.extraText.getVisibility() == View.VISIBLE) {
                                information = "music";
                            }

                            LogUtil.d("MainHot3SubAdapter---", "place = " + place);
                            statParams.put("place", place);
                            statParams.put("type", type);
                            statParams.put("information",information);
                            if ("matting".equals(type)){
                                statParams.put("kind",templateInfo.kind);
                                statParams.put("background_id",String.valueOf(templateInfo.getTemplate_id()));

                                if (!TextUtils.isEmpty(templateInfo.audio_name)) {
                                    statParams.put("music_id", templateInfo.audio_id);
                                }
                            }
                            EventTracker.onEvent(60009001, statParams);
                        }

                    } else {
                        mediaHolder.bottomCardLayout.setVisibility(View.GONE);
                    }

                    // The course card is shown only when course info is present. Its exposure
                    // event uses the same params as its click event.
                    MainHot3Bean.ItemsBean.TargetBean.CourseInfo courseInfo = target.getCourse_info();
                    if (courseInfo != null) {
                        // 展示课程
                        Map<String,String> params2 = new HashMap<>();
                        params2.put("video_id",target.getId()+ "");
                        params2.put("goods_id",courseInfo.getGoods_id() + "");
                        params2.put("card_type",courseInfo.getStatus()+ "");
                        params2.put("page","1");
                        EventTracker.onEvent(61013008,params2);

                        mediaHolder.courseLayout.setVisibility(View.VISIBLE);
                        // 课程封面
                        ImageLoader.loadImageWithCrossFade(context,courseInfo.getLogo_url(),0, mediaHolder.thumbImage);
                        // 课程标题
                        mediaHolder.thumbTitle.setText(courseInfo.getGoods_name());

                        // Status 0 shows the sign-up count. Any other status shows the lesson
                        // time.
                        if (courseInfo.getStatus() == 0) {
                            mediaHolder.thumbSubtitle.setText("\u5df2\u6709" + courseInfo.getSigned_count() + "\u4eba\u62a5\u540d\u5b66\u4e60");
                            mediaHolder.thumbDesc.setText(R.string.about_get_line);

                        } else {
                            mediaHolder.thumbSubtitle.setText(courseInfo.getLesson_time());
                            mediaHolder.thumbDesc.setText(R.string.click_see_course);
                        }
                        mediaHolder.courseLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.onEvent(61013009,params2);
                                UnifyJumpHandler.INS.jump(context,courseInfo.getRoute(),false);
                            }
                        });
                    }else {
                        mediaHolder.courseLayout.setVisibility(View.GONE);
                    }

                    if (target.getLocation() != null && target.getLocation().getFull_name() != null) {
                        mediaHolder.footerName.setVisibility(View.VISIBLE);
                        mediaHolder.footerName.setText(target.getLocation().getFull_name());
                        mediaHolder.footerName.setOnClickListener(mediaHolder.clickHandler);
                    } else {
                        mediaHolder.footerName.setVisibility(View.GONE);
                        mediaHolder.footerName.setText("");
                    }

                    // The ranking footer is shown only when enterRanking equals 1, and its
                    // exposure is logged as it is shown.
                    if (target.getEnterRanking() == 1) {
                        mediaHolder.footerTime.setText(R.string.check_signup_ranking);
                        mediaHolder.footerTime.setVisibility(View.VISIBLE);
                        mediaHolder.footerTime.setOnClickListener(mediaHolder.clickHandler);

                        Map<String,String> params1=new HashMap<>();
                        params1.put("topicId", item.getTopic_id() == 0 ? " " : item.getTopic_id() + "");
                        params1.put("videoId",target.getId()+"");
                        EventTracker.onEvent(53108003,params1);
                    } else {
                        mediaHolder.footerTime.setVisibility(View.GONE);
                    }

                    // 标签
                    LabelBean honourLabel = item.getHonourLabel();
                    // An honour label image takes the place of the reason text. With neither one,
                    // both views are hidden.
                    if (honourLabel != null && ValidationUtils.isStringNotEmpty(honourLabel.getImage_url())) {
                        mediaHolder.imageLeft.setVisibility(View.VISIBLE);
                        mediaHolder.time.setVisibility(View.GONE);
                        ImageLoader.loadImageWithSizeAndCrop(context,honourLabel.getImage_url(),0, AppUtil.dp2px(honourLabel.getWidth()), AppUtil.dp2px(honourLabel.getHeight()), mediaHolder.imageLeft);

                    } else {
                        mediaHolder.imageLeft.setVisibility(View.GONE);
                        if (item.getReason() == null || item.getReason().isEmpty()) {
                            mediaHolder.time.setVisibility(View.GONE);
                        } else {
                            mediaHolder.time.setText(item.getReason());
                            mediaHolder.time.setVisibility(View.VISIBLE);
                        }
                    }

                    // An author who is live gets a live badge in place of the VIP pendant avatar.
                    if(item.getIs_on_live() == 1){
                        EventTracker.onEvent(53012003);
                        Map<String,String> params2=new HashMap<>();
                        params2.put("authorId", item.getUser().getId()+"");
                        EventTracker.onEvent(53913001,params2);
                        mediaHolder.adLayout.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageLegacyNoTransform(context,user.icon_url,0,mediaHolder.adAvatar);

                        mediaHolder.vipPendant.setVisibility(View.GONE);
                    } else{
                        mediaHolder.adLayout.setVisibility(View.GONE);
                        mediaHolder.vipPendant.setVisibility(View.VISIBLE);
                    }

                    // A count of 0 shows the action's word in place of the number.
                    mediaHolder.likeCount.setText(item.getLike_count() == 0 ? "\u8d5e" : String.valueOf(item.getLike_count()));
                    mediaHolder.likeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(item.getLiked() == 1 ? R.drawable.selected_like : R.drawable.unselect_selected_like),
                            null,null,null);
                    mediaHolder.commentCount.setText(item.getComments_count() == 0 ? "\u8bc4\u8bba" : String.valueOf(item.getComments_count()));
                    mediaHolder.shareCount.setText(item.getShare_count() == 0 ? "\u5206\u4eab" : String.valueOf(item.getShare_count()));

                    mediaHolder.player.setShowShareView(true);
                    mediaHolder.player.setEventExtraData("2",this.channelType);
                    mediaHolder.player.setSlideId("" + target.getId());
                    if (target.isPlay_check() != null) {
                        mediaHolder.player.setPlayCheck(target.isPlay_check());
                    }
                    mediaHolder.player.setIsOwnerVideo(target.getUser().getId());
                    // 设置当前视频的url
                    if(guideShown){
                        mediaHolder.player.setSourceInfo(pageSource,target.getId());
                        mediaHolder.player.setUp(new JZDataSource(target.getMp4_url()), Jzvd.SCREEN_NORMAL, JZMediaExo.class);
                        LogUtil.d("player","url: "+target.getMp4_url());
                    }
                    guideShown = true;

                    if (ValidationUtils.isStringNotEmpty(target.getBorder_image_url())) {
                        mediaHolder.animationView.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageSimple(context,target.getBorder_image_url(),mediaHolder.animationView);
                    } else {
                        mediaHolder.animationView.setVisibility(View.GONE);
                    }

                    ImageLoader.loadImageSimple(context,target.getLogo_url(),mediaHolder.player.thumbImageView);

                    // Posted so that the rich-text helpers run after the cover view has been laid
                    // out and its width is known.
                    mediaHolder.coverImage.post(new Runnable() {
                        @Override
                        public void run() {
                            List<LabelBean> labels = target.getHonor_labels();
                            String itemId = params.get("itemId");
                            String topicId = params.get("topicId");
                            // A censored video shows the verify text. Otherwise honour labels win
                            // over the plain expandable text.
                            if(target.getVideo_censor() == 1){
                                RichTextHelper.setVerifyText(context, mediaHolder.coverImage,  target.getName());
                                mediaHolder.description.setVisibility(View.VISIBLE);
                            } else if(ValidationUtils.isCollectionNotEmpty(labels)){
                                RichTextHelper.showLabelRichText(context, mediaHolder.coverImage, target.getName(), true,topicId, itemId,labels);
                                mediaHolder.description.setVisibility(View.VISIBLE);
                            }else {
                                RichTextHelper.setExpandableText(context, mediaHolder.coverImage, target.getName(),
                                        target.getIs_fine() == 1, topicId,itemId);
                                mediaHolder.description.setVisibility(View.GONE);
                            }
                        }
                    });

                    mediaHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mediaHolder.topicText.performClick();
                        }
                    });

                    mediaHolder.description.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on the description opens the verify page for censored videos,
                            // or the hot route for digested ones.
                            if(target.getVideo_censor() == 1){
                                VideoVerifyActivity.launchActivity(context,false);
                            }else if(target.getDigested() == 1){
                                openRoute(target.getHot_route());
                            }

                        }
                    });

                    // 头像上的关注加号
                    mediaHolder.title2.setVisibility(item.getFollow_status() != 0 ? View.GONE : View.VISIBLE);
                    // 如果已登录，并且用户ID和博文作者ID相等，则隐藏加号
                    if(ServerHandler.isLoggedIn()){
                    if (user.getId() == ServerHandler.getCurrentUserId()) {
                        mediaHolder.title2.setVisibility(View.GONE);
                    }}

                    if(ValidationUtils.isStringNotEmpty(user.stamp_url)){
                        mediaHolder.avatar.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithCrossFade(context,user.stamp_url,0, mediaHolder.avatar);
                    } else {
                        mediaHolder.avatar.setVisibility(View.GONE);
                    }

                    ViewGroup.LayoutParams params1 = mediaHolder.photoLayout.getLayoutParams();
                    ViewGroup.LayoutParams imageRightParams = mediaHolder.imageRight.getLayoutParams();
                    // With known dimensions, landscape uses the full width minus 32 dp at 16:9.
                    // Portrait uses a 242 dp × 4:3 frame, with the image fitted to its height.
                    // Example: 242 dp is 726 px at 3x, so the frame height is 968 px, and a
                    // 720×1280 video shows 720 × 968 / 1280 = 544 px wide.
                    if (target.getMp4_width() > 0 && target.getMp4_height() > 0 ){
                        if (target.getMp4_width() > target.getMp4_height()){
                            float imageWidth =  MyApplication.getScreenSize().width() - AppUtil.dp2px(16) * 2;
                            params1.width = (int)imageWidth;
                            params1.height = (int)(imageWidth * 9.0d/16.0d);

                            imageRightParams.width = params1.width;
                            imageRightParams.height = params1.height;
                        }else {

                            float  width= AppUtil.dp2px(242);
                            float  height= width * 4f/3f;

                            float showWidth = target.getMp4_width() * height / target.getMp4_height();
                            imageRightParams.width = (int) showWidth;
                            imageRightParams.height = (int) height;

                            params1.width = (int)width;
                            params1.height = (int)height;

                        }
                    }else {
                        // Without dimensions, a "video" race is treated as landscape and anything
                        // else as a portrait frame.
                        if ("video".equals(target.getRace())){
                            float imageWidth =  MyApplication.getScreenSize().width() - AppUtil.dp2px(16) * 2;
                            params1.width = (int)imageWidth;
                            params1.height = (int)(imageWidth * 9.0d/16.0d);

                            imageRightParams.width = params1.width;
                            imageRightParams.height = params1.height;
                        }else {
                            float  width= AppUtil.dp2px(242);
                            float  height= width * 4f/3f;

                            params1.width = (int)width;
                            params1.height = (int)height;

                            imageRightParams.width = params1.width;
                            imageRightParams.height = params1.height;
                        }

                    }

                    mediaHolder.photoLayout.setLayoutParams(params1);
                    mediaHolder.imageRight.setLayoutParams(imageRightParams);

                    if(likeClickEnabled) {
                        mediaHolder.videoThumb.setVisibility(View.VISIBLE);
                        mediaHolder.imageRight.setVisibility(View.VISIBLE);
                        mediaHolder.playCover.setVisibility(View.VISIBLE);

                        ImageLoader.loadBlurredBackground(context,target.getLogo_url(),R.drawable.bg_resource,mediaHolder.videoThumb);
                        ImageLoader.loadImageWithCrossFade(context,target.getLogo_url(),R.drawable.bg_resource,mediaHolder.imageRight);

                    }
                    likeClickEnabled = true;
                    mediaHolder.tagLayout.setVisibility(View.GONE);
                    // Per-row play state, shared by the listeners below. It decides when the like
                    // panel is shown.
                    HonorTimeInfo finalInfo = info;
                    mediaHolder.player.setAutoCompleteListener(new QuanPlayer.AutoCompleteListener() {
                        @Override
                        public void onAutoComplete() {
                            finalInfo.setVideoComplete(true);
                            // On completion, the like panel is shown only if no tail timing has
                            // started.
                            if(finalInfo.getTailTimeStart() == 0){
                                callShowLikePanel(finalInfo,target,mediaHolder,2,true);
                                finalInfo.setComplete(true);
                            }

                        }

                        @Override
                        public void onDetachWindow(boolean isReset) {
                            // When the player detaches with partial head or tail progress, it has
                            // not finished, and sharing is enabled, the panel is shown and the
                            // info reset.
                            if((finalInfo.getHeadTimeStart() > 0 || finalInfo.getTailTimeStart() > 0) && !isReset && !finalInfo.isVideoComplete() && !finalInfo.isComplete() && isShareEnabled()){
                                callShowLikePanel(finalInfo,target,mediaHolder,0,false);

                                finalInfo.reset();
                            }
                            finalInfo.setNotReset(false);
                        }

                        @Override
                        public void onResetComplete(long headTime) {
                            if(headTime > 0 || finalInfo.isComplete()|| finalInfo.isVideoComplete()){
                                callShowLikePanel(finalInfo, target,mediaHolder,0,false);

                                finalInfo.reset();
                                finalInfo.setComplete(false);
                                finalInfo.setVideoComplete(false);
                            }

                        }
                    });

                    mediaHolder.player.setPlayStateListener(new QuanPlayer.PlayStateListener() {
                        @Override
                        public void onProgress(int containerWidth, long currentPosition, long duration) {

                        }
                        @Override
                        public void onStatePreparing() {
                            finalInfo.setComplete(false);
                            finalInfo.setVideoComplete(false);
                        }

                        @Override
                        public void onStatePlaying() {

                        }

                        @Override
                        public void onStatePause() {

                        }
                    });

                    mediaHolder.player.setPlayClickListener(new QuanPlayer.PlayClickListener() {
                        @Override
                        public void onStartClick(QuanPlayer player) {
                            callShowLikePanel(finalInfo, target,mediaHolder,3,false);
                        }

                        @Override
                        public void onResumeClick(QuanPlayer player) {
                            callShowLikePanel(finalInfo, target,mediaHolder,3, false);
                        }

                        @Override
                        public void onRestartClick(QuanPlayer player) {
                            finalInfo.reset();
                            finalInfo.setComplete(false);
                            finalInfo.setVideoComplete(false);
                        }
                    });

                    mediaHolder.commentCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setCurrentItem(item);

                            EventTracker.onEvent(52005015,statParams);
                            // When old_page is 1, the item opens a separate page. Inline playback
                            // is paused first, so two players do not play at once.
                            if(target.getOld_page() == 1){
                                if(mediaHolder.player != null && mediaHolder.player.mediaInterface != null && mediaHolder.player.mediaInterface.isPlaying()) {
                                    mediaHolder.player.startButton.performClick();
                                }
                                new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(context, target.getPlace(), target.getId())
                                        .setPosition(0)
                                        .setShowInput(false)
                                        .setScrollToComment(true)
                                        .setDmInfo(target.getDm_trace_id(),target.getDm_scene_id(),target.getDm_item_id())
                                        .start();
                            }else {
                                callPlayVideo(mediaHolder.player,item,true);
                            }
                        }

                    });

                    mediaHolder.topicText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setCurrentItem(item);

                            EventTracker.onEvent(52005010,statParams);
                            if(target.getOld_page() == 1){
                                if(mediaHolder.player != null && mediaHolder.player.mediaInterface != null && mediaHolder.player.mediaInterface.isPlaying()) {
                                    mediaHolder.player.startButton.performClick();
                                }
                                openRoute(target.getVideo_route());
                            }else {
                                callPlayVideo(mediaHolder.player,item,false);
                            }
                        }
                    });

                    mediaHolder.playCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the inline player from the cover
                            setCurrentItem(item);
                            finalInfo.reset();
                            mediaHolder.player.startButton.performClick();
                        }
                    });

                    mediaHolder.imageRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mediaHolder.playCover.performClick();
                        }
                    });

                    mediaHolder.videoThumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mediaHolder.playCover.performClick();
                        }
                    });
                    mediaHolder.player.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fullscreen orientation is taken from the video's aspect.
                            // Landscape uses the sensor, and everything else is locked to
                            // portrait.
                            if (target.getMp4_width() > target.getMp4_height()){
                                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                            }else {
                                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            }
                            if (mediaHolder.player.screen == Jzvd.SCREEN_FULLSCREEN) {
                                mediaHolder.player.goBackPress();
                            } else {
                                mediaHolder.player.gotoScreenFullscreen();
                            }
                        }
                    });

                    mediaHolder.tagLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This reads items at the position captured when the row was bound, so
                            // it can point at a different item once the list has changed.
                            MainHot3Bean.ItemsBean.TargetBean item = items.get(position).getTarget();
                            if (item.getMp4_width() > item.getMp4_height()){
                                mediaHolder.player.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                            }else {
                                mediaHolder.player.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            }
                            mediaHolder.player.gotoScreenFullscreen();

                        }
                    });

                    MainHot3Bean.ItemsBean.TargetBean.GroupInfo group = target.getGroup_info();
                    if(group != null){
                        mediaHolder.groupLayout.setVisibility(View.VISIBLE);
                        Map<String,String> params3=new HashMap<>();
                        params3.put("groupType", group.getGroup_type()+"");
                        EventTracker.onEvent(53606001,params3);
                        mediaHolder.groupName.setText(group.getGroup_name());
                        if(group.getJoined_group() == 1){
                            mediaHolder.groupMemberText.setText("\u5df2\u52a0\u5165\u8be5\u7fa4\u7ec4");
                        }else {
                            mediaHolder.groupMemberText.setText(group.getMember_count() + "\u4f4d\u5f69\u53cb\u5df2\u52a0\u5165");
                        }

                        ImageLoader.loadImageNoPlaceholder(context,group.getLogo_url(),2131233922, mediaHolder.groupLogo);
                        if(ValidationUtils.isStringNotEmpty(group.getButton_text())){
                            mediaHolder.groupButton.setVisibility(View.VISIBLE);
                            mediaHolder.groupButton.setText(group.getButton_text());
                            mediaHolder.groupAvatarLayout.setVisibility(View.GONE);
                        }else{
                            mediaHolder.groupButton.setVisibility(View.GONE);
                            mediaHolder.groupAvatarLayout.setVisibility(View.VISIBLE);
                            // Avatars are filled only when exactly three users are given. Any
                            // other count leaves whatever was there before.
                            if(group.getUser_list().size() == 3){
                                ImageLoader.loadImageLegacyNoTransform(context,group.getUser_list().get(0).icon_url, R.drawable.icon_boy_male,mediaHolder.indicator1);
                                ImageLoader.loadImageLegacyNoTransform(context,group.getUser_list().get(1).icon_url, R.drawable.icon_boy_male,mediaHolder.indicator2);
                                ImageLoader.loadImageLegacyNoTransform(context,group.getUser_list().get(2).icon_url, R.drawable.icon_boy_male,mediaHolder.indicator3);
                            }
                        }
                    }else{
                        mediaHolder.groupLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case TYPE_TOPIC: {
                if (holder instanceof TopicHolder) {
                    if (target == null) {
                        return;
                    }
                    TopicHolder topicHolder = (TopicHolder) holder;
                    bindTopicHolder(topicHolder, position, item, target, user, params);

                    List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos = target.getPhotos();
                    if (photos != null) {

                        topicHolder.photos.clear();
                        topicHolder.photos.addAll(photos);

                        topicHolder.photoAdapter = new PhotoPreviewAdapter(context, topicHolder.photos);
                        topicHolder.photoAdapter.setTip(target.getAi_tips());
                        topicHolder.photoAdapter.bindItem(item, position);

                        // Four photos use a 2×2 grid limited to about two thirds of the width. All
                        // other counts use three columns.
                        if (topicHolder.photos.size() == 4) {
                            topicHolder.photoList.getLayoutParams().width = (int) ((AppUtil.getScreenWidth(context) - AppUtil.dp2px(56))*0.66);
                            topicHolder.photoList.setLayoutManager(new GridLayoutManager(topicHolder.photoList.getContext(), 2));
                        } else {
                            topicHolder.photoList.setLayoutManager(new GridLayoutManager(topicHolder.photoList.getContext(), 3));
                        }
                        topicHolder.photoList.setAdapter(topicHolder.photoAdapter);

                        // Touches on the grid are passed on to the user layout click. Returning
                        // false still lets the photo items handle the touch.
                        topicHolder.photoList.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    topicHolder.userLayout.performClick();
                                }
                                return false;
                            }
                        });

                    }
                }
                break;
            }
            case TYPE_TOPIC_ONE_PHOTO: {
                if (holder instanceof TopicOnePhotoHolder) {
                    if(target == null){
                        return;
                    }
                    TopicOnePhotoHolder topicHolder = (TopicOnePhotoHolder) holder;
                    bindTopicHolder(topicHolder, position, item, target, user ,params);

                    // Assumes at least one photo. An empty list throws IndexOutOfBoundsException.
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo = target.getPhotos().get(0);

                    topicHolder.photo.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.loadImageSimple(context, photo.getLogo_path(), topicHolder.photo);
                            int width = target.getPic_width();
                            int height = target.getPic_height();

                            // Photos whose longer side is at least 281 dp are scaled so that side
                            // is 281 dp. Example: 281 dp at 3x is 843 px, so a 1200×900 photo
                            // becomes 843×632. Smaller photos use their raw pixel size.
                            if ((Math.max(width,height)) >= AppUtil.dp2px(281)) {
                                int dispW, dispH;
                                if (width >= height) {
                                    dispW = AppUtil.dp2px(281);
                                    int diffH = height * dispW / width;
                                    dispH = diffH;
                                } else {
                                    dispH = AppUtil.dp2px(281);
                                    int diffW = width * dispH / height;
                                    dispW = diffW;
                                }

                                topicHolder.photo.getLayoutParams().height = dispH;
                                topicHolder.photo.getLayoutParams().width = dispW;

                            } else {
                                topicHolder.photo.getLayoutParams().height = height;
                                topicHolder.photo.getLayoutParams().width = width;
                            }
                        }
                    });

                }
                break;
            }
            case TYPE_TOPIC_TWO_PHOTO: {
                if (holder instanceof TopicTwoPhotoHolder) {
                    if(target == null){
                        return;
                    }
                    TopicTwoPhotoHolder topicHolder = (TopicTwoPhotoHolder) holder;
                    bindTopicHolder(topicHolder, position, item, target, user,params);

                    List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos = target.getPhotos();
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo1 = photos.get(0);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo2 = photos.get(1);

                    ImageLoader.loadImageSimple(context,photo1.getLogo_path(),topicHolder.photo1);
                    ImageLoader.loadImageSimple(context,photo2.getLogo_path(),topicHolder.photo2);
                }
                break;
            }
            case TYPE_TOPIC_THREE_PHOTO: {
                if (holder instanceof TopicThreePhotoHolder) {
                    if(target == null){
                        return;
                    }
                    TopicThreePhotoHolder topicHolder = (TopicThreePhotoHolder) holder;
                    bindTopicHolder(topicHolder, position, item, target, user ,params);

                    List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos = target.getPhotos();
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo1 = photos.get(0);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo2 = photos.get(1);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo3 = photos.get(2);

                    ImageLoader.loadImageSimple(context,photo1.getLogo_path(),topicHolder.photo1);
                    ImageLoader.loadImageSimple(context,photo2.getLogo_path(),topicHolder.photo2);
                    ImageLoader.loadImageSimple(context,photo3.getLogo_path(),topicHolder.photo3);
                }
                break;
            }
            case TYPE_TOPIC_FOUR_PHOTO: {
                if (holder instanceof TopicFourPhotoHolder) {
                    if(target == null){
                        return;
                    }
                    TopicFourPhotoHolder topicHolder = (TopicFourPhotoHolder) holder;
                    bindTopicHolder(topicHolder, position, item, target, user ,params);

                    List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos = target.getPhotos();
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo1 = photos.get(0);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo2 = photos.get(1);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo3 = photos.get(2);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo4 = photos.get(3);

                    ImageLoader.loadImageSimple(context,photo1.getLogo_path(),topicHolder.photo1);
                    ImageLoader.loadImageSimple(context,photo2.getLogo_path(),topicHolder.photo2);
                    ImageLoader.loadImageSimple(context,photo3.getLogo_path(),topicHolder.photo3);
                    ImageLoader.loadImageSimple(context,photo4.getLogo_path(),topicHolder.photo4);
                }
                break;
            }
            case TYPE_TOPIC_FIVE_PHOTO: {
                if (holder instanceof TopicFivePhotoHolder) {
                    if(target == null){
                        return;
                    }
                    TopicFivePhotoHolder topicHolder = (TopicFivePhotoHolder) holder;
                    bindTopicHolder(topicHolder, position, item, target, user ,params);

                    List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos = target.getPhotos();
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo1 = photos.get(0);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo2 = photos.get(1);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo3 = photos.get(2);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo4 = photos.get(3);
                    MainHot3Bean.ItemsBean.TargetBean.PhotosBean photo5 = photos.get(4);

                    ImageLoader.loadImageSimple(context,photo1.getLogo_path(),topicHolder.photo1);
                    ImageLoader.loadImageSimple(context,photo2.getLogo_path(),topicHolder.photo2);
                    ImageLoader.loadImageSimple(context,photo3.getLogo_path(),topicHolder.photo3);
                    ImageLoader.loadImageSimple(context,photo4.getLogo_path(),topicHolder.photo4);
                    ImageLoader.loadImageSimple(context,photo5.getLogo_path(),topicHolder.photo5);
                }
                break;
            }
            case TYPE_POETRY:
                if (holder instanceof PoetryHolder) {
                    if (target == null){
                        return;
                    }
                    PoetryHolder poetryHolder = (PoetryHolder) holder;

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)poetryHolder.titleView.getLayoutParams();

                    poetryHolder.titleView.setLayoutParams(lp);

                    poetryHolder.titleView.setText(item.getTitle());
                    // 设置适配器
                    MainHot3PoetryItemAdapter adapter =
                            new MainHot3PoetryItemAdapter(context, target.getTemplate_data());
                    adapter.setChannelType(channelType);
                    poetryHolder.recyclerView.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    poetryHolder.recyclerView.setAdapter(adapter);
                    // The decoration is added only once, because a recycled holder would otherwise
                    // stack extra spacing on every bind.
                    if (poetryHolder.recyclerView.getItemDecorationCount() == 0){
                        poetryHolder.recyclerView.addItemDecoration(itemDecoration);
                    }
                }
                break;
            case TYPE_ANCHORS:
                if (holder instanceof AnchorsHolder){
                    if (target == null){
                        return;
                    }
                    AnchorsHolder anchorsHolder = (AnchorsHolder)holder;
                    List<MainHot3Bean.ItemsBean.TargetBean.AnchorData> anchorsList = target.getAnchors_list();

                    // The row needs exactly two anchors. Any other count returns and leaves the
                    // old content in place.
                    if (anchorsList.size() != 2){
                        return;
                    }
                    MainHot3Bean.ItemsBean.TargetBean.AnchorData leftAnchor = anchorsList.get(0);
                    MainHot3Bean.ItemsBean.TargetBean.AnchorData rightAnchor = anchorsList.get(1);

                    EventTracker.trackKeyValueEvent("feed_live_item_exp", new KeyValueEvent("anchor_id", "" + leftAnchor.getId()), new KeyValueEvent("page_type", "main_recommend"));
                    EventTracker.trackKeyValueEvent("feed_live_item_exp", new KeyValueEvent("anchor_id", "" + rightAnchor.getId()), new KeyValueEvent("page_type", "main_recommend"));

                    ImageLoader.loadImageNoPlaceholder(context,leftAnchor.getIcon(), 2131233922,anchorsHolder.coverLeft);
                    ImageLoader.loadImageNoPlaceholder(context,rightAnchor.getIcon(),2131233922,anchorsHolder.coverRight);

                    ImageLoader.loadImageLegacyNoTransform(context,leftAnchor.getUser_icon(),R.drawable.icon_boy_male, anchorsHolder.avatarLeft);
                    ImageLoader.loadImageLegacyNoTransform(context,rightAnchor.getUser_icon(),R.drawable.icon_boy_male,  anchorsHolder.avatarRight);

                    anchorsHolder.nameLeft.setText(leftAnchor.getName());
                    anchorsHolder.nameRight.setText(rightAnchor.getName());

                    anchorsHolder.visitsLeft.setText( "" + leftAnchor.getAudience_count());
                    anchorsHolder.visitsRight.setText( "" + rightAnchor.getAudience_count());

                    if(ValidationUtils.isStringNotEmpty(leftAnchor.getTag_icon_url())){
                        anchorsHolder.labelLeft.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithDefaults(context, leftAnchor.getTag_icon_url(),0, anchorsHolder.labelLeft);
                    }else {
                        anchorsHolder.labelLeft.setVisibility(View.GONE);
                    }
                    if(ValidationUtils.isStringNotEmpty(rightAnchor.getTag_icon_url())){
                        anchorsHolder.labelRight.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithDefaults(context, rightAnchor.getTag_icon_url(),0, anchorsHolder.labelRight);
                    }else {
                        anchorsHolder.labelRight.setVisibility(View.GONE);
                    }
                    if(ValidationUtils.isStringNotEmpty(leftAnchor.getTitle())){
                        anchorsHolder.descLeft.setText(leftAnchor.getTitle());
                        anchorsHolder.descLeft.setVisibility(View.VISIBLE);
                    }else {
                        anchorsHolder.descLeft.setVisibility(View.GONE);
                    }
                    if(ValidationUtils.isStringNotEmpty(rightAnchor.getTitle())){
                        anchorsHolder.descRight.setText(rightAnchor.getTitle());
                        anchorsHolder.descRight.setVisibility(View.VISIBLE);
                    }else {
                        anchorsHolder.descRight.setVisibility(View.GONE);
                    }

                    anchorsHolder.tapLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap target is disabled for a short time so that a double tap
                            // does not jump twice.
                            RichTextHelper.disableViewTemporarily(anchorsHolder.tapLeft);
                            UnifyJumpHandler.INS.jump(context,leftAnchor.getRoute(),true);
                            EventTracker.trackKeyValueEvent("feed_live_item_click",  new KeyValueEvent("anchor_id", "" + leftAnchor.getId()),  new KeyValueEvent("page_type", "main_recommend"));
                        }
                    });
                    anchorsHolder.tapRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RichTextHelper.disableViewTemporarily(anchorsHolder.tapRight);
                            UnifyJumpHandler.INS.jump(context,rightAnchor.getRoute() ,true);
                            EventTracker.trackKeyValueEvent("feed_live_item_click",  new KeyValueEvent("anchor_id", "" + rightAnchor.getId()),  new KeyValueEvent("page_type", "main_recommend"));
                        }
                    });
                    anchorsHolder.bottomLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnifyJumpHandler.INS.jump(context,item.getLive_route() ,false);
                            EventTracker.onEvent(53606006);
                        }
                    });

                }
                break;
            case TYPE_SCHOOL:
                if(holder instanceof SchoolHolder){
                    if (target == null){
                        return;
                    }
                    SchoolHolder schoolHolder = (SchoolHolder) holder;
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)schoolHolder.container.getLayoutParams();
                    schoolHolder.container.setLayoutParams(lp);

                    if (schoolHolder.recyclerView.getItemDecorationCount() == 0){
                        schoolHolder.recyclerView.addItemDecoration(itemDecoration);
                    }
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    schoolHolder.recyclerView.setLayoutManager(layoutManager);
                    schoolHolder.recyclerView.setVisibility(View.VISIBLE);
                    MainHot3SchoolAdapter adapter = new MainHot3SchoolAdapter(context, target.getSchool_data());
                    schoolHolder.recyclerView.setAdapter(adapter);
                    schoolHolder.titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnifyJumpHandler.INS.jump(context,item.getSchool_route(),false);
                            EventTracker.onEvent(53608007);

                        }
                    });
                    if(ValidationUtils.isStringNotEmpty(item.getTitle())){
                        schoolHolder.subtitleView.setText(item.getTitle());
                    }

                }
                break;
            case TYPE_TOPIC_GROUP:
                if(holder instanceof GroupHolder){
                    GroupHolder groupHolder = (GroupHolder) holder;
                    if(item.getTarget() == null || item.getTarget().getGroups() == null){
                        return;
                    }
                    Map<String,String> params2 = new HashMap<>();
                    params2.put("channelType",channelType);
                    EventTracker.onEvent(53718001,params2);
                    MainHot3GroupViewAdapter adapter = new MainHot3GroupViewAdapter(context, item.getTarget().getGroups(), channelType);

                    groupHolder.groupViewPager.setAdapter(adapter);

                    groupHolder.titleView.setText(item.getTarget().getTitle());
                    groupHolder.rightTitleView.setText(item.getTarget().getRight_title());

                    groupHolder.rightTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.onEvent(53718002,params2);
                            if (callEnsureLogin()){
                                UnifyJumpHandler.INS.jump(context,item.getTarget().getRight_route(),false);

                            }
                        }
                    });
                }
                break;
            case TYPE_RECRUIT:
                if(holder instanceof RecruitHolder){
                    if (target == null){
                        return;
                    }
                    RecruitHolder recruitHolder = (RecruitHolder) holder;

                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    if (target.getTitle() != null){
                        sb.append(context.getResources().getString(R.string.fan_xing)).append(target.getTitle()).append(context.getResources().getString(R.string.fan_xing_repeat));

                        // The title is highlighted from its first match in the built string, which
                        // is the prefix plus the title.
                        int start = sb.toString().indexOf(target.getTitle());
                        ForegroundColorSpan p = new ForegroundColorSpan(Color.parseColor("#F0201E"));
                        sb.setSpan(p, start, start + target.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        recruitHolder.titleView.setText(sb);
                    }
                    recruitHolder.descView.setText(target.getDesc());

                    recruitHolder.contentView.setText(target.getRoute_desc());
                    ImageLoader.loadImage(context,target.getImg_url(),2131233922, recruitHolder.iconView);
                    recruitHolder.contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            H5Activity.showActivity(context, target.getH5_url(), true, false);

                            Map<String, String> params = new HashMap<>();
                            if (channelType != null) {
                                params.put("channelType", channelType);
                            }

                            EventTracker.onEvent(53912002, params);
                        }
                    });

                    Map<String, String> params1 = new HashMap<>();
                    if (channelType != null) {
                        params1.put("channelType",channelType);
                    }
                    EventTracker.onEvent(53912001, params1);
                }
                break;
            case TYPE_DOUBLE_PHOTO:
                if(holder instanceof DoublePhotoHolder){
                    if(target == null){
                        return;
                    }
                    DoublePhotoHolder doublePhotoHolder = (DoublePhotoHolder) holder;
                    if(target.getResource_data() != null && target.getResource_data().size() >= 2){
                        ImageLoader.loadImage(context,target.getResource_data().get(0).getLogo_url(),R.drawable.bg_resource, doublePhotoHolder.photoLeft);
                        ImageLoader.loadImage(context,target.getResource_data().get(1).getLogo_url(),R.drawable.bg_resource, doublePhotoHolder.photoRight);
                        ViewGroup.LayoutParams params1 = doublePhotoHolder.cardLeft.getLayoutParams();
                        params1.width =(ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 24)) / 2;
                        // Both cards take the first resource's aspect ratio, so the two cards have
                        // the same height. A width of 0 on that resource divides by zero.
                        params1.height = target.getResource_data().get(0).getH() * params1.width / target.getResource_data().get(0).getW();
                        doublePhotoHolder.cardLeft.setLayoutParams(params1);

                        ViewGroup.LayoutParams params2 = doublePhotoHolder.cardRight.getLayoutParams();
                        params2.width = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 24)) / 2;
                        params2.height = target.getResource_data().get(0).getH() * params2.width / target.getResource_data().get(0).getW();
                        doublePhotoHolder.cardRight.setLayoutParams(params2);
                        doublePhotoHolder.photoLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (target.getResource_data().size() >= 1 && target.getResource_data().get(0) != null) {
                                    UnifyJumpHandler.INS.jump(context, target.getResource_data().get(0).getRoute(), false);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("location", "1");
                                    String url = null;
                                    try {
                                    JSONObject o = JsonUtil.parse(target.getResource_data().get(0).getRoute());
                                    if (o != null) {
                                        JSONObject o2 = o.optJSONObject("data");
                                        if (o2 != null) {
                                            url = o2.optString("url");
                                            params.put("url", url);
                                        }
                                    }
                                    } catch (Exception e) {}
                                    EventTracker.onEvent(53916001, params);
                                }
                            }

                        });
                        doublePhotoHolder.photoRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (target.getResource_data().size() >= 2 && target.getResource_data().get(1) != null) {

                                    UnifyJumpHandler.INS.jump(context, target.getResource_data().get(1).getRoute(), false);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("location", "2");
                                    String url = null;
                                    try {
                                    JSONObject o = JsonUtil.parse(target.getResource_data().get(1).getRoute());
                                    if (o != null) {
                                        JSONObject o2 = o.optJSONObject("data");
                                        if (o2 != null) {
                                            url = o2.optString("url");
                                            params.put("url", url);
                                        }
                                    }
                                    } catch (Exception e) {}
                                    EventTracker.onEvent(53916001, params);
                                }
                            }
                        });
                    }

                }
                break;
            case TYPE_TRAVEL:
                if (holder instanceof TravelHolder){
                    TravelHolder travelHolder = (TravelHolder) holder;
                    if(item.getTarget() == null || item.getTarget().getTravel_data() == null){
                        return;
                    }
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)travelHolder.container.getLayoutParams();

                    travelHolder.container.setLayoutParams(lp);
                    if (ValidationUtils.isStringNotEmpty(item.getTitle())) {
                        travelHolder.titleView.setText(item.getTitle());
                    }
                    if(ValidationUtils.isStringNotEmpty(item.getMore_title())){
                        travelHolder.moreTitleView.setText(item.getMore_title());
                    }
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    travelHolder.recyclerView.setLayoutManager(layoutManager);
                    MainHot3TravelAdapter adapter = new MainHot3TravelAdapter(context, item.getTarget().getTravel_data());
                    travelHolder.recyclerView.setAdapter(adapter);
                    // 设置分割栏
                    if (travelHolder.recyclerView.getItemDecorationCount() == 0){
                        travelHolder.recyclerView.addItemDecoration(itemDecoration);
                    }
                    travelHolder.moreTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String,String> params = new HashMap<>();
                            params.put("request_url",item.getTravel_route() + "");
                            EventTracker.onEvent(63008001,params);
                            UnifyJumpHandler.INS.jump(context,item.getTravel_route(),false);
                        }
                    });
                }
                break;
            case TYPE_PHOTO_SHOW:
                if(holder instanceof  ItemCardHolder){
                    ItemCardHolder itemCardHolder = (ItemCardHolder) holder;
                    if(target == null || target.getPhotoData() == null){
                        return;
                    }

                    ViewGroup.MarginLayoutParams bottomBarlp = (ViewGroup.MarginLayoutParams)itemCardHolder.bottomBar.getLayoutParams();
                    itemCardHolder.bottomBar.setLayoutParams(bottomBarlp);
                    List<MainHot3Bean.ItemsBean.TargetBean.PhotoData> photoData = target.getPhotoData();
                    int screen_w = MyApplication.getScreenSize().width();
                    ViewGroup.LayoutParams leftParams = itemCardHolder.left.getLayoutParams();
                    ViewGroup.LayoutParams paramsRight = itemCardHolder.right.getLayoutParams();

                    // With a photo count of 0 the left card spans the full width at 74:343.
                    // Otherwise two cards share the width at 74:166.
                    if (item.getPhoto_count() == 0) {
                        itemCardHolder.right.setVisibility(View.GONE);
                        leftParams.width = screen_w - AppUtil.dp2px(32);
                        leftParams.height = leftParams.width * 74 / 343 ;
                    } else {
                        itemCardHolder.right.setVisibility(View.VISIBLE);
                        leftParams.width = (screen_w - AppUtil.dp2px(44))/2;
                        leftParams.height = leftParams.width * 74 / 166 ;
                        paramsRight.width = (screen_w - AppUtil.dp2px(44))/2;
                        paramsRight.height = paramsRight.width * 74 / 166;
                        itemCardHolder.right.setLayoutParams(paramsRight);
                    }

                    itemCardHolder.left.setLayoutParams(leftParams);

                    // This calls get(0) without checking the size, so an empty list throws.
                    if (photoData.get(0) != null) {

                        if (ValidationUtils.isStringNotEmpty(photoData.get(0).getText())) {
                            itemCardHolder.leftText.setVisibility(View.VISIBLE);
                            itemCardHolder.leftText.setText(photoData.get(0).getText());
                        } else {
                            itemCardHolder.leftText.setVisibility(View.GONE);
                        }

                        ImageLoader.loadImageNoPlaceholder(context,photoData.get(0).getLogo_url(),0, itemCardHolder.leftIcon);
                        itemCardHolder.left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UnifyJumpHandler.INS.jump(context,photoData.get(0).getRoute(),false);
                                EventTracker.onEvent(64012001);
                            }
                        });

                    }

                    if (photoData.size() > 1) {
                        if (ValidationUtils.isStringNotEmpty(photoData.get(1).getText())) {
                            itemCardHolder.rightText.setText(photoData.get(1).getText());
                        }
                        itemCardHolder.countText.setText(photoData.get(1).getContent());
                        ImageLoader.loadImageNoPlaceholder(context,photoData.get(1).getLogo_url(),0, itemCardHolder.rightIcon);

                        itemCardHolder.right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UnifyJumpHandler.INS.jump(context,photoData.get(1).getRoute(),false);
                                EventTracker.onEvent(64012002);
                            }
                        });
                    }

                }
                break;

            case TYPE_PRIVATE_ALBUM:
                if (holder instanceof ListSectionHolder){
                    ListSectionHolder listSectionHolder = (ListSectionHolder) holder;
                    if(target == null || target.getTopicData() == null){
                        return;
                    }

                    if(ValidationUtils.isStringNotEmpty(target.getTitle())) {
                        listSectionHolder.titleView.setText(target.getTitle());
                    }
                    if(ValidationUtils.isStringNotEmpty(item.getRight_title())){
                        listSectionHolder.rightTitleView.setText(item.getRight_title());
                    }

                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    listSectionHolder.list.setLayoutManager(layoutManager);
                    MainHot3PhotoTopicAdapter adapter = new MainHot3PhotoTopicAdapter(context, item.getTarget().getTopicData());
                    listSectionHolder.list.setAdapter(adapter);
                    if (listSectionHolder.list.getItemDecorationCount() == 0){
                        listSectionHolder.list.addItemDecoration(itemDecoration);
                    }

                    listSectionHolder.rightTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnifyJumpHandler.INS.jump(context, item.getRoute(),false);
                            EventTracker.onEvent(64012005);
                        }
                    });
                }
                break;
            case TYPE_PHOTO_QUICK_RENDER:
                if (holder instanceof  HorizontalListHolder){
                    HorizontalListHolder horizontalListHolder = (HorizontalListHolder) holder;
                    // An empty quick-render list hides the whole container and returns, so no
                    // stale list stays visible.
                    if(target == null || target.getVideoList() == null || target.getVideoList().size() == 0){
                        horizontalListHolder.container.setVisibility(View.GONE);
                        return;
                    }else {
                        horizontalListHolder.container.setVisibility(View.VISIBLE);
                    }

                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    horizontalListHolder.list.setLayoutManager(layoutManager);
                    MainHot3PhotoQuickRenderAdapter adapter = new MainHot3PhotoQuickRenderAdapter(context, item.getTarget().getVideoList());
                    horizontalListHolder.list.setAdapter(adapter);
                    horizontalListHolder.header2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OldPhotoQuickRenderVideoActivity.showActivity(context,item.getTarget().getVideoList(), 0);
                            EventTracker.onEvent(65019008);
                        }
                    });
                    EventTracker.onEvent(65019007);
                }
                break;
            default:
                break;
        }
        // When the second-to-last item binds, the next page is requested. Lists of two items or
        // fewer never trigger it, and repeat binds of that row call it again.
        if(items != null && items.size() > 2 && position == (items.size() - 2)) {
            // 当滑动到倒数第二项时，触发加载更多

            LogUtil.d("MainHot3SubAdapter---","onBindViewHolder,callBack.onLoadMore()");
            loadMoreListener.onLoadMore();
        }
    }

}

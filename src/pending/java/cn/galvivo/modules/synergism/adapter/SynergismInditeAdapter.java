/*
 * Feeds a RecyclerView with mixed rows: getItemType maps each item's target_type to a view type,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills it, leaving unknown
 * types as an unbound DefaultViewHolder. Clicks on media and material rows go to each holder's
 * ItemActionListener, which dispatches by view id to navigation, following, liking, sharing and
 * analytics. Shared fields tie these paths together: currentBean receives SynchronizationEvent
 * count deltas, autoPlayEnabled and coverVisible are cleared before a rebind and restored by the
 * next media bind, and banner and guide-popup state is shared with the event subscribers and
 * cancelPendingCallbacks.
 */
package cn.galvivo.modules.synergism.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.stat.DataStatUtil;
import app.util2.ImageLoader;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.cooperate.CooperateDetailActivity;
import cn.galvivo.modules.im.ui.views.CircleImageView;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.model.bean.event.RefreshBannerEvent;
import cn.galvivo.modules.main.model.bean.event.ShowFollowSuccessBubbleEvent;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.modules.main.ui.activity.TopicRankingActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.modules.main.ui.activity.VideoVerifyActivity;
import cn.galvivo.modules.main.ui.adapter.DefaultViewHolder;
import cn.galvivo.modules.main.ui.fragment.MainHot3SubFragment;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.short_film.fragment.CopyMakeNewAlbumDialogFragment;
import cn.galvivo.modules.short_film.fragment.CopyMakeShortFilmDialogFragment;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.modules.synergism.activity.MaterialProjectListActivity;
import cn.galvivo.modules.synergism.model.bean.InterestedProjectBean;
import cn.galvivo.modules.synergism.model.bean.SynergismInditeBean;
import cn.galvivo.modules.synergism.model.bean.SynergismProject;
import cn.galvivo.modules.synergism.ui.activity.ProjectSquareActivity;
import cn.galvivo.modules.synergism.ui.view.SynergismProjectView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.view.viewpager.AutoScrollViewPager;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kl.EventBus;
import kl.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.ThreadMode;

import vipdialog.VipDialogHelper;

/**
 * 列表适配器
 * 支持: Banner、我的项目、感兴趣的项目、视频、素材（多图）
 */
public class SynergismInditeAdapter extends RecyclerView.Adapter {
    private static final String TAG = "SynergismInditeAdapter---";

    // 核心数据
    public Context context;
    /**
     * Backing list, stored by reference in setItems; addItems appends to this same list, so the
     * list object a caller passed to setItems grows with later pages. Positions captured at bind
     * time index into it.
     */
    public List<SynergismInditeBean.ItemsBean> items;
    /**
     * Passed to the player's setPlayInfo, to the like request in requestLike and to the VIP dialog
     * on the expired-share path; nothing in this class assigns it.
     */
    public String topicId;
    /**
     * Used as the banner adapter's channel, the player's extra event data and a trackParams entry,
     * and in the home-make click as the place value unless it is "hot" or "poetry".
     */
    public String channelType;

    // 埋点参数
    public Map<String, String> trackParams;
    /**
     * Appended by string concatenation in buildTrackParams, so a null coordinate is tracked as the
     * text "null".
     */
    public Double longitude;
    public Double latitude;
    /**
     * Set to the item whose comment, share, avatar or content click happened last; onReceiveEvent
     * adds share and comment count deltas to this item, so an event applies to whichever item was
     * tapped most recently, not to a particular id.
     */
    public SynergismInditeBean.ItemsBean currentBean;

    // 视频播放
    public boolean autoPlayEnabled = true;
    /**
     * Together with autoPlayEnabled, a one-shot flag: toggleLikeMedia clears both and the avatar
     * click clears this one before a refresh, the next media bind skips reloading the cover (or,
     * for autoPlayEnabled, the player source), then sets the flag back to true. Both flags are
     * adapter-wide, so whichever media row binds next consumes them.
     */
    public boolean coverVisible = true;

    // Banner
    public AutoScrollViewPager bannerViewPager;
    /**
     * Data of the last banner bind, read by onPageSelected and setBannerAutoScroll. The pager in
     * bannerViewPager is assigned by the BannerHolder constructor rather than per bind, so both
     * refer to the most recent banner row.
     */
    public List<SynergismInditeBean.ItemsBean.TargetBean.BannerDataBean> bannerDataList;
    public boolean isAutoScroll = false;
    /**
     * Gate for restarting auto-scroll: resumeBanner and a RefreshBannerEvent at position 0 only
     * start scrolling while it is true, while pausing is not gated. Nothing in this class changes
     * it from true.
     */
    public boolean bannerScrollViewPager = true;
    /**
     * Listener from the latest banner bind, kept in a field so cancelPendingCallbacks can detach
     * it from the pager.
     */
    public ViewPager.OnPageChangeListener bannerScrollViewPagerListener;

    // 引导气泡
    public boolean showHomeMakePop = true;
    /**
     * Popups and their show and dismiss runnables are fields, not locals, so
     * cancelPendingCallbacks can remove pending runnables; each show call replaces the previous
     * runnables. showHomeMakePop, above, starts true and is only cleared, by showPlayVideoBubble
     * and bindTopicItem, so the play-video bubble is scheduled at most once per adapter.
     */
    public PopupWindow playVideoPopupWindow;
    public PopupWindow showLikeGuideBubble;
    public PopupWindow showFollowGuideBubble;
    public PopupWindow showShareGuideBubble;
    /**
     * Runnables posted to handler: each show runnable fires after a delay and then posts its
     * matching dismiss runnable 3000 ms after the popup appears.
     */
    public Runnable playVideoRunnable;
    public Runnable showFollowGuideRunnable;
    public Runnable showLikeGuideRunnable;
    public Runnable showShareGuideRunnable;
    public Runnable dismissPlayVideoRunnable;
    public Runnable dismissFollowGuideRunnable;
    public Runnable dismissLikeGuideRunnable;
    public Runnable dismissShareGuideRunnable;

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the adapter; every guide popup is shown and dismissed from that thread.
     */
    public android.os.Handler handler = new android.os.Handler();

    // RecyclerView 分隔线
    public RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        // Pixel offsets for a horizontal list. Example: in a four-item list, item 0 gets 16dp left
        // and 8dp right, items 1 and 2 get 8dp right, and item 3 gets 16dp right. In a one-item
        // list position 0 is also the last, so the first branch wins and it gets only 16dp on the
        // right.
        int dividerHeight = AppUtil.dp2px(8);
        int dividerLastHeight = AppUtil.dp2px(16);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view with no adapter position (-1) in a non-empty list matches neither edge check
            // and takes the middle-item spacing.
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.right = dividerLastHeight;
            } else if (itemPosition == 0) {
                outRect.left = dividerLastHeight;
                outRect.right = dividerHeight;
            } else {
                outRect.right = dividerHeight;
            }
        }
    };

    /**
     * The context is used for every inflate, image load and navigation below; the like drawables
     * come from its resources and the home-make click casts it to BaseActivity.
     */
    public SynergismInditeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself and redraws every row.
     */
    public void setItems(List<SynergismInditeBean.ItemsBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Requires setItems to have stored a non-null list first. The inserted range starts at the old
     * size: with 10 rows and 5 new ones, rows 10 to 14 are announced.
     */
    public void addItems(List<SynergismInditeBean.ItemsBean> newItems) {
        int n = this.items.size();
        this.items.addAll(newItems);
        notifyItemRangeInserted(n, newItems.size());
    }

    /**
     * 清除 Handler 中所有延迟回调和 Banner 的 OnPageChangeListener。
     */
    public void cancelPendingCallbacks() {
        // Detaching the listener stops indicator rebuilding and exposure reports from the old
        // binding; the pager's own auto-scroll state is not touched here.
        if (bannerViewPager != null) {
            bannerViewPager.removeOnPageChangeListener(bannerScrollViewPagerListener);
        }
        if (handler != null) {
            // Pending show and dismiss runnables are removed, but a popup already on screen is
            // left showing.
            handler.removeCallbacks(dismissPlayVideoRunnable);
            handler.removeCallbacks(dismissFollowGuideRunnable);
            handler.removeCallbacks(dismissLikeGuideRunnable);
            handler.removeCallbacks(dismissShareGuideRunnable);
            handler.removeCallbacks(playVideoRunnable);
            handler.removeCallbacks(showLikeGuideRunnable);
            handler.removeCallbacks(showFollowGuideRunnable);
            handler.removeCallbacks(showShareGuideRunnable);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty adapter rather than an exception.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the item's target_type, through getItemType.
        return getItemType(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default holder covers view type 0, which getItemType returns for unknown or empty
        // target types; onBindViewHolder has no branch for it, so nothing is bound into such rows.
        RecyclerView.ViewHolder holder = new DefaultViewHolder(context);
        switch (viewType) {
            case 1:
                holder = new BannerHolder(LayoutInflater.from(context).inflate(2131560637, parent, false));
                break;
            case 4:
                holder = new MediaHolder(LayoutInflater.from(context).inflate(2131560122, parent, false));
                break;
            case 7:
                holder = new MaterialPhotoHolder(LayoutInflater.from(context).inflate(2131560126, parent, false));
                break;
            case 22:
                holder = new MyProjectHolder(LayoutInflater.from(context).inflate(2131560639, parent, false));
                break;
            case 23:
                holder = new InterestedProjectHolder(LayoutInflater.from(context).inflate(2131560638, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Reads the holder's current adapter position instead of the position argument; this pos
        // is what the click listeners and the item listener capture for tracking and for the
        // fullscreen lookup.
        final int pos = holder.getAdapterPosition();
        final SynergismInditeBean.ItemsBean item = items.get(pos);
        final SynergismInditeBean.ItemsBean.TargetBean target = item.getTarget();
        LogUtil.debug(TAG, "target = " + target);

        final SynergismInditeBean.ItemsBean.UserBean user = item.getUser();
        // Per-row event fields; itemId and userId are only added when the target or user exists.
        final Map<String, String> eventParams = new HashMap<>();
        if (target != null) {
            eventParams.put("itemId", target.getId() + "");
        }
        eventParams.put("itemType", item.getTarget_type());
        if (user != null) {
            eventParams.put("userId", user.getId() + "");
        }
        eventParams.put("position", "" + pos);
        // A topic id of 0 is stored as a single space: topic 0 gives " ", topic 42 gives "42". The
        // ranking paths use the same rule.
        eventParams.put("topicId", item.getTopic_id() == 0 ? " " : item.getTopic_id() + "");
        eventParams.put("relationship", item.getRelationship()+"");

        LogUtil.debug(TAG, "onBindViewHolder type = " + item.getTarget_type() + " position = " + pos);

        // ==================== Banner ====================
        if (holder instanceof BannerHolder) {
            BannerHolder bh = (BannerHolder) holder;
            // The pager is shared across binds, so its old listeners are cleared before a new one
            // is added; otherwise each rebind would add one more listener and multiply indicator
            // rebuilds and exposure reports.
            bannerViewPager.clearOnPageChangeListeners();
            // 设置宽高比
            ViewGroup.LayoutParams params = bannerViewPager.getLayoutParams();
            // Height keeps a 343:116 ratio of the width left after 32dp of margin. Example: a 1080
            // px screen at density 3 gives (1080 - 96) * 116 / 343 = 114144 / 343, which integer
            // division truncates to 332 px.
            params.height = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(32)) * 116 / 343;
            bannerViewPager.setLayoutParams(params);
            bannerDataList = item.getTarget().getBanner_data();

            // With no banner data the pager keeps the new height but gets no adapter, indicators
            // or scroll changes from this bind.
            if (bannerDataList != null && !bannerDataList.isEmpty()) {
                bannerViewPager.setOffscreenPageLimit(10);
                // 4000 ms between pages, the same interval setBannerAutoScroll passes when it
                // restarts scrolling.
                bannerViewPager.setInterval(4000);
                bannerViewPager.setScrollDurationFactor(4d);
                bannerViewPager.setStopScrollWhenTouch(true);

                // A new banner adapter is created on every bind with the current data and
                // channelType.
                SynergismInditeBannerAdapter bannerAdapter = new SynergismInditeBannerAdapter(context, bannerDataList, channelType);
                bannerViewPager.setAdapter(bannerAdapter);
                // The listener is added only after this reset, so the initial page is reported by
                // the indicator loop below rather than by onPageSelected.
                bannerViewPager.setCurrentItem(0);

                // The listener is rebuilt on every bind, so it always refers to the current
                // holder and its indicator layout.
                bannerScrollViewPagerListener = null;
                if (bannerScrollViewPagerListener == null) {
                    bannerScrollViewPagerListener = new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Indicators are rebuilt from scratch on each selection: every dot is
                            // removed and one view per banner is inflated, using the selected-dot
                            // layout only at the selected index.
                            BannerHolder.getIndicatorLayout(bh).removeAllViews();
                            // The page position is reduced modulo the banner count before
                            // indexing: with 3 banners, page 7 maps to banner 1. Each selection
                            // records a banner_exp event for that banner.
                            final SynergismInditeBean.ItemsBean.TargetBean.BannerDataBean item = bannerDataList.get(position % bannerDataList.size());
                            DataStatUtil.onDataFinderBannerEvent("banner_exp",
                                    "project_square",
                                    item.getId()+"",
                                    item.getBegin_time(),
                                    item.getEnd_time(),
                                    item.getRoute());
                            LogUtil.debug(TAG, "onBindViewHolder ,onPageSelected,position" + position);
                            for (int i = 0; i < bannerDataList.size(); i++) {
                                View view;
                                if (i == position % bannerDataList.size()) {
                                    view = LayoutInflater.from(context).inflate(2131560812, BannerHolder.getIndicatorLayout(bh), false);
                                } else {
                                    view = LayoutInflater.from(context).inflate(2131560806, BannerHolder.getIndicatorLayout(bh), false);
                                }
                                BannerHolder.getIndicatorLayout(bh).addView(view);
                            }
                        }
                    };
                }
                bannerViewPager.addOnPageChangeListener(bannerScrollViewPagerListener);

                // Initial indicators mark index 0 as selected and record banner_exp for the first
                // banner; the scene_id "1" goes into eventParams only, not into that event.
                BannerHolder.getIndicatorLayout(bh).removeAllViews();
                for (int i = 0; i < bannerDataList.size(); i++) {
                    View view;
                    if (i == 0) {
                        final SynergismInditeBean.ItemsBean.TargetBean.BannerDataBean bannerItem = bannerDataList.get(0);
                        eventParams.put("scene_id", 1+"");
                        DataStatUtil.onDataFinderBannerEvent("banner_exp",
                                "project_square",
                                bannerItem.getId()+"",
                                bannerItem.getBegin_time(),
                                bannerItem.getEnd_time(),
                                bannerItem.getRoute());
                        LogUtil.debug(TAG, "onBindViewHolder ,onPageSelected,position" + i);
                        view = LayoutInflater.from(context).inflate(2131560812, BannerHolder.getIndicatorLayout(bh), false);
                    } else {
                        view = LayoutInflater.from(context).inflate(2131560806, BannerHolder.getIndicatorLayout(bh), false);
                    }
                    BannerHolder.getIndicatorLayout(bh).addView(view);
                }

                // A single banner needs no rotation: scrolling stops and the indicator row is
                // hidden. Two or more start scrolling, mark isAutoScroll and show the indicators.
                if (bannerDataList.size() == 1) {
                    bannerViewPager.stopAutoScroll();
                    BannerHolder.getIndicatorLayout(bh).setVisibility(View.GONE);
                } else {
                    bannerViewPager.startAutoScroll();
                    isAutoScroll = true;
                    BannerHolder.getIndicatorLayout(bh).setVisibility(View.VISIBLE);
                }
            }
        }

        // ==================== 项目列表 ====================
        if (holder instanceof MyProjectHolder) {
            MyProjectHolder ph = (MyProjectHolder) holder;
            // Project rows share no state with media rows; their binders set only visibility,
            // content and the more-link listener.
            bindMyProjects(target, ph);
        }

        if (holder instanceof InterestedProjectHolder) {
            InterestedProjectHolder ph = (InterestedProjectHolder) holder;
            bindInterestedProjects(target, ph);
        }

        // ==================== 视频 ====================
        if (holder instanceof MediaHolder) {
            // Without a target nothing is updated, so a recycled holder keeps the views of its
            // previous item.
            if (target == null) return;
            // trackParams is overwritten with this row's parameters before the exposure event;
            // click handlers rebuild it again, so it holds whichever row was bound or clicked
            // last.
            trackParams = buildTrackParams(item, pos);
            StatUtil.onEvent(52005001, trackParams);
            final MediaHolder mh = (MediaHolder) holder;

            // 新用户引导
            if (Settings.getInstance().getNewUser() == 1 && !MyPreference.INSTANCE.isShowHomeMakePop() && showHomeMakePop && Settings.getInstance().isPlayVideo()) {
                // Reached only for a new user who has not seen the home-make pop, whose play-video
                // setting is still on, and while showHomeMakePop is true; showPlayVideoBubble
                // clears the last two, so later binds skip it.
                showPlayVideoBubble(mh);
            }

            // The holder's single listener is re-pointed at this item, holder and position, so
            // every view wired to it in the MediaHolder constructor acts on the currently bound
            // item.
            MediaHolder.getItemListener(mh).bind(item);
            MediaHolder.getItemListener(mh).setHolder(mh);
            MediaHolder.getItemListener(mh).setPosition(pos);
            MediaHolder.getAvatarView(mh).refreshUserUrl(user.getIcon(), user.getPendant_path());
            MediaHolder.getNameText(mh).setText(user.getName());
            // The play count is formatted by NumberFormatUtil into a string resource; the label is
            // shown again here because tapping the play button hides it.
            MediaHolder.getPlayCountText(mh).setText(context.getString(2131887796, NumberFormatUtil.formatCount(target.getPlay_count())));
            MediaHolder.getPlayCountText(mh).setVisibility(View.VISIBLE);

            // VIP 标识
            if (user.getVip() != 0) {
                // VIP users get the VIP icon and one name color, others the other color, so a
                // recycled row never keeps a previous user's styling.
                MediaHolder.getVipIcon(mh).setVisibility(View.VISIBLE);
                MediaHolder.getNameText(mh).setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848));
            } else {
                MediaHolder.getVipIcon(mh).setVisibility(View.GONE);
                MediaHolder.getNameText(mh).setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
            }

            // 话题标签
            if (ValidationUtils.isStringNotEmpty(item.getTopic())) {
                // Topic container and label are shown together only for a non-empty topic string.
                MediaHolder.getTopicContainer(mh).setVisibility(View.VISIBLE);
                MediaHolder.getTopicLabel(mh).setVisibility(View.VISIBLE);
                MediaHolder.getTopicLabel(mh).setText(item.getTopic());
            } else {
                MediaHolder.getTopicContainer(mh).setVisibility(View.GONE);
                MediaHolder.getTopicLabel(mh).setVisibility(View.GONE);
            }

            // 地理位置
            if (target.getLocation() != null && target.getLocation().getFull_name() != null) {
                // Location is shown and clickable only when both the location object and its full
                // name exist; clicks go into ItemActionListener's location case.
                mh.locationText.setVisibility(View.VISIBLE);
                mh.locationText.setText(target.getLocation().getFull_name());
                mh.locationText.setOnClickListener(MediaHolder.getItemListener(mh));
            } else {
                // Location visibility must be final before the info-bar line that follows, which
                // hides the info bar only when both the topic container and the location text are
                // GONE.
                mh.locationText.setVisibility(View.GONE);
                mh.locationText.setText("");
            }

            // 信息栏
            MediaHolder.getInfoBar(mh).setVisibility(
                    MediaHolder.getTopicContainer(mh).getVisibility() == View.GONE &&
                            mh.locationText.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

            // 排行榜
            if (target.getEnterRanking() == 1) {
                // When enterRanking is 1 the ranking label is shown and routed to the item
                // listener, and an exposure event records the topic and video id.
                mh.rankingText.setText(2131886752);
                mh.rankingText.setVisibility(View.VISIBLE);
                mh.rankingText.setOnClickListener(MediaHolder.getItemListener(mh));
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("topicId", item.getTopic_id() == 0 ? " " : item.getTopic_id() + "");
                paramMap.put("videoId", target.getId() + "");
                StatUtil.onEvent(53108003, paramMap);
            } else {
                mh.rankingText.setVisibility(View.GONE);
            }

            // 签名
            if (item.getUser() != null) {
                // Any non-null user shows its signature line, even an empty one; only a missing
                // user hides it.
                MediaHolder.getSignatureText(mh).setText(item.getUser().getSignature());
                MediaHolder.getSignatureText(mh).setVisibility(View.VISIBLE);
            } else {
                MediaHolder.getSignatureText(mh).setVisibility(View.GONE);
            }

            // 直播
            if (item.getIs_on_live() == 1) {
                // Live authors swap the pendant avatar for the live avatar and show the user area,
                // which the item listener routes to the live route; two exposure events are sent.
                StatUtil.onEvent(53012003);
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("authorId", item.getUser().getId() + "");
                StatUtil.onEvent(53913001, paramMap);
                mh.userArea.setVisibility(View.VISIBLE);
                ImageLoader.loadAvatar(context, user.getIcon(), 0, MediaHolder.getLiveAvatar(mh));
                MediaHolder.getAvatarView(mh).setVisibility(View.GONE);
            } else {
                mh.userArea.setVisibility(View.GONE);
                MediaHolder.getAvatarView(mh).setVisibility(View.VISIBLE);
            }

            // 分享/评论/点赞计数
            MediaHolder.getLikeCountText(mh).setText(target.getLike_count() == 0 ? "赞" : String.valueOf(target.getLike_count()));
            // Zero counts show the words 赞, 评论 and 分享 instead of 0: like_count 0 shows 赞,
            // like_count 12 shows 12. The left drawable follows target.getLiked() == 1.
            MediaHolder.getLikeCountText(mh).setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(target.getLiked() == 1 ? 2131232104 : 2131232120), null, null, null);
            MediaHolder.getCommentCountText(mh).setText(target.getComments_count() == 0 ? "评论" : String.valueOf(target.getComments_count()));
            MediaHolder.getShareCountText(mh).setText(target.getShare_count() == 0 ? "分享" : String.valueOf(target.getShare_count()));

            // 视频播放配置
            MediaHolder.getPlayer(mh).setShowShareView(true);
            // Player metadata is set on every bind, even when autoPlayEnabled skips loading the
            // source.
            MediaHolder.getPlayer(mh).setEventExtraData("2", channelType);
            MediaHolder.getPlayer(mh).setSlideId(target.getId() + "");
            // When toggleLikeMedia cleared autoPlayEnabled, setUp is skipped so the refresh it
            // triggers does not reload the player; the flag is restored right after, so only that
            // one bind skips it.
            if (autoPlayEnabled) {
                MediaHolder.getPlayer(mh).setPlayInfo(topicId, target.getId());
                MediaHolder.getPlayer(mh).setUp(new JZDataSource(target.getMp4_url()), 0, JZMediaExo.class);
            }
            autoPlayEnabled = true;

            // 边框
            if (ValidationUtils.isStringNotEmpty(target.getBorder_image_url())) {
                // The border image is loaded only when the target carries a border URL; otherwise
                // it is hidden.
                MediaHolder.getBorderImage(mh).setVisibility(View.VISIBLE);
                ImageLoader.load(context, target.getBorder_image_url(), MediaHolder.getBorderImage(mh));
            } else {
                MediaHolder.getBorderImage(mh).setVisibility(View.GONE);
            }

            // 封面
            ImageLoader.load(context, target.getLogo_path(), MediaHolder.getPlayer(mh).thumbImageView);
            // Rich text is applied in a posted runnable, which runs on the UI thread after this
            // bind returns; the digested and is_fine values are passed as booleans from their 0/1
            // form.
            MediaHolder.getContentText(mh).post(new Runnable() {
                @Override
                public void run() {
                    String itemId = eventParams.get("itemId");
                    String topicId = eventParams.get("topicId");
                    RichTextHelper.setRichText(context, MediaHolder.getContentText(mh), target.getName(),target.getDigested() == 1, target.getIs_fine() == 1);

                }
            });

            // 视频点击区域
            MediaHolder.getVideoClickArea(mh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wider click area forwards to the play touch area, so both open the video
                    // route.
                    MediaHolder.getPlayTouchArea(mh).performClick();
                }
            });

            // Censored videos open the verify screen first; only otherwise does a digested video
            // jump to its hot route, and a video that is neither ignores the click.
            MediaHolder.getActionText(mh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (target.getVideo_censor() == 1) {
                        VideoVerifyActivity.launchActivity(context, false);
                    } else if (target.getDigested() == 1) {
                        jumpWithParams(target.getHot_route());
                    }
                }
            });

            // 关注按钮
            MediaHolder.getFollowText(mh).setVisibility(item.getFollow_status() != 0 ? View.GONE : View.VISIBLE);
            // The follow button shows only while follow_status is 0, and is hidden on the
            // signed-in user's own videos.
            if (ServerHandler.isLoggedIn() && user.getId() == ServerHandler.getCurrentUserId()) {
                MediaHolder.getFollowText(mh).setVisibility(View.GONE);
            }

            // 勋章
            if (ValidationUtils.isStringNotEmpty(item.getUser().getStamp_url())) {
                // Stamp visibility follows whether the user has a non-empty stamp URL.
                MediaHolder.getStampImage(mh).setVisibility(View.VISIBLE);
                ImageLoader.loadIcon(context, item.getUser().getStamp_url(), 0, MediaHolder.getStampImage(mh));
            } else {
                MediaHolder.getStampImage(mh).setVisibility(View.GONE);
            }

            // 动态适配视频比例
            int refLength = 0;
            // refLength is the screen width minus 16dp on each side, and the container starts at
            // 16:9 of it. Example at 1080 px and density 3: refLength 984, container height 553
            // after truncating 553.5.
            final double ratioCount = 1.4;
            float ratio = 0;
            refLength = MyApplication.getScreenSize().width() - AppUtil.dp2px(16) * 2;
            ViewGroup.LayoutParams videoContainerParams = MediaHolder.getVideoContainer(mh).getLayoutParams();
            videoContainerParams.width = refLength;
            videoContainerParams.height = (int) (refLength * 1.0d * 9 / 16);
            ViewGroup.LayoutParams frameImageParams = MediaHolder.getFrameImage(mh).getLayoutParams();

            // Known dimensions choose one of three layouts by width/height ratio; missing or zero
            // dimensions fall to the race-based defaults below.
            if (target.getMp4_width() > 0 && target.getMp4_height() > 0) {
                ratio = ((float) target.getMp4_width()) / target.getMp4_height();
                if (ratio > 1) {
                    // Ratios above 1.4 fill the container; ratios in (1, 1.4] keep the 16:9 height
                    // and narrow the frame. Example: 1280x960 is 1.333, so with refLength 984 the
                    // width becomes 553.5 * 1.333 = 738 px.
                    if (ratio > ratioCount) {
                        frameImageParams.width = refLength;
                        frameImageParams.height = videoContainerParams.height;
                    } else {
                        frameImageParams.height = videoContainerParams.height;
                        frameImageParams.width = (int) (refLength * 1.0d * 9 / 16 * ratio);
                    }
                } else {
                    // Ratio 1 or below, square included, uses a fixed 242dp width: the local named
                    // screenHeight holds that width and screenWidth holds the height. Example at
                    // density 3: 720x1280 gives ratio 0.5625, width 726 px and height 726 / 0.5625
                    // = 1290 px after truncation; the container takes the same size.
                    float screenHeight = AppUtil.dp2px(242);
                    float screenWidth = screenHeight / ratio;
                    frameImageParams.height = (int) screenWidth;
                    frameImageParams.width = videoContainerParams.width = (int) screenHeight;
                    videoContainerParams.height = frameImageParams.height;
                }
            } else {
                // Without dimensions a video race gets the full-width 16:9 frame; any other race
                // gets a 242dp-wide 3:4 portrait, for example 726 px by 968 px at density 3.
                if ("video".equals(target.getRace())) {
                    frameImageParams.width = refLength;
                    frameImageParams.height = videoContainerParams.height;
                } else {
                    float width = AppUtil.dp2px(242);
                    int height = (int) ((width * 4.0f) / 3.0f);
                    frameImageParams.height = height;
                    frameImageParams.width = (int) width;
                    videoContainerParams.width = (int) width;
                    videoContainerParams.height = frameImageParams.height;
                }
            }

            // Both LayoutParams objects were edited in place and are applied here so the new sizes
            // take effect.
            MediaHolder.getVideoContainer(mh).setLayoutParams(videoContainerParams);
            MediaHolder.getFrameImage(mh).setLayoutParams(frameImageParams);

            // coverVisible false, set by toggleLikeMedia or the avatar click, leaves poster, frame
            // and play button as they are, so a playing video is not covered again by that
            // refresh.
            if (coverVisible) {
                MediaHolder.getPosterImage(mh).setVisibility(View.VISIBLE);
                MediaHolder.getFrameImage(mh).setVisibility(View.VISIBLE);
                MediaHolder.getPlayButton(mh).setVisibility(View.VISIBLE);
                ImageLoader.loadWithColorPlaceholder(context, target.getLogo_path(), 2131100551, MediaHolder.getPosterImage(mh));
                ImageLoader.loadWithPlaceholder(context, target.getLogo_path(), 2131233923, MediaHolder.getFrameImage(mh));
            }
            // Restoring the flag limits the skip to this one bind; the fullscreen entry is hidden
            // again until the play button decides.
            coverVisible = true;
            MediaHolder.getFullscreenLayout(mh).setVisibility(View.GONE);

            // 自动播放完成回调
            MediaHolder.getPlayer(mh).setAutoCompleteListener(new QuanPlayer.AutoCompleteListener() {
                @Override
                public void onAutoComplete() {
                    // On automatic completion a play report is sent with the player's current
                    // position and a 0 flag, tagged with MainHot3SubFragment's class name.
                    RichTextHelper.reportPlay(target.getId(), target.getDuration(),
                            MediaHolder.getPlayer(mh).getCurrentPosition(), 0,
                            MainHot3SubFragment.class.getName(), "");
                }

                @Override
                public void onDetachWindow(boolean close) {
                }

                @Override
                public void onResetComplete(long coverTs) {
                }
            });

            // 评论点击
            MediaHolder.getCommentCountText(mh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentBean marks this item so a later CommentCount synchronization event
                    // updates its comment count.
                    currentBean = item;
                    // A playing video is paused by clicking its start button before leaving; since
                    // startButton toggles, it is only clicked while mediaInterface reports
                    // playing.
                    if (MediaHolder.getPlayer(mh).mediaInterface != null && MediaHolder.getPlayer(mh).mediaInterface.isPlaying()) {
                        MediaHolder.getPlayer(mh).startButton.performClick();
                    }

                    // Opens the comment screen at position 0, not fullscreen, carrying the
                    // recommendation trace, scene and item ids.
                    new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(context, target.getPlace(), target.getId())
                            .setPosition(0)
                            .setFullScreen(false)
                            .setShowComment(true)
                            .setDmInfo(target.getDm_trace_id(), target.getDm_scene_id(), target.getDm_item_id())
                            .start();
                }
            });

            // 点击内容区域 -> 跳转视频页
            MediaHolder.getPlayTouchArea(mh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pause-then-leave order as the comment click, then the video route is
                    // opened.
                    currentBean = item;
                    if (MediaHolder.getPlayer(mh).mediaInterface != null && MediaHolder.getPlayer(mh).mediaInterface.isPlaying()) {
                        MediaHolder.getPlayer(mh).startButton.performClick();
                    }
                    jumpWithParams(target.getVideo_route());
                }
            });

            // 点击播放按钮开始播放
            MediaHolder.getPlayButton(mh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides play count, poster, play button and frame so the player shows; the
                    // next bind with coverVisible true shows them again.
                    MediaHolder.getPlayCountText(mh).setVisibility(View.GONE);
                    MediaHolder.getPosterImage(mh).setVisibility(View.GONE);
                    MediaHolder.getPlayButton(mh).setVisibility(View.GONE);
                    MediaHolder.getFrameImage(mh).setVisibility(View.GONE);
                    int playCount = 0;
                    // Only from state 0 does the click also send a play report with position 0 and
                    // flag 1; any other state just clicks start.
                    if (MediaHolder.getPlayer(mh).state == 0) {
                        MediaHolder.getPlayer(mh).startButton.performClick();
                        RichTextHelper.reportPlay(target.getId(), target.getDuration(), 0L, 1,
                                MainHot3SubFragment.class.getName(), "");
                    } else {
                        MediaHolder.getPlayer(mh).startButton.performClick();
                    }

                    // The fullscreen entry appears only for videos whose width is not greater than
                    // their height, so landscape videos never show it.
                    if (target.getMp4_width() > target.getMp4_height()) {
                        MediaHolder.getFullscreenLayout(mh).setVisibility(View.GONE);
                    } else {
                        MediaHolder.getFullscreenLayout(mh).setVisibility(View.VISIBLE);
                    }

                    // 新用户引导
                    if (Settings.getInstance().getNewUser() == 1) {
                        // For new users the play counter is read then incremented, and the old
                        // value picks a guide: 0 shows the like guide unless already liked, 1 the
                        // follow guide unless followed, 2 the share guide. Counts of 3 and above
                        // show nothing, and a skipped guide is not retried because the counter
                        // still advances.
                        playCount = Settings.getInstance().getNewUserPlayCount();
                        Settings.getInstance().setNewUserPlayCount(playCount + 1);
                        if (playCount == 0 && item.getLiked() != 1) {
                            showLikeGuide(mh);
                        } else if (playCount == 1 && item.getFollow_status() == 0) {
                            showFollowGuide(mh);
                        } else if (playCount == 2) {
                            showShareGuide(mh);
                        }
                    }
                }
            });

            // Poster and frame images forward to the play button, so any tap on the cover starts
            // playback.
            MediaHolder.getFrameImage(mh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaHolder.getPlayButton(mh).performClick();
                }
            });

            MediaHolder.getPosterImage(mh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaHolder.getPlayButton(mh).performClick();
                }
            });

            // 全屏按钮
            MediaHolder.getPlayer(mh).fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jzvd.FULLSCREEN_ORIENTATION is static, so it is set right before each
                    // fullscreen entry: landscape sensor when wider than tall, portrait otherwise.
                    if (target.getMp4_width() > target.getMp4_height()) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    // A player whose screen value is 1 goes back instead of entering fullscreen
                    // again.
                    if (MediaHolder.getPlayer(mh).screen == 1) {
                        MediaHolder.getPlayer(mh).goBackPress();
                    } else {
                        MediaHolder.getPlayer(mh).gotoScreenFullscreen();
                    }
                }
            });

            MediaHolder.getFullscreenLayout(mh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other listeners, the target is looked up from items at click time
                    // using the bound pos.
                    SynergismInditeBean.ItemsBean.TargetBean t = items.get(pos).getTarget();
                    if (t.getMp4_width() > t.getMp4_height()) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    MediaHolder.getPlayer(mh).gotoScreenFullscreen();
                }
            });

            // 绑定相关项目
            MediaHolder.getProjectView(mh).setProject(target.getProject_info());
        }

        // ==================== 素材多图 ====================
        if (holder instanceof MaterialPhotoHolder) {
            // Material rows reuse bindTopicItem for user, counts and labels, then fill the title
            // and up to three photo slots.
            MaterialPhotoHolder mh = (MaterialPhotoHolder) holder;
            bindTopicItem(mh, pos, item, target, item.getUser());
            // The title shows the user's signature and is left unchanged when there is no user.
            if (user != null) {
                MaterialPhotoHolder.getTitleText(mh).setText(user.getSignature());
            }

            List<SynergismInditeBean.ItemsBean.TargetBean.PhotosBean> photos = target.getPhotos();
            // Example: two photos load slots 1 and 2 through loadRoundCorner and clear slot 3; a
            // null or empty list clears all three.
            if (photos != null && photos.size() > 0) {
                if (photos.size() >= 1) {
                    ImageLoader.loadRoundCorner(context, photos.get(0).getPhotoUrl(), 0, 8, MaterialPhotoHolder.getPhoto1(mh));
                }
                if (photos.size() >= 2) {
                    ImageLoader.loadRoundCorner(context, photos.get(1).getPhotoUrl(), 0, 8, MaterialPhotoHolder.getPhoto2(mh));
                } else {
                    MaterialPhotoHolder.getPhoto2(mh).setImageDrawable(null);
                }
                if (photos.size() >= 3) {
                    ImageLoader.loadRoundCorner(context, photos.get(2).getPhotoUrl(), 0, 8, MaterialPhotoHolder.getPhoto3(mh));
                } else {
                    MaterialPhotoHolder.getPhoto3(mh).setImageDrawable(null);
                }
            } else {
                MaterialPhotoHolder.getPhoto1(mh).setImageDrawable(null);
                MaterialPhotoHolder.getPhoto2(mh).setImageDrawable(null);
                MaterialPhotoHolder.getPhoto3(mh).setImageDrawable(null);
            }
            // The project view shows the target's project info; its clicks reach
            // ItemActionListener through the holder's constructor wiring.
            MaterialPhotoHolder.getProjectView(mh).setProject(target.getProject_info());
        }

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Resetting the player of a media row that leaves the window stops its playback. On the
        // main thread this happens directly; from another thread it is posted through the row's
        // Activity, and if the row's context is not an Activity nothing is reset.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!(holder instanceof MediaHolder)) return;
            MediaHolder mediaHolder = ((MediaHolder) holder);
            // Rows whose player has no media interface have nothing to reset.
            if (MediaHolder.getPlayer(mediaHolder) == null || MediaHolder.getPlayer(mediaHolder).mediaInterface == null)
                return;
            MediaHolder.getPlayer(mediaHolder).reset();
        } else if (holder.itemView.getContext() instanceof Activity) {
            ((Activity) holder.itemView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!(holder instanceof MediaHolder)) return;
                    MediaHolder mediaHolder = ((MediaHolder) holder);
                    if (MediaHolder.getPlayer(mediaHolder) == null || MediaHolder.getPlayer(mediaHolder).mediaInterface == null)
                        return;
                    MediaHolder.getPlayer(mediaHolder).reset();
                }
            });
        }
    }

    // ==================== 生命周期控制 ====================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshBannerEvent event) {
        // Position 0 resumes only while the home page name is "recommend": the banner restarts if
        // bannerScrollViewPager allows, and Jzvd resumes playback. Any other position stops the
        // banner and pauses playback; position 0 on another page changes nothing.
        if (event.getPosition() == 0) {
            if ("recommend".equals(MyPreference.INSTANCE.getHomePageName())) {
                if (bannerScrollViewPager) {
                    setBannerAutoScroll(true);
                }
                // Resume and pause failures are logged instead of being thrown out of the
                // subscriber.
                try {
                    Jzvd.goOnPlayOnResume();
                } catch (Exception e) {
                    LogUtil.error(e);
                }
            }
        } else {
            setBannerAutoScroll(false);
            try {
                Jzvd.goOnPlayOnPause();
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }

    /**
     * pauseBanner always stops scrolling; resumeBanner below restarts it only while
     * bannerScrollViewPager is true.
     */
    public void pauseBanner() {
        setBannerAutoScroll(false);
    }

    public void resumeBanner() {
        if (bannerScrollViewPager) {
            setBannerAutoScroll(true);
        }
    }

    /**
     * Starting needs a pager and a data list whose size is not 1, and restarts with the 4000 ms
     * interval; stopping needs only a pager. The isAutoScroll field is updated even when there is
     * no pager.
     */
    public void setBannerAutoScroll(boolean isAutoScroll) {
        LogUtil.debug(TAG, "setViewPagerScrollStatus,isAutoScroll = " + isAutoScroll + ",bannerScrollViewPager = " + bannerViewPager);
        if (isAutoScroll) {
            this.isAutoScroll = true;
            if (bannerViewPager != null && bannerDataList != null && bannerDataList.size() != 1) {
                bannerViewPager.startAutoScroll(4000);
            }
        } else {
            this.isAutoScroll = false;
            if (bannerViewPager != null) {
                bannerViewPager.stopAutoScroll();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SynchronizationEvent event) {
        LogUtil.debug(TAG, "onReceiveEvent SynchronizationEvent event,event.getType() = " + event.getType() + ",event.getOperation() = " + event.getOperation() + ",mCurItem = " + currentBean);
        // Share and comment deltas are added to currentBean's target: operation 1 on share_count 4
        // gives 5. With no current item the counts stay as they are, but every row is still
        // redrawn.
        if (event.getType() == SynchronizationEvent.EventType.ShareCount) {
            if (currentBean != null) {
                currentBean.getTarget().setShare_count(currentBean.getTarget().getShare_count() + event.getOperation());
            }
        }
        if (event.getType() == SynchronizationEvent.EventType.CommentCount) {
            if (currentBean != null) {
                currentBean.getTarget().setComments_count(currentBean.getTarget().getComments_count() + event.getOperation());
            }
        }
        // The full redraw runs for every event type, including types this method does not update.
        notifyDataSetChanged();
    }

    // ==================== 内部方法 ====================

    public final int getItemType(SynergismInditeBean.ItemsBean item) {
        // Video, album and short share view type 4; banner is 1, material 7, project 22,
        // interested_project 23. Any other value, including "content", maps to 0.
        String type = item.getTarget_type();
        // Empty or null types become "" so the String switch never receives null.
        if (TextUtils.isEmpty(type)) type = "";
        switch (type) {
            case "video":
            case "album":
            case "short":
                return 4;
            case "banner":
                return 1;
            case "material":
                return 7;
            case "project":
                return 22;
            case "interested_project":
                return 23;
            default:
                return 0;
        }
    }

    public final Map<String, String> buildTrackParams(SynergismInditeBean.ItemsBean item, int position) {
        // Requires a non-null target. Numbers are stringified by concatenation, the scene, trace
        // and trace_info strings are stored as returned, and imei comes from AppConfig.deviceId.
        Map<String, String> map = new HashMap<>();
        map.put("item_id", item.getTarget().getId() + "");
        map.put("item_type", item.getTarget_type());
        map.put("topic_id", item.getTopic_id() + "");
        map.put("scene_id", item.getTarget().getDm_scene_id());
        map.put("flag_id", item.getTarget().getFlag_id() + "");
        map.put("trace_id", item.getTarget().getDm_trace_id());
        map.put("trace_info", item.getTarget().getTrace_info());
        map.put("imei", AppConfig.deviceId);
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");
        map.put("position", position + "");
        map.put("channelType", channelType);
        return map;
    }

    public final void bindMyProjects(SynergismInditeBean.ItemsBean.TargetBean target, MyProjectHolder ph) {
        // At most the first two projects of the list are shown.
        List<SynergismProject> projects = target.getMyProjectData();
        // When ValidationUtils reports the list empty, only the first view is hidden before
        // returning, leaving the second view and the more-link listener as a previous binding set
        // them.
        if (ValidationUtils.isCollectionEmpty(projects)) {
            MyProjectHolder.getProject1View(ph).setVisibility(View.GONE);
            return;
        }
        // With one project, the second view is hidden. It is shown again when two projects bind.
        MyProjectHolder.getProject1View(ph).setVisibility(View.VISIBLE);
        if (projects.size() == 1) {
            MyProjectHolder.getProject1View(ph).setProject(target.getMyProjectData().get(0));
            MyProjectHolder.getProject2View(ph).setVisibility(View.GONE);
        } else {
            MyProjectHolder.getProject1View(ph).setProject(target.getMyProjectData().get(0));
            MyProjectHolder.getProject2View(ph).setProject(target.getMyProjectData().get(1));
            MyProjectHolder.getProject2View(ph).setVisibility(View.VISIBLE);
        }
        // The more link prefers the target's route; without one it opens the project square with
        // "mine" and, in debug builds, posts a toast to the UI handler.
        MyProjectHolder.getMoreText(ph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (target.getRoute() == null) {
                    ProjectSquareActivity.showActivity(context, "mine");
                    if (AppConfig.isDebug) {
                        MyApplication.getUiHandler().post(() -> {
                            ToastUtils2.showShortToast("route == null");
                        });
                    }
                } else {
                    UnifyJumpHandler.INS.jump(context, target.getRoute(), false);
                }
            }
        });
    }

    public final void bindInterestedProjects(SynergismInditeBean.ItemsBean.TargetBean target, InterestedProjectHolder ph) {
        // When ValidationUtils reports the list empty, the method returns before touching any
        // view, so the row keeps its previous content and listeners.
        if (ValidationUtils.isCollectionEmpty(target.getInterestedProjectData())) return;
        InterestedProjectBean project1 = target.getInterestedProjectData().get(0);
        // A null first entry leaves its slot INVISIBLE rather than GONE, so the layout keeps its
        // space. Region text is shown only when not empty, and the slot opens the project's own
        // route.
        if (project1 != null) {
            InterestedProjectHolder.getProject1Layout(ph).setVisibility(View.VISIBLE);
            InterestedProjectHolder.getProject1Name(ph).setText(project1.project_name);
            InterestedProjectHolder.getProject1Count(ph).setText(project1.user_count + "");
            if (!TextUtils.isEmpty(project1.region)) {
                InterestedProjectHolder.getProject1Region(ph).setText(project1.region);
                InterestedProjectHolder.getProject1Region(ph).setVisibility(View.VISIBLE);
            } else {
                InterestedProjectHolder.getProject1Region(ph).setVisibility(View.GONE);
            }
            InterestedProjectHolder.getProject1Layout(ph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, project1.route, false);
                }
            });
        } else {
            InterestedProjectHolder.getProject1Layout(ph).setVisibility(View.INVISIBLE);
        }

        // The second slot needs both at least two entries and a non-null second entry; otherwise
        // it stays INVISIBLE.
        if (target.getInterestedProjectData().size() > 1 && target.getInterestedProjectData().get(1) != null) {
            InterestedProjectBean project2 = target.getInterestedProjectData().get(1);
            InterestedProjectHolder.getProject2Layout(ph).setVisibility(View.VISIBLE);
            InterestedProjectHolder.getProject2Name(ph).setText(project2.project_name);
            InterestedProjectHolder.getProject2Count(ph).setText(project2.user_count + "");
            if (!TextUtils.isEmpty(project2.region)) {
                InterestedProjectHolder.getProject2Region(ph).setText(project2.region);
                InterestedProjectHolder.getProject2Region(ph).setVisibility(View.VISIBLE);
            } else {
                InterestedProjectHolder.getProject2Region(ph).setVisibility(View.GONE);
            }
            InterestedProjectHolder.getProject2Layout(ph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, project2.route, false);
                }
            });
        } else {
            InterestedProjectHolder.getProject2Layout(ph).setVisibility(View.INVISIBLE);
        }

        // Same fallback as the my-projects link, opening the square with "find" when the target
        // has no route.
        InterestedProjectHolder.getMoreText(ph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (target.getRoute() == null) {
                    ProjectSquareActivity.showActivity(context, "find");
                    if (AppConfig.isDebug) {
                        MyApplication.getUiHandler().post(() -> {
                            ToastUtils2.showShortToast("route == null");
                        });
                    }
                } else {
                    UnifyJumpHandler.INS.jump(context, target.getRoute(), false);
                }
            }
        });
    }

    public final void bindTopicItem(final TopicBaseHolder holder, final int pos,
                               SynergismInditeBean.ItemsBean item,
                               SynergismInditeBean.ItemsBean.TargetBean target,
                               SynergismInditeBean.ItemsBean.UserBean user) {
        // Without a user the row is not bound at all, and showHomeMakePop and trackParams stay
        // unchanged.
        if (user == null) return;
        // Binding any material row with a user stops the new-user play-video bubble from being
        // scheduled by a later media bind.
        showHomeMakePop = false;
        // Sends its own exposure event id, then rebinds the holder's listener to this item and
        // position.
        trackParams = buildTrackParams(item, pos);
        StatUtil.onEvent(51705001, trackParams);
        holder.itemListener.bind(item);
        holder.itemListener.setHolder(holder);
        holder.itemListener.setPosition(pos);
        holder.avatarView.refreshUserUrl(user.getIcon(), user.getPendant_path());
        holder.nameText.setText(user.getName());

        // Location rules match the media row: shown and clickable only when a full name exists.
        if (target.getLocation() != null && target.getLocation().getFull_name() != null) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setOnClickListener(holder.itemListener);
            holder.locationText.setText(target.getLocation().getFull_name());
        } else {
            holder.locationText.setVisibility(View.GONE);
            holder.locationText.setText("");
        }

        // The ranking exposure event here records contentId where the media row records videoId.
        if (target.getEnterRanking() == 1) {
            holder.rankingText.setText(2131886752);
            holder.rankingText.setVisibility(View.VISIBLE);
            holder.rankingText.setOnClickListener(holder.itemListener);
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("topicId", item.getTopic_id() == 0 ? " " : item.getTopic_id() + "");
            paramMap.put("contentId", target.getId() + "");
            StatUtil.onEvent(53108003, paramMap);
        } else {
            holder.rankingText.setVisibility(View.GONE);
        }

        if (user.getVip() != 0) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848));
        } else {
            holder.vipIcon.setVisibility(View.GONE);
            holder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
        }

        // Live authors get one exposure event here, without the authorId event the media row
        // sends.
        if (item.getIs_on_live() == 1) {
            StatUtil.onEvent(53012003);
            holder.userArea.setVisibility(View.VISIBLE);
            ImageLoader.loadAvatar(context, user.getIcon(), 0, TopicBaseHolder.getAvatarImage(holder));
            holder.avatarView.setVisibility(View.GONE);
        } else {
            holder.userArea.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.VISIBLE);
        }

        // Unlike media rows, like, comment and share counts and the liked flag are read from the
        // item, not its target; the content text set here is followed by a posted RichTextHelper
        // call on the same view.
        holder.contentText.setText(target.getContent());
        holder.likeCountText.setText(item.getLike_count() == 0 ? "赞" : String.valueOf(item.getLike_count()));
        holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(item.getLiked() == 1 ? 2131232104 : 2131232120), null, null, null);
        holder.commentText.setText(item.getComments_count() == 0 ? "评论" : String.valueOf(item.getComments_count()));
        holder.shareText.setText(item.getShare_count() == 0 ? "分享" : String.valueOf(item.getShare_count()));

        holder.contentText.post(new Runnable() {
            @Override
            public void run() {
                RichTextHelper.setRichText(context, holder.contentText, target.getContent(), target.getDigested() == 1, target.getIs_fine() == 1);

            }
        });

        if (ValidationUtils.isStringNotEmpty(target.getTopic())) {
            holder.topicContainer.setVisibility(View.VISIBLE);
            holder.topicLabel.setVisibility(View.VISIBLE);
            holder.topicLabel.setText(target.getTopic());
        } else {
            holder.topicContainer.setVisibility(View.GONE);
            holder.topicLabel.setVisibility(View.GONE);
        }

        // Follow visibility follows the same rule as media rows: hidden once followed or for the
        // signed-in user's own content.
        holder.followText.setVisibility(item.getFollow_status() != 0 ? View.GONE : View.VISIBLE);
        if (ServerHandler.isLoggedIn() && user.getId() == ServerHandler.getCurrentUserId()) {
            holder.followText.setVisibility(View.GONE);
        }

        if (ValidationUtils.isStringNotEmpty(item.getUser().getStamp_url())) {
            holder.stampImage.setVisibility(View.VISIBLE);
            ImageLoader.loadIcon(context, item.getUser().getStamp_url(), 0, holder.stampImage);
        } else {
            holder.stampImage.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the row's author; AppUtil.afterLogin returning false stops before any dialog or
     * request.
     */
    public final void followUser(final SynergismInditeBean.ItemsBean item, final View followView) {
        if (!AppUtil.afterLogin(context)) return;
        final Dialog progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888399));
        // The follow request runs in doInBackground, and its result is handled on the UI thread in
        // onPostExecute.
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                String refType = "";
                String refId = "";
                // Reference fields: view type 4 items send "video" with the target id, "content"
                // items send "content", and any other item sends empty type and id.
                if (getItemType(item) == 4) {
                    refId = item.getTarget() == null ? "" : item.getTarget().getId() + "";
                    refType = "video";
                } else if ("content".equals(item.getTarget_type())) {
                    refId = item.getTarget() == null ? "" : item.getTarget().getId() + "";
                    refType = "content";
                }
                return ServerApi.followUser(item.getUser().getId() + "", refType, refId);
            }

            @Override
            protected void onPostExecute(Integer res) {
                AppUtil.safeDismiss(progressDialog);
                // Results above 0 count as success; any other result only dismisses the progress
                // dialog.
                if (res > 0) {
                    ToastUtils2.showShortToast(context, "关注成功");
                    followView.setVisibility(View.GONE);
                    // markFollowed updates every row by the same author, not just the tapped one,
                    // so their follow buttons hide when they rebind.
                    markFollowed(item.getUser().getId());
                    // For new users the success bubble event is posted only while the new-follow
                    // flag is set, and each success clears that flag, so later successes post no
                    // bubble.
                    if (Settings.getInstance().getNewUser() == 1) {
                        if (Settings.getInstance().isNewFollow()) {
                            EventBus.c().j(new ShowFollowSuccessBubbleEvent(0));
                        }
                    }
                    Settings.getInstance().setNewFollow(false);
                }
            }
        }.execute();
    }

    /**
     * Updates the local like state first, then sends the request on a background thread.
     */
    public final void toggleLikeMedia(final SynergismInditeBean.ItemsBean item, final MediaHolder viewHolder) {
        if (!checkLogin()) return;
        final SynergismInditeBean.ItemsBean.TargetBean t = item.getTarget();
        // 1 - liked flips between 0 and 1: liked 0 with count 5 becomes liked 1 with count 6 and
        // plays the animation; liked 1 with count 6 returns to 0 and 5.
        t.setLiked(1 - t.getLiked());
        final Boolean isLike = t.getLiked() == 1 ? true : false;
        if (isLike) {
            t.setLike_count(t.getLike_count() + 1);
            playLikeAnimation(MediaHolder.getLikeAnimation(viewHolder));
        } else {
            t.setLike_count(t.getLike_count() - 1);
        }
        // Both one-shot flags are cleared before notifyItemChanged so the rebind keeps the player
        // source and the current cover state; indexOf finds the item's current row.
        autoPlayEnabled = false;
        coverVisible = false;
        notifyItemChanged(items.indexOf(item));

        // isLike and t are captured before the task starts, so the request carries the state
        // chosen here.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return requestLike(t.getQuan_id(), isLike, t.getDm_item_id(), item);
            }
        }.execute();
    }

    /**
     * Liked state and count change only after a successful response; failures and unsuccessful
     * responses leave the item and text unchanged, though on the like path the animation has
     * already played.
     */
    public final void toggleLikeTopic(final SynergismInditeBean.ItemsBean item, String topicId, final TextView likeCountText, TopicBaseHolder viewHolder) {
        if (!checkLogin()) return;
        if (item == null) return;

        if (item.getLiked() == 1) {
            // topicId must be a decimal integer string, since Integer.parseInt throws otherwise;
            // the listener passes the target id.
            ApiClient.getInstance().getApiService().unlikeContent(Integer.parseInt(topicId)).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                @Override
                public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                    // After an unlike, a count of 0 shows 赞 again, and the text color and drawable
                    // switch to the unliked style.
                    if (!response.isSuccessful()) return;
                    item.setLike_count(item.getLike_count() - 1);
                    item.setLiked(0);
                    if (item.getLike_count() == 0) {
                        likeCountText.setText("赞");
                    } else {
                        likeCountText.setText(item.getLike_count() + "");
                    }
                    likeCountText.setTextColor(Color.parseColor("#FF1A1A1C"));
                    likeCountText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131231944), null, null, null);
                }
            });
        } else {
            // The animation plays as soon as the like is requested, before the server answers.
            playLikeAnimation(viewHolder.likeAnimation);
            ApiClient.getInstance().getApiService().likeContent(Integer.parseInt(topicId)).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                @Override
                public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                    if (!response.isSuccessful()) return;
                    item.setLike_count(item.getLike_count() + 1);
                    item.setLiked(1);
                    likeCountText.setText(item.getLike_count() + "");
                    likeCountText.setTextColor(Color.parseColor("#FFFA3C48"));
                    likeCountText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131231945), null, null, null);
                }
            });
        }
    }

    /**
     * Runs on the AsyncTask thread; the topicId sent is the adapter field, while trace and scene
     * ids come from the item's target.
     */
    public final Boolean requestLike(Integer quanId, boolean like, String dmItemId, SynergismInditeBean.ItemsBean item) {
        return ServerApi.likeQuanItem(quanId, like, topicId,
                item.getTarget().getDm_trace_id(),
                item.getTarget().getDm_scene_id(),
                dmItemId);
    }

    /**
     * Scans every row; each row by the given author gets follow_status 1 and its own change
     * notification. Example: three rows by one author trigger three notifyItemChanged calls.
     */
    public final void markFollowed(int userId) {
        for (int i = 0; i < items.size(); i++) {
            SynergismInditeBean.ItemsBean b = items.get(i);
            if (b != null) {
                SynergismInditeBean.ItemsBean.UserBean u = b.getUser();
                if (u != null && u.getId() == userId) {
                    b.setFollow_status(1);
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Every jump in this class goes through UnifyJumpHandler with false as its third argument.
     */
    public final void jumpWithParams(Map<?, ?> params) {
        UnifyJumpHandler.INS.jump(context, params, false);
    }

    /**
     * When not signed in, opens the login screen and returns false so the caller stops.
     */
    public final boolean checkLogin() {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(context, true, false);
            return false;
        }
        return true;
    }

    // ==================== ViewHolder 定义 ====================

    public class MaterialPhotoHolder extends TopicBaseHolder {
        /**
         * Adds a title, three photo slots and project views to TopicBaseHolder; the inherited
         * itemListener already exists when this constructor runs because the super constructor
         * calls initViews.
         */
        public TextView titleText;
        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;
        public LinearLayout projectRouteArea;
        public SynergismProjectView projectView;

        public MaterialPhotoHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(2131370164);
            // Photo slots are filled only up to the number of photos. Unused slots are cleared.
            photo1 = (ImageView) itemView.findViewById(2131364355);
            photo2 = (ImageView) itemView.findViewById(2131364356);
            photo3 = (ImageView) itemView.findViewById(2131364357);
            projectRouteArea = (LinearLayout) itemView.findViewById(2131365901);
            projectView = (SynergismProjectView) itemView.findViewById(2131366799);
            // Project area and project view clicks reach ItemActionListener's material project
            // route and project view cases.
            projectRouteArea.setOnClickListener(itemListener);
            projectView.setOnClickListener(itemListener);
        }

        public static TextView getTitleText(MaterialPhotoHolder holder) {
            return holder.titleText;
        }

        public static ImageView getPhoto1(MaterialPhotoHolder holder) {
            return holder.photo1;
        }

        public static ImageView getPhoto2(MaterialPhotoHolder holder) {
            return holder.photo2;
        }

        public static ImageView getPhoto3(MaterialPhotoHolder holder) {
            return holder.photo3;
        }

        public static SynergismProjectView getProjectView(MaterialPhotoHolder holder) {
            return holder.projectView;
        }
    }

    /**
     * Holds only the indicator row; its constructor writes the pager into the adapter's
     * bannerViewPager field, so the banner bind configures the pager of the most recently created
     * banner holder.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public LinearLayout indicatorLayout;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerViewPager = (AutoScrollViewPager) itemView.findViewById(2131370842);
            indicatorLayout = (LinearLayout) itemView.findViewById(2131365861);
        }

        public static LinearLayout getIndicatorLayout(BannerHolder holder) {
            return holder.indicatorLayout;
        }
    }

    /**
     * Plain view lookups; click listeners and visibility are set by bindInterestedProjects on each
     * bind that has data.
     */
    public class InterestedProjectHolder extends RecyclerView.ViewHolder {
        public LinearLayout project1Layout;
        public LinearLayout project2Layout;
        public TextView project1Name;
        public TextView project1Count;
        public TextView project1Region;
        public TextView project2Name;
        public TextView project2Count;
        public TextView project2Region;
        public TextView moreText;

        public InterestedProjectHolder(View itemView) {
            super(itemView);
            project1Layout = (LinearLayout) itemView.findViewById(2131365865);
            project2Layout = (LinearLayout) itemView.findViewById(2131365866);
            moreText = (TextView) itemView.findViewById(2131369797);
            project1Name = (TextView) itemView.findViewById(2131369988);
            project1Count = (TextView) itemView.findViewById(2131370353);
            project1Region = (TextView) itemView.findViewById(2131370054);
            project2Name = (TextView) itemView.findViewById(2131369989);
            project2Count = (TextView) itemView.findViewById(2131370354);
            project2Region = (TextView) itemView.findViewById(2131370055);
        }

        public static TextView getProject1Name(InterestedProjectHolder holder) {
            return holder.project1Name;
        }

        public static TextView getProject1Count(InterestedProjectHolder holder) {
            return holder.project1Count;
        }

        public static TextView getProject1Region(InterestedProjectHolder holder) {
            return holder.project1Region;
        }

        public static LinearLayout getProject1Layout(InterestedProjectHolder holder) {
            return holder.project1Layout;
        }

        public static TextView getProject2Name(InterestedProjectHolder holder) {
            return holder.project2Name;
        }

        public static TextView getProject2Count(InterestedProjectHolder holder) {
            return holder.project2Count;
        }

        public static TextView getProject2Region(InterestedProjectHolder holder) {
            return holder.project2Region;
        }

        public static LinearLayout getProject2Layout(InterestedProjectHolder holder) {
            return holder.project2Layout;
        }

        public static TextView getMoreText(InterestedProjectHolder holder) {
            return holder.moreText;
        }
    }

    /**
     * Two project views and a more link, filled by bindMyProjects.
     */
    public class MyProjectHolder extends RecyclerView.ViewHolder {
        public SynergismProjectView project1View;
        public SynergismProjectView project2View;
        public TextView moreText;

        public MyProjectHolder(View itemView) {
            super(itemView);
            project1View = (SynergismProjectView) itemView.findViewById(2131366800);
            project2View = (SynergismProjectView) itemView.findViewById(2131366801);
            moreText = (TextView) itemView.findViewById(2131369797);
        }

        public static SynergismProjectView getProject1View(MyProjectHolder holder) {
            return holder.project1View;
        }

        public static SynergismProjectView getProject2View(MyProjectHolder holder) {
            return holder.project2View;
        }

        public static TextView getMoreText(MyProjectHolder holder) {
            return holder.moreText;
        }
    }

    /**
     * Holds the views of a video, album or short row; the constructor wires most action views to
     * itemListener, while the comment, play, poster, frame and fullscreen views get their
     * listeners in onBindViewHolder.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {
        public LinearLayout playTouchArea;
        public ImageView borderImage;
        public LinearLayout topicContainer;
        public RelativeLayout infoBar;
        public VipPendantHeaderView avatarView;
        public TextView nameText;
        public ImageView vipIcon;
        public TextView playCountText;
        public TextView signatureText;
        public ImageView stampImage;
        public TextView followText;
        public TextView contentText;
        public TextView actionText;
        public RelativeLayout videoContainer;
        public ImageView posterImage;
        public QuanPlayer player;
        public LottieAnimationView likeAnimation;
        public TextView topicLabel;
        public TextView likeCountText;
        public LinearLayout likeArea;           //赞按钮
        public TextView commentCountText;
        public TextView shareCountText;
        public LinearLayout shareArea;          //分享按钮
        public ImageView playButton;
        public ImageView frameImage;
        public LinearLayout fullscreenLayout;
        public RelativeLayout videoClickArea;
        public TextView rankingText;
        public TextView locationText;
        public RelativeLayout userArea;
        public CircleImageView liveAvatar;
        public TextView musicTag;
        public SynergismProjectView projectView;

        /**
         * Field initializers run before the constructor body, so itemListener already exists when
         * the constructor registers it on the views.
         */
        public ItemActionListener itemListener = new ItemActionListener();

        public MediaHolder(View itemView) {
            super(itemView);
            playTouchArea = (LinearLayout) itemView.findViewById(2131365763);
            borderImage = (ImageView) itemView.findViewById(2131364298);
            topicContainer = (LinearLayout) itemView.findViewById(2131366042);
            infoBar = (RelativeLayout) itemView.findViewById(2131366091);
            avatarView = (VipPendantHeaderView) itemView.findViewById(2131370823);
            avatarView.setOnClickListener(itemListener);
            nameText = (TextView) itemView.findViewById(2131370496);
            nameText.setOnClickListener(itemListener);
            vipIcon = (ImageView) itemView.findViewById(2131364603);
            signatureText = (TextView) itemView.findViewById(2131368012);
            stampImage = (ImageView) itemView.findViewById(2131364566);
            followText = (TextView) itemView.findViewById(2131369493);
            followText.setOnClickListener(itemListener);
            contentText = (TextView) itemView.findViewById(2131363836);
            actionText = (TextView) itemView.findViewById(2131370382);
            videoContainer = (RelativeLayout) itemView.findViewById(2131370541);
            posterImage = (ImageView) itemView.findViewById(2131370551);
            player = (QuanPlayer) itemView.findViewById(2131366734);
            likeAnimation = (LottieAnimationView) itemView.findViewById(2131366111);
            likeCountText = (TextView) itemView.findViewById(2131365584);
            likeArea = (LinearLayout) itemView.findViewById(2131365585);
            commentCountText = (TextView) itemView.findViewById(2131362730);
            shareCountText = (TextView) itemView.findViewById(2131363299);
            shareArea = (LinearLayout) itemView.findViewById(2131363304);
            likeCountText.setOnClickListener(itemListener);
            likeArea.setOnClickListener(itemListener);
            shareCountText.setOnClickListener(itemListener);
            shareArea.setOnClickListener(itemListener);
            topicLabel = (TextView) itemView.findViewById(2131370309);
            topicLabel.setOnClickListener(itemListener);
            playButton = (ImageView) itemView.findViewById(2131363737);
            frameImage = (ImageView) itemView.findViewById(2131363698);
            fullscreenLayout = (LinearLayout) itemView.findViewById(2131364250);
            videoClickArea = (RelativeLayout) itemView.findViewById(2131367088);
            playCountText = (TextView) itemView.findViewById(2131366715);
            rankingText = (TextView) itemView.findViewById(2131370018);
            locationText = (TextView) itemView.findViewById(2131369728);
            userArea = (RelativeLayout) itemView.findViewById(2131367177);
            userArea.setOnClickListener(itemListener);
            liveAvatar = (CircleImageView) itemView.findViewById(2131362569);
            musicTag = (TextView) itemView.findViewById(2131369821);
            projectView = (SynergismProjectView) itemView.findViewById(2131366799);
        }

        public static RelativeLayout getVideoClickArea(MediaHolder holder) { return holder.videoClickArea; }
        public static TextView getActionText(MediaHolder holder) { return holder.actionText; }
        public static ImageView getStampImage(MediaHolder holder) { return holder.stampImage; }
        public static RelativeLayout getVideoContainer(MediaHolder holder) { return holder.videoContainer; }
        public static ImageView getFrameImage(MediaHolder holder) { return holder.frameImage; }
        public static ImageView getPosterImage(MediaHolder holder) { return holder.posterImage; }
        public static LinearLayout getFullscreenLayout(MediaHolder holder) { return holder.fullscreenLayout; }
        public static SynergismProjectView getProjectView(MediaHolder holder) { return holder.projectView; }
        public static LottieAnimationView getLikeAnimation(MediaHolder holder) { return holder.likeAnimation; }
        public static TextView getLikeCountText(MediaHolder holder) { return holder.likeCountText; }
        public static TextView getMusicTag(MediaHolder holder) { return holder.musicTag; }
        public static TextView getFollowText(MediaHolder holder) { return holder.followText; }
        public static TextView getShareCountText(MediaHolder holder) { return holder.shareCountText; }
        public static ItemActionListener getItemListener(MediaHolder holder) { return holder.itemListener; }
        public static VipPendantHeaderView getAvatarView(MediaHolder holder) { return holder.avatarView; }
        public static TextView getNameText(MediaHolder holder) { return holder.nameText; }
        public static TextView getPlayCountText(MediaHolder holder) { return holder.playCountText; }
        public static ImageView getVipIcon(MediaHolder holder) { return holder.vipIcon; }
        public static LinearLayout getTopicContainer(MediaHolder holder) { return holder.topicContainer; }
        public static TextView getTopicLabel(MediaHolder holder) { return holder.topicLabel; }
        public static RelativeLayout getInfoBar(MediaHolder holder) { return holder.infoBar; }
        public static TextView getSignatureText(MediaHolder holder) { return holder.signatureText; }
        public static CircleImageView getLiveAvatar(MediaHolder holder) { return holder.liveAvatar; }
        public static TextView getCommentCountText(MediaHolder holder) { return holder.commentCountText; }
        public static QuanPlayer getPlayer(MediaHolder holder) { return holder.player; }
        public static ImageView getBorderImage(MediaHolder holder) { return holder.borderImage; }
        public static ImageView getPlayButton(MediaHolder holder) { return holder.playButton; }
        public static TextView getContentText(MediaHolder holder) { return holder.contentText; }
        public static LinearLayout getPlayTouchArea(MediaHolder holder) { return holder.playTouchArea; }
    }

    /**
     * Base for content-style rows; initViews creates the itemListener and wires route, avatar,
     * name, follow, topic, like, comment, share and user-area views to it.
     */
    public class TopicBaseHolder extends RecyclerView.ViewHolder {
        public VipPendantHeaderView avatarView;
        public TextView nameText;
        public ImageView vipIcon;
        public ImageView stampImage;
        public TextView followText;
        public TextView contentText;
        public RelativeLayout routeArea;
        public TextView topicLabel;
        public LinearLayout topicContainer;
        public TextView likeCountText;
        public TextView commentText;
        public TextView shareText;
        public LinearLayout likeArea;
        public LinearLayout tagLayout;
        public RelativeLayout extraLayout;
        public TextView extraText;
        public TextView dateText;
        public LottieAnimationView likeAnimation;
        public List<SynergismInditeBean.ItemsBean.TargetBean.PhotosBean> photos;
        public RelativeLayout userArea;
        public CircleImageView avatarImage;
        public TextView rankingText;
        public TextView locationText;

        public ItemActionListener itemListener;

        public TopicBaseHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        public final void initViews(View itemView) {
            itemListener = new ItemActionListener();
            routeArea = (RelativeLayout) itemView.findViewById(2131367085);
            routeArea.setOnClickListener(itemListener);
            topicContainer = (LinearLayout) itemView.findViewById(2131366042);
            avatarView = (VipPendantHeaderView) itemView.findViewById(2131370823);
            avatarView.setOnClickListener(itemListener);
            nameText = (TextView) itemView.findViewById(2131370496);
            nameText.setOnClickListener(itemListener);
            vipIcon = (ImageView) itemView.findViewById(2131364606);
            stampImage = (ImageView) itemView.findViewById(2131364566);
            followText = (TextView) itemView.findViewById(2131369493);
            followText.setOnClickListener(itemListener);
            contentText = (TextView) itemView.findViewById(2131363803);
            likeCountText = (TextView) itemView.findViewById(2131365587);
            likeArea = (LinearLayout) itemView.findViewById(2131365588);
            commentText = (TextView) itemView.findViewById(2131362735);
            shareText = (TextView) itemView.findViewById(2131363299);
            topicLabel = (TextView) itemView.findViewById(2131370309);
            topicLabel.setOnClickListener(itemListener);
            extraLayout = (RelativeLayout) itemView.findViewById(2131367129);
            likeAnimation = (LottieAnimationView) itemView.findViewById(2131366111);
            // A new, empty photo list per holder; nothing in this class fills it.
            photos = new ArrayList<>();
            likeCountText.setOnClickListener(itemListener);
            likeArea.setOnClickListener(itemListener);
            commentText.setOnClickListener(itemListener);
            shareText.setOnClickListener(itemListener);
            locationText = (TextView) itemView.findViewById(2131369728);
            rankingText = (TextView) itemView.findViewById(2131370018);
            extraText = (TextView) itemView.findViewById(2131369644);
            dateText = (TextView) itemView.findViewById(2131370032);
            tagLayout = (LinearLayout) itemView.findViewById(2131365872);
            userArea = (RelativeLayout) itemView.findViewById(2131367177);
            userArea.setOnClickListener(itemListener);
            avatarImage = (CircleImageView) itemView.findViewById(2131362569);
        }

        public static CircleImageView getAvatarImage(TopicBaseHolder holder) { return holder.avatarImage; }
    }

    /**
     * 事件监听器
     */
    public class ItemActionListener implements View.OnClickListener {
        /**
         * Set by bind, setPosition and setHolder during onBindViewHolder; onClick relies on them
         * describing the row currently shown.
         */
        public SynergismInditeBean.ItemsBean bean;
        public SynergismInditeBean.ItemsBean.TargetBean target;
        public SynergismInditeBean.ItemsBean.UserBean user;
        public RecyclerView.ViewHolder holder;
        public int position;

        public void bind(SynergismInditeBean.ItemsBean c) {
            bean = c;
            target = c.getTarget();
            user = c.getUser();
        }

        public void setPosition(int pos) {
            position = pos;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // trackParams is rebuilt for the clicked row first, so every branch's events and the
            // home-make additions use this row's values.
            trackParams = buildTrackParams(bean, position);

            switch (v.getId()) {
                case 2131367177: // user area
                case 2131370496: // name
                case 2131370823: { // avatar
                    // A missing user ends the click. For a media row, coverVisible is cleared so
                    // the next bind leaves the cover as it is.
                    if (user == null) return;
                    if (holder instanceof MediaHolder) {
                        coverVisible = false;
                    }
                    currentBean = bean;
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("userId", bean.getUser().getId() + "");
                    // Live authors open the live route with two events; others open the user
                    // detail page after a type-specific event.
                    if (bean.getIs_on_live() == 1) {
                        StatUtil.onEvent(53012004, paramMap);
                        UnifyJumpHandler.INS.jump(context, bean.getLive_route(), false);
                        Map<String, String> liveMap = new HashMap<>();
                        liveMap.put("authorId", bean.getUser().getId() + "");
                        StatUtil.onEvent(53913002, liveMap);
                    } else {
                        if ("video".equals(bean.getTarget_type()) ||
                                "short".equals(bean.getTarget_type()) ||
                                "album".equals(bean.getTarget_type())) {
                            StatUtil.onEvent(52005013, trackParams);
                        }
                        if ("content".equals(bean.getTarget_type())) {
                            StatUtil.onEvent(51704002, trackParams);
                        }
                        UserDetailActivity.Companion.start(context, bean.getUser().getId());
                    }
                    break;
                }

                case 2131369493: { // follow
                    // One event for content rows, another for video, album and short; other types
                    // send none. The clicked view is passed so a successful follow hides it.
                    if ("content".equals(bean.getTarget_type())) {
                        StatUtil.onEvent(51704014, trackParams);
                    } else if ("album".equals(bean.getTarget_type()) ||
                            "short".equals(bean.getTarget_type()) ||
                            "video".equals(bean.getTarget_type())) {
                        StatUtil.onEvent(52005014, trackParams);
                    }
                    followUser(bean, v);
                    break;
                }

                case 2131365585:
                case 2131365584:
                    StatUtil.onEvent(52005016, trackParams);
                    // Only MediaHolder wires these ids, so the cast matches the holder the
                    // listener was bound with.
                    toggleLikeMedia(bean, (MediaHolder) holder);
                    break;

                case 2131363299:
                case 2131363304: { // share
                    // currentBean is set so a ShareCount synchronization event updates this row.
                    currentBean = bean;
                    if ("video".equals(bean.getTarget_type()) ||
                            "short".equals(bean.getTarget_type()) ||
                            "album".equals(bean.getTarget_type())) {
                        StatUtil.onEvent(52005017, trackParams);
                        // 自己的已过期视频不能分享
                        if (target != null && target.getExpired() == 1 && user.getId() != 0
                                && user.getId() == ServerHandler.getCurrentUserId()) {
                            // The signed-in user's own expired video, with a non-zero author id,
                            // gets the VIP dialog instead of the share screen.
                            VipDialogHelper.show(context, MyApplication.getToString(2131888325), topicId);
                            return;
                        }
                        // Video shares carry the target id, the recommendation ids and the quan
                        // place.
                        RequestShareBody body = new RequestShareBody();
                        body.id = "" + target.getId();
                        body.kind = "video";
                        body.dm_scene_id = target.getDm_scene_id();
                        body.dm_trace_id = target.getDm_trace_id();
                        body.dm_item_id = bean.getTarget().getDm_item_id();
                        body.place = ColorvPlace.quan.name();
                        CommonShareActivity.Companion.start(context, body);
                    }
                    if ("content".equals(bean.getTarget_type())) {
                        StatUtil.onEvent(51704009, trackParams);
                        // Content shares require login and carry only the id, kind and place.
                        if (checkLogin()) {
                            RequestShareBody body = new RequestShareBody();
                            body.id = "" + target.getId();
                            body.kind = "topic_content";
                            body.place = ColorvPlace.quan.name();
                            CommonShareActivity.Companion.start(context, body);
                        }
                    }
                    break;
                }

                case 2131365588:
                case 2131365587:
                    StatUtil.onEvent(51704007, trackParams);
                    // The target id string is what toggleLikeTopic parses for the like and unlike
                    // calls, together with the holder's like text.
                    toggleLikeTopic(bean, target.getId() + "",
                            ((TopicBaseHolder) holder).likeCountText,
                            ((TopicBaseHolder) holder));
                    break;

                case 2131362735:
                    currentBean = bean;
                    StatUtil.onEvent(51704008, trackParams);
                    // currentBean is set so a CommentCount event updates this row before the
                    // comment route opens.
                    jumpWithParams(target.getComment_route());
                    break;

                case 2131367085: // route area
                    StatUtil.onEvent(51704001, trackParams);
                    jumpWithParams(target.getRoute());
                    break;

                case 2131370309: // topic label
                    StatUtil.onEvent(51704003, trackParams);
                    jumpWithParams(bean.getTopic_route());
                    break;

                case 2131364177: // photo 5
                case 2131364176: // photo 4
                case 2131364175: // photo 3
                case 2131364174: // photo 2
                case 2131364173: { // photo 1
                    StatUtil.onEvent(51704004, trackParams);
                    ArrayList<String> urls = new ArrayList<>();
                    // 图片控件 id 连续，按偏移得到点击的序号
                    int curIndex = v.getId() - 2131364173;
                    // Every photo's logo_path goes to the preview, opened at the tapped index; for
                    // example the photo 3 id, 2131364175, gives index 2.
                    List<SynergismInditeBean.ItemsBean.TargetBean.PhotosBean> photos = target.getPhotos();
                    for (int i = 0; i < photos.size(); i++) {
                        urls.add(photos.get(i).getLogo_path());
                    }
                    PhotoMultiPreviewActivity.showActivity(context, urls, false, false, curIndex, false);
                    break;
                }

                case 2131369728: // location
                    // Jumps to the location route first, then records a content or non-content
                    // event.
                    UnifyJumpHandler.INS.jump(context, target.getLocationRoute(), false);
                    if ("content".equals(bean.getTarget_type())) {
                        StatUtil.onEvent(53205004, trackParams);
                    } else {
                        StatUtil.onEvent(53205005, trackParams);
                    }
                    break;

                case 2131370018: { // ranking
                    // Opens the ranking screen, then sends one event keyed by videoId for
                    // video-like rows or contentId for content rows.
                    Intent intent = new Intent(context, TopicRankingActivity.class);
                    context.startActivity(intent);
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("topicId", bean.getTopic_id() == 0 ? " " : bean.getTopic_id() + "");
                    if ("video".equals(bean.getTarget_type()) ||
                            "short".equals(bean.getTarget_type()) ||
                            "album".equals(bean.getTarget_type())) {
                        paramMap.put("videoId", target.getId() + "");
                        StatUtil.onEvent(53108004, paramMap);
                    }
                    if ("content".equals(bean.getTarget_type())) {
                        paramMap.put("contentId", target.getId() + "");
                        StatUtil.onEvent(53108004, paramMap);
                    }
                    break;
                }

                case 2131365901: { // material project route
                    // Prefers the target's route, falling back to the project list for the
                    // project's id; with neither, the click does nothing.
                    if (target.getRoute() != null) {
                        UnifyJumpHandler.INS.jump(context, target.getRoute(), false);
                    } else {
                        SynergismProject ps = target.getProject_info();
                        if (ps != null) {
                            MaterialProjectListActivity.showActivity(context, ps.id + "");
                        }
                    }
                    break;
                }

                case 2131366799: { // project view
                    // The project's own route wins; otherwise the cooperate detail screen opens by
                    // project id.
                    SynergismProject ps = target.getProject_info();
                    if (ps != null) {
                        if (ps.route != null) {
                            UnifyJumpHandler.INS.jump(context, ps.route, false);
                        } else {
                            CooperateDetailActivity.showActivity(context, ps.id, false);
                        }
                    }
                    break;
                }

                case 2131367137: { // group
                    // Only rows with group info jump and send the group-type event.
                    if (target.getGroup_info() != null) {
                        UnifyJumpHandler.INS.jump(context, target.getGroup_info().getRoute(), false);
                        Map<String, String> groupParams = new HashMap<>();
                        groupParams.put("groupType", target.getGroup_info().getGroup_type() + "");
                        StatUtil.onEvent(53606002, groupParams);
                    }
                    break;
                }

                case 2131370097: { // home make
                    // Home-make handling: an event with channel, optional template id and feed
                    // position, then a race-specific action, then a second event with place, type
                    // and information added to trackParams.
                    int fontId = target.getId();
                    LogUtil.debug(TAG, "target.getRace() = " + target.getRace() + " videoId = " + fontId);
                    Map<String, String> homeMap = new HashMap<>();
                    homeMap.put("channelType", channelType);
                    if(null!=target.getTemplate_info()){
                        homeMap.put("templateId", target.getTemplate_info().getTemplate_id() + "");
                    }
                    homeMap.put("position", "feed");
                    StatUtil.onEvent(53608002, homeMap);
                    String place1 = channelType;
                    String type;
                    String information = "";
                    // place maps "hot" to "festured" and keeps "poetry"; any other channel is used
                    // as is.
                    if ("hot".equals(channelType)) {
                        place1 = "festured";
                    } else if ("poetry".equals(channelType)) {
                        place1 = "poetry";
                    }

                    if ("video".equals(target.getRace())) {
                        // The video and new_album branches cast context to BaseActivity to show
                        // their dialog fragments, so these branches need an adapter created with
                        // such an activity.
                        new CopyMakeShortFilmDialogFragment(String.valueOf(fontId), "make_same_feed").show(
                                ((BaseActivity) context).getSupportFragmentManager(), TAG);
                    } else if ("new_album".equals(target.getRace())) {
                        new CopyMakeNewAlbumDialogFragment(String.valueOf(fontId),"make_same_feed").show((
                                (BaseActivity) context).getSupportFragmentManager(), TAG);
                    } else if ("old_photo".equals(target.getRace())) {
                        // old_photo jumps to the template route when present and sends its place
                        // event in every case.
                        if(null!=target.getTemplate_info()){
                            UnifyJumpHandler.INS.jump(context, target.getTemplate_info().getRoute(), false);
                        }
                        Map<String, String> placeMap = new HashMap<>();
                        placeMap.put("place", "2");
                        StatUtil.onEvent(63010010, placeMap);
                    } else if ("matting".equals(target.getRace())) {
                        // 清除扣体相关数据
                        SplitBodySingleManager.INS.clear();
                        // matting clears both split-body caches before opening the selector with
                        // the copied video id.
                        SplitBodyMediaSelectManager.INSTANCE.clearCache();
                        NewPhotoAndVideoSelectActivity3.PhotoSelectParams photoSelectParams
                                = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
                                .setCopyVideoId(String.valueOf(fontId))
                                .setNeedOpenDirectory(true)
                                .setPlace4("make_same_feed");
                        NewPhotoAndVideoSelectActivity3.showActivity(context, photoSelectParams);
                    }
                    // type labels the race for tracking: video is "short", new_album "album",
                    // matting "matting", anything else empty.
                    if ("video".equals(target.getRace())) {
                        type = "short";
                    } else if ("new_album".equals(target.getRace())) {
                        type = "album";
                    } else if ("matting".equals(target.getRace())) {
                        type = "matting";
                    } else {
                        type = "";
                    }
                    // 音乐/贴纸标记区分
                    if (holder instanceof MediaHolder) {
                        // information is "music" when the media row's music tag is visible,
                        // otherwise "stencil"; non-media rows leave it empty.
                        if (MediaHolder.getMusicTag((MediaHolder) holder).getVisibility() == View.VISIBLE) {
                            information = "music";
                        } else {
                            information = "stencil";
                        }
                    }
                    trackParams.put("place", place1);
                    trackParams.put("type", type);
                    trackParams.put("information", information);
                    // Matting rows with template info also add kind, background_id and, when
                    // present, music_id.
                    if("matting".equals(type)){
                        // 扣体item参数
                        if(null!=target&&null!=target.getTemplate_info()){
                            trackParams.put("kind", target.getTemplate_info().kind);
                            trackParams.put("background_id", String.valueOf(target.getTemplate_info().getTemplate_id()));
                            if (!TextUtils.isEmpty(target.getTemplate_info().audio_id)) {
                                trackParams.put("music_id", target.getTemplate_info().audio_id);
                            }
                        }
                    }
                    StatUtil.onEvent(60009002, trackParams);
                    break;
                }
            }
        }
    }

    /**
     * 新用户播放视频引导气泡
     */
    public final void showPlayVideoBubble(final MediaHolder holder) {
        // Clears showHomeMakePop and the play-video setting first, so later binds do not schedule
        // the bubble again.
        showHomeMakePop = false;
        Settings.getInstance().setPlayVideo(false);
        dismissPlayVideoRunnable = new Runnable() {
            @Override
            public void run() {
                if (playVideoPopupWindow != null && playVideoPopupWindow.isShowing())
                    playVideoPopupWindow.dismiss();
            }
        };

        // The show runnable rechecks new-user status and policy agreement when it fires 3000 ms
        // later, then shows the bubble offset from the play button.
        playVideoRunnable = new Runnable() {
            @Override
            public void run() {
                if (Settings.getInstance().getNewUser() == 1 && MyPreference.INSTANCE.isAgreePolicy()) {
                    playVideoPopupWindow = new PopupWindow(context);
                    View view = View.inflate(context, 2131560284, null);
                    playVideoPopupWindow.setContentView(view);
                    playVideoPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    playVideoPopupWindow.setOutsideTouchable(true);
                    LogUtil.debug(TAG, "isShowPlayVideoBubble popupWindow.showAsDropDown");
                    StatUtil.onEvent(53110004);
                    // The dismiss runnable is posted only after the popup shows, to run 3000 ms
                    // later.
                    playVideoPopupWindow.showAsDropDown(MediaHolder.getPlayButton(holder), -DensityUtils.dp2px(25), -DensityUtils.dp2px(80));
                    handler.postDelayed(dismissPlayVideoRunnable, 3000);
                }
            }
        };
        handler.postDelayed(playVideoRunnable, 3000);
    }

    /**
     * Shows the follow guide 2000 ms after the play click, anchored to the follow text, and
     * dismisses it 3000 ms after that unless cancelPendingCallbacks removes the runnable first.
     */
    public final void showFollowGuide(final MediaHolder holder) {
        dismissFollowGuideRunnable = new Runnable() {
            @Override
            public void run() {
                if (showFollowGuideBubble != null && showFollowGuideBubble.isShowing()) {
                    showFollowGuideBubble.dismiss();
                }
            }
        };

        showFollowGuideRunnable = new Runnable() {
            @Override
            public void run() {
                showFollowGuideBubble = new PopupWindow(context);
                View view = View.inflate(context, 2131560281, null);
                showFollowGuideBubble.setContentView(view);
                showFollowGuideBubble.setBackgroundDrawable(new ColorDrawable(0));
                showFollowGuideBubble.setOutsideTouchable(true);
                LogUtil.debug(TAG, "showFollowGuideBubble popupWindow.showAsDropDown");
                StatUtil.onEvent(53110002);
                showFollowGuideBubble.showAsDropDown(MediaHolder.getFollowText(holder), -DensityUtils.dp2px(135), -DensityUtils.dp2px(27));
                handler.postDelayed(dismissFollowGuideRunnable, 3000);
            }
        };
        handler.postDelayed(showFollowGuideRunnable, 2000);
    }

    /**
     * Null views are ignored, and a view that is already animating is left alone so repeated likes
     * do not restart it.
     */
    public void playLikeAnimation(final LottieAnimationView animation) {
        if (animation == null) {
            return;
        }
        if (!animation.isAnimating()) {
            // The listener keeps the animation view VISIBLE only from start until end or cancel.
            animation.i(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animation.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animation.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animation.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animation.q();
        }
    }

    /**
     * Same schedule as the follow guide, anchored to the like count text.
     */
    public final void showLikeGuide(final MediaHolder holder) {
        dismissLikeGuideRunnable = new Runnable() {
            @Override
            public void run() {
                if (showLikeGuideBubble != null && showLikeGuideBubble.isShowing()) {
                    showLikeGuideBubble.dismiss();
                }
            }
        };

        showLikeGuideRunnable = new Runnable() {
            @Override
            public void run() {
                showLikeGuideBubble = new PopupWindow(context);
                View view = View.inflate(context, 2131560283, null);
                showLikeGuideBubble.setContentView(view);
                showLikeGuideBubble.setBackgroundDrawable(new ColorDrawable(0));
                showLikeGuideBubble.setOutsideTouchable(true);
                LogUtil.debug(TAG, "showLikeGuideBubble popupWindow.showAsDropDown");
                StatUtil.onEvent(53110003);
                showLikeGuideBubble.showAsDropDown(MediaHolder.getLikeCountText(holder), -DensityUtils.dp2px(13), -DensityUtils.dp2px(65));
                handler.postDelayed(dismissLikeGuideRunnable, 3000);
            }
        };
        handler.postDelayed(showLikeGuideRunnable, 2000);
    }

    /**
     * Same schedule as the follow guide, anchored to the share count text.
     */
    public final void showShareGuide(final MediaHolder holder) {
        dismissShareGuideRunnable = new Runnable() {
            @Override
            public void run() {
                if (showShareGuideBubble != null && showShareGuideBubble.isShowing()) {
                    showShareGuideBubble.dismiss();
                }
            }
        };

        showShareGuideRunnable = new Runnable() {
            @Override
            public void run() {
                showShareGuideBubble = new PopupWindow(context);
                View view = View.inflate(context, 2131560285, null);
                showShareGuideBubble.setContentView(view);
                showShareGuideBubble.setBackgroundDrawable(new ColorDrawable(0));
                showShareGuideBubble.setOutsideTouchable(true);
                LogUtil.debug(TAG, "showShareGuideBubble popupWindow.showAsDropDown");
                StatUtil.onEvent(53110005);
                showShareGuideBubble.showAsDropDown(MediaHolder.getShareCountText(holder), -DensityUtils.dp2px(110), -DensityUtils.dp2px(65));
                handler.postDelayed(dismissShareGuideRunnable, 3000);
            }
        };
        handler.postDelayed(showShareGuideRunnable, 2000);
    }
}

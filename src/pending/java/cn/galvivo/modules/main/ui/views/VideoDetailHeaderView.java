/*
 * Builds and drives the header of a video detail screen: the player, the author row, the title,
 * tags, template and project cards, gift and honor areas, and the like, share and follow actions.
 * A host creates the view, hands it the top-bar follow and message views through setTvTopFollow
 * and setTvTopSendMsg, and sets a VideoDetailListener. It then calls bindSlide, which stores the
 * Slide and video id that most other methods read and passes them on to layout, header binding,
 * rank data, gift and honor requests. Clicks arrive at the single onClick switch, which checks
 * login, reports analytics and either acts locally or delegates to the listener. Gift banners come
 * from a queue shared by the network callback, onGiftSent and a self-chaining animation; the view
 * registers on the event bus in the constructor and unregisters only in releasePlayer.
 */
package cn.galvivo.modules.main.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import anim.AnimatorEndListener;

import api.ApiClient;

import ads.HonorDialogView;
import ads.VideoHistoryCallback;

import app.media3.ChatLauncher;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.HonorDialogBean;
import cn.galvivo.bean.StudioJumpBean;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.LocationBean;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.model.bean.VideoGift;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean;
import cn.galvivo.modules.main.repository.VideoHistoryRepository;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.modules.main.ui.activity.VideoGiftListActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.modules.main.ui.adapter.PlayerHeaderRankAdapter;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs;
import cn.galvivo.modules.short_film.fragment.CopyMakeNewAlbumDialogFragment;
import cn.galvivo.modules.short_film.fragment.CopyMakeShortFilmDialogFragment;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.modules.topic.adapter.HonorDialogAdapter;
import cn.galvivo.modules.topic.adapter.HonorListAdapter;
import cn.galvivo.modules.topic.adapter.VideoDetailRankListAdapter;
import cn.galvivo.modules.topic.bean.ProjectInfoBean;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.AITips;
import cn.galvivo.ormlite.model.HonorList;
import cn.galvivo.ormlite.model.HonorTitle;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.AutoLinefeedLayout;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.ui.view.likebutton.LikeTextButton;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import eventbus.EventBus;
import eventbus.Subscribe;

import app.util2.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import app.create.presenter.HonorDialogPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.richtext.RichTextHelper;

/**
 * As a View.OnClickListener, one onClick handles every button registered with
 * setOnClickListener(this). As a PlayFinishShareView.ShareCallback, it receives share taps from
 * the player's end screen. As a HonorDialogView, it lets the HonorDialogPresenter push honor data
 * back through showHonorDialog and showHonorMessage.
 */
public class VideoDetailHeaderView extends LinearLayout implements View.OnClickListener, PlayFinishShareView.ShareCallback, HonorDialogView {
    public QuanPlayer videoPlayer;
    public TextView titleView;
    public RelativeLayout playerLayout;
    public RelativeLayout playerWrapper;
    public TextView templateTitleView;
    public ImageView templateTagView;
    public TextView projectNameView, projectCountView, regionView;

    public Context context;

    public ImageView stampView;
    public VipPendantHeaderView vipPendantView;
    public ImageView vipLevelView;
    public TextView userNameView;
    public LottieAnimationView likeAnimation;
    public TextView descView;
    public TextView followButton;
    public TextView promoteButton;
    public TextView chatButton;
    public TextView sendMsgHintView;
    public ImageView unpublishedBadge;
    public View topBar;
    public final TextView expandButton;

    public LinearLayout bottomSection;                    // 底部 bottom section 整个「发送」+「创作人」部分
    public ConstraintLayout senderLayout;                 // 「发送」部分
    public ConstraintLayout producerLayout;               // 「创作人」部分
    public View divider;

    public AutoLinefeedLayout honorLayout;           // Video 的荣誉称号图片
    public LinearLayout honorContainer;               // Video 的荣誉区域整体
    public LinearLayout honorEntryLayout;             // Video 的荣誉墙入口
    public LinearLayout honorTitlesLayout;            // Video 的荣誉称号
    public View honorDividerA;                        // Video 荣誉区域的上划线
    public View honorDividerB;                        // Video 荣誉区域的下划线

    public ImageView levelIconView;

    /**
     * Created in the constructor with this view as its callback target; bindSlide asks it for the
     * honor dialog data of the current video id.
     */
    public HonorDialogPresenter honorDialogPresenter;
    public final HonorListAdapter honorListAdapter;
    public PlayerHeaderRankAdapter senderAdapter;
    public PlayerHeaderRankAdapter producerAdapter;

    public RecyclerView honorGridRecycler;        // Video 的荣誉列表
    public final VideoDetailRankListAdapter rankListAdapter;

    /**
     * Re-applies follow-related visibility after the follow state of slide changes, first posting
     * a FollowCount SynchronizationEvent with the new state for bus subscribers. It relies on
     * slide being bound and on topFollowView and topSendMsgView having been supplied through
     * setTvTopFollow and setTvTopSendMsg, since nothing else assigns them. There are three cases:
     * on the user's own video all follow and chat controls are hidden; when not followed (state 0)
     * the follow buttons show; when followed the chat buttons show instead.
     */
    public void onFollowStateChanged() {
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.FollowCount, slide.getFollowState(), 0));
        if (slide.getUserId().equals(ServerHandler.getCurrentUserId())) {
            //自己
            followButton.setVisibility(GONE);

            topFollowView.setVisibility(GONE);
            // INVISIBLE, unlike GONE, keeps the chat button's space in the layout while hiding it.
            chatButton.setVisibility(INVISIBLE);
            topSendMsgView.setVisibility(INVISIBLE);
        } else {
            if (slide.getFollowState() == 0) {
                followButton.setVisibility(VISIBLE);

                topFollowView.setVisibility(VISIBLE);
                chatButton.setVisibility(INVISIBLE);
                topSendMsgView.setVisibility(INVISIBLE);
            } else {
                followButton.setVisibility(GONE);

                topFollowView.setVisibility(GONE);
                chatButton.setVisibility(VISIBLE);
                topSendMsgView.setVisibility(VISIBLE);

                //首次关注，提示发消息
                if (MyPreference.INSTANCE.getAttributeBoolean("show_follow_send_msg", true)) {
                    MyPreference.INSTANCE.setAttributeBoolean("show_follow_send_msg", false);
                    showSendMsgHint(true);
                }
            }
        }
    }

    public ImageView giftUserIcon;
    public ImageView giftIcon;
    public LinearLayout giftCountContainer;
    public View giftView;
    public View shareQuanButton;
    public View shareFriButton;
    public final LikeTextButton likeButton;

    /**
     * Server-side video id passed to bindSlide; used for the gift list, honor dialog request, rank
     * adapter, analytics and the make-same routes.
     */
    public int videoId;
    /**
     * Bound slide; null until bindSlide runs, and while it is null onClick ignores every tap
     * except the analytics hook.
     */
    public Slide slide;

    /**
     * Created on the first chat tap and reused for later ones.
     */
    public ChatLauncher followHelper;
    public RelativeLayout extraLayout;
    public TextView topSendMsgView;
    public TextView topFollowView;
    public TextView topicNameView;
    public final LinearLayout tagLayout;
    public final ImageView aiTipsIcon;
    public LinearLayout aiTipsContainer;
    public TextView goodBadgeView;
    public LinearLayout topicLayout;
    public RelativeLayout templateLayout;
    public TextView topicArrowView;
    /**
     * Host callbacks for follow, like, share and layout changes; the follow, like, share and
     * expand branches check it for null and skip the host call when it is missing.
     */
    public VideoDetailListener listener;
    public TextView audioNameView;
    public TextView makeSameButton;
    public TextView templateContentView;
    /**
     * Created lazily by the share branches and disposed through clearAndDispose when the view
     * detaches.
     */
    public VideoHistoryRepository historyRepository;
    public RoundRectImageView userAvatarViewA;
    public RoundRectImageView userAvatarViewB;
    public RoundRectImageView userAvatarViewC;
    public RoundRectImageView templateLogoView;
    public ConstraintLayout projectInfoLayout;

    public boolean titleExpanded = true;//标题是否展开
    public boolean visibleFlag = true;
    public boolean pendingPhotoCheck = false;//登录后需要校验老照片状态
    public FrameLayout playerContainer;
    public ImageView playIconA;//播放暂停按钮
    public ImageView playIconB;//播放暂停按钮
    public ImageView playIconC;//播放暂停按钮
    /**
     * Holds the endless bobbing animator of the send-message hint so showSendMsgHint(false) can
     * cancel it.
     */
    public ObjectAnimator pendantAnimator;

    /**
     * Set by showHonorDialog from the presenter; openHonorDialog does nothing while it is null.
     */
    public HonorDialogBean honorDialogBean;
    public HonorDialogAdapter honorDialogAdapter;
    public Dialog honorDialog;
    public RecyclerView honorDialogRecycler;

    /**
     * Inflates the header layout into this LinearLayout, registers on the event bus, looks up
     * child views and wires click targets, and sets up the sender and producer rank rows, the
     * honor grid and the honor dialog. None of this depends on data; content is applied later by
     * bindSlide. topFollowView and topSendMsgView are not looked up here and stay null until the
     * host supplies them.
     */
    public VideoDetailHeaderView(Context context) {
        super(context);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_video_detail_header_view, this, true);
        // Pairs with the unregister in releasePlayer; onLoginEvent depends on this registration to
        // resume the old-photo check after a login.
        EventBus.getDefault().register(this);

        stampView = findViewById(R.id.stamp_view);
        vipPendantView = findViewById(R.id.iv_user_pendant);
        vipLevelView = findViewById(R.id.level_icon_view);
        userNameView = findViewById(R.id.tv_name);
        likeAnimation = findViewById(R.id.like_animation);
        descView = findViewById(R.id.desc_view);
        titleView = findViewById(R.id.title_view);

        followButton = findViewById(R.id.follow_button);
        followButton.setOnClickListener(this);

        promoteButton = findViewById(R.id.promote_button);
        promoteButton.setOnClickListener(this);

        chatButton = findViewById(R.id.chat_button);
        chatButton.setOnClickListener(this);

        sendMsgHintView = findViewById(R.id.send_msg_hint_view);
        unpublishedBadge = findViewById(R.id.unpublished_badge);
        topBar = findViewById(com.kwad.sdk.R.id.top);

        expandButton = findViewById(R.id.expand_button);
        expandButton.setOnClickListener(this);

        bottomSection = findViewById(R.id.bottom_section);
        senderLayout = findViewById(R.id.sender_rank_block);
        senderLayout.setOnClickListener(this);
        producerLayout = findViewById(R.id.producer_rank_block);
        producerLayout.setOnClickListener(this);

        divider = findViewById(R.id.view_divider);

        honorLayout = findViewById(R.id.honor_layout);
        honorContainer = findViewById(R.id.vg_header_group);
        honorEntryLayout = findViewById(R.id.layout_honor_header);
        honorTitlesLayout = findViewById(R.id.ll_title);
        honorDividerA = findViewById(R.id.honor_divider_A);
        honorDividerB = findViewById(R.id.honor_divider_B);
        levelIconView = findViewById(R.id.iv_level_icon);

        RecyclerView senderRecycler = findViewById(R.id.sender_recycler);
        honorDialogPresenter = new HonorDialogPresenter(this);

        // Both rank rows start with empty lists and are filled by setNewInstance in bindHeader.
        senderAdapter = new PlayerHeaderRankAdapter(new ArrayList<>());
        senderRecycler.setLayoutManager(new MyLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        senderRecycler.setAdapter(senderAdapter);
        // Any sender avatar opens the full gift list of this video, whatever its position.
        senderAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                VideoGiftListActivity.showActivity(context, videoId);
            }
        });

        RecyclerView producerRecycler = findViewById(R.id.producer_recycler);

        producerAdapter = new PlayerHeaderRankAdapter(new ArrayList<>());
        producerRecycler.setLayoutManager(new MyLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        producerRecycler.setAdapter(producerAdapter);
        producerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                try {
                    // create_rank_route holds a JSON route string; a JSONException from parsing is
                    // logged and the tap does nothing.
                    JSONObject route = new JSONObject(slide.create_rank_route);
                    UnifyJumpHandler.INS.jump(VideoDetailHeaderView.this.getContext(), route, false);
                } catch (JSONException e) {
                    LogUtil.printException(e);
                }
            }
        });

        findViewById(R.id.ll_like).setOnClickListener(this);
        likeButton = findViewById(R.id.like_button);
        likeButton.setTextColorSelector(R.color.history_tv_count);
        shareQuanButton = findViewById(R.id.share_quan_button);
        shareQuanButton.setOnClickListener(this);
        shareFriButton = findViewById(R.id.share_fri_button);
        shareFriButton.setOnClickListener(this);
        // The gift banner views are looked up in a separate method; only the gift flow animation
        // shows and hides them.
        findGiftViews();

        extraLayout = findViewById(R.id.extra_layout);
        topicNameView = findViewById(R.id.topic_layout_name);
        tagLayout = findViewById(R.id.tag_layout);
        aiTipsIcon = findViewById(R.id.ai_tips_icon);
        aiTipsContainer = findViewById(R.id.ai_tips_container);
        goodBadgeView = findViewById(R.id.good_badge_view);
        topicLayout = findViewById(R.id.topic_layout);
        topicLayout.setOnClickListener(this);
        topicArrowView = findViewById(R.id.topic_arrow_view);

        templateLayout = findViewById(R.id.layout_template);
        templateLogoView = findViewById(R.id.template_logo_view);
        templateTitleView = findViewById(R.id.tv_template_title);
        templateTagView = findViewById(R.id.iv_template_tag);
        audioNameView = findViewById(R.id.tv_audio_name);
        makeSameButton = findViewById(R.id.tv_make_same);
        makeSameButton.setOnClickListener(this);
        templateContentView = findViewById(R.id.tv_template_content);

        projectInfoLayout = findViewById(R.id.layout_project_info);
        projectNameView = findViewById(R.id.tv_project_name);
        projectCountView = findViewById(R.id.tv_count);
        regionView = findViewById(R.id.tv_region);
        userAvatarViewA = findViewById(R.id.iv_user_a);
        userAvatarViewB = findViewById(R.id.iv_user_b);
        userAvatarViewC = findViewById(R.id.iv_user_c);

        playerContainer = findViewById(R.id.player_container);
        videoPlayer = findViewById(R.id.player);
        playIconA = findViewById(R.id.play_start);
        playIconB = findViewById(R.id.play_init_icon);
        playIconC = findViewById(R.id.play_icon_iv);
        playerLayout = findViewById(R.id.layout_player);
        playerWrapper = findViewById(R.id.video_wrapper);
        // The player's own fullscreen button is routed into onClick so the fullscreen orientation
        // can be chosen from the video's dimensions before switching.
        videoPlayer.fullscreenButton.setOnClickListener(this);
        videoPlayer.setShowShareView(true);
        playIconA.setOnClickListener(this);
        playIconB.setOnClickListener(this);
        // The middle play icon starts hidden; all three icons share one onClick branch that hides
        // them and forwards the tap to the player's start button.
        playIconB.setVisibility(GONE);
        playIconC.setOnClickListener(this);


        honorGridRecycler  = (RecyclerView) findViewById(R.id.honor_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, VERTICAL, false);
        // Honor medals are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        honorGridRecycler.setLayoutManager(gridLayoutManager);
        rankListAdapter = new VideoDetailRankListAdapter(context);
        honorListAdapter = new HonorListAdapter();
        honorGridRecycler.setAdapter(honorListAdapter);
        // The honor entry row and every medal in the grid open the same honor dialog.
        honorEntryLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                openHonorDialog(context);
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        honorListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                openHonorDialog(context);
            }
        });

        // Built once here; its adapter is filled when the presenter replies, and openHonorDialog
        // only sizes and shows it.
        initHonorDialog();
    }

    /**
     * Caches the gift banner and its parts used by playNextGiftFlow.
     */
    public final void findGiftViews() {
        giftView = findViewById(R.id.layout_send_gift);
        giftUserIcon = findViewById(R.id.iv_user_icon_default);
        giftIcon = findViewById(R.id.gift_icon_single);
        giftCountContainer = findViewById(R.id.layout_number_tag);
    }

    /**
     * Requests the gift flow list of the bound slide and starts the banner queue. Requires slide
     * to be set, as bindSlide does before calling it. A failed request is ignored and leaves any
     * local queue as it was.
     */
    public final void fetchGiftFlows() {
        ApiClient
            .getInstance()
            .getService()
            .getVideoGiftFlows(slide.getIdInServer())
            .enqueue(new Callback<BaseResponse<VideoGift.VideoGiftFlows>>() {
                @Override
                public void onResponse(@NonNull Call<BaseResponse<VideoGift.VideoGiftFlows>> call, @NonNull Response<BaseResponse<VideoGift.VideoGiftFlows>> response) {
                    // A missing response, body or data leaves the current queue untouched.
                    if (response == null || response.body() == null || response.body().data == null) return;
                    // Flows already queued locally, such as ones added by onGiftSent before the
                    // reply arrived, are put in front of the server list so they still play first.
                    // Example: local queue [A, B] and server list [C, D] give [A, B, C, D].
                    VideoGift.VideoGiftFlows localFlows = giftFlows;
                    giftFlows = response.body().data;
                    if (localFlows != null && localFlows.gifts != null && !localFlows.gifts.isEmpty()) {
                        if (giftFlows.gifts == null) {
                            giftFlows.gifts = new LinkedList<>();
                        }
                        giftFlows.gifts.addAll(0, localFlows.gifts);
                    }
                    // While a banner is on screen its fade-out callback pulls the next item, so
                    // starting here as well would run two chains over the same banner.
                    if (!giftAnimating) {
                        playNextGiftFlow();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseResponse<VideoGift.VideoGiftFlows>> call, @NonNull Throwable throwable) {
                }
            });
    }

    /**
     * Queue of pending gift banners shared by fetchGiftFlows, onGiftSent and playNextGiftFlow;
     * items are taken from the head with poll.
     */
    public VideoGift.VideoGiftFlows giftFlows;
    /**
     * True while a banner chain is running; keeps callers from starting a second chain.
     */
    public boolean giftAnimating;

    /**
     * Takes the head of the gift queue and plays one banner. The banner slides up 30dp over 300ms,
     * holds for 1200ms and fades out over 300ms; it is then hidden and this method calls itself
     * for the next item, so each flow takes about 1.8 s. When the queue is empty, poll returns
     * null, giftAnimating ends false and the chain stops until a caller starts it again. Callers
     * must make sure giftFlows and its gifts list exist.
     */
    public final void playNextGiftFlow() {
        VideoGift.VideoGiftFlow giftFlow = giftFlows.gifts.poll();

        // Cleared before the check so an empty queue leaves the flag false, which lets the next
        // fetch or sent gift restart the chain.
        giftAnimating = false;
        if (giftFlow != null) {
            giftAnimating = true;
            giftView.setVisibility(View.VISIBLE);
            // Alpha is reset because the previous banner ended faded out to 0.
            giftView.setAlpha(1f);
            ImageLoader.loadLocalFile(context, giftFlow.user_icon, R.mipmap.ic_default_user_icon, giftUserIcon);
            ImageLoader.loadLocalFile(context, giftFlow.gift_icon, R.drawable.default_gift_icon, giftIcon);
            // Digits from the previous banner are removed before the new count is built.
            giftCountContainer.removeAllViews();
            // The count is drawn digit by digit from drawables named gift_count_ plus the digit,
            // looked up by name at runtime. Example: number 25 yields gift_count_2 then
            // gift_count_5, each in a 10x13dp ImageView. getIdentifier returns 0 for a name with
            // no resource, which falls back to gift_count_default.
            String countText = giftFlow.number + "";
            for (int i = 0; i < countText.length(); i++) {
                String c = countText.substring(i, i + 1);
                int giftResId = cn.galvivo.application.MyApplication.getAppContext().getResources()
                    .getIdentifier("gift_count_" + c, "drawable", "cn.galvivo");
                ImageView countImg = new ImageView(context);
                countImg.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.dp2px(10), AppUtil.dp2px(13)));
                if (giftResId > 0) countImg.setImageResource(giftResId);
                else countImg.setImageResource(R.drawable.gift_count_default);
                giftCountContainer.addView(countImg);
            }

            ValueAnimator animY = ValueAnimator.ofFloat(AppUtil.dp2px(30), 0);
            animY.setDuration(300);
            animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    giftView.setTranslationY(value);
                }
            });
            animY.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    MyApplication.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ValueAnimator animAlpha = ValueAnimator.ofFloat(1, 0);
                            animAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    giftView.setAlpha(value);
                                }
                            });
                            animAlpha.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The banner is hidden before the recursive call, so an empty
                                    // queue leaves it gone.
                                    giftView.setVisibility(View.GONE);
                                    playNextGiftFlow();
                                }
                            });
                            animAlpha.setDuration(300);
                            animAlpha.start();
                        }
                    }, 1200);
                }
            });
            animY.start();
        }
    }


    /**
     * Shows the project card only for a Video slide that carries project info, filling the name,
     * participant count, optional region and up to three participant avatars; otherwise the card
     * is hidden.
     */
    public final void bindVideoProjectInfo(){
        if(!(slide instanceof Video)) {
            projectInfoLayout.setVisibility(View.GONE);
            return;
        }

        Video video = (Video) this.slide;
        projectInfoLayout.setVisibility(View.VISIBLE);
        ProjectInfoBean projectInfo = video.getProjectInfo();
        if (projectInfo != null) {
            // The listener is replaced on each bind, so a tap jumps to the route of the project
            // bound last.
            projectInfoLayout.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, projectInfo.route
                            , false);
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            projectNameView.setText(projectInfo.project_name);
            // The empty-string prefix turns the int count into text; setText with a bare int would
            // be read as a string resource id.
            projectCountView.setText("" + projectInfo.user_count);

            if (ValidationUtils.isStringNotEmpty(projectInfo.region)) {
                regionView.setText(projectInfo.region);
                regionView.setVisibility(View.VISIBLE);
            } else {
                regionView.setVisibility(View.GONE);
            }

            // Avatar slots follow the list size: 1 user shows A, 2 users show A and B, and 3 or
            // more show A, B and C and ignore the rest. With an empty or null list the slots keep
            // their earlier visibility.
            if (ValidationUtils.isCollectionNotEmpty(projectInfo.user_list)) {
                userAvatarViewA.setVisibility(View.VISIBLE);
                userAvatarViewB.setVisibility(View.GONE);
                userAvatarViewC.setVisibility(View.GONE);

                ImageLoader.loadImageSimple(context,
                        projectInfo.user_list.get(0).getIconUrl(), userAvatarViewA);
                if (projectInfo.user_list.size() == 2) {
                    userAvatarViewB.setVisibility(View.VISIBLE);
                    userAvatarViewC.setVisibility(View.GONE);
                    ImageLoader.loadImageSimple(context,
                            projectInfo.user_list.get(1).getIconUrl(), userAvatarViewB);
                } else if (projectInfo.user_list.size() > 2) {
                    userAvatarViewB.setVisibility(View.VISIBLE);
                    userAvatarViewC.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageSimple(context,
                            projectInfo.user_list.get(1).getIconUrl(), userAvatarViewB);
                    ImageLoader.loadImageSimple(context,
                            projectInfo.user_list.get(2).getIconUrl(), userAvatarViewC);
                }
            }
        } else {
            projectInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the slide's liked flag and like count on the like button; a count of 0 or less shows
     * the placeholder label, and any higher count is formatted through NumberFormatUtil.
     */
    public void refreshLikeState() {
        likeButton.setSelect(slide.getLiked());
        if (slide.getLikeCount() > 0) {
            likeButton.setText(NumberFormatUtil.formatCount(slide.getLikeCount()));
        } else {
            likeButton.setText("点赞");
        }
    }

    /**
     * Fills the template card from slide.templateItem, or hides it when there is none. Old-photo
     * slides get a title, logo, description and a yellow re-do button and report a fixed exposure
     * event. Other races get a make-same or re-create label depending on ownership and a title or
     * audio-name line. They also report an exposure event whose fields depend on the race and on
     * whether the audio line ended up visible.
     */
    public final void bindTemplateInfo(Slide slide) {
        if (slide == null || slide.templateItem == null) {
            templateLayout.setVisibility(GONE);
            return;
        }

        templateLayout.setVisibility(VISIBLE);
        TemplateListBody.TemplateItem templateItem = slide.templateItem;

        //模板标签
        if (!TextUtils.isEmpty(slide.templateItem.tag_url)) {
            templateTagView.setVisibility(VISIBLE);
            ImageLoader.loadImageSimple(context, slide.templateItem.tag_url, templateTagView);
        } else {
            templateTagView.setVisibility(GONE);
        }

        // The old_photo branch never shows the audio line and always loads the logo with
        // placeholder 0.
        if ("old_photo".equals(slide.getRace())) {
            //标题
            if (ValidationUtils.isStringNotEmpty(templateItem.title)) {
                templateTitleView.setVisibility(VISIBLE);
                templateTitleView.setText("" + templateItem.title);
            } else {
                // INVISIBLE, unlike GONE, keeps the title's space in the layout.
                templateTitleView.setVisibility(INVISIBLE);
            }
            //头像
            ImageLoader.loadLocalFile(getContext(), slide.templateItem.logo_url, 0, templateLogoView);
            //描述
            if (ValidationUtils.isStringNotEmpty(slide.templateItem.content)) {
                templateContentView.setVisibility(VISIBLE);
                templateContentView.setText(slide.templateItem.content);
            } else {
                templateContentView.setVisibility(GONE);
            }
            //音乐
            audioNameView.setVisibility(GONE);

            //重制按钮文字
            makeSameButton.setText(R.string.same_do);
            makeSameButton.setBackgroundResource(R.drawable.bg_button_corner_18_yellow_no_border);
            Map<String, String> map = new HashMap<>();
            map.put("place", "4");

            StatUtil.onEvent(63010009, map);

        } else {
            //描述
            templateContentView.setVisibility(GONE);
            //制作同款
            if (slide.getUserId().equals(ServerHandler.getCurrentUserId())) {
                makeSameButton.setText(R.string.same_recreate);
            } else {
                makeSameButton.setText(R.string.make_same);
            }
            //头像
            if (!TextUtils.isEmpty(slide.templateItem.logo_url)) {
                ImageLoader.loadLocalFile(getContext(), slide.templateItem.logo_url, 0, templateLogoView);
            }
            //模板标题
            if (!TextUtils.isEmpty(slide.templateItem.name)) {
                templateTitleView.setVisibility(VISIBLE);
                String race = slide.getRace();
                if ("video".equals(race)) {
                    templateTitleView.setText("" + templateItem.name);
                } else if ("new_album".equals(race)) {
                    templateTitleView.setText("" + templateItem.name);
                } else if ("matting".equals(race)) {
                    templateTitleView.setText(templateItem.name);
                }

                // The literal text "null" counts as no audio name, so no audio line is shown for
                // it.
                if (!TextUtils.isEmpty(templateItem.audio_name) && !templateItem.audio_name.equals("null")) {
                    audioNameView.setVisibility(VISIBLE);
                    audioNameView.setText(templateItem.audio_name);
                } else {
                    audioNameView.setVisibility(GONE);
                }
            } else {
                // With no template name but an audio name, the title line shows the audio name
                // with a music icon and the logo switches to a default music image. The separate
                // audio line stays hidden, so the exposure event below reports information as
                // stencil.
                if (!TextUtils.isEmpty(templateItem.audio_name) && !templateItem.audio_name.equals("null")) {
                    audioNameView.setVisibility(GONE);
                    templateTitleView.setVisibility(VISIBLE);
                    templateTitleView.setText(templateItem.audio_name);
                    Drawable drawable = context.getApplicationContext().getDrawable(R.drawable.ic_background_music);
                    templateTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                    templateLogoView.setImageResource(R.drawable.ic_default_music);
                }
            }
            // Race maps to event type: video gives short, new_album gives album, matting gives
            // matting, and any other race leaves it empty. The make-same click branch repeats this
            // mapping so the exposure and click events carry the same type.
            String type1 = "";
            String race = slide.getRace();
            if ("video".equals(race)) {
                type1 = "short";
            } else if ("new_album".equals(race)) {
                type1 = "album";
            } else if ("matting".equals(race)) {
                type1 = "matting";
            }
            String information = "stencil";
            // Reads back the visibility set above, so the audio line must be bound before this
            // check.
            if (audioNameView.getVisibility() == VISIBLE) {
                information = "music";
            }
            Map<String, String> map = new HashMap<>();
            map.put("place", "details");
            map.put("type", type1);

            map.put("information", information);
            // Matting events also carry kind and background id, plus the audio id when an audio
            // object is present.
            if ("matting".equals(type1)) {
                if (slide != null && templateItem != null) {
                    map.put("kind", templateItem.kind);
                    map.put("background_id", String.valueOf(templateItem.template_id));
                    if (templateItem.audio != null) {
                        map.put("music_id", templateItem.audio_id);
                    }
                }
            }
            StatUtil.onEvent(60009001, map);
        }
    }

    /**
     * Forwards an action id to the hosting VideoPlayWithCommentActivity while it is neither
     * finishing nor destroyed; under any other host context the event is dropped.
     */
    public final void sendEvent(int actionId) {
        if (context instanceof VideoPlayWithCommentActivity) {
            VideoPlayWithCommentActivity activity = (VideoPlayWithCommentActivity) context;
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.sendEvent(actionId);
            }
        }
    }

    /**
     * Reports a template action with the template id and its origin as string values.
     */
    public final void trackTemplateEvent(int action, int templateId, String from) {
        Map<String, String> event = new HashMap<>();
        event.put("templateId", templateId + "");
        event.put("position", from);
        StatUtil.onEvent(action, event);
    }

    /**
     * Entry point for data: stores slide and id first because every step after reads them, then
     * configures the player and asks the presenter for honor dialog data. It then sizes the
     * player, binds the header and rank data, and starts the gift queue. slide must be non-null.
     */
    public void bindSlide(Slide slide, int videoId) {
        this.slide = slide;
        this.videoId = videoId;

        videoPlayer.setSlideId("" + videoId);
        videoPlayer.setPlayCheck(slide.isPlay_check());
        // setIsOwnerVideo receives the author id only when one is present.
        if (slide.getUserId() != null) {
            videoPlayer.setIsOwnerVideo(slide.getUserId());
        }
        honorDialogPresenter.requestHonorDialog("" + videoId);

        adjustVideoLayout();
        bindHeader();
        bindRankLists();
        fetchGiftFlows();
    }

    /**
     * Shows the honor dialog once both the dialog and the presenter data exist; before the
     * presenter replies, a tap does nothing. The width is the screen width minus 30dp on each
     * side, the height is the full screen height, and the dialog is centered. Example: a
     * 1080px-wide screen at density 3 gives 1080 - 90*2 = 900px. Each opening reports an exposure
     * event and a click event tagged with the video id.
     */
    public final void openHonorDialog(Context context) {
        if (honorDialog == null || honorDialogBean == null) return;
        // 调整大小
        Window window = honorDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AppUtil.getScreenWidth(context) - AppUtil.dp2px(30) * 2;
        params.height = AppUtil.getScreenHeight(context);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        honorDialog.show();
        Map<String, Object> event = new HashMap<>();
        event.put("source", "video_detail");
        StatUtil.trackEvent2("honor_hall_popup_exp", new JSONObject(event));
        Map<String, Object> event2 = new HashMap<>();
        event2.put("page_type", "video_detail");
        event2.put("video_id", Integer.toString(videoId));
        event2.put("position", "in");
        StatUtil.trackEvent2("honor_hall_click", new JSONObject(event2));
    }

    /**
     * Keeps the visibility listener from being added more than once across repeated likes.
     */
    private boolean likeListenerAdded;

    /**
     * Plays the like Lottie animation unless it is already running; the listener shows the view on
     * start and hides it on end or cancel, so the animation view is visible only while it plays.
     */
    public void playLikeAnimation() {
        if (likeAnimation != null && !likeAnimation.isAnimating()) {
            if (!likeListenerAdded) {
            likeListenerAdded = true;
            likeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    likeAnimation.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    likeAnimation.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    likeAnimation.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            }
            // q() is called only when no animation is running. The listener is added only on the
            // first call, so each play triggers it once.
            likeAnimation.q();
        }
    }

    /**
     * Shows the unpublished badge only to the logged-in author of a slide that is not published; a
     * null current user id, another author or a published slide hides it.
     */
    public void updateUnpublishedBadge() {
        if (ServerHandler.getCurrentUserId() == null || !ServerHandler.getCurrentUserId().equals(slide.getUserId()) || slide.getPublished()) {
            unpublishedBadge.setVisibility(GONE);
        } else {
            unpublishedBadge.setVisibility(VISIBLE);
        }
    }

    /**
     * Passes the video id and the slide's rank list to the rank list adapter.
     */
    public final void bindRankLists() {
        rankListAdapter.setVideoId(videoId);
        rankListAdapter.setRankList(slide.rank_list);
    }

    /**
     * Applies the bound slide to every header section, from thumbnail, avatar, stamp, VIP level,
     * name and follow, chat and promote buttons to title, location, description, rank rows and
     * like state. It also binds the AI tip, tags, honors, template card and project card. It reads
     * slide.user directly and needs topFollowView and topSendMsgView to be set. In the tag block,
     * aiTipsIcon must be decided before the Video block, which hides the container only when that
     * icon is gone.
     */
    public final void bindHeader() {
        topBar.setVisibility(VISIBLE);
        ImageLoader.loadImageSimple(getContext(), slide.getLogoUrl(), videoPlayer.thumbImageView);
        //头贴
        vipPendantView.refreshUserUrl(slide.getUserIconUrl(), slide.pendant_url);

        // Opens the author's page. The slide's user route is used when it parses and has a data
        // key. Otherwise a route with page user and data holding the author id is built, reusing a
        // parsed object that lacked data. Example: an empty route yields
        // {"data":{"id":userId},"page":"user"}.
        vipPendantView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                LogUtil.debug("HeadIconView", "updateUI");
                sendEvent(51603003);
                String route = slide.getUserRoute();
                JSONObject jsonObject = null;
                if (!TextUtils.isEmpty(route)) {
                    try {
                        jsonObject = new JSONObject(route);
                    } catch (JSONException e) {
                        LogUtil.printException(e);
                    }
                }
                if (jsonObject == null || !jsonObject.has("data")) {

                    try {
                        if (jsonObject == null) {
                            jsonObject = new JSONObject();
                        }
                        JSONObject object = new JSONObject();
                        object.put("id", slide.getUserId());
                        jsonObject.put("data", object);
                        jsonObject.put("page", "user");
                    } catch (JSONException e1) {
                        LogUtil.printException(e1);
                    }
                }

                UnifyJumpHandler.INS.jump(context, jsonObject, false);
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //章
        if (ValidationUtils.isStringNotEmpty(slide.user.getStamp_url())) {
            stampView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefaults(context, slide.user.getStamp_url(), 0, stampView);
        } else {
            stampView.setVisibility(View.GONE);
        }
        //等级
        AppUtil.setVipLevel(vipLevelView, slide.getUserVip());
        //用户名称
        userNameView.setText(slide.getUserName());
        // The follow text follows is_subscribe, while the visibility below follows getFollowState;
        // the two fields are read separately.
        if (slide.isIs_subscribe()) {
            followButton.setText(MyApplication.getToString(R.string.up_followed));
        } else {
            followButton.setText(MyApplication.getToString(R.string.follow));
        }

        if (slide.getUserId().equals(ServerHandler.getCurrentUserId())) {
            //自己
            followButton.setVisibility(GONE);

            topFollowView.setVisibility(GONE);
            chatButton.setVisibility(INVISIBLE);
            topSendMsgView.setVisibility(INVISIBLE);
        } else {
            if (slide.getFollowState() == 0) {
                followButton.setVisibility(VISIBLE);

                topFollowView.setVisibility(VISIBLE);
                chatButton.setVisibility(INVISIBLE);
                topSendMsgView.setVisibility(INVISIBLE);
            } else {
                followButton.setVisibility(GONE);

                topFollowView.setVisibility(GONE);
                chatButton.setVisibility(VISIBLE);
                topSendMsgView.setVisibility(VISIBLE);
            }
        }

        // work_status 1 replaces the chat button with the promote button and reports a promote
        // exposure; this runs after the follow block, so it overrides that block's chat
        // visibility.
        if (slide.work_status == 1) {
            chatButton.setVisibility(GONE);
            promoteButton.setVisibility(VISIBLE);
            StatUtil.trackKeyValueEvent("video_promote_exp", new KeyValueEvent("video_id", videoId));
        } else {
            promoteButton.setVisibility(GONE);
        }

        // old_friend slides use a separate title block. titleView is reassigned to that block's
        // title, so the collapse check and the expand toggle later act on it. The local descView
        // shadows the field, which is still filled with detail_desc below.
        if ("old_friend".equals(slide.getRace())) {
            findViewById(R.id.title_layout).setVisibility(GONE);
            findViewById(R.id.layout_oldfriend_title).setVisibility(VISIBLE);
            titleView = findViewById(R.id.tv_oldfriend_title);
            TextView descView = findViewById(R.id.tv_oldfriend_desc);
            String title = slide.getName();
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setText(title);
            }
            String desc = slide.getDesc();
            if (TextUtils.isEmpty(desc)) {
                descView.setVisibility(GONE);
            } else {
                descView.setText(desc);
            }

        } else {
            findViewById(R.id.title_layout).setVisibility(VISIBLE);
            findViewById(R.id.layout_oldfriend_title).setVisibility(GONE);

            //视频标题
            if (!slide.getName().equals("")) {
                titleView.setText(slide.getName());
            } else {
                titleView.setText(slide.getInfo());
            }
        }

        RelativeLayout locationLayout = findViewById(R.id.location_layout);
        LocationBean location = slide.getLocation();
        if (location != null) {
            if (TextUtils.isEmpty(location.full_name)) {
                locationLayout.setVisibility(GONE);
            } else {
                locationLayout.setVisibility(VISIBLE);
                TextView locationTv = findViewById(R.id.location_tv);
                locationLayout.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        UnifyJumpHandler.INS.jump(context, slide.getLocation_route(), false);
                        com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                locationTv.setText(location.full_name);
            }
        } else {
            locationLayout.setVisibility(GONE);
        }
        // Posted 50ms later to give the new text time to lay out so getLineCount reflects it; a
        // title longer than one line is collapsed to a single line and the expand button is shown.
        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (titleView.getLineCount() > 1) {
                    expandButton.setVisibility(VISIBLE);
                    titleView.setSingleLine(true);
                } else {
                    expandButton.setVisibility(INVISIBLE);
                }
            }
        }, 50);
        descView.setText(slide.detail_desc);

        // Rank section cases: both lists empty hides the whole section, both present shows both
        // blocks with the divider, and only one present shows that block alone without the
        // divider.
        if (!ValidationUtils.isCollectionNotEmpty(slide.bean_sender) && !ValidationUtils.isCollectionNotEmpty(slide.material_producer)) {
            bottomSection.setVisibility(GONE);
        } else {
            bottomSection.setVisibility(VISIBLE);

            if (ValidationUtils.isCollectionNotEmpty(slide.bean_sender) && ValidationUtils.isCollectionNotEmpty(slide.material_producer)) {
                senderLayout.setVisibility(VISIBLE);
                producerLayout.setVisibility(VISIBLE);
                divider.setVisibility(VISIBLE);
                if (senderAdapter != null) {
                    senderAdapter.setNewInstance(slide.bean_sender);
                }
                if (producerAdapter != null) {
                    producerAdapter.setNewInstance(slide.material_producer);
                }
            } else if (ValidationUtils.isCollectionNotEmpty(slide.bean_sender)) {
                senderLayout.setVisibility(VISIBLE);
                producerLayout.setVisibility(GONE);
                divider.setVisibility(GONE);

                if (senderAdapter != null) {
                    senderAdapter.setNewInstance(slide.bean_sender);
                }
            } else if (ValidationUtils.isCollectionNotEmpty(slide.material_producer)) {
                senderLayout.setVisibility(GONE);
                producerLayout.setVisibility(VISIBLE);
                divider.setVisibility(GONE);

                if (producerAdapter != null) {
                    producerAdapter.setNewInstance(slide.material_producer);
                }
            }
        }


        refreshLikeState();
        AITips aiTips = slide.aiTips;
        // The AI tip container is made visible here but may be hidden again in the Video block
        // below.
        if (aiTips != null && ValidationUtils.isStringNotEmpty(aiTips.icon_url)) {
            aiTipsContainer.setVisibility(View.VISIBLE);
            aiTipsIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(context, slide.aiTips.icon_url, aiTipsIcon);
            aiTipsIcon.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context,(slide.aiTips.route),false);
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            aiTipsIcon.setVisibility(View.GONE);
        }
        // For Video slides the container is shown first and then hidden only when there is no
        // topic, the video is not marked good and no AI icon is visible; non-Video slides always
        // hide it.
        if (slide instanceof Video) {
            Video video = (Video) slide;
            aiTipsContainer.setVisibility(View.VISIBLE);
            // 精华视频
            if (video.is_good) {
                goodBadgeView.setVisibility(View.VISIBLE);
            } else {
                goodBadgeView.setVisibility(View.GONE);
            }
            // 标签
            TopicBaseBean topicBaseBean =  video.getTopicBaseBean();
            if (topicBaseBean != null) {
                topicNameView.setText(topicBaseBean.name);
                topicLayout.setVisibility(View.VISIBLE);
                topicArrowView.setVisibility(View.VISIBLE);
            } else {
                topicLayout.setVisibility(View.GONE);
                topicArrowView.setVisibility(View.GONE);
                // 当没有标签且不是精华视频的时候 隐藏标签布局 但是此时标签布局中还有ai标志，所以要注意
                if (!video.is_good) {
                    tagLayout.setVisibility(View.GONE);
                    // The AI icon sits in this container, so an AI tip alone keeps the container
                    // visible even when tagLayout is hidden.
                    if (aiTipsIcon.getVisibility() == GONE) {
                        aiTipsContainer.setVisibility(View.GONE);
                    }
                }
            }

            // Video 的个人奖章
            List<HonorList> honorListList = video.honor_list;
            if (ValidationUtils.isCollectionNotEmpty(honorListList)) {
                honorContainer.setVisibility(VISIBLE);
                honorEntryLayout.setVisibility(VISIBLE);
                honorDividerA.setVisibility(VISIBLE);
                if (honorListAdapter != null) {
                    honorListAdapter.setNewInstance(video.honor_list);
                }
            }

            // Video 的荣誉称号
            List<HonorTitle> honorTitleList = video.user.getHonor_titles();
            if (ValidationUtils.isCollectionNotEmpty(honorTitleList)) {
                honorContainer.setVisibility(VISIBLE);
                honorTitlesLayout.setVisibility(VISIBLE);
                honorDividerB.setVisibility(VISIBLE);
                // Each title image is 26dp tall, and its width scales by the image's aspect ratio
                // rounded to a whole number with Math.rint, which rounds halves to even. Example:
                // a 90x26 image gives a rate of 3.46, rounded to 3, so at density 3 the view is
                // 78px tall and 234px wide. Images are appended to honorLayout.
                int height = 0, width = 0, itemHeight = 0, itemWidth = 0;
                String url = "";
                double rate = 0;
                for (int i = 0; i < honorTitleList.size(); i++) {
                    url = honorTitleList.get(i).getImage_url();
                    height = honorTitleList.get(i).getHeight();
                    width = honorTitleList.get(i).getWidth();
                    rate = ((double) width * 1d) / (double) height;
                    itemHeight = AppUtil.dp2px(26);
                    itemWidth = (int) ((double) itemHeight * Math.rint(rate));
                    ImageView titleImage = new ImageView(getContext());
                    titleImage.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
                    ImageLoader.loadImageWithDefaults(getContext(), url, R.color.gray12, titleImage);
                    honorLayout.addView(titleImage);
                }
            }
        } else {
            aiTipsContainer.setVisibility(View.GONE);
        }

        // The template and project cards are bound last; both read the same slide.
        bindTemplateInfo(slide);
        bindVideoProjectInfo();
    }

    /**
     * Sizes the player to the full screen width, with a height taken from the video's aspect
     * ratio. Landscape video keeps the exact ratio: 1920x1080 on a 1080px screen gives
     * 1080*1080/1920 = 607px. Square or portrait video is capped at a 3:4 box: 720x1280 gives
     * 1920px, which is capped to 1080*4/3 = 1440px, and also enables the player's mid-screen
     * fullscreen control.
     */
    public final void adjustVideoLayout() {
        int screenWidth = AppUtil.getScreenWidth(getContext());
        ViewGroup.LayoutParams params = playerWrapper.getLayoutParams();
        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();

        int videoW = slide.getMp4Width();
        int videoH = slide.getMp4Height();
        // Only strictly wider video takes the landscape path; equal dimensions count as portrait.
        if (videoW > videoH) {
            playerParams.width = screenWidth;
            playerParams.height = (int) (screenWidth * (videoH * 1f / videoW));
        } else {
            int maxHeight = (int) (screenWidth * 1.0 * 4 / 3);
            playerParams.width = screenWidth;
            playerParams.height = (int) (screenWidth * (videoH * 1f / videoW));

            if (playerParams.height > maxHeight) {
                playerParams.height = maxHeight;
            }
            videoPlayer.setShowMidFullscreen(true);
        }
        params.width = screenWidth;
        playerWrapper.setLayoutParams(params);
        playerWrapper.setVisibility(VISIBLE);

        playerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        playerLayout.setLayoutParams(playerParams);
        playerLayout.setVisibility(VISIBLE);
    }

    /**
     * Presenter callback: stores the bean, then fills the dialog list with its honor entries. A
     * null bean is stored too, which keeps openHonorDialog from showing the dialog.
     */
    @Override
    public void showHonorDialog(HonorDialogBean bean) {
        this.honorDialogBean = bean;
        if(honorDialogBean == null) {
            LogUtil.debug("PlayHeaderView_B--", "bean is null");
            return;
        }
        honorDialogAdapter.setNewInstance(bean.getHonor_list());
    }

    /**
     * Presenter messages are only logged.
     */
    @Override
    public void showHonorMessage(String msg) {
        LogUtil.debug("PlayHeaderView_B--", msg);
    }


    /**
     * Single dispatcher for every view that registered this as its listener. Each exit path,
     * including the early returns, calls trackViewOnClick exactly once, so each tap is reported to
     * the analytics SDK once.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (slide == null) {
            com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.follow_button:
            case R.id.top_follow_view:
                // Logged-out users are sent to login with the source follow, and the tap goes no
                // further; the follow itself is left to the listener.
                if (!ServerHandler.isLoggedIn()) {
                    DefaultWechatLoginActivity.showActivity(context,"follow",false);
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (listener != null) {
                    listener.onFollowClick();
                }
                break;
            case R.id.videoplayer_fullscreen:
        /*
         *   视频是横屏的 横屏全屏
         *   视频是竖屏的 竖屏全屏
         * */
                if (slide.getMp4Width() > slide.getMp4Height()) {
                    Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else {
                    Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                // A tap while already fullscreen leaves fullscreen through goBackPress instead of
                // entering it again.
                if (videoPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
                    videoPlayer.goBackPress();
                    break;
                }
                videoPlayer.gotoScreenFullscreen();
                break;
            case R.id.play_icon_iv:
            case R.id.play_init_icon:
            // Hides all three play icons before starting so none stays over the playing video,
            // then reuses the player's own start logic.
            case R.id.play_start: {
                playIconC.setVisibility(View.GONE);
                playIconA.setVisibility(View.GONE);
                playIconB.setVisibility(View.GONE);
                videoPlayer.startButton.performClick();
                break;
            }
            case R.id.topic_layout: {
                RichTextHelper.onViewClick(v);
                sendEvent(51603001);
                // The cast assumes a Video slide; bindHeader shows topicLayout only for Video
                // slides.
                Video video = (Video) slide;
                UnifyJumpHandler.INS.jump(context, video.topic_route, true);
                break;
            }
            case R.id.top_send_msg_view:
                // 发送消息按钮点击
            case R.id.chat_button:
                // Tapping chat also dismisses the first-follow hint and stops its animation; the
                // author id is passed as a string to open a one-to-one chat.
                showSendMsgHint(false);
                if (followHelper == null) {
                    followHelper = new ChatLauncher(context);
                }
                followHelper.startC2CChat(slide.getUserId().toString(), false);
                break;
            case R.id.promote_button:
                StatUtil.trackKeyValueEvent("video_promote_click", new KeyValueEvent("video_id", videoId));
                UnifyJumpHandler.INS.jump(context, slide.work_status_route, false);
                break;
            case R.id.share_quan_button:
                if (slide == null || listener == null) {
                    break;
                }
                sendEvent(51603006);
                if (!ServerHandler.isLoggedIn()) {
                    DefaultWechatLoginActivity.showActivity(context,"share",false);
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // For play-checked slides the share first asks the server: a VIP author shares at
                // once, and everyone else waits for fetchVideoHistory. If show_pop is false the
                // share proceeds; otherwise a confirm dialog takes the share's place. Its confirm
                // either opens the storage purchase screen (author, when a cancel text exists) or
                // sends a history notice (viewer). The dialog path never shares.
                if (slide.isPlay_check()) {
                    // A null author id counts as not the current user's video.
                    boolean isMine = slide.getUserId() != null && slide.getUserId().equals(ServerHandler.getCurrentUserId());
                    if (isMine && ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0) {
                        listener.onDoShare(1, "sharequan");
                    } else {
                        if (historyRepository == null) {
                            historyRepository = new VideoHistoryRepository();
                        }

                        // Copied into an effectively final local so the anonymous callbacks can
                        // read it.
                        boolean owner = isMine;
                        historyRepository.fetchVideoHistory(videoId, new VideoHistoryCallback() {

                            @Override
                            public void onSuccess(@NonNull VideoHistoryPlayBean bean) {
                                if (!bean.getShow_pop()) {
                                    listener.onDoShare(1, "sharequan");
                                    return;
                                }
                                // userId stays a single space when slide is null by the time the
                                // reply arrives.
                                String userId = " ";
                                if (slide != null) {
                                    slide.getUserId();
                                    userId = String.valueOf(slide.getUserId());
                                }
                                if (owner) {
                                    if (ValidationUtils.isStringNotEmpty(bean.getCancel_text())) {
                                        StatUtil.trackEvent("video_180_author_popup_exp");
                                    }
                                } else {
                                    StatUtil.trackKeyValueEvent("video_180_viewer_popup_exp", new KeyValueEvent("author_id", userId));
                                }
                                String finalUserId = userId;
                                // Authors see the exposure event and the VIP action only when the
                                // server provides a cancel text; without one, confirm does nothing
                                // for them.
                                CommonDialog.showConfirmDialog(context, bean.getMessage(), bean.getCancel_text(), bean.getOk_text(), new CommonDialog.ActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        if (owner) {
                                            if (ValidationUtils.isStringNotEmpty(bean.getCancel_text())) {
                                                StatUtil.trackEvent("video_180_author_popup_vip_click");
                                                StorageBuyActivity.showActivity(context);
                                            }
                                        } else {
                                            StatUtil.trackKeyValueEvent("video_180_viewer_popup_yes_click", new KeyValueEvent("author_id", finalUserId));
                                            historyRepository.sendVideoHistoryNotice(videoId);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });

                            }

                            @Override
                            public void onError(@NonNull String error) {
                                LogUtil.info("日志", "VideoDetailHeaderView getVideoHistoryPlayDialogMsg request failed " + error);
                            }
                        });
                    }
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                listener.onDoShare(1, "sharequan");
                break;
            // Same flow as the share branch above, with share type 2, the tag sharefri and its own
            // analytics action id.
            case R.id.share_fri_button:
                if (slide == null || listener == null) {
                    break;
                }
                sendEvent(51603007);

                if (!ServerHandler.isLoggedIn()) {
                    DefaultWechatLoginActivity.showActivity(context,"share",false);
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (slide.isPlay_check()) {
                    boolean isMine = slide.getUserId() != null && slide.getUserId().equals(ServerHandler.getCurrentUserId());
                    if (isMine && ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0) {
                        listener.onDoShare(2,"sharefri");
                    } else {
                        if (historyRepository == null) {
                            historyRepository = new VideoHistoryRepository();
                        }

                        boolean owner = isMine;
                        historyRepository.fetchVideoHistory(videoId, new VideoHistoryCallback() {

                            @Override
                            public void onSuccess(@NonNull VideoHistoryPlayBean bean) {
                                if (!bean.getShow_pop()) {
                                    listener.onDoShare(2,"sharefri");
                                    return;
                                }
                                String userId = " ";
                                if (slide != null) {
                                    slide.getUserId();
                                    userId = String.valueOf(slide.getUserId());
                                }
                                if (owner) {
                                    if (ValidationUtils.isStringNotEmpty(bean.getCancel_text())) {
                                        StatUtil.trackEvent("video_180_author_popup_exp");
                                    }
                                } else {
                                    StatUtil.trackKeyValueEvent("video_180_viewer_popup_exp", new KeyValueEvent("author_id", userId));
                                }
                                String finalUserId = userId;
                                CommonDialog.showConfirmDialog(context, bean.getMessage(), bean.getCancel_text(), bean.getOk_text(), new CommonDialog.ActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        if (owner) {
                                            if (ValidationUtils.isStringNotEmpty(bean.getCancel_text())) {
                                                StatUtil.trackEvent("video_180_author_popup_vip_click");
                                                StorageBuyActivity.showActivity(context);
                                            }
                                        } else {
                                            StatUtil.trackKeyValueEvent("video_180_viewer_popup_yes_click", new KeyValueEvent("author_id", finalUserId));
                                            historyRepository.sendVideoHistoryNotice(videoId);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });

                            }

                            @Override
                            public void onError(@NonNull String error) {
                                LogUtil.info("日志", "VideoDetailHeaderView getVideoHistoryPlayDialogMsg request failed " + error);
                            }
                        });
                    }
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                listener.onDoShare(2,"sharefri");
                break;
            // Starts the make-same flow for the slide's race. video and new_album open a copy
            // dialog fragment, which needs the context to be a BaseActivity. old_photo fetches the
            // studio jump config. matting clears the split-body caches and opens the media picker
            // with this video as the copy source. Other races only report events.
            case R.id.tv_make_same:
                int id = videoId;
                String race = slide.getRace();
                LogUtil.debug("PlayHeaderView_B", "race = " + race + " videoId = " + id);
                if ("video".equals(race)) {
                    new CopyMakeShortFilmDialogFragment(String.valueOf(id), "make_same_feed")
                            .show(((BaseActivity) context).getSupportFragmentManager(), "PlayHeaderView_B--");
                } else if ("new_album".equals(race)) {
                    new CopyMakeNewAlbumDialogFragment(String.valueOf(id), "make_same_feed")
                            .show(((BaseActivity) context).getSupportFragmentManager(), "PlayHeaderView_B--");
                } else if ("old_photo".equals(race)) {
                    fetchStudioJumpConfig();
                    Map<String, String> map = new HashMap<>();
                    map.put("place", "4");

                    StatUtil.onEvent(63010010, map);
                } else if ("matting".equals(race)) {
                    // Both split-body caches are cleared so the picker starts without selections
                    // left over from an earlier session.
                    SplitBodySingleManager.INS.clear();
                    SplitBodyMediaSelectManager.INSTANCE.clearCache();
                    NewPhotoAndVideoSelectActivity3.PhotoSelectParams params = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
                            .setCopyVideoId(String.valueOf(id)).setNeedOpenDirectory(true).setPlace4("make_same_feed");
                    NewPhotoAndVideoSelectActivity3.showActivity(context, params);
                }
                // Reports the template click and then the make-same click event, using the same
                // race-to-type mapping as bindTemplateInfo.
                if (slide != null && slide.templateItem != null) {
                    trackTemplateEvent(53608002, slide.templateItem.template_id, "page");
                }
                String type = "";

                if ("video".equals(race)) {
                    type = "short";
                } else if ("new_album".equals(race)) {
                    type = "album";
                } else if ("matting".equals(race)) {
                    type = "matting";
                }
                String information = "stencil";
                if (audioNameView.getVisibility() == VISIBLE) {
                    information = "music";
                }
                Map<String, String> map = new HashMap<>();
                map.put("place", "details");
                map.put("type", type);
                map.put("information", information);
                if ("matting".equals(type)) {
                    if (slide != null && slide.templateItem != null) {
                        map.put("kind", slide.templateItem.kind);
                        map.put("background_id", String.valueOf(slide.templateItem.template_id));
                        if (slide.templateItem.audio != null) {
                            map.put("music_id", slide.templateItem.audio_id);
                        }
                    }
                }
                StatUtil.onEvent(60009002, map);

                break;
            case R.id.ll_like:

                // 点赞
                if (slide != null && listener != null) {
                    sendEvent(51603005);
                    if (!ServerHandler.isLoggedIn()) {
                        DefaultWechatLoginActivity.showActivity(context,"like",false);
                        com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    listener.onDoLike();
                }
                // Runs after onDoLike, so the button shows whatever like state the slide holds at
                // this point; the logged-out path returns before reaching it.
                refreshLikeState();
                break;
            case R.id.expand_button:
                // titleExpanded true pairs with the single-line title and the 全文 label. Example:
                // from the initial true, the first tap sets it false, selects the button, shows
                // every line and labels it 收起; the next tap reverses this. The listener then hears
                // of the height change through onLayoutBlankView.
                titleExpanded = !titleExpanded;
                expandButton.setSelected(!titleExpanded);
                titleView.setSingleLine(titleExpanded);
                expandButton.setText(titleExpanded ? "全文" : "收起");

                if (listener != null) {
                    listener.onLayoutBlankView();
                }
                break;
            case R.id.sender_rank_block:
                VideoGiftListActivity.showActivity(context, videoId);
                break;
            case R.id.producer_rank_block:
                try {
                    // Same route handling as the producer row's item click.
                    JSONObject route = new JSONObject(slide.create_rank_route);
                    UnifyJumpHandler.INS.jump(getContext(), route, false);
                } catch (JSONException e) {
                    LogUtil.printException(e);
                }
                break;

            default:
                break;
        }
        com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Disposes the history repository's pending work when the view leaves the window; player
     * release and event bus unregistration happen separately, in releasePlayer.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (historyRepository != null) {
            historyRepository.clearAndDispose();
        }
    }

    /**
     * Resumes an old-photo make-same attempt interrupted by login. handleStudioJump sets
     * pendingPhotoCheck before opening login, and the next login message clears it and fetches the
     * config again. Other messages are ignored.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        if ("login".equals(loginEvent.getMsg())) {
            LogUtil.debug("PlayHeaderView_B--", "LoginEvent = " + loginEvent.getMsg());
            if (pendingPhotoCheck) {
                pendingPhotoCheck = false;
                fetchStudioJumpConfig();
            }
        }
    }

    /**
     * End-screen share callback, forwarded to the single-argument onDoShare.
     */
    @Override
    public void onShareClick(int type) {
        if (listener != null) {
            listener.onDoShare(type);
        }
    }

    @Override
    public void onReplyClick() {
    }

    /**
     * Shows the user's own gift at once by putting a flow at the head of the queue, creating the
     * queue if needed, and starting the banner chain when it is idle. It then adds price times
     * count to the slide's diamond count for the diamond_gift kind and to the bean count for any
     * other kind. Example: price "10" and count 3 add 30. Requires a logged-in user and a bound
     * slide.
     */
    public void onGiftSent(VideoSendGiftDialog.VideoGiftItem gift, int count) {
        VideoGift.VideoGiftFlow flow = new VideoGift.VideoGiftFlow();
        flow.gift_icon = gift.icon;
        flow.user_icon = ServerHandler.getCurrentUser().getIconUrl();
        flow.number = count;
        if (giftFlows == null) {
            giftFlows = new VideoGift.VideoGiftFlows();
        }
        if (giftFlows.gifts == null) {
            giftFlows.gifts = new LinkedList<>();
        }
        // Inserted at index 0 so the user's gift plays ahead of queued server flows.
        giftFlows.gifts.add(0, flow);
        if (!giftAnimating) {
            playNextGiftFlow();
        }
        int diamondCount = Integer.parseInt(gift.price);
        if (gift.kind.equals("diamond_gift")){
            slide.diamond_count += diamondCount * count;
        }else{
            slide.bean_count += diamondCount * count;
        }
    }

    /**
     * 获取工作室跳转配置信息
     */
    public final void fetchStudioJumpConfig() {
        // Any response without a body, with a state other than 200 or without data shows the same
        // network error toast as a transport failure. On success, the config and its polling
        // setting are saved to settings before handleStudioJump acts on it.
        ApiClient.getInstance().getService().getStudioJumpConfig().enqueue(new Callback<BaseResponse<StudioJumpBean>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<StudioJumpBean>> call, @NonNull Response<BaseResponse<StudioJumpBean>> response) {
                if (response.body() == null || response.body().state != 200 || response.body().data == null) {
                    ToastUtils2.showToast("网络请求异常");
                    return;
                }
                StudioJumpBean bean = response.body().data;
                if (bean != null) {
                    SettingPreference.INSTANCE.saveStuidoJumpConfig(bean);
                    SettingPreference.INSTANCE.savePhotoFixPolling(bean.photo_fix_polling);
                    handleStudioJump(bean);
                } else {
                    ToastUtils2.showToast("网络请求异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<StudioJumpBean>> call, @NonNull Throwable throwable) {
                ToastUtils2.showToast("网络请求异常");
            }
        });
    }

    public void setListener(VideoDetailListener listener) {
        this.listener = listener;
    }

    /**
     * Supplies the follow button of the host's top bar; call it before bindSlide or
     * onFollowStateChanged, which set its visibility. Its taps go through the same follow branch
     * of onClick.
     */
    public void setTvTopFollow(TextView tvTopFollow) {
        this.topFollowView = tvTopFollow;
        this.topFollowView.setOnClickListener(this);
    }

    /**
     * Supplies the host's top-bar message button; like the follow view it must be set before
     * binding, and its taps share the chat branch of onClick.
     */
    public void setTvTopSendMsg(TextView tvTopSendMsg) {
        this.topSendMsgView = tvTopSendMsg;
        this.topSendMsgView.setOnClickListener(this);
    }

    /**
     * 处理工作室跳转
     */
    public final void handleStudioJump(StudioJumpBean bean) {
        // The dialog state is reset on every call, before the branch is chosen.
        OldPhotoDialogs.resetState();
        if (bean == null || bean.photo_check_type != 2 || bean.photo_pop_route == null) {
            OldPhotoDialogs.currentPlace = "photo_video_preview";// 点击哪个重拍链接
            if (ServerHandler.isLoggedIn()) {
                if(bean != null){
                    OldPhotoDialogs.showBottomSheetWithSource((Activity) getContext(),"do_same",bean.photo_ticket_info, "make_same_feed");
                    LogUtil.debug("devlog",bean.photo_check_type + " clickOldPhoto");
                }
            } else {
                pendingPhotoCheck = true;
                RegisterAndLoginActivity.showActivity(getContext(), true, false);
            }
        } else {
            // 服务端返回了路由
            if (ServerHandler.isLoggedIn()) {
                UnifyJumpHandler.INS.jump(getContext(), bean.photo_pop_route, false);
                if (bean.photo_pop_route == null) {
                    LogUtil.debug("PlayHeaderView_B--", "服务端配置错误");
                }
            } else {
                pendingPhotoCheck = true;
                RegisterAndLoginActivity.showActivity(getContext(), true, false);
            }
        }
    }

    /**
     * Shows the send-message hint with an endless 800ms bob between 0 and -15px, or hides it and
     * cancels the bob. The visibility checks make repeated calls harmless, so repeated shows do
     * not stack animators.
     */
    public final void showSendMsgHint(boolean show) {
        if (show) {
            if (sendMsgHintView.getVisibility() != VISIBLE) {
                sendMsgHintView.setVisibility(VISIBLE);
                pendantAnimator = ObjectAnimator.ofFloat(sendMsgHintView, "translationY", 0, -15).setDuration(800);
                pendantAnimator.setRepeatCount(ValueAnimator.INFINITE);
                pendantAnimator.setRepeatMode(ValueAnimator.REVERSE);
                pendantAnimator.start();
            }
        } else {
            if (sendMsgHintView.getVisibility() == VISIBLE) {
                sendMsgHintView.setVisibility(GONE);
                if (pendantAnimator != null) {
                    pendantAnimator.cancel();
                }
            }
        }
    }

    /**
     * Builds the honor dialog once: a vertical list whose items open the honor's H5 url, a close
     * button and a transparent window background. The data arrives later through showHonorDialog.
     */
    public final void initHonorDialog() {
        honorDialog = new Dialog(context);
        Window window = honorDialog.getWindow();
        View view = View.inflate(context, R.layout.dialog_honor, null);
        ImageView closeButton = view.findViewById(R.id.close_button);
        honorDialogRecycler = view.findViewById(R.id.honor_dialog_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        honorDialogRecycler.setLayoutManager(layoutManager);
        honorDialogAdapter = new HonorDialogAdapter();
        honorDialogRecycler.setAdapter(honorDialogAdapter);
        honorDialogAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                HonorList honor = (HonorList) adapter.getItem(position);
                H5Activity.showActivity(context, honor.getRoute().getData().getUrl(), false);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (honorDialog == null) {
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                honorDialog.dismiss();
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        honorDialog.setContentView(view);
        window.setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Teardown the host must call: it unregisters from the event bus, which happens nowhere else,
     * and releases the player's mediaInterface if one exists.
     */
    public void releasePlayer() {
        EventBus.getDefault().unregister(this);

        if (videoPlayer != null && videoPlayer.mediaInterface != null) {
            videoPlayer.mediaInterface.release();
        }
    }

    /**
     * Implemented by the host screen. onDoShare(int) serves the end-of-play share view, while
     * onDoShare(int, String) serves the header share buttons with 1 and sharequan or 2 and
     * sharefri. onLayoutBlankView is called after the title expand toggle.
     */
    public interface VideoDetailListener {
        void onFollowClick();

        void onDoLike();

        void onDoShare(int shareType);

        void onDoShare(int flash_share, String shareType);

        void onLayoutBlankView();
    }
}

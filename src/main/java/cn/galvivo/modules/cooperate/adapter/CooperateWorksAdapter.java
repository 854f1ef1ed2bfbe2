/*
 * Shows a list of cooperate works as RecyclerView rows, each with an inline video player, an
 * author header, like/comment/share counts, a topic and a location. onCreateViewHolder inflates a
 * row, and MediaHolder looks up its views and attaches one WorkClickListener per holder;
 * onBindViewHolder points that listener at the item and position being bound. toggleLike and
 * avatar clicks clear the adapter-wide flags mIsFrontPlayerBottomPlayer and mIsShowCoverAndStart,
 * so the next bind skips player setup and cover reloading; every bind sets both back to true.
 * mCurItem records the item the user last acted on, and SynchronizationEvent deltas arriving
 * through EventBus are applied to it. The adapter registers on EventBus in its constructor, and a
 * PlayerStateEvent pauses or resumes playback through Jzvd.
 */
package cn.galvivo.modules.cooperate.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.cooperate.CooperateWorksFragment;
import cn.galvivo.modules.cooperate.bean.CooperateWorksBean.CooperateWorks;
import cn.galvivo.modules.cooperate.bean.CooperateWorksBean.UserBean;
import cn.galvivo.modules.cooperate.event.PlayerStateEvent;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 合作列表适配器，支持点赞、关注、评论等功能
 */
public class CooperateWorksAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference rather than copied; appendData adds to this same list, so the caller's
     * list grows with it.
     */
    public List<CooperateWorks> mData;
    public Context mContext;
    /**
     * Passed to the player's setPlaceAndVideoId and to ServerApi.likeQuan; the shown code reads it
     * but does not assign it.
     */
    public String mFreeTypeFlag;
    public String mChannelType;
    /**
     * Boxed values that buildItemParams concatenates with "", so a null coordinate is reported as
     * the text "null".
     */
    public Double mLatitude;
    public Double mLongitude;
    /**
     * The item the user last shared, liked, followed, commented on or opened; onReceiveEvent
     * applies synchronized count changes to this item.
     */
    public CooperateWorks mCurItem;
    /**
     * Overwritten on every bind and every click; the topic and location click handlers read it as
     * their stat parameters.
     */
    public Map<String, String> mEventParams;
    public boolean mIsFirstResume = false;
    /**
     * When false, the next bind does not call setUp on the player, so a notifyItemChanged after a
     * like does not reload a video that is playing; each bind sets it back to true.
     */
    public boolean mIsFrontPlayerBottomPlayer = true;
    public Handler mHandler = new Handler();
    /**
     * When false, the next bind leaves the cover and play button as they are instead of showing
     * and reloading them; each bind sets it back to true.
     */
    public boolean mIsShowCoverAndStart = true;
    public boolean mIsVisibleLastTime = true;

    public CooperateWorksAdapter(Context context, List<CooperateWorks> works, String channelType, Double latitude, Double longitude) {
        mContext = context;
        mData = works;
        mChannelType = channelType;
        mLatitude = latitude;
        mLongitude = longitude;

        // Registration happens on construction, so this instance receives PlayerStateEvent and
        // SynchronizationEvent on the main thread from the start.
        registerEventBus();
    }

    public List<CooperateWorks> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return null != mData ? mData.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CooperateWorks works = mData.get(position);

        // A null entry returns early, so the recycled row keeps whatever the previous bind left in
        // it.
        if (works == null) {
            return;
        }

        final UserBean userBean = works.user;

        // 报工数据埋点
        Map<String, String> params = new HashMap<>();
        params.put("itemId", works.id + "");
        params.put("itemType", works.race);
        if (userBean != null) {
            params.put("userId", userBean.id + "");
        }
        params.put("position", position + "");
        params.put("topicId", works.topic_id == 0 ? " " : works.topic_id + "");

        // Replaced on each bind, so it holds the parameters of whichever row was bound most
        // recently.
        mEventParams = buildItemParams(works, position);

        // onCreateViewHolder only ever creates MediaHolder, so this cast holds for every row.
        final MediaHolder mediaHolder = (MediaHolder) holder;
        // Holders are recycled, so the holder's single listener is pointed at the current item,
        // holder and position on every bind, and its clicks act on that data.
        mediaHolder.getClickListener().bindWorks(works);
        mediaHolder.getClickListener().setHolder(holder);
        mediaHolder.getClickListener().setPosition(position);

        if (userBean != null) {
            mediaHolder.getAvatarView().refreshUserUrl(userBean.icon, userBean.pendant_path);
            mediaHolder.getNameText().setText(userBean.name);
            mediaHolder.getSignatureText().setText(userBean.signature);
            // user display is followed
            if (userBean.follow_state == 1 || userBean.id == ServerHandler.getCurrentUserId()) {
                mediaHolder.getFollowText().setVisibility(View.GONE);
            } else {
                mediaHolder.getFollowText().setVisibility(View.VISIBLE);
            }
            //设置大V印章
            if (ValidationUtils.isStringNotEmpty(userBean.stamp_url)) {
                mediaHolder.getStampImage().setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(mContext, userBean.stamp_url, 0, mediaHolder.getStampImage());
            } else {
                mediaHolder.getStampImage().setVisibility(View.GONE);
            }
        }
        // 赞
        mediaHolder.likeCountText.setText(works.like_count == 0 ? "赞" : String.valueOf(works.like_count));
        // liked == 1 selects one drawable and any other value selects the other, so the icon
        // follows the state that toggleLike flips.
        Drawable drawable = mContext.getResources().getDrawable(works.liked == 1 ? 2131232104 : 2131232120);
        mediaHolder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // 评论
        mediaHolder.commentCountText.setText(works.comments_count == 0 ? "评论" : String.valueOf(works.comments_count));
        // 分享
        mediaHolder.shareCountText.setText(works.share_count == 0 ? "分享" : String.valueOf(works.share_count));
        // player
        mediaHolder.getPlayCountText().setText(mContext.getString(2131887796, NumberFormatUtil.format(works.play_count)));
        mediaHolder.getPlayCountText().setVisibility(View.VISIBLE);
        mediaHolder.getLevelIcon().setVisibility(View.GONE);
        mediaHolder.getNameText().setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
        // topic / location
        if (ValidationUtils.isStringNotEmpty(works.topic)) {
            mediaHolder.getTopicContainer().setVisibility(View.VISIBLE);
            mediaHolder.getTopicText().setVisibility(View.VISIBLE);
            mediaHolder.getTopicText().setText(works.topic);
        } else {
            mediaHolder.getTopicContainer().setVisibility(View.GONE);
            mediaHolder.getTopicText().setVisibility(View.GONE);
        }
        // The location listener is attached only when there is a name to show; the hidden case
        // clears the text so a recycled row shows no stale name.
        if (works.location != null && !TextUtils.isEmpty(works.location.full_name)) {
            mediaHolder.locationText.setVisibility(View.VISIBLE);
            mediaHolder.locationText.setText(works.location.full_name);
            mediaHolder.locationText.setOnClickListener(mediaHolder.getClickListener());
        } else {
            mediaHolder.locationText.setVisibility(View.GONE);
            mediaHolder.locationText.setText("");
        }

        mediaHolder.getPlayer().setShowShareView(true);
        mediaHolder.getPlayer().setEventExtraData("2", mChannelType);
        mediaHolder.getPlayer().setSlideId(String.valueOf(works.id));
        // Skipped right after a like toggle, so rebinding the row does not reset a player that is
        // running.
        if (mIsFrontPlayerBottomPlayer) {
            mediaHolder.getPlayer().setPlaceAndVideoId(mFreeTypeFlag, works.id);
            mediaHolder.getPlayer().setUp(new JZDataSource(works.mp4_url), 0,
                    JZMediaExo.class);
        }
        mIsFrontPlayerBottomPlayer = true;
        if(ValidationUtils.isStringNotEmpty(works.border_image_url)){
            mediaHolder.getBorderImage().setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(mContext,works.border_image_url,mediaHolder.getBorderImage());
        }else{
            mediaHolder.getBorderImage().setVisibility(View.GONE);
        }

        ImageLoader.loadImageSimple(mContext,works.logo_path,mediaHolder.getPlayer().posterImageView);
        // Posting defers the truncated title until after the view's pending layout; digested and
        // is_fine are passed as booleans derived from their 1/0 values.
        mediaHolder.getTitleText().post(new Runnable() {
            @Override
            public void run() {
                RichTextHelper.setTruncatedTextDefault(mContext, mediaHolder.getTitleText(), works.name, works.digested == 1, works.is_fine == 1);
            }
        });

        // Tapping the bottom bar does the same as tapping the header: it pauses playback and
        // follows the item's video route.
        mediaHolder.getBottomBar().setOnClickListener(v -> mediaHolder.getHeaderLayout().performClick());

        // 设置封面视图的显示模式
        int realWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(16) * 2;
        ViewGroup.LayoutParams playerLp = mediaHolder.getPlayerContainer().getLayoutParams();
        playerLp.width = realWidth;
        double aspectRatio = 9d / 16;
        double exactHeight = realWidth * aspectRatio;
        int realHeight = (int) exactHeight;

        playerLp.height = realHeight;

        ViewGroup.LayoutParams coverLp = mediaHolder.getCoverThumb().getLayoutParams();
        // Without media dimensions, a "video" item uses the 16:9 box and any other race uses a
        // 242dp-wide 3:4 portrait box; at density 3 that is 726 x 968px, and the player is resized
        // to match.
        if (works.mp4_width <= 0 || works.mp4_height <= 0) {
            if ("video".equals(works.race)) {
                coverLp.width = realWidth;
                coverLp.height = realHeight;
            } else {
                coverLp.width = AppUtil.dp2px(242);
                coverLp.height = coverLp.width * 4 / 3;
                playerLp.width = coverLp.width;
                playerLp.height = coverLp.height;
            }
        } else {
            // Wider than 1.4 uses the full 16:9 box; between 1 and 1.4 keeps the box height and
            // narrows the width, e.g. 1200x1000 gives 553.5 * 1.2 = 664px; square or taller uses a
            // 242dp width, e.g. 720x1280 at density 3 gives 726 / 0.5625 = 1290px high.
            float mediaAspectRatio = works.mp4_width / (float) works.mp4_height;
            if (mediaAspectRatio > 1) {//宽大于高
                if (mediaAspectRatio > 1.4) {
                    coverLp.width = realWidth;
                    coverLp.height = realHeight;
                } else {
                    coverLp.height = realHeight;
                    coverLp.width = (int) (exactHeight * mediaAspectRatio);
                }
            } else {//高大于宽
                int width = AppUtil.dp2px(242);
                coverLp.height = (int) (width / mediaAspectRatio);
                coverLp.width = width;
                playerLp.width = coverLp.width;
                playerLp.height = coverLp.height;
            }
        }
        // Both layout params are reapplied on every bind, because recycled rows may still carry
        // another item's sizes.
        mediaHolder.getPlayerContainer().setLayoutParams(playerLp);
        mediaHolder.getCoverThumb().setLayoutParams(coverLp);

        // Skipped after a like toggle or an avatar click, so rebinding does not cover a video that
        // is playing.
        if (mIsShowCoverAndStart) {
            // 设置封面及播放按钮显示
            mediaHolder.getCoverPlay().setVisibility(View.VISIBLE);
            mediaHolder.getCoverThumb().setVisibility(View.VISIBLE);
            mediaHolder.getPlayButton().setVisibility(View.VISIBLE);

            ImageLoader.loadImageIntoViewFromPath(mContext, works.logo_path, 2131100551, mediaHolder.getCoverPlay());
            ImageLoader.loadImageNoPlaceholder(mContext, works.logo_path, 2131232364, mediaHolder.getCoverThumb());
        }
        mIsShowCoverAndStart = true;
        // 默认不显示分享行
        mediaHolder.getShareRow().setVisibility(View.GONE);

        // 视频播放完成自动回调
        mediaHolder.getPlayer().setAutoCompleteListener(new QuanPlayer.AutoCompleteListener() {
            @Override
            public void onAutoComplete() {
                // 上报历史记录
                RichTextHelper.reportVideoAction(works.id, works.duration, mediaHolder.getPlayer().getCurrentPosition(),
                        0, CooperateWorksFragment.class.getName(), "");
            }

            @Override
            public void onResetComplete(long endTime) {
            }

            @Override
            public void onDetachWindow(boolean isFullScreen) {
            }
        });

        // The header tap records the item, pauses playback if a video is playing (the start button
        // toggles play and pause), then follows the item's video route.
        mediaHolder.getHeaderLayout().setOnClickListener(v -> {
            setSelectedWorks(works);

            if (mediaHolder.getPlayer().mediaInterface != null) {
                if (mediaHolder.getPlayer().mediaInterface.isPlaying()) {
                    mediaHolder.getPlayer().startButton.performClick();
                }
            }

            jumpTo(works.video_route);
        });

        // Hides the count, cover and button, then starts playback or toggles it, and shows the
        // share row only for media that is not wider than it is tall.
        mediaHolder.getPlayButton().setOnClickListener(v -> {
            mediaHolder.getPlayCountText().setVisibility(View.GONE);

            // 更新埋点
            StatUtil.onEvent(52005011, buildItemParams(works, position));
            mediaHolder.getCoverPlay().setVisibility(View.GONE);
            mediaHolder.getPlayButton().setVisibility(View.GONE);
            mediaHolder.getCoverThumb().setVisibility(View.GONE);

            // STATE_NORMAL is the not-yet-started state, so history is reported with progress 0
            // only on the first start; later taps only toggle.
            if (mediaHolder.getPlayer().state == mediaHolder.getPlayer().STATE_NORMAL) {
                mediaHolder.getPlayer().startButton.performClick();
                // 上报历史记录
                RichTextHelper.reportVideoAction(works.id, works.duration, 0, 1,
                        CooperateWorksFragment.class.getName(), "");

            } else {
                mediaHolder.getPlayer().startButton.performClick();
            }


            // 播放/暂停的时候展开或者收起分享行
            if (works.mp4_width > works.mp4_height) { //宽大于高
                mediaHolder.getShareRow().setVisibility(View.GONE);
            } else {
                mediaHolder.getShareRow().setVisibility(View.VISIBLE);
            }
        });
        // Both cover images forward their taps to the play button, so playback starts through one
        // path.
        mediaHolder.getCoverThumb().setOnClickListener(v -> mediaHolder.getPlayButton().performClick());
        mediaHolder.getCoverPlay().setOnClickListener(v -> mediaHolder.getPlayButton().performClick());
        // Jzvd.FULLSCREEN_ORIENTATION is static, so it is set for this item's shape just before
        // each toggle rather than once.
        mediaHolder.getPlayer().fullscreenButton.setOnClickListener(v -> {
            // 支持视频展示方向自适应
            if (works.mp4_width > works.mp4_height) { //宽大于高
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            // 全屏/恢复
            if (mediaHolder.getPlayer().screen == Jzvd.SCREEN_FULLSCREEN) {
                mediaHolder.getPlayer().goBackPress();
            } else {
                mediaHolder.getPlayer().gotoFullscreen();
            }
        });

        // Like the fullscreen button, it picks landscape for wide media and portrait otherwise,
        // but it only enters fullscreen and never exits.
        mediaHolder.getShareRow().setOnClickListener(v -> {
            // 支持视频展示方向自适应
            if (works.mp4_width > works.mp4_height) { //宽大于高
                mediaHolder.getPlayer().FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                mediaHolder.getPlayer().FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            mediaHolder.getPlayer().gotoFullscreen();
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every row uses the same layout and viewType is ignored, which is why onBindViewHolder
        // can cast to MediaHolder without checking.
        view = LayoutInflater.from(mContext).inflate(2131559999, parent, false);
        return new MediaHolder(view);
    }

    /**
     * Looks up all row views once and attaches the holder's shared click listener to the avatar,
     * name, topic, follow, comment, like and share views; location gets the listener during bind.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {

        public LinearLayout headerLayout;
        public LinearLayout topicContainer;
        public ImageView borderImage;
        public TextView titleText;
        public LinearLayout shareRow;
        public ImageView coverImage;
        public ImageView coverThumb;
        public QuanPlayer player;
        public RelativeLayout playerContainer;
        public TextView playCountText;
        public ImageView playButton;
        public VipPendantHeaderView avatarView;
        public TextView nameText;
        public ImageView levelIcon;
        public TextView signatureText;
        public TextView followText;
        public ImageView stampImage;
        public TextView likeCountText;
        public TextView commentCountText;
        public TextView shareCountText;
        public TextView topicText;
        public TextView locationText;
        public TextView extraText;
        public RelativeLayout bottomBar;
        public LottieAnimationView likeAnimation;

        /**
         * One instance per holder; onBindViewHolder rebinds it to the current item, so clicks
         * never act on data from an earlier bind of this holder.
         */
        public WorkClickListener clickListener = new WorkClickListener();

        public MediaHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.div_work_header_layout);
            topicContainer = itemView.findViewById(R.id.ll_topic_container);
            borderImage = itemView.findViewById(R.id.iv_layer_border);
            stampImage = itemView.findViewById(R.id.iv_stamp);
            avatarView = itemView.findViewById(R.id.div_work_avatar_img);
            avatarView.setOnClickListener(clickListener);
            nameText = itemView.findViewById(R.id.div_work_name_text);
            nameText.setOnClickListener(clickListener);
            levelIcon = itemView.findViewById(R.id.div_work_level_icon);
            titleText = itemView.findViewById(R.id.div_work_title_text);
            playerContainer = itemView.findViewById(R.id.div_player_container);
            coverImage = itemView.findViewById(R.id.div_jz_bg_cover_image);
            player = itemView.findViewById(R.id.div_media_player);
            signatureText = itemView.findViewById(R.id.div_signature_tv);
            topicText = itemView.findViewById(R.id.tv_topic);
            topicText.setOnClickListener(clickListener);
            playButton = itemView.findViewById(R.id.div_play_btn);
            coverThumb = itemView.findViewById(R.id.div_cover_thumb);
            shareRow = itemView.findViewById(R.id.div_share_ll);
            bottomBar = itemView.findViewById(R.id.ll_bottom_bar);
            playCountText = itemView.findViewById(R.id.play_count_text);
            locationText = itemView.findViewById(R.id.tv_location);
            extraText = itemView.findViewById(R.id.tv_extra);
            likeAnimation = itemView.findViewById(R.id.like_animation);
            followText = itemView.findViewById(R.id.div_follow_text);

            followText.setOnClickListener(clickListener);
            commentCountText = itemView.findViewById(R.id.div_comment_text);
            likeCountText = itemView.findViewById(R.id.div_like_text);
            shareCountText = itemView.findViewById(R.id.div_share_text);

            commentCountText.setOnClickListener(clickListener);
            likeCountText.setOnClickListener(clickListener);
            shareCountText.setOnClickListener(clickListener);
        }

        LinearLayout getTopicContainer() {
            return topicContainer;
        }

        TextView getTopicText() {
            return topicText;
        }

        WorkClickListener getClickListener() {
            return clickListener;
        }

        VipPendantHeaderView getAvatarView() {
            return avatarView;
        }

        QuanPlayer getPlayer() {
            return player;
        }

        ImageView getBorderImage() {
            return borderImage;
        }

        TextView getTitleText() {
            return titleText;
        }

        LinearLayout getHeaderLayout() {
            return headerLayout;
        }

        RelativeLayout getBottomBar() {
            return bottomBar;
        }

        RelativeLayout getPlayerContainer() {
            return playerContainer;
        }

        ImageView getCoverThumb() {
            return coverThumb;
        }

        /**
         * Returns coverImage, the background cover view that bind loads logo_path into and hides
         * when playback starts.
         */
        ImageView getCoverPlay() {
            return coverImage;
        }

        ImageView getPlayButton() {
            return playButton;
        }

        TextView getNameText() {
            return nameText;
        }

        LinearLayout getShareRow() {
            return shareRow;
        }

        TextView getSignatureText() {
            return signatureText;
        }

        TextView getFollowText() {
            return followText;
        }

        ImageView getStampImage() {
            return stampImage;
        }

        TextView getPlayCountText() {
            return playCountText;
        }

        ImageView getLevelIcon() {
            return levelIcon;
        }
    }

    /**
     * Dispatches clicks by view id, using the item, holder and position that onBindViewHolder last
     * stored in it.
     */
    public class WorkClickListener implements View.OnClickListener {

        public CooperateWorks works;
        public UserBean user;
        public int position;
        public RecyclerView.ViewHolder holder;

        WorkClickListener() {
        }

        public void bindWorks(CooperateWorks works) {
            this.works = works;
            this.user = works.user;
        }

        public void setPosition(int pos) {
            this.position = pos;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Rebuilt from the stored item and position, so stat events carry the clicked row's
            // data rather than the row bound last.
            mEventParams = buildItemParams(works, position);
            switch (v.getId()) {
                case R.id.div_share_text:                       // 分享
                    setSelectedWorks(works);
                    RequestShareBody share = new RequestShareBody();
                    share.id = works.id + "";
                    share.kind = "video";
                    share.place = ColorvPlace.quan.name();
                    CommonShareActivity.Companion.start(mContext, share);
                    break;
                case R.id.tv_topic:
                    StatUtil.onEvent(51704003, mEventParams);
                    // 跳转至话题页
                    jumpTo(works.topic_route);
                    break;
                case R.id.tv_location:
                    UnifyJumpHandler.INS.jump(mContext, works.location_route, false);
                    StatUtil.onEvent(53205005, mEventParams);
                    break;
                case R.id.div_work_avatar_img:                       // 头像
                case R.id.div_work_name_text:
                    // Nothing happens for items without a user. The cover flag is cleared so the
                    // next bind leaves the cover and play button of a playing row as they are.
                    if (user == null) return;
                    if (holder instanceof MediaHolder) {
                        mIsShowCoverAndStart = false;
                    }
                    setSelectedWorks(works);
                    if ("video".equals(works.race) || "short".equals(works.race)) {

                    } else if ("album".equals(works.race)) {

                    }
                    Map<String, String> userParam = new HashMap<>();
                    userParam.put("userId", works.user.id + "");
                    // Opens the author's detail screen by the id of the stored item's user.
                    UserDetailActivity.Companion.start(mContext, works.user.id);
                    break;
                case R.id.div_follow_text:                       // 关注
                    setSelectedWorks(works);
                    followUser(works, position, v);
                    break;
                case R.id.div_like_text:                       // 点赞
                    setSelectedWorks(works);
                    // The holder was stored by bind and is always a MediaHolder, so the like
                    // animation view can be reached.
                    toggleLike(works, (MediaHolder) holder);
                    break;
                case R.id.div_comment_text:                       // 评论
                    setSelectedWorks(works);
                    // Pauses a playing video by toggling the start button before opening the
                    // comment screen, so two sources do not play at once.
                    if (((MediaHolder) holder).getPlayer().mediaInterface != null) {
                        if (((MediaHolder) holder).getPlayer().mediaInterface.isPlaying()) {
                            ((MediaHolder) holder).getPlayer().startButton.performClick();
                        }
                    }
                    new VideoPlayWithCommentActivity2.ActivityLauncher(mContext, "cooperate_detail", works.id)
                            .setShowKeyBoard(false).setDmInfo("", "", "").show2();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records the item the user is acting on, so later SynchronizationEvent counts are applied to
     * it.
     */
    private CooperateWorks setSelectedWorks(CooperateWorks cur) {
        mCurItem = cur;

        return mCurItem;
    }

    /**
     * Skips a tap while an animation is running, so repeated taps do not restart it. Removing
     * earlier listeners first keeps one listener per view, and the view is visible only from start
     * until end or cancel.
     */
    public void playLikeAnimation(final LottieAnimationView likeAnimation) {
        if (likeAnimation == null) {
            return;
        }
        if (likeAnimation.isAnimating()) {
            return;
        }
        likeAnimation.removeAllAnimatorListeners();
        likeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                likeAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        likeAnimation.playAnimation();
    }

    /**
     * The range notification starts at the old size; for example, 10 items plus 5 new notify
     * positions 10 to 14. A null or empty list changes nothing.
     */
    public void appendData(List<CooperateWorks> data) {

        if (null != data && 0 < data.size()) {
            mData.addAll(data);
            notifyItemRangeInserted(mData.size() - data.size(), data.size());
        }
    }

    /**
     * Returns true when logged in; otherwise it opens the login screen and returns false, and the
     * caller stops.
     */
    public final boolean checkLogin() {
        if (ServerHandler.isLoggedIn()) {
            return true;
        } else {
            RegisterAndLoginActivity.showActivity(mContext, true, false);
            return false;
        }
    }

    /**
     * Builds a new map on every call, so callers can keep or change it freely; the item id,
     * position and coordinates are turned into strings by concatenation.
     */
    public final Map<String, String> buildItemParams(CooperateWorks works, int position) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("item_id", works.id + "");
        paramMap.put("item_type", works.race);
        paramMap.put("imei", AppConfig.deviceId);
        paramMap.put("longitude", mLongitude + "");
        paramMap.put("latitude", mLatitude + "");
        paramMap.put("position", position + "");
        paramMap.put("channelType", mChannelType);

        return paramMap;
    }

    /**
     * Gated by AppUtil.afterLogin and shown with a progress dialog; the follow request runs in the
     * background, and a positive result hides the follow view, sets follow_state to 1 and rebinds
     * the row.
     */
    public final void followUser(final CooperateWorks works, final int position, final View v) {
        if (!AppUtil.afterLogin(mContext))return;

        final Dialog prDialog = AppUtil.showProgressDialog(mContext, MyApplication.getToString(2131888399));
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                String workId = works.id + "";

                return ServerApi.followUser(works.user.id + "", "video", workId);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The dialog is dismissed whatever the result; a zero or negative result changes
                // nothing else.
                AppUtil.safeDismiss(prDialog);

                if (result > 0) {
                    ToastUtils2.showShortToast(mContext, "关注成功");
                    v.setVisibility(View.GONE);
                    works.user.follow_state = 1;
                    notifyItemChanged(position);
                }
            }
        }.execute();
    }

    /**
     * For example, liked 0 with 5 likes becomes liked 1 with 6 likes and plays the animation;
     * tapping again gives liked 0 with 5.
     */
    public final void toggleLike(final CooperateWorks works, MediaHolder holder) {
        if (!checkLogin()) return;

        works.liked = 1 - works.liked;

        // The count and icon change optimistically before the server call. If likeQuan does not
        // return true, the local state is rolled back.
        final Boolean isOpe;
        if (works.liked == 1) {
            isOpe = true;
            works.like_count++;
            playLikeAnimation(holder.likeAnimation);
        } else {
            isOpe = false;
            works.like_count--;
        }

        // Both flags are cleared before the rebind, so the row's counts and icon refresh without
        // resetting the player or showing the cover again.
        mIsFrontPlayerBottomPlayer = false;
        mIsShowCoverAndStart = false;

        // The row is found by indexOf on the item, so the right position is refreshed even if the
        // stored click position has gone out of date.
        notifyItemChanged(mData.indexOf(works));

        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // 上报点赞
                return ServerApi.likeQuan(works.quan_id, isOpe, mFreeTypeFlag,"","", "");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null result counts as failure; the flip and count change are undone, and the
                // same flags are cleared so the rollback rebind also leaves playback alone.
                if (result == null || !result) {
                    works.liked = 1 - works.liked;
                    if (isOpe) {
                        works.like_count--;
                    } else {
                        works.like_count++;
                    }
                    mIsFrontPlayerBottomPlayer = false;
                    mIsShowCoverAndStart = false;
                    notifyItemChanged(mData.indexOf(works));
                    ToastUtils2.showShortToast(mContext, "操作失败");
                }
            }
        }.execute();
    }

    /**
     * Routes go through UnifyJumpHandler with false as its third argument, the same call the
     * location click makes directly.
     */
    public final void jumpTo(Map<?, ?> routeInfo) {
        UnifyJumpHandler.INS.jump(mContext, routeInfo, false);
    }

    public final void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * State 0 resumes playback through Jzvd and any other state pauses it; exceptions from either
     * call are logged instead of thrown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerStateEvent event) {
        if (event.getState() == 0) {
            try {
                Jzvd.goOnPlayOnResume();
            } catch (Exception e) {
                LogUtil.error(e);
            }
        } else {
            try {
                Jzvd.goOnPlayOnPause();
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }

    /**
     * Each event type adds getOperation() to the matching count of mCurItem and rebinds it; events
     * arriving before any item has been selected are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SynchronizationEvent event) {
        LogUtil.log("CooperateWorksAdapter", "onReceiveEvent SynchronizationEvent event,event.getType() = " + event
                .getType() + ",event.getOperation() = " + event.getOperation() + ",mCurItem = " + mCurItem);
        if (event.getType() == SynchronizationEvent.EventType.ShareCount) {
            if (mCurItem != null) {
                mCurItem.share_count += event.getOperation();
                notifyItemChanged(mData.indexOf(mCurItem));
            }
        }

        if (event.getType() == SynchronizationEvent.EventType.CommentCount) {
            if (mCurItem != null) {
                mCurItem.comments_count += event.getOperation();
                notifyItemChanged(mData.indexOf(mCurItem));
            }
        }

        if (event.getType() == SynchronizationEvent.EventType.LikeCount) {
            if (mCurItem != null) {
                mCurItem.like_count += event.getOperation();
                // Only an operation of exactly 1 marks the item liked; any other value, such as
                // -1, marks it not liked.
                if (event.getOperation() == 1) {
                    mCurItem.liked = 1;
                } else {
                    mCurItem.liked = 0;
                }
                notifyItemChanged(mData.indexOf(mCurItem));
            }
        }
    }


    /**
     * A row leaving the window has its player reset if a media interface exists; when called off
     * the main thread, the reset is posted to the Activity's UI thread, and nothing is done if the
     * context is not an Activity.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        final RecyclerView.ViewHolder viewHolder = holder;

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!(holder instanceof MediaHolder)) return;
            if (((MediaHolder) holder).getPlayer() != null) {
                if (((MediaHolder) holder).getPlayer().mediaInterface != null) {
                    ((MediaHolder) holder).getPlayer().reset();
                }
            }
        } else {
            if (viewHolder.itemView.getContext() instanceof Activity) {
                ((Activity) viewHolder.itemView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!(viewHolder instanceof MediaHolder)) return;
                        if (((MediaHolder) viewHolder).getPlayer() != null) {
                            if (((MediaHolder) viewHolder).getPlayer().mediaInterface != null) {
                                ((MediaHolder) viewHolder).getPlayer().reset();
                            }
                        }
                    }
                });
            }
        }
    }

}

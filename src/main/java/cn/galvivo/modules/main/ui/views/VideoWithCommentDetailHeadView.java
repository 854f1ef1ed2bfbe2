/*
 * Header view for a video detail screen that shows the author, title, description, gift senders,
 * like state and topic of a Slide. The context constructor inflates the layout, finds the child
 * views and routes most of their clicks to onClick. setSlide stores the Slide and bindSlide fills
 * every section from it. onClick sends each tap by view id to a login screen, the
 * VideoDetailListener, the gift dialog, chat or the gift list, and reports analytics ids through
 * trackEvent. Clicks do nothing but analytics until a slide is set, and the topic and send-gift
 * taps also need the listener and the presenter to be set.
 */
package cn.galvivo.modules.main.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.community.VideoInteractionPresenter;
import app.media3.ChatLauncher;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.ui.activity.VideoGiftListActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.ui.view.likebutton.LikeTextButton;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.ValidationUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class VideoWithCommentDetailHeadView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Tracks whether the title is collapsed; only the expand button toggles it, starting from
     * true.
     */
    public boolean singleLine = true;
    public TextView descText;
    public ImageView expandButton;
    public TextView giftText;
    public View giftButton;
    public Slide slide;
    /**
     * Kept apart from slide and set through setSlideId; the follow analytics, the gift dialog
     * receiver and the gift list all use this id rather than reading it from the slide.
     */
    public int slideId;
    public LinearLayout topicLayout;
    public TextView tipText;
    public LikeTextButton likeButton;
    public ImageView messageButton;
    public TextView titleText;
    public TextView userNameText;
    public ImageView followButton;
    public Context context;
    public View userInfoView;
    public VipPendantHeaderView pendantHeader;
    public View shareCircleView;
    public View shareFriendView;
    public View sendGiftView;
    public TextView noGiftText;
    public BaseRecyclerView senderList;
    public LottieAnimationView animationView;
    public VideoSendGiftDialog giftDialog;
    public View topContainer;
    public VideoInteractionPresenter presenter;
    public TextView topicText;
    public ObjectAnimator floatAnimator;
    public ChatLauncher followHelper;

    /**
     * Only this constructor inflates the layout and looks up children, and every other method here
     * relies on the fields it assigns.
     */
    public VideoWithCommentDetailHeadView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context)
                .inflate(R.layout.layout_video_detail_head_view, this, true);
        userInfoView = findViewById(R.id.head_user_info_layout);
        pendantHeader = findViewById(R.id.head_pendant_header);
        userNameText = findViewById(R.id.head_user_name_text);
        animationView = findViewById(R.id.like_animation_view);
        descText = findViewById(R.id.desc_text);
        titleText = findViewById(R.id.head_title_text);
        followButton = findViewById(R.id.follow_button);
        followButton.setOnClickListener(this);
        messageButton = findViewById(R.id.message_button);
        messageButton.setOnClickListener(this);
        tipText = findViewById(R.id.tip_text);
        topContainer = findViewById(R.id.top);
        topicLayout = findViewById(R.id.layout_topic);
        topicLayout.setOnClickListener(this);
        topicText = findViewById(R.id.text_topic);
        expandButton = findViewById(R.id.video_title_expand_button);
        expandButton.setOnClickListener(this);
        findViewById(R.id.like_button).setOnClickListener(this);
        likeButton = findViewById(R.id.like_text_button);
        likeButton.setTextColorSelector(R.color.orange_ff7501);
        shareCircleView = findViewById(R.id.video_share_circle_friend_button);
        shareCircleView.setOnClickListener(this);
        shareFriendView = findViewById(R.id.video_share_chat_friend_button);
        shareFriendView.setOnClickListener(this);
        giftButton = findViewById(R.id.layout_gift);
        giftButton.setOnClickListener(this);
        giftText = findViewById(R.id.text_gift);
        senderList = findViewById(R.id.list_sender);
        senderList.setOnClickListener(this);
        // The gift-sender avatars scroll horizontally in normal, non-reversed order.
        senderList.setLayoutManager(new MyLinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));

        // The adapter's avatarSize and overlap stay 0, so its holders keep the item layout's own
        // size.
        FoodCouponUserAdapterCrown adapter = new FoodCouponUserAdapterCrown(context);
        senderList.setUnifyListener(adapter);

        sendGiftView = findViewById(R.id.layout_send_gift);
        sendGiftView.setOnClickListener(this);
        noGiftText = findViewById(R.id.text_no_gift);
    }

    /**
     * Only calls super; it neither inflates the layout nor assigns any child view field.
     */
    public VideoWithCommentDetailHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getSlideId() {
        return slideId;
    }

    public VideoDetailListener listener;

    /**
     * Skipped while an animation is running. Old listeners are removed first so repeated calls
     * don't stack them, and the view is shown on start and hidden again on end or cancel.
     */
    public void playLikeAnimation() {
        if (animationView != null && !animationView.isAnimating()) {
            animationView.removeAllAnimatorListeners();
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animationView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animationView.playAnimation();
        }
    }

    public void setListener(VideoDetailListener listener) {
        this.listener = listener;
    }

    /**
     * Binds at once, so slide must be non-null and the inflating constructor must have run.
     */
    public void setSlide(Slide slide) {
        this.slide = slide;
        bindSlide();
    }

    public void setSlideId(int slideId) {
        this.slideId = slideId;
    }

    public final void bindSlide() {
        topContainer.setVisibility(VISIBLE);
        userInfoView.setOnClickListener(this);
        pendantHeader.setOnClickListener(this);
        pendantHeader.refreshUserUrl(slide.getUserIconUrl(), slide.pendant_url);
        userNameText.setText(slide.getUserName());
        // Follow is hidden when the user already follows (nonzero state) or the logged-in user is
        // the author. Message is shown only for someone else's video. Example: state 0, another
        // author → follow visible, message gone; nonzero state on one's own video leaves message
        // untouched.
        if (slide.getFollowState() != 0
                || (ServerHandler.isLoggedIn() && slide.getUserId().equals(
                ServerHandler.getCurrentUserId()))) {
            followButton.setVisibility(GONE);
            if (!slide.getUserId().equals(ServerHandler.getCurrentUserId())) {
                messageButton.setVisibility(VISIBLE);
            }
        } else {
            followButton.setVisibility(VISIBLE);
            messageButton.setVisibility(GONE);
        }
        // An empty name falls back to the info text; getName must not return null.
        if (!slide.getName().equals("")) {
            titleText.setText(slide.getName());
        } else {
            titleText.setText(slide.getInfo());
        }
        // Line count is only known after layout, so check it a little later
        titleText.setSingleLine(false);
        // After 50 ms the title has been laid out. More than one line collapses it and shows the
        // expand button; otherwise the button goes INVISIBLE and keeps its space.
        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (titleText.getLineCount() > 1) {
                    expandButton.setVisibility(VISIBLE);
                    titleText.setSingleLine(true);
                } else {
                    expandButton.setVisibility(INVISIBLE);
                }
            }
        }, 50);
        descText.setText(slide.detail_desc);
        // The sender list is filled only when there are senders; otherwise it is hidden and the
        // gift text shows the no-gift state.
        if (ValidationUtils.isCollectionNotEmpty(slide.bean_sender)) {
            senderList.getItemAdapter().setData(slide.bean_sender);
            senderList.setVisibility(VISIBLE);
        } else {
            senderList.setVisibility(GONE);
        }
        updateGiftInfo();

        updateLikeState();
        updateTopic(slide);
    }

    /**
     * Acts only on Video instances; for any other Slide the topic row keeps its current
     * visibility.
     */
    public final void updateTopic(Slide s) {
        if (s instanceof Video) {
            Video v = (Video) s;
            TopicBaseBean bean = v.getTopicBaseBean();
            if (bean != null) {
                topicLayout.setVisibility(VISIBLE);
                topicText.setText(bean.name);
            } else {
                topicLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * The several-sender text uses bean_sender_count, not the list size: with 3 senders listed and
     * a count of 12 it reads "等12人赠送了礼物". A null or empty list shows the no-gift text instead.
     */
    public void updateGiftInfo() {
        if (slide.bean_sender == null || slide.bean_sender.size() == 0) {
            giftText.setVisibility(GONE);
            noGiftText.setVisibility(VISIBLE);
        } else if (slide.bean_sender.size() == 1) {
            noGiftText.setVisibility(GONE);
            giftText.setText("赠送了礼物");
            giftText.setVisibility(VISIBLE);
        } else {
            noGiftText.setVisibility(GONE);
            giftText.setText("等" + slide.bean_sender_count + "人赠送了礼物");
            giftText.setVisibility(VISIBLE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Without a slide only the analytics hook runs, since nearly every branch reads slide.
        if (slide == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.like_button: // 点赞
                if (slide != null) {
                    if (listener != null) {
                        // The login check happens only when a listener is set; without one the tap
                        // still tracks and redraws the like state.
                        if (!ServerHandler.isLoggedIn()) {
                            DefaultWechatLoginActivity.showActivity(context, "like",
                                    false);
                            // Each early return calls the click hook itself, because the call at
                            // the end of the method is skipped.
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        listener.onDoLike();
                    }
                    trackEvent(52109006);
                    // Redraws from the slide's current liked flag and count.
                    updateLikeState();
                }
                break;
            case R.id.head_user_info_layout:
            case R.id.head_pendant_header:
                trackEvent(52109003);
                UserDetailActivity.Companion.start(context, slide.getUserId());
                break;
            case R.id.follow_button:
                // The follow event is sent before the login check, so it is counted even when the
                // tap ends at the login screen.
                Map<String, String> properties = new HashMap<>();
                properties.put("videoId", slideId + "");
                properties.put("targetId", slide.getUserId() + "");
                StatUtil.onEvent(52109004, properties);
                if (!ServerHandler.isLoggedIn()) {
                    DefaultWechatLoginActivity.showActivity(context, "follow",
                            false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (listener != null) {
                    listener.onFollowClick();
                }
                break;
            case R.id.message_button:
                // The ChatLauncher is created on first use and reused for later taps.
                setLikeHintVisible(false);
                if (followHelper == null) {
                    followHelper = new ChatLauncher(context);
                }
                followHelper.startC2CChat(slide.getUserId().toString(), false);
                break;
            case R.id.video_share_circle_friend_button: // 朋友圈
                if (slide != null && listener != null) {
                    trackEvent(52109007);
                    if (!ServerHandler.isLoggedIn()) {
                        DefaultWechatLoginActivity.showActivity(context, "share",
                                false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // Moments sharing passes type 1 with "sharequan"; chat sharing below passes 2
                    // with "sharefri".
                    listener.onDoShare(1, "sharequan");
                }
                break;
            case R.id.video_share_chat_friend_button: // 微信聊天
                if (slide != null && listener != null) {
                    trackEvent(52109008);
                    if (!ServerHandler.isLoggedIn()) {
                        DefaultWechatLoginActivity.showActivity(context, "share",
                                false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    listener.onDoShare(2, "sharefri");
                }
                break;
            case R.id.video_title_expand_button:
                singleLine = !singleLine;
                // The button's selected state marks the expanded title.
                expandButton.setSelected(!singleLine);
                titleText.setSingleLine(singleLine);
                trackEvent(52109005);
                break;
            case R.id.layout_send_gift:
                // presenter must be set before this tap. The dialog is built once and reused, but
                // it is given the current slide and slideId on every show.
                if (slide != null && presenter.requireLoginWithMessage("sendgift")) {
                    trackEvent(52109010);
                    if (giftDialog == null) {
                        giftDialog = new VideoSendGiftDialog(context);
                    }
                    giftDialog.setReceiverSlide(slide);
                    giftDialog.setShowReceiverSelector(true);
                    giftDialog.setReceiverType("type_video", slideId);
                    giftDialog.show();
                }
                break;
            // Every view in the gift area opens the same gift list for slideId.
            case R.id.list_sender:
            case R.id.layout_gift:
            case R.id.text_no_gift:
            case R.id.text_gift:
                trackEvent(52109009);
                VideoGiftListActivity.showActivity(context, slideId);
                break;
            case R.id.layout_topic:
                RichTextHelper.disableViewTemporarily(view);
                // Unlike the other branches, listener is called here without a null check.
                listener.onTopicClick();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The event is sent only when the context is VideoPlayWithCommentActivity2 and that activity
     * is neither finishing nor destroyed; in every other case it is dropped.
     */
    public final void trackEvent(int type) {
        if (context instanceof VideoPlayWithCommentActivity2) {
            final VideoPlayWithCommentActivity2 activity = (VideoPlayWithCommentActivity2) context;
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.sendEvent(type);
            }
        }
    }

    /**
     * Showing starts an endless reversing float of -15 px over 800 ms, but only if the hint is
     * hidden, so no second animator is started. Hiding cancels the stored animator.
     */
    public final void setLikeHintVisible(boolean isVisible) {
        if (isVisible) {
            if (tipText.getVisibility() != VISIBLE) {
                tipText.setVisibility(VISIBLE);
                floatAnimator = ObjectAnimator.ofFloat(tipText, "translationY", 0.0F, -15)
                        .setDuration(800);
                floatAnimator.setRepeatCount(ValueAnimator.INFINITE);
                floatAnimator.setRepeatMode(ValueAnimator.REVERSE);
                floatAnimator.start();
            }
        } else if (tipText.getVisibility() == VISIBLE) {
            tipText.setVisibility(GONE);
            if (floatAnimator != null) {
                floatAnimator.cancel();
            }
        }
    }

    /**
     * Only moves the buttons toward the followed state; a zero state leaves them as they are.
     */
    public void updateFollowState() {
        if (slide.getFollowState() != 0) {
            followButton.setVisibility(GONE);
            messageButton.setVisibility(VISIBLE);
        }
    }

    /**
     * A positive count is shown formatted; zero or less shows the placeholder label.
     */
    public void updateLikeState() {
        likeButton.setSelect(slide.getLiked());
        if (slide.getLikeCount() > 0) {
            likeButton.setText(CountFormatter.format(slide.getLikeCount()));
        } else {
            likeButton.setText("点赞");
        }
    }

    public void onGiftSent(final VideoSendGiftDialog.VideoGiftItem item, int count) {
        // The parsed value is discarded, but a price that is not an integer throws
        // NumberFormatException before the gift text refreshes.
        Integer.parseInt(item.price);
        // Redraws from slide.bean_sender, which this method does not change.
        updateGiftInfo();
    }

    public void setVideoPlayWithCommentPresenter(VideoInteractionPresenter presenter) {
        this.presenter = presenter;
    }

    public interface VideoDetailListener {

        void onDoShare(int type, String share_type);

        void onDoLike();

        void onFollowClick();

        void onTopicClick();
    }

    /**
     * Binds User items to avatar-with-crown cells for the sender list.
     */
    public static class FoodCouponUserAdapterCrown implements
            BaseRecyclerView.AdapterCallback<User, FoodCouponUserAdapterCrown.FoodCouponUserCrownViewHolder> {

        public Context context;
        public int avatarSize; // 头像大小
        public int overlap; // 两个头像重叠部分,不重叠为0

        public FoodCouponUserAdapterCrown(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(View itemView, final User user) {
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_user_crown;
        }

        @Override
        public FoodCouponUserCrownViewHolder createViewHolder(View itemView) {
            return new FoodCouponUserCrownViewHolder(itemView);
        }

        @Override
        public void bindViewHolder(final FoodCouponUserCrownViewHolder holder, int position, User user, int viewType) {
            ImageLoader.loadImage(context, user.getIconUrl(),
                    R.mipmap.default_icon_selected, holder.avatarView);
            // Crown 0 or below hides the badge with INVISIBLE, so every avatar keeps the same
            // width.
            if (user.crown > 0) {
                holder.crownView.setVisibility(View.VISIBLE);
            } else {
                holder.crownView.setVisibility(View.INVISIBLE);
            }

            // 3, 2 and 1 map to first, second and third place. Any other positive crown shows the
            // badge with whatever image the recycled view held before.
            if (user.crown == 3) {
                holder.crownView
                        .setImageResource(R.drawable.chart_icon_1st);
            } else if (user.crown == 2) {
                holder.crownView
                        .setImageResource(R.drawable.chart_icon_2nd);
            } else if (user.crown == 1) {
                holder.crownView
                        .setImageResource(R.drawable.chart_icon_3rd);
            }
        }

        public class FoodCouponUserCrownViewHolder extends RecyclerView.ViewHolder {

            public ImageView avatarView;
            public ImageView crownView;

            public FoodCouponUserCrownViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.img_avatar);
                crownView = itemView.findViewById(R.id.img_crown);
                // Sizing applies only when avatarSize is positive. Example: avatarSize 35 gives an
                // item of 50. With overlap 10, the right margin is 10 − 15 = −5, so the next
                // avatar is drawn over this one.
                if (avatarSize > 0) {
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    int size = (int) (avatarSize / 0.7F);
                    params.height = size;
                    params.width = size;
                    // The cast assumes the item already holds RecyclerView layout params.
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) params;
                    if (overlap > 0) {
                        lp.rightMargin = overlap - (size - avatarSize);
                    }
                    itemView.setLayoutParams(params);
                }
            }

        }
    }
}

/*
 * Builds the header shown above a karaoke song page: an embedded video player, the uploader row
 * with follow and message buttons, the title and description, a ranking strip of gift senders with
 * bean and diamond totals, like and share buttons, and gift popups. The host calls setListener and
 * the two top-bar setters, then setSlide. setSlide starts the player once, fills every widget from
 * the Slide through bindSlide and requests gift flows from the server. Child clicks all pass
 * through one onClick, which checks login and forwards to Callback2. ColorvPlayView callbacks move
 * the player view out of its container and back. Gifts from the server and from onGiftSent share
 * one queue in giftFlows, which playNextGift drains one at a time while gifting is true.
 */
package cn.galvivo.modules.song_room.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.ui.views.PlayHeaderView;
import cn.galvivo.modules.main.ui.adapter.FoodCouponUserAdapterCrown;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.main.ui.views.PlayFinishShareView;
import cn.galvivo.modules.song_room.ui.activity.SongEnjoyActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.ui.view.likebutton.LikeTextButton;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ValidationUtils;

import com.airbnb.lottie.LottieAnimationView;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.util2.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import app.media3.ChatLauncher;

import app.social.StateImageBinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

import org.greenrobot.eventbus.EventBus;

import anim.AnimatorEndListener;

//卡拉ok播放和赏歌榜、赠送好礼、分享按钮、歌曲名字描述
public class SongEnjoyHeaderView extends LinearLayout implements View.OnClickListener, ColorvPlayView.PlayCallBack, PlayFinishShareView.ShareCallback {

    /**
     * Used for image loading, login screens and analytics; sendActivityEvent forwards only when
     * this is a live SongEnjoyActivity.
     */
    public Context context;
    /**
     * Slide currently shown. onClick returns early while it is null, but most other methods read
     * it without a check, so they need setSlide to have run first.
     */
    public Slide slide;
    /**
     * While expanded is true the title is one line and the button reads 全文 ("full text"); a click
     * flips it to multi-line with 收起 ("collapse"). firstPlay is cleared on the first onPlayStart.
     */
    public boolean expanded = true, firstPlay = true;
    /**
     * May be null; every forwarding site checks it, and the like and share branches do nothing
     * without it.
     */
    public Callback2 listener;

    public ViewGroup playContainer;
    public ColorvPlayView playView;
    public PlayFinishShareView finishShareView;
    public RelativeLayout rootLayout;

    public View topView;
    public ImageView stampView, vipView;
    public VipPendantHeaderView pendantView;
    public TextView nameView;
    public LottieAnimationView giftAnimation;
    public ImageView followButton;
    public TextView sendMsgButton;
    public TextView followTip;
    public TextView tvTopFollow;
    public TextView tvTopSendMsg;
    /**
     * Endless bobbing animation on followTip, started and cancelled only by setFollowTipVisible.
     */
    public ObjectAnimator tipAnimator;
    public final TextView expandButton;
    public TextView titleView;
    public TextView descView;
    //礼物相关
    public View giftView;
    public ImageView giftUserIcon;
    public ImageView giftIcon;
    public LinearLayout giftCountLayout;

    //赏歌榜
    public View beanRankView;
    public TextView beanCountView;
    public TextView diamondCountView;
    public BaseRecyclerView senderList;
    public final LikeTextButton likeButton;
    public ImageView editButton;
    public View shareCircleButton, shareFriendButton;
    /**
     * Created lazily on the first message click and reused afterwards.
     */
    public ChatLauncher messageHelper;
    public final TextView playingName;

    /**
     * Pending gift popups; its gifts list is used as a queue, and playNextGift takes from the head
     * with poll.
     */
    public PlayHeaderView.VideoGiftFlows giftFlows;
    /**
     * True while a popup is on screen or animating, so that a second playNextGift chain is not
     * started alongside a running one.
     */
    public boolean gifting;

    public SongEnjoyHeaderView(Context context) {
        super(context);
        this.context = context;
        // Inflates with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(2131560860, this, true);
        playContainer = findViewById(R.id.poster_layout);
        // The player is created in code and added to playContainer so it can be removed and
        // re-added on full-screen and orientation changes.
        playView = new ColorvPlayView(context);
        playContainer.addView(playView);
        playView.videoPlayer.embedded = true;
        stampView = findViewById(R.id.user_stamp);
        pendantView = findViewById(R.id.vip_and_pendant);
        vipView = findViewById(R.id.user_vip);
        nameView = findViewById(R.id.user_name);
        giftAnimation = findViewById(R.id.lottie_animation_view);
        descView = findViewById(R.id.desc);
        titleView = findViewById(R.id.title);
        followButton = findViewById(R.id.follow_btn);
        followButton.setOnClickListener(this);
        sendMsgButton = findViewById(R.id.tv_send_msg);
        sendMsgButton.setOnClickListener(this);
        followTip = findViewById(R.id.follow_tip);
        editButton = findViewById(R.id.edit_btn);
        topView = findViewById(R.id.top);
        expandButton = findViewById(R.id.expand_btn);
        expandButton.setOnClickListener(this);
        beanRankView = findViewById(R.id.bean_rank);
        beanRankView.setOnClickListener(this);
        findViewById(R.id.bean_count).setOnClickListener(this);
        beanCountView = findViewById(R.id.beans);
        diamondCountView = findViewById(R.id.diamonds);
        senderList = findViewById(R.id.sender_list);
        senderList.setOnClickListener(this);
        senderList.setLayoutManager(new MyLinearLayoutManager(context, 0, false));
        FoodCouponUserAdapterCrown adapter = new FoodCouponUserAdapterCrown(context);
        // Crown size and margin are given in dp and converted to pixels before the adapter gets
        // them.
        adapter.setCrownSize(AppUtil.dp2px(30f));
        adapter.setCrownMargin(AppUtil.dp2px(10f));
        senderList.setUnifyListener(adapter);
        findViewById(R.id.like_layout).setOnClickListener(this);
        likeButton = findViewById(R.id.like_btn);
        likeButton.setTextColorSelector(2131100691);
        shareCircleButton = findViewById(R.id.share_cricle_btn);
        shareCircleButton.setOnClickListener(this);
        shareFriendButton = findViewById(R.id.share_friend_btn);
        shareFriendButton.setOnClickListener(this);
        initGiftViews();
        finishShareView = findViewById(R.id.finish_share);
        // End-of-play overlay reports replay and share taps back through onReplyClick and
        // onShareClick.
        finishShareView.setPlayFinishShareViewCallBack(this);
        rootLayout = findViewById(R.id.rootLayout);
        playingName = findViewById(R.id.playing_name);
        findViewById(R.id.enter_sound_ktv).setOnClickListener(this);
    }

    /**
     * Callbacks the host implements. The two-argument onDoShare comes from the header's share
     * buttons, with type 1 and "sharequan" or type 2 and "sharefri". The one-argument form passes
     * on the position from the finish overlay. onLayoutBlankView is raised whenever the header's
     * height may change.
     */
    public interface Callback2 {
        void onDoShare(int share_type);

        void onDoShare(int share_type, String share_area);

        void onLayoutBlankView();

        void onDoLike();

        void onLandOrPortrait(boolean getOrientationIsLand);

        void onFullScreenOrNot(boolean btnIsSelect);

        void onLandMoreClick();

        void onPlayComplete();

        void onPlayStart();

        void onFollowClick();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before setSlide are ignored, because every branch reads slide.
        if (slide == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.follow_btn: {
                // The analytics event is sent before the login check, so taps from logged-out
                // users are counted too.
                sendActivityEvent(53713006);//关注->点击
                // Logged-out users get the login screen instead, and the listener is not called.
                if (!ServerHandler.isLoggedIn()) {
                    DefaultWechatLoginActivity.showActivity(context, "follow", false);
                    return;
                }
                if (listener != null) {
                    listener.onFollowClick();
                }
                break;
            }
            case R.id.like_layout: {
                if (slide != null) {
                    if (listener != null) {
                        if (!ServerHandler.isLoggedIn()) {
                            DefaultWechatLoginActivity.showActivity(context, "like", false);
                            return;
                        }
                        listener.onDoLike();
                    }
                    // The login check applies only when a listener exists. The button is then
                    // redrawn from slide, so it shows whatever liked state and count the listener
                    // left there.
                    updateLikeButton();
                }
                break;
            }
            case R.id.expand_btn: {
                expanded = !expanded;
                // Example: the first click sets expanded to false, selects the button, lets the
                // title wrap and relabels the button 收起.
                expandButton.setSelected(!expanded);
                titleView.setSingleLine(expanded);
                expandButton.setText(expanded ? "全文" : "收起");
                // The title height changes, so the host is asked to lay out again.
                if (listener != null) listener.onLayoutBlankView();
                break;
            }
            case R.id.tv_send_msg:
            case R.id.tv_top_send_msg: {
                // Opening a chat also dismisses the bouncing tip that appears after a follow.
                setFollowTipVisible(false);
                if (messageHelper == null) {
                    messageHelper = new ChatLauncher(context);
                }
                // Starts a one-to-one chat with the uploader, passing the user id as a string.
                messageHelper.startChat("C2C", slide.getUserId().toString(), null, false, null);
                break;
            }
            case R.id.bean_rank:
            case R.id.bean_count:
            case R.id.sender_list: {
                try {
                    // bean_rankings holds a JSON object string for the jump handler; malformed
                    // JSON is only logged and nothing opens.
                    JSONObject bean_rankings = new JSONObject(slide.bean_rankings);
                    UnifyJumpHandler.INS.jump(getContext(), bean_rankings, false);
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
                break;
            }
            case R.id.share_cricle_btn: {
                if (slide != null && listener != null) {
                    if (!ServerHandler.isLoggedIn()) {
                        DefaultWechatLoginActivity.showActivity(context, "share", false);
                        return;
                    }
                    // The circle and friend share buttons differ only in the type and area label
                    // they hand to the host.
                    listener.onDoShare(1, "sharequan");
                }
                break;
            }
            case R.id.share_friend_btn: {
                if (slide != null && listener != null) {
                    if (!ServerHandler.isLoggedIn()) {
                        DefaultWechatLoginActivity.showActivity(context, "share", false);
                        return;
                    }
                    listener.onDoShare(2, "sharefri");
                }
                break;
            }
            case R.id.enter_sound_ktv: {
                sendActivityEvent(53713008);//连麦按钮->点击
                // ktv_route goes unchanged to the jump handler; the event is sent before the jump.
                UnifyJumpHandler.INS.jump(context, slide.ktv_route, false);
            }
        }
    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }

    public void setSlide(Slide slide) {
        this.slide = slide;
        // The player is initialised only while it has no slide; later calls keep the existing
        // player and only rebind the header and reload gift flows.
        if (playView.getSlide() == null) {
            playView.initPlayer(slide, this);
            playView.setShowLandIcon(true);
        }
        // bindSlide writes to tvTopFollow and tvTopSendMsg, so setTvTopFollow and setTvTopSendMsg
        // must be called before setSlide.
        bindSlide();
        // Each call sends a new gift-flow request.
        loadGiftFlows();
    }

    public void setTvTopFollow(TextView tvTopFollow) {
        this.tvTopFollow = tvTopFollow;
        // The top-bar views live outside this layout; registering this view as their listener
        // routes their clicks into onClick.
        this.tvTopFollow.setOnClickListener(this);
    }

    public void setTvTopSendMsg(TextView tvTopSendMsg) {
        this.tvTopSendMsg = tvTopSendMsg;
        this.tvTopSendMsg.setOnClickListener(this);
    }

    //根据点赞情况刷新按钮，如果点赞数大于0显示点赞数，否则显示点赞
    public void updateLikeButton() {
        // Example: a liked slide with 1234 likes shows as selected with formatCount(1234) as its
        // text; with 0 likes it reads 点赞 ("like").
        likeButton.setSelect(slide.getLiked());
        if (slide.getLikeCount() > 0) {
            likeButton.setText(NumberFormatUtil.formatCount(slide.getLikeCount()));
        } else {
            likeButton.setText("点赞");
        }
    }

    //显示或隐藏编辑按钮，当slide是自己创建并且没有发布时显示，其余情况隐藏
    public void updateEditVisibility() {
        // With no current user id the button stays hidden, as it does for any other user's slide
        // or a published one.
        if (ServerHandler.getCurrentUserId() != null && ServerHandler.getCurrentUserId().equals(slide.getUserId()) && !slide.getPublished()) {
            editButton.setVisibility(VISIBLE);
        } else {
            editButton.setVisibility(GONE);
        }
    }

    //头像，名字，描述，赏歌榜，点赞等按钮刷新
    public final void bindSlide() {
        topView.setVisibility(VISIBLE);
        pendantView.refreshUserUrl(slide.getUserIconUrl(), slide.pendant_url);
        // Avatar taps send the analytics event, then open the uploader's profile.
        pendantView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SongEnjoyHeaderView.this.sendActivityEvent(53713004);//头像->点击
                UserDetailActivity.Companion.start(context, slide.getUserId());
            }
        });
        // The stamp shows only when the user's stamp URL is non-empty; slide.user must not be
        // null.
        if (ValidationUtils.isStringNotEmpty(slide.user.getStamp_url())) {
            stampView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, slide.user.getStamp_url(), 0, stampView);
        } else {
            stampView.setVisibility(View.GONE);
        }
        AppUtil.setVipLevel(vipView, slide.getUserVip());
        nameView.setText(slide.getUserName());
        // The follow exposure event fires on every bind while the follow state is 0.
        trackFollowExposure(slide.getFollowState());
        StateImageBinder.bindFollowImage(slide.getFollowState(), followButton, slide.getUserId());
        // On your own slide all four follow and message buttons are hidden. Otherwise state 0
        // shows the follow pair and any other state shows the message pair.
        if (slide.getUserId().equals(ServerHandler.getCurrentUserId())) {
            followButton.setVisibility(GONE);
            tvTopFollow.setVisibility(GONE);
            sendMsgButton.setVisibility(GONE);
            tvTopSendMsg.setVisibility(GONE);
        } else {
            if (slide.getFollowState() == 0) {
                followButton.setVisibility(VISIBLE);
                tvTopFollow.setVisibility(VISIBLE);
                sendMsgButton.setVisibility(GONE);
                tvTopSendMsg.setVisibility(GONE);
            } else {
                followButton.setVisibility(GONE);
                tvTopFollow.setVisibility(GONE);
                sendMsgButton.setVisibility(VISIBLE);
                tvTopSendMsg.setVisibility(VISIBLE);
            }
        }
        // Single-line mode is turned off before the text is set, so the text is laid out in full
        // and its line count can be measured.
        titleView.setSingleLine(false);
        if (!slide.getName().equals("")) {
            titleView.setText(slide.getName());
        } else {
            titleView.setText(slide.getInfo());
        }
        titleView.setSingleLine(false);
        // The 50 ms delay lets layout run before getLineCount is read. A title that wraps then
        // collapses to one line and shows the button. A one-line title leaves the button
        // INVISIBLE, which keeps its space, unlike GONE.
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
        // When playing is null, playingName keeps whatever text it already had.
        if (slide.playing != null) playingName.setText(slide.playing.name);
        // The ranking strip appears only when there are bean senders; showing it changes the
        // header height, hence the host callback.
        if (ValidationUtils.isCollectionNotEmpty(slide.bean_sender)) {
            beanRankView.setVisibility(VISIBLE);
            if (listener != null) listener.onLayoutBlankView();
            beanCountView.setText(NumberFormatUtil.formatCount(slide.bean_count));
            diamondCountView.setText(NumberFormatUtil.formatCount(slide.diamond_count));
            // Replaces the items in the adapter that the constructor installed.
            senderList.getItemAdapter().setItems(slide.bean_sender);
        } else {
            beanRankView.setVisibility(GONE);
        }
        updateLikeButton();
    }

    @Override
    public void onFullScreenOrNot(boolean btnIsSelect) {
        // Removing the player before telling the host frees it to be attached elsewhere, since a
        // view can have only one parent. When full screen ends, it is re-added only after the host
        // has had a chance to release it.
        if (btnIsSelect) {
            playContainer.removeView(playView);
        }
        if (listener != null) listener.onFullScreenOrNot(btnIsSelect);
        if (!btnIsSelect) {
            playContainer.addView(playView);
        }
        //重新刷新播放视图布局
        playView.videoPlayer.resetLayout();
    }

    @Override
    public void onLandOrPortrait(boolean getOrientationIsLand) {
        if (getOrientationIsLand) {
            playContainer.removeView(playView);
        }
        if (listener != null) listener.onLandOrPortrait(getOrientationIsLand);
        // Unlike full screen, the layout is reset only on the way back to portrait.
        if (!getOrientationIsLand) {
            playContainer.addView(playView);
            playView.videoPlayer.resetLayout();
        }
    }

    @Override
    public void onLandMoreClick() {
        if (listener != null) {
            listener.onLandMoreClick();
        }
    }

    @Override
    public void onPlayComplete() {
        if (listener != null) {
            listener.onPlayComplete();
        }
        // On completion the photo slideshow, its mask and the controls are hidden and the finish
        // overlay is shown; onReplyClick hides the overlay again.
        playView.photoBanner.setVisibility(GONE);
        playView.photoMask.setVisibility(GONE);
        playView.photoBanner.stop();
        playView.controlView.setVisibility(GONE);
        finishShareView.setVisibility(VISIBLE);
    }

    @Override
    public void onPlayStart() {
        if (listener != null) {
            listener.onPlayStart();
        }
        if (firstPlay) {
            firstPlay = false;
        }
        // Audio-only songs with photos show a slideshow, restarted on each play start. Example:
        // three photos give a list of three photo_path values in their original order.
        if (slide != null && slide.audio_only != 0 && slide.photos != null) {
            playView.photoBanner.setVisibility(VISIBLE);
            playView.photoMask.setVisibility(VISIBLE);
            List<String> list = new ArrayList<>();
            for (int i=0; i<slide.photos.photos.size(); i++){
                list.add(slide.photos.photos.get(i).photo_path);
            }
            playView.photoBanner.setData(list);
        }
    }

    @Override
    public void onReplyClick() {
        // Restarts playback and hides the end overlay, undoing what onPlayComplete showed.
        playView.replay();
        finishShareView.setVisibility(GONE);
    }

    @Override
    public void onShareClick(int position) {
        if (listener != null) {
            // The overlay position is passed to the host unchanged as the share type.
            listener.onDoShare(position);
        }
    }

    //刷新关注状态
    public void updateFollowState() {
        trackFollowExposure(slide.getFollowState());
        StateImageBinder.bindFollowImage(slide.getFollowState(), followButton, slide.getUserId());
        // The new follow state is posted on the default EventBus on every call, whatever its
        // value.
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.FollowCount, slide.getFollowState(), 0));
        // Visibility changes only when the new state is nonzero; on your own slide the message
        // buttons stay hidden.
        if (slide.getFollowState() != 0) {
            followButton.setVisibility(GONE);
            tvTopFollow.setVisibility(GONE);
            if (!slide.getUserId().equals(ServerHandler.getCurrentUserId())) {
                sendMsgButton.setVisibility(VISIBLE);
                tvTopSendMsg.setVisibility(VISIBLE);
                // The preference defaults to true and is set to false before the tip is shown, so
                // the tip appears at most once for as long as the stored preference lasts.
                if (MyPreference.INSTANCE.getAttributeBoolean("show_follow_send_msg", true)) {
                    MyPreference.INSTANCE.setAttributeBoolean("show_follow_send_msg", false);
                    setFollowTipVisible(true);
                }
            }
        }
    }

    public final void setFollowTipVisible(boolean b) {
        if (b) {
            // The visibility checks make repeated calls harmless: a second show does not stack
            // animators, and a second hide does nothing.
            if (followTip.getVisibility() != VISIBLE) {
                followTip.setVisibility(VISIBLE);
                // Moves up 15 pixels over 800 ms, then back, repeating forever in reverse mode
                // until it is cancelled.
                tipAnimator = ObjectAnimator.ofFloat(followTip, "translationY", 0.f, -15.f).setDuration(800);
                tipAnimator.setRepeatCount(-1);
                tipAnimator.setRepeatMode(ValueAnimator.REVERSE);
                tipAnimator.start();
            }
        } else {
            if (followTip.getVisibility() == VISIBLE) {
                followTip.setVisibility(GONE);
                if (tipAnimator != null) {
                    tipAnimator.cancel();
                }
            }
        }
    }

    public final void sendActivityEvent(int eventID) {
        // The event is dropped when the context is any other type or the activity is finishing or
        // destroyed.
        if (context instanceof SongEnjoyActivity) {
            SongEnjoyActivity activity = (SongEnjoyActivity) context;
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.sendEvent(eventID);
            }
        }
    }

    public final void trackFollowExposure(int followState) {
        // Only state 0, the case in which the follow button is shown, counts as an exposure.
        if (followState == 0) {
            sendActivityEvent(53713005);//关注->曝光
        }
    }

    //初始化礼物布局
    public final void initGiftViews() {
        giftView = findViewById(R.id.gift_layout);
        giftUserIcon = findViewById(R.id.gift_user_icon);
        giftIcon = findViewById(R.id.gift_icon);
        giftCountLayout = findViewById(R.id.gift_count_layout);
    }

    //在setSlide时加载，返回数据不为空时调用下面方法播放
    public final void loadGiftFlows() {
        ApiClient.getInstance().getApiService().getGiftFlow(slide.getIdInServer()).enqueue(new Callback<BaseResponse<PlayHeaderView.VideoGiftFlows>>() {
            @Override
            public void onResponse(Call<BaseResponse<PlayHeaderView.VideoGiftFlows>> call, Response<BaseResponse<PlayHeaderView.VideoGiftFlows>> response) {
                // Empty or failed responses leave the queue untouched; onFailure does nothing.
                if (response == null || response.body() == null || response.body().data == null)
                    return;
                // Gifts still waiting in the queue, such as one onGiftSent added earlier, stay ahead
                // of the server's; playback starts here only when idle.
                PlayHeaderView.VideoGiftFlows data = response.body().data;
                // A non-null list is needed so that the locally queued gifts can be merged into
                // it.
                if (data.gifts == null) data.gifts = new LinkedList<>();
                // Example: local queue [A] and server list [X, Y] give [A, X, Y].
                if (giftFlows != null && giftFlows.gifts != null) data.gifts.addAll(0, giftFlows.gifts);
                // The server object replaces the field. A running playNextGift chain reads the
                // field again on its next poll, so it continues with the merged list.
                giftFlows = data;
                if (!gifting) {
                    playNextGift();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<PlayHeaderView.VideoGiftFlows>> call, Throwable t) {
            }
        });
    }

    //本地追加一条礼物记录并更新豆和钻石数
    public void onGiftSent(VideoSendGiftDialog.VideoGiftItem gift, int number) {
        // The local entry uses the gift's icon and the current user's avatar; getCurrentUser is
        // dereferenced, so a logged-in user is needed.
        PlayHeaderView.VideoGiftFlow gf = new PlayHeaderView.VideoGiftFlow();
        gf.gift_icon = gift.icon;
        gf.user_icon = ServerHandler.getCurrentUser().getIconUrl();
        gf.number = number;
        if (giftFlows == null) giftFlows = new PlayHeaderView.VideoGiftFlows();
        if (giftFlows.gifts == null) giftFlows.gifts = new LinkedList<>();
        // The entry goes in at the head, so your newest gift plays next, ahead of any already
        // queued.
        giftFlows.gifts.add(0, gf);
        if (!gifting) {
            playNextGift();
        }
        // parseInt throws NumberFormatException unless price is an integer string; that happens
        // after the popup is queued, so the totals would not update.
        int price = Integer.parseInt(gift.price);
        // Example: price "10", number 3 and a kind other than diamond_gift add 30 to bean_count.
        if (gift.kind.equals("diamond_gift")) {
            slide.diamond_count += (price * number);
        } else {
            slide.bean_count += (price * number);
        }
        beanCountView.setText(NumberFormatUtil.formatCount(slide.bean_count));
        diamondCountView.setText(NumberFormatUtil.formatCount(slide.diamond_count));
    }

    //头像和礼物图标和数字等播放效果
    public final void playNextGift() {
        // poll returns null on an empty queue. gifting is cleared first, so an empty queue ends
        // the chain and the next arrival can start a new one. giftFlows and its gifts list must
        // not be null, and both callers ensure that.
        PlayHeaderView.VideoGiftFlow next = giftFlows.gifts.poll();
        gifting = false;
        if (next != null) {
            gifting = true;
            giftView.setVisibility(VISIBLE);
            // Alpha is reset because the previous popup's fade ended at 0.
            giftView.setAlpha(1);
            ImageLoader.loadImage(context, next.user_icon, 2131689559, giftUserIcon);
            ImageLoader.loadImage(context, next.gift_icon, 2131233160, giftIcon);
            // Removes the digit images left by the previous popup.
            giftCountLayout.removeAllViews();
            String number = next.number + "";
            // Example: number 25 becomes "25". The loop takes "2", then "5", because ++i advances
            // inside substring, and looks up the drawables gift_count_2 and gift_count_5.
            for (int i = 0; i < number.length(); ) {
                String n = number.substring(i, ++i);
                // getIdentifier returns 0 when no drawable has that name, which sends the digit to
                // the fallback image.
                int nid = MyApplication.getAppContext().getResources().getIdentifier("gift_count_" + n, "drawable", "cn.galvivo");
                ImageView image = new ImageView(context);
                // Each digit image is sized 10 by 13 dp.
                image.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.dp2px(10), AppUtil.dp2px(13)));
                if (nid > 0) {
                    image.setImageResource(nid);
                } else {
                    image.setImageResource(2131231662);
                }
                giftCountLayout.addView(image);
            }
            // The popup slides up from 30 dp below its resting place over 300 ms.
            ValueAnimator ani = ValueAnimator.ofFloat(AppUtil.dp2px(30), 0);
            ani.setDuration(300);
            ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    giftView.setTranslationY((Float) animation.getAnimatedValue());
                }
            });
            ani.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the slide it stays visible for 1200 ms, then fades over 300 ms, so
                    // each gift takes about 1.8 seconds.
                    MyApplication.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ValueAnimator o = ValueAnimator.ofFloat(1, 0);
                            o.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    giftView.setAlpha((Float) animation.getAnimatedValue());
                                }
                            });
                            o.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    giftView.setVisibility(GONE);
                                    // Starting the next popup only from the fade's end keeps one
                                    // popup on screen at a time.
                                    playNextGift();
                                }
                            });
                            o.setDuration(300);
                            o.start();
                        }
                    }, 1200);
                }
            });
            ani.start();
        }
    }

    /**
     * 播放Lottie动画
     */
    public void playLottieAnimation() {
        // Returns quietly when the layout has no Lottie view.
        if (giftAnimation == null) return;
        // Skipped while already animating; each new start replaces the previous listener.
        if (!giftAnimation.isAnimating()) {
            giftAnimation.removeAllAnimatorListeners();
            giftAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The Lottie view is visible only while it plays; both end and cancel hide it
                    // again.
                    giftAnimation.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    giftAnimation.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    giftAnimation.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            giftAnimation.playAnimation();
        }
    }
}

/*
 * Header of the video playback screen: it hosts the player view and shows the uploader, title,
 * publish time, play count, gift totals and a queue of gift notices for one slide. setSlide binds
 * a slide, sets up the player on the first call and fetches the gift flow from the server, and
 * addGift pushes the current user's gift onto the same queue. showNextGift drains that queue one
 * notice at a time, with giftAnimating marking whether a notice is on screen. Player callbacks and
 * clicks are forwarded to a PlayHeaderListener set by the owner.
 */
package cn.galvivo.modules.main.ui.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.BaseBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.modules.main.ui.adapter.FoodCouponUserAdapter;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.net.ServerHandler;
import api.ApiClient;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import app.social.StateImageBinder;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.ValidationUtils;
import app.util2.ImageLoader;
import anim.AnimatorEndListener;

import com.airbnb.lottie.LottieAnimationView;

import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频播放界面头部播放器
 */
public class PlayHeaderView extends LinearLayout implements View.OnClickListener, ColorvPlayView.PlayCallback {
    /**
     * Created in the constructor and moved in and out of playBox by onHiddenChanged.
     */
    public ColorvPlayView playView;

    private ViewGroup playBox;
    private Context context;

    private View topView;
    private VipPendantHeaderView vipPendantView;
    private ImageView tagIcon;
    private ImageView followIcon;
    private TextView userNameText;
    private TextView videoNameText;
    private TextView videoTimeText;
    private TextView communicateText;
    private TextView expandText;
    private View contentDivider;

    private ImageView vipIcon;
    private ImageView privacyIcon;

    private View foodCouponBox;
    private TextView foodCouponCountText;
    private BaseRecyclerView foodCouponList;

    private View giftFlowBox;
    private ImageView giftUserIcon;
    private ImageView giftIcon;
    private LinearLayout giftNumBox;
    /**
     * True while a gift notice is sliding in, showing or fading. loadGiftFlows and addGift start
     * showNextGift only when it is false, so only one chain of notices runs at a time.
     */
    private boolean giftAnimating;

    private LottieAnimationView lottieView;

    private Slide slide;

    private PlayHeaderListener listener;
    /**
     * True while the title is shown on one line and the expand text reads 全文; onClick toggles it.
     */
    private boolean expanded = true;
    private boolean firstPlayback = true;
    /**
     * Pending gift notices, head first. loadGiftFlows and addGift fill it, and showNextGift drains
     * it.
     */
    private VideoGiftFlows giftFlows;

    public PlayHeaderView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_play_header, this, true);

        playBox = (ViewGroup) this.findViewById(R.id.play_box);
        playView = new ColorvPlayView(context);
        playBox.addView(playView);

        vipPendantView = (VipPendantHeaderView) this.findViewById(R.id.vip_header_view);
        vipIcon = (ImageView) this.findViewById(R.id.iv_vip);
        tagIcon = (ImageView) this.findViewById(R.id.iv_tag);
        userNameText = (TextView) this.findViewById(R.id.user_name);
        lottieView = (LottieAnimationView) this.findViewById(R.id.lottie_anim_view);
        videoTimeText = (TextView) this.findViewById(R.id.video_time);
        communicateText = (TextView) this.findViewById(R.id.communicate);
        videoNameText = (TextView) this.findViewById(R.id.video_name);

        followIcon = (ImageView) this.findViewById(R.id.follow);
        followIcon.setOnClickListener(this);
        privacyIcon = (ImageView) this.findViewById(R.id.privacy);
        topView = this.findViewById(R.id.top);

        expandText = (TextView) this.findViewById(R.id.tv_expand);
        expandText.setOnClickListener(this);
        contentDivider = this.findViewById(R.id.content_divider);

        foodCouponBox = this.findViewById(R.id.foodcoupon_box);
        foodCouponBox.setOnClickListener(this);
        this.findViewById(R.id.food_coupon_more).setOnClickListener(this);
        foodCouponCountText = (TextView) this.findViewById(R.id.food_coupon_count);
        foodCouponList = (BaseRecyclerView) this.findViewById(R.id.foodcoupons_list);
        foodCouponList.setOnClickListener(this);
        foodCouponList.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        foodCouponList.setUnifyListener(new FoodCouponUserAdapter());

        initGiftViews();
    }

    private void initGiftViews() {
        giftFlowBox = this.findViewById(R.id.gift_flow_box);
        giftUserIcon = (ImageView) this.findViewById(R.id.gift_user_icon);
        giftIcon = (ImageView) this.findViewById(R.id.gift_icon);
        giftNumBox = (LinearLayout) this.findViewById(R.id.gift_num_box);
    }

    public void setSlide(Slide slide) {
        this.slide = slide;
        // The player is set up only for the first slide; later calls rebind the texts and the gift
        // flow but keep the existing player. Its box width is the screen width less 17dp on each
        // side.
        if (playView.getSlide() == null) {
            playView.setBoxWidth(MyApplication.getScreenRect().width() - AppUtil.dp2px(17) * 2);
            playView.initPlayer(slide, this);
        }
        bindSlide();
        loadGiftFlows();
    }

    private void bindSlide() {
        topView.setVisibility(View.VISIBLE);

        vipPendantView.refreshUserUrl(slide.getUserIcon(), slide.pendant_path);
        vipPendantView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewUserDetailActivity.start(context, slide.getUserId());
            }
        });

        ImageLoader.loadImage(context, slide.stamp_url, 0, tagIcon);
        AppUtil.setVipLevel(vipIcon, slide.getUserVip());
        userNameText.setText(slide.getUserName());
        StateImageBinder.bindFollowImage(slide.getFollowState(), followIcon, slide.getUserId());
        // Any follow state other than 0 hides the follow button. The tag icon below is shown
        // exactly when the follow button is not visible.
        if (slide.getFollowState() != 0) {
            followIcon.setVisibility(GONE);
        }

        if (followIcon.getVisibility() == VISIBLE) {
            tagIcon.setVisibility(GONE);
        } else {
            tagIcon.setVisibility(VISIBLE);
        }

        videoNameText.setSingleLine(false);
        // Falls back to the slide's info text when its name is empty; getName must not return null
        // here.
        if (!slide.getName().equals("")) {
            videoNameText.setText(slide.getName());
        } else {
            videoNameText.setText(slide.getInfo());
        }
        // The title is first laid out on several lines so that, 50ms later, its line count is
        // known. A title that wraps to more than one line is collapsed to one line and gets the
        // expand text; otherwise the expand text is made invisible.
        MyApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoNameText.getLineCount() > 1) {
                    expandText.setVisibility(VISIBLE);
                    videoNameText.setSingleLine(true);
                } else {
                    expandText.setVisibility(View.INVISIBLE);
                }
                videoNameText.setVisibility(View.VISIBLE);
            }
        }, 50);

        videoTimeText.setText(TimeFormatter.getMySringTime(slide.getPublishedAt()));
        communicateText.setText(CountFormatter.format(slide.getPlayCount()) + "次播放");

        // When the slide lists coupon senders, the box takes the divider's place and the listener
        // is told of the change. The count is food coupons plus diamonds, so 120 coupons and 30
        // diamonds show as the formatted 150.
        if (ValidationUtils.isCollectionNotEmpty(slide.food_coupon_sender)) {
            foodCouponBox.setVisibility(View.VISIBLE);
            contentDivider.setVisibility(GONE);
            if (listener != null)
                listener.onContentChanged();
            foodCouponCountText.setText(CountFormatter.format(slide.food_coupon_count + slide.diamond_count));
            foodCouponList.getItemAdapter().setItems(slide.food_coupon_sender);
        }
    }

    public void updatePrivacyVisibility() {
        // The privacy icon appears only when the logged-in user owns the slide and the slide is
        // not yet published.
        if (ServerHandler.getCurrentUserId() != null && ServerHandler.getCurrentUserId().equals(slide.getUserId()) && !slide.getPublished()) {
            privacyIcon.setVisibility(VISIBLE);
        } else {
            privacyIcon.setVisibility(GONE);
        }
    }

    private void loadGiftFlows() {
        ApiClient.getInstance().getApiService().getGiftFlow(slide.getIdInServer()).enqueue(new Callback<BaseResponse<VideoGiftFlows>>() {
            @Override
            public void onResponse(Call<BaseResponse<VideoGiftFlows>> call, Response<BaseResponse<VideoGiftFlows>> response) {
                // Local notices still pending are kept in front of the fetched ones: with two
                // queued and five fetched, the queue becomes those two, then the five. A failed
                // request leaves the queue unchanged.
                if (response != null && response.body() != null && response.body().data != null) {
                    VideoGiftFlows data = response.body().data;
                    if (data.gifts == null) {
                        data.gifts = new LinkedList<>();
                    }
                    if (giftFlows != null && giftFlows.gifts != null) {
                        data.gifts.addAll(0, giftFlows.gifts);
                    }
                    giftFlows = data;
                    if (!giftAnimating) {
                        showNextGift();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<VideoGiftFlows>> call, Throwable t) {

            }
        });
    }

    /**
     * Puts the current user's just-sent gift at the head of the queue so it is the next notice
     * shown, then adds its value to the slide's totals.
     */
    public void addGift(VideoSendGiftDialog.VideoGiftItem item, int count) {
        VideoGiftFlow flow = new VideoGiftFlow();
        flow.gift_icon = item.icon;
        flow.user_icon = ServerHandler.getCurrentUser().getIconUrl();
        flow.number = count;

        if (giftFlows == null) {
            giftFlows = new VideoGiftFlows();
        }
        if (giftFlows.gifts == null) {
            giftFlows.gifts = new LinkedList<>();
        }
        giftFlows.gifts.add(0, flow);
        if (!giftAnimating) {
            showNextGift();
        }

        // price is parsed as an integer string. The diamond_gift kind adds to the diamond total
        // and every other kind adds to the food coupon total; price 10 sent 3 times adds 30.
        int price = Integer.parseInt(item.price);
        if (item.kind.equals("diamond_gift")) {
            slide.diamond_count += price * count;
        } else
            slide.food_coupon_count += price * count;
        foodCouponCountText.setText(CountFormatter.format(slide.food_coupon_count + slide.diamond_count));
    }

    /**
     * Shows the head of the queue, or marks that no notice is running when the queue is empty;
     * callers make sure giftFlows and its list exist. Each notice slides up 30dp over 300ms, stays
     * for 1200ms, fades out over 300ms and is hidden, and then this method runs again for the next
     * one.
     */
    private void showNextGift() {
        VideoGiftFlow flow = giftFlows.gifts.poll();
        // The flag is reset first so that an empty queue leaves it false, and the next addGift or
        // load restarts the chain.
        giftAnimating = false;
        if (flow != null) {
            giftAnimating = true;
            giftFlowBox.setVisibility(View.VISIBLE);
            giftFlowBox.setAlpha(1);
            ImageLoader.loadImage(context, flow.user_icon, R.mipmap.mine_unlogin, giftUserIcon);
            ImageLoader.loadImage(context, flow.gift_icon, R.drawable.live_gift_pic, giftIcon);
            giftNumBox.removeAllViews();
            // Each decimal digit of the count is drawn as a 10 by 13dp image named gift_count_
            // plus that digit, so 25 becomes gift_count_2 then gift_count_5. A name the resources
            // lack falls back to gift_count_0.
            String num = flow.number + "";
            for (int i = 0; i < num.length(); i++) {
                String s = num.substring(i, i + 1);
                int icon = MyApplication.getInstance().getResources().getIdentifier("gift_count_" + s, "drawable", "cn.galvivo");
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.dp2px(10), AppUtil.dp2px(13)));
                if (icon > 0)
                    imageView.setImageResource(icon);
                else
                    imageView.setImageResource(R.drawable.gift_count_0);
                giftNumBox.addView(imageView);
            }
            ValueAnimator anim = ValueAnimator.ofFloat(AppUtil.dp2px(30), 0);
            anim.setDuration(300);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    giftFlowBox.setTranslationY((float) animation.getAnimatedValue());
                }
            });
            anim.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    MyApplication.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    giftFlowBox.setAlpha((float) animation.getAnimatedValue());
                                }
                            });
                            anim.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    giftFlowBox.setVisibility(View.GONE);
                                    // Calling back from the end of the fade keeps notices strictly
                                    // one after another.
                                    showNextGift();
                                }
                            });
                            anim.setDuration(300);
                            anim.start();
                        }
                    }, 1200);
                }
            });
            anim.start();
        }
    }

    @Override
    public void onPlayStart() {
        if (listener != null)
            listener.onPlayStart();
        if (firstPlayback) {
            firstPlayback = false;
        }
    }

    @Override
    public void onPlayEnd() {
        if (listener != null)
            listener.onPlayEnd();
    }

    /**
     * When hiding, the player is detached before the listener hears of it. When showing, the
     * listener is told first, and the player is then re-added and its layout reset.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            playBox.removeView(playView);
        }
        if (listener != null)
            listener.onHiddenChanged(hidden);

        if (!hidden) {
            playBox.addView(playView);
            playView.videoPlayer.resetLayout();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_expand: {
                // Flipping the flag swaps between the one-line title with 全文 and the full title
                // with 收起. The listener is told because the title's height changes.
                expanded = !expanded;
                expandText.setSelected(!expanded);
                videoNameText.setSingleLine(expanded);
                expandText.setText(expanded ? "全文" : "收起");
                if (listener != null)
                    listener.onContentChanged();
                break;
            }
            case R.id.follow: {
                if (listener != null)
                    listener.onFollowClick();
                break;
            }
            case R.id.foodcoupon_box:
            case R.id.food_coupon_more:
            case R.id.foodcoupons_list: {
                // All three coupon views open the bean ranking page, and only when the slide has
                // its URL.
                if (ValidationUtils.isStringNotEmpty(slide.bean_rankings)) {
                    H5Activity.showActivity(context, slide.bean_rankings, true);
                }
                break;
            }
        }
    }

    /**
     * Rebinds the follow button from the slide's current state and hides it once followed; the tag
     * icon stays as bindSlide left it.
     */
    public void refreshFollowState() {
        StateImageBinder.bindFollowImage(slide.getFollowState(), followIcon, slide.getUserId());
        if (slide.getFollowState() != 0) {
            followIcon.setVisibility(GONE);
        }
    }

    /**
     * Plays the Lottie animation only if it is not already running. Listeners are cleared first so
     * repeated calls do not stack them, and the view is visible only between start and end or
     * cancel.
     */
    public void playLottieAnim() {
        if (lottieView != null && !lottieView.isAnimating()) {
            lottieView.removeAllAnimatorListeners();
            lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    lottieView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lottieView.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    lottieView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            lottieView.playAnimation();
        }
    }

    /**
     * Server payload for the gift flow; showNextGift uses its list as a queue.
     */
    public static class VideoGiftFlows implements BaseBean {
        public LinkedList<VideoGiftFlow> gifts;
    }

    /**
     * One notice: the gift and sender image URLs, and the count shown as digit images.
     */
    public static class VideoGiftFlow implements BaseBean {
        public String gift_icon;
        public String user_icon;
        public int number;
    }

    public void setListener(PlayHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Owner callbacks. Play start, play end and hidden changes come from the player; follow clicks
     * and content changes come from this header.
     */
    public interface PlayHeaderListener {
        void onPlayStart();

        void onPlayEnd();

        void onHiddenChanged(boolean hidden);

        void onFollowClick();

        void onContentChanged();
    }
}

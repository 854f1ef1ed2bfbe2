package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.community.VideoInteractionPresenter;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.util.CountFormatter;

/**
 * The first row of the newer video page (VideoPlayWithCommentActivity_B): the player, the work's
 * title and author, its like count and the gifts it got, and the buttons under the player (share
 * to WeChat friends or moments, full screen, more). The page hears what happens through Listener.
 */
public class VideoPlayerView extends LinearLayout implements View.OnClickListener, ColorvPlayView.PlayCallback {

    public interface Listener {
        void onPlayStart();

        void onPlayComplete();

        void onSourceChange(String path);

        void onEntryClick();

        void onViewReset();

        void doLike();

        void onMoreClick();

        void onFullScreenChange(boolean full);

        void onLandscapeChange(boolean on);
    }

    /** What the video page VideoPlayWithCommentActivity2 hears from the row: a share to a channel. */
    public interface PlayHeadListener {
        void onDoShare(int shareType);
    }

    public ColorvPlayView playView;
    public View shareFriendButton;
    public View shareMomentsButton;
    private final TextView titleText;
    private final TextView authorText;
    private final TextView privacyText;
    private final TextView likeText;
    private final TextView giftText;
    private final View moreButton;
    private Slide slide;
    private Listener listener;
    private PlayHeadListener playListener;

    public VideoPlayerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        playView = new ColorvPlayView(context);
        playView.setPlayCallback(this);
        int width = MyApplication.getScreenRect().width();
        addView(playView, new LayoutParams(LayoutParams.MATCH_PARENT, width > 0 ? width * 9 / 16 : 400));
        titleText = text(context, 17, Color.BLACK);
        authorText = text(context, 14, 0xFF1E6FD9);
        authorText.setOnClickListener(this);
        privacyText = text(context, 13, 0xFFE05050);
        privacyText.setVisibility(GONE);
        likeText = text(context, 13, Color.GRAY);
        giftText = text(context, 13, 0xFFD08A00);
        giftText.setVisibility(GONE);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        shareFriendButton = button(buttons, "微信好友");
        shareMomentsButton = button(buttons, "朋友圈");
        moreButton = button(buttons, "更多");
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setPadding(24, 8, 24, 8);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private TextView button(LinearLayout row, String label) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 16, 8, 16);
        view.setOnClickListener(this);
        row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPlayListener(PlayHeadListener playListener) {
        this.playListener = playListener;
    }

    /** Shows the work and plays it in the row's 16:9 player (VideoPlayWithCommentActivity2). */
    public void setSlideWithFixedSize(Slide slide) {
        setSlide(slide);
        if (listener == null && slide.getMp4Url() != null) {
            playView.setSource(slide.getMp4Url());
        }
    }

    /** Shows the work whose play goes on from the page before (its player is attached to playView). */
    public void setSlideContinue(Slide slide) {
        Listener held = listener;
        listener = null;
        setSlide(slide);
        listener = held;
    }

    /** A share to a channel asked for on the finish cover: the page shares. */
    public void onShareClick(int channel) {
        if (playListener != null) {
            playListener.onDoShare(channel);
        } else {
            share(channel);
        }
    }

    /** Play again, asked for on the finish cover. */
    public void onReplyClick() {
        replay();
    }

    public void showGiftAnimation(VideoSendGiftDialog.VideoGiftItem item, int num) {
        showGift(item, num);
    }

    /** Shows the work and plays it: the source goes to the page, which hands it to the player. */
    public void setSlide(Slide slide) {
        this.slide = slide;
        titleText.setText(slide.getName());
        authorText.setText(slide.getUserName());
        updateLikeState();
        updatePrivacyView();
        if (listener != null && slide.getMp4Url() != null) {
            listener.onSourceChange(slide.getMp4Url());
        }
    }

    /** The owner's private work carries its privacy text (set_privacy_text) over the player. */
    public void updatePrivacyView() {
        if (slide != null && slide.getPublished() != null && !slide.getPublished()
                && slide.set_privacy_text != null && slide.set_privacy_text.length() > 0) {
            privacyText.setText(slide.set_privacy_text);
            privacyText.setVisibility(VISIBLE);
        } else {
            privacyText.setVisibility(GONE);
        }
    }

    public void updateLikeState() {
        if (slide == null) return;
        Integer count = slide.getLikeCount();
        String state = Boolean.TRUE.equals(slide.getLiked()) ? "已赞" : "赞";
        likeText.setText(state + " " + CountFormatter.format(count == null ? 0 : count));
    }

    public void playLikeAnimation() {
        likeText.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                likeText.animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }

    /** A gift sent to the work: which and how many. */
    public void showGift(VideoSendGiftDialog.VideoGiftItem item, int num) {
        if (item == null) return;
        giftText.setText("送出 " + item.name + " x" + num);
        giftText.setVisibility(VISIBLE);
    }

    /** Plays the work again from the start. */
    public void refresh() {
        if (slide != null && listener != null && slide.getMp4Url() != null) {
            listener.onSourceChange(slide.getMp4Url());
            listener.onViewReset();
        }
    }

    public void replay() {
        if (listener == null && slide != null && slide.getMp4Url() != null) {
            playView.setSource(slide.getMp4Url());
            return;
        }
        refresh();
    }

    /** Shares the work to a channel (1 WeChat friends, 2 moments, 6 QQ, 7 Qzone). */
    public void share(int channel) {
        if (slide != null) {
            new VideoInteractionPresenter(null).shareVideo("" + slide.getIdInServer(), channel, getContext());
        }
    }

    @Override
    public void onPlayStart() {
        if (listener != null) listener.onPlayStart();
    }

    @Override
    public void onPlayEnd() {
        if (listener != null) listener.onPlayComplete();
    }

    @Override
    public void onClick(View v) {
        if (listener == null && playListener == null) return;
        if (v == authorText && listener != null) {
            listener.onEntryClick();
        } else if (v == shareFriendButton) {
            onShareClick(1);
        } else if (v == shareMomentsButton) {
            onShareClick(2);
        } else if (v == moreButton && listener != null) {
            listener.onMoreClick();
        }
    }
}

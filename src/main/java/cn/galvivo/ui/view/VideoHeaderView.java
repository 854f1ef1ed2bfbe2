package cn.galvivo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.galvivo.R;
import cn.galvivo.consts.Settings;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.util.CountFormatter;

/**
 * Head of a work's detail list: the player (Android's VideoView on the work's mp4), the title,
 * the author, the like count with who liked it, and a share entry. The player can go full screen
 * (back leaves it first) and can be shown in a floating box while the head is scrolled away.
 */
public class VideoHeaderView extends LinearLayout {

    public interface OnHeaderListener {
        void onLikeClick();

        void onLayoutChanged();
    }

    private Slide slide;
    private final boolean autoPlay;
    private final FrameLayout videoBox;
    private final VideoView videoView;
    private final TextView titleView;
    private final TextView userView;
    private final TextView likeView;
    private final TextView likersView;
    private final View shareView;
    private OnHeaderListener listener;
    private boolean fullScreen;
    private int lastHeight;

    /**
     * @param autoPlay play as soon as the work's video is known
     * @param visitor  opened by someone other than the owner (the owner sees no author line)
     */
    public VideoHeaderView(Context context, Slide slide, boolean showInfo, int position, boolean autoPlay, boolean visitor) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_video_header, this, true);
        this.autoPlay = autoPlay;
        videoBox = (FrameLayout) findViewById(R.id.header_video_box);
        videoView = (VideoView) findViewById(R.id.header_video);
        titleView = (TextView) findViewById(R.id.header_title);
        userView = (TextView) findViewById(R.id.header_user);
        userView.setVisibility(visitor ? VISIBLE : GONE);
        likeView = (TextView) findViewById(R.id.header_like);
        likersView = (TextView) findViewById(R.id.header_likers);
        shareView = findViewById(R.id.header_share);
        likeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLikeClick();
            }
        });
        shareView.setOnClickListener(v -> {
            RequestShareBody shareBody = new RequestShareBody();
            shareBody.id = "" + this.slide.getIdInServer();
            shareBody.kind = this.slide instanceof Album ? "album" : "video";
            shareBody.place = this.slide.getCatId();
            CommonShareActivity.Companion.start(getContext(), shareBody);
        });
        findViewById(R.id.header_full_screen).setOnClickListener(v -> setFullScreen(!fullScreen));
        setSlide(slide);
    }

    public void setIsShowShare(boolean show) {
        shareView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setListener(OnHeaderListener listener) {
        this.listener = listener;
    }

    public void setSlide(Slide slide) {
        this.slide = slide;
        titleView.setText(slide.getName());
        userView.setText(slide.getUserName() == null ? "" : getContext().getString(R.string.video_author, slide.getUserName()));
        refreshLikers();
        String url = slide.getMp4Url();
        if (url == null && slide.getMp4Path() != null) {
            url = Settings.getInstance().getCdnUrl() + slide.getMp4Path();
        }
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            if (autoPlay) {
                videoView.start();
            }
        }
    }

    /** Shows the like count and the first likers' names. */
    public void refreshLikers() {
        Integer count = slide.getLikeCount();
        likeView.setText(CountFormatter.format(count == null ? 0 : count));
        likeView.setSelected(Boolean.TRUE.equals(slide.getLiked()));
        StringBuilder names = new StringBuilder();
        if (slide.getLikers() != null) {
            for (User u : slide.getLikers()) {
                if (u != null && u.getName() != null && names.length() < 60) {
                    names.append(names.length() > 0 ? ", " : "").append(u.getName());
                }
            }
        }
        likersView.setText(names);
        likersView.setVisibility(names.length() > 0 ? VISIBLE : GONE);
    }

    /** Height of the player part, which scrolling must pass before the floating player shows. */
    public int getVideoOffHeight() {
        return videoBox.getHeight();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Moves the player into the floating box. */
    public void showFloat(RelativeLayout floatBox) {
        videoBox.removeView(videoView);
        floatBox.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the player back in the head. */
    public void hideFloat(RelativeLayout floatBox) {
        floatBox.removeView(videoView);
        videoBox.addView(videoView, 0);
    }

    /** True when the screen may close; in full screen a back only leaves full screen. */
    public boolean onBack() {
        if (fullScreen) {
            setFullScreen(false);
            return false;
        }
        return true;
    }

    private void setFullScreen(boolean on) {
        fullScreen = on;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(on ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getHeight() != lastHeight) {
            lastHeight = getHeight();
            if (listener != null) {
                listener.onLayoutChanged();
            }
        }
    }

    public void onResume() {
        if (autoPlay && videoView.getCurrentPosition() > 0) {
            videoView.start();
        }
    }

    public void onStop() {
        videoView.pause();
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}

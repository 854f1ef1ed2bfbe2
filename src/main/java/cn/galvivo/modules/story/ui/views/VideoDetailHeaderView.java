/*
 * Builds the header for a story's video detail screen. It inflates a layout, stores its child
 * views in public fields, and creates a ColorvPlayView that it adds to playContainer. setSlide
 * passes this view to the player as its PlayCallBack, so the orientation and full-screen callbacks
 * move that same player out of playContainer and back. A looping rotation animator is set up on
 * discImage, but nothing in this class starts it. The fields are public so the owning screen can
 * fill them and attach listeners.
 */
package cn.galvivo.modules.story.ui.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.ormlite.model.Slide;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VideoDetailHeaderView extends LinearLayout implements View.OnClickListener, ColorvPlayView.PlayCallBack {

    /**
     * Set by setSlide; onClick checks it for null.
     */
    public Slide slide;


    public ViewGroup playContainer;
    public ColorvPlayView playView;


    public View topPanel;
    public View bottomPanel;
    public View centerPanel;
    public ImageView coverImage;

    public ImageView discImage;
    public ImageView avatarImage;
    public TextView titleText;

    public TextView subtitleText;


    public TextView textView;

    public TextView durationText;
    public TextView authorText;
    public TextView countText;
    public ImageView actionImage;
    public TextView actionText;

    public LinearLayout actionLayout;

    public TextView hintText;

    // The header's views that the story work page (VideoDetailActivity) sets listeners on
    public View commentView, editView, likeView, followButton, userInfoView;

    public ObjectAnimator rotateAnimator;

    public Context context;

    public VideoDetailHeaderView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(2131559376, this, true);

        playContainer = findViewById(2131366711);
        // This one instance is added to playContainer here, and the callbacks below remove and
        // re-add it.
        playView = new ColorvPlayView(context, null, 0, true);
        playContainer.addView(playView);

        coverImage = findViewById(2131363607);
        topPanel = findViewById(2131363339);
        bottomPanel = findViewById(2131365580);
        centerPanel = findViewById(2131362722);
        discImage = findViewById(2131366628);
        avatarImage = findViewById(2131370484);
        titleText = findViewById(2131370496);
        subtitleText = findViewById(2131366714);
        textView = findViewById(R.id.text);

        durationText = findViewById(2131369528);
        authorText = findViewById(2131369705);
        countText = findViewById(2131369294);
        actionImage = findViewById(2131363666);
        actionText = findViewById(2131369493);
        actionLayout = findViewById(2131370479);
        hintText = findViewById(2131370309);
        commentView = findViewById(R.id.text_view_common_input_edit_comment);
        editView = findViewById(R.id.fl_more);
        likeView = findViewById(R.id.ll_btn_like);
        followButton = findViewById(R.id.text_follow);
        userInfoView = findViewById(R.id.ll_user_info);

        // One turn from 0 to 359 degrees every 3000 ms at constant speed, so the restart frame at
        // 0 does not repeat the final angle.
        rotateAnimator = ObjectAnimator.ofFloat(discImage, "rotation", 0, 359);
        rotateAnimator.setDuration(3000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        //无限次播放
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        //循环播放
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Each time the view is attached, this forces both the header and playView to MATCH_PARENT in
     * both dimensions, overriding whatever params inflation or the parent gave them.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams playLp = this.playView.getLayoutParams();
        playLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playLp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        this.playView.setLayoutParams(playLp);

    }

    /**
     * Both paths only report the click to the analytics tracker.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(slide == null){
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * In landscape the player is detached from playContainer; back in portrait it is re-added and
     * its videoPlayer layout is reset. Calls must alternate, because addView throws if the child
     * still has a parent, and removeView does nothing if it is already gone.
     */
    @Override
    public void onLandOrPortrait(boolean land) {
        if (land) {
            playContainer.removeView(playView);

        }
        if (!land) {
            playContainer.addView(playView);
            this.playView.videoPlayer.resetLayout();
        }
    }

    /**
     * Same detach and reattach as onLandOrPortrait, except that resetLayout runs in both
     * directions.
     */
    @Override
    public void onFullScreenOrNot(boolean full) {
        if (full)  {
            playContainer.removeView(playView);
        }
        if (!full) {
            playContainer.addView(playView);
        }
        this.playView.videoPlayer.resetLayout();
    }

    @Override
    public void onLandMoreClick() {

    }

    @Override
    public void onPlayStart() {

    }

    /**
     * End-of-playback handling is left to the player itself.
     */
    @Override
    public void onPlayComplete() {
        playView.handlePlayComplete();
    }

    /**
     * The slide field is replaced on every call, but the player is initialised only while
     * playView.getSlide() returns null, so later calls do not re-run initPlayer. The landscape
     * icon is hidden right after the first initialisation.
     */
    public void setSlide(Slide slide) {
        this.slide = slide;
        if(playView.getSlide() == null){
            playView.initPlayer(slide, this);


            playView.setShowLandIcon(false);
        }
    }
}

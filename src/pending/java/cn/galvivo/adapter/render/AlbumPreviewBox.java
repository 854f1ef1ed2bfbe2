/*
 * Hosts an OpenGL album preview with a play-button overlay and drives playback of the album held
 * in the shared slide cache. Start, reset and duration each fetch a fresh procedure for that album
 * from RenderAdapter.INS. Start hands the procedure to the view together with a RenderCallback.
 * The callback's progress events fade the slide player in and out, and its start and finish events
 * toggle the play button on the UI handler. Each state change is reported to an optional
 * PreviewBoxListener.
 */
package cn.galvivo.adapter.render;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.slide.player.SlidePlayer;

import com.galmelix.zhang.gles20.GLES20SurfaceAlbumView;
import com.galmelix.zhang.gles20.effect.Effect;
import com.galmelix.zhang.gles20.parent.Layer;
import com.galmelix.zhang.gles20.render.Renderer;
import com.galmelix.zhang.gles20.utils.CheckUtils;
import com.galmelix.zhang.gles20.utils.ProcedureUtils;

import java.util.List;

public class AlbumPreviewBox extends PreviewBoxView {

    public interface PreviewBoxListener {
        void onPreviewClick();

        void onPlayComplete();

        void onPlayResume();

        void onPlayPause();

        void onPlayReset();

        void onPlayStart();
    }

    private GLES20SurfaceAlbumView albumView;
    private SlideAlbumCache albumCache;
    /**
     * Read when rendering begins, to decide whether slideAnimator starts alongside the view;
     * startPlayback sets it true and resetToStart sets it false.
     */
    private boolean playing = false;
    private float progressOffset;
    private SlidePlayer slideAnimator;

    private PreviewBoxListener listener;

    public void setOnPreviewBoxLisener(PreviewBoxListener listener) {
        this.listener = listener;
    }

    public AlbumPreviewBox(Context context) {
        super(context);
    }

    public AlbumPreviewBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumPreviewBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        // initView also fills the inherited playButton and handler; the handler is bound to the
        // thread running initView, which the render callbacks later post to.
        LayoutInflater.from(context).inflate(R.layout.album_preview_box, this, true);
        albumView = (GLES20SurfaceAlbumView) findViewById(R.id.show_view);
        albumView.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        handler = new Handler();
        slideAnimator = new SlidePlayer();
        albumCache = SlideCache.INS().album();
    }

    @Override
    public void onClick(View v) {
        // If the view reports it is already playing, the button resumes it; otherwise it starts a
        // new run from frame 0.
        if (v == playButton) {
            if (albumView.isPlaying()) {
                resumePlayback();
            } else {
                startPlayback();
            }
        } else if (v == albumView) {
            // Tapping the preview pauses only a ready view, but the play button is shown and the
            // listener is told on every tap.
            if (albumView.isReady()) {
                pausePlayback();
            }
            playButton.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onPreviewClick();
            }
        }
    }

    public void startPlayback() {
        if (listener != null) {
            listener.onPlayStart();
        }
        Layer<?, ?> procedure = RenderAdapter.INS.getProcedure(albumCache, false);
        playProcedure(procedure, 0, true, 0);
    }

    private void playProcedure(Layer<?, ?> procedure, int frameIdx, boolean isPlaying, float offset) {
        // Stops any current run first so the new run does not overlap the old one. If the
        // procedure has no valid contents, nothing is applied, although the flags are still
        // updated.
        stopPlayback();
        playing = isPlaying;
        progressOffset = offset;
        if (CheckUtils.isValid(procedure.getContents())) {
            albumView.applyEffect(new RenderCallback(), procedure, frameIdx);
        }
    }

    public void resetToStart() {
        stopPlayback();
        if (listener != null) {
            listener.onPlayReset();
        }
        playing = false;
        progressOffset = 0;
        Layer<?, ?> procedure = RenderAdapter.INS.getProcedure(albumCache, false);
        // setSource is used here instead of applyEffect, so no RenderCallback is attached and the
        // slide player is not started.
        if (CheckUtils.isValid(procedure.getContents())) {
            albumView.setSource(procedure);
        }
    }

    private void pausePlayback() {
        if (listener != null) {
            listener.onPlayPause();
        }
        slideAnimator.pause();
        albumView.pause();
    }

    private void resumePlayback() {
        if (listener != null) {
            listener.onPlayResume();
        }
        playButton.setVisibility(GONE);
        slideAnimator.resume();
        albumView.resume();
    }

    public void stopPlayback() {
        slideAnimator.stop();
        albumView.stop();
    }

    public void redrawSurface() {
        albumView.fitAspectRatio();
    }

    public int getDuration() {
        Layer<?, ?> procedure = RenderAdapter.INS.getProcedure(albumCache, false);
        // Float.valueOf(...).intValue() truncates toward zero, so a duration of 12.9 becomes 12.
        return Float.valueOf(ProcedureUtils.INS.getDuration(procedure, 15)).intValue();
    }

    public class RenderCallback implements Effect<Renderer<?>> {

        private final int fadeInFrames = 15;
        private final int fadeOutFrames = 45;

        @Override
        public void onFinish() {
            slideAnimator.stop();
            // View changes are posted to the handler so they run on its thread, whichever thread
            // invokes the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onPlayComplete();
                    }
                }
            });
        }

        @Override
        public void onStart() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(GONE);
                    if (playing) {
                        slideAnimator.start();
                    }
                }
            });
        }

        @Override
        public void onFrame(List<Renderer<?>> renders, int source) {

        }

        @Override
        public void onProgress(int startFrame, int endFrame, int currFrame, int totalFrame) {
            // Fade in over the first frames and fade out over the last ones
            float alpha = 1.0f;
            // With 15 fade-in frames, 45 fade-out frames and totalFrame 300, frame 5 gives alpha
            // 5/15 ≈ 0.33 and frame 270 gives 30/45 ≈ 0.67, while frames 15 to 255 stay at 1. The
            // fade-in check runs first, so it wins where both ranges overlap on short runs.
            if (currFrame < fadeInFrames) {
                alpha = 1.0f * (currFrame * 1.0f / fadeInFrames);
            } else if (totalFrame - currFrame < fadeOutFrames) {
                alpha = 1.0f * ((totalFrame - currFrame) * 1.0f / fadeOutFrames);
            }
            slideAnimator.setFadeLevel(alpha);
        }
    }
}

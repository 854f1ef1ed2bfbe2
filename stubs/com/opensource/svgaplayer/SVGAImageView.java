// Stands in for SVGAPlayer-Android's SVGAImageView (com.opensource.svgaplayer, not served by the
// registries here): an ImageView that draws nothing of the animation. Starting it reports the
// animation finished on the main looper (the stand-in's entities have no frames).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private boolean animating;
    private int loops;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public int getLoops() {
        return loops;
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Starts the animation: it finishes at once. */
    public void startAnimation() {
        animating = true;
        main.post(() -> {
            if (!animating) return;
            animating = false;
            if (callback != null) callback.onFinished();
        });
    }

    /** Stops the animation, clearing the drawing when asked. */
    public void stopAnimation(boolean clear) {
        animating = false;
        if (clear) videoItem = null;
    }

    /** Stops the animation, clearing the drawing. */
    public void stopAnimation() {
        stopAnimation(true);
    }

    /** Pauses the animation: here it just stops, keeping the drawing. */
    public void pauseAnimation() {
        stopAnimation(false);
    }

    /** How many times the animation plays (0: forever); the stand-in's animations finish at once anyway. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    /** Stops the animation and clears its drawing. */
    public void clear() {
        stopAnimation(true);
    }
}

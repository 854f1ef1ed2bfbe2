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

    /** Starts the animation (the SDK's obfuscated startAnimation): it finishes at once. */
    public void t() {
        animating = true;
        main.post(() -> {
            if (!animating) return;
            animating = false;
            if (callback != null) callback.onFinished();
        });
    }

    /** Stops the animation (the SDK's obfuscated stopAnimation), clearing the drawing when asked. */
    public void x(boolean clear) {
        animating = false;
        if (clear) videoItem = null;
    }

    /** The SDK's startAnimation under its own name (the split-body picker's guide calls it so). */
    public void startAnimation() {
        t();
    }

    /** The SDK's stopAnimation under its own name. */
    public void stopAnimation(boolean clear) {
        x(clear);
    }

    /** Stops the animation, clearing the drawing (the SDK's obfuscated stopAnimation()). */
    public void w() {
        x(true);
    }

    /** Whether it is animating (the SDK's obfuscated isAnimating()). */
    public boolean k() {
        return isAnimating();
    }

    /** Pauses the animation (the SDK's obfuscated pauseAnimation()): here it just stops, keeping the drawing. */
    public void p() {
        x(false);
    }

    /** How many times the animation plays (0: forever); the stand-in's animations finish at once anyway. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    /** Stops the animation and clears its drawing (the SDK's obfuscated clear()). */
    public void h() {
        x(true);
    }
}

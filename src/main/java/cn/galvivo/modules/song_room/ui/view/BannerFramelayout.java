/*
 * Cycles picture URLs through one full-size, centre-cropped ImageView. setData loads the list and
 * shows its first picture. The nextImage runnable, posted on the main looper, then advances index
 * and reposts itself every INTERVAL_MS. stop and detaching cancel that chain, and reset also
 * empties the list and the image.
 */
package cn.galvivo.modules.song_room.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

/**
 * The song room's background banner behind a singer's seat: the singer's connect backgrounds
 * (ConnectBG photos) shown one after another. setData starts the show, stop holds the current
 * picture, reset stops and clears it.
 */
public class BannerFramelayout extends FrameLayout {

    /** How long each picture stays before the next one. */
    public static final long INTERVAL_MS = 5000L;

    public final List<String> images = new ArrayList<>();
    public final ImageView imageView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The position in images of the picture shown; setData, reset and the wrap in nextImage keep
     * it below images.size().
     */
    public int index;

    public final Runnable nextImage = new Runnable() {
        @Override
        public void run() {
            if (images.isEmpty()) {
                return;
            }
            // Wraps to the start: with three pictures, index 2 becomes (2 + 1) % 3 = 0.
            index = (index + 1) % images.size();
            showCurrent();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BannerFramelayout(Context context) {
        this(context, null);
    }

    public BannerFramelayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerFramelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<String> data) {
        // Any pending step is removed first, so only one repost chain runs after a new list.
        handler.removeCallbacks(nextImage);
        images.clear();
        if (data != null) {
            images.addAll(data);
        }
        index = 0;
        if (images.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }
        showCurrent();
        // A single picture just stays; the cycle starts only for two or more.
        if (images.size() > 1) {
            handler.postDelayed(nextImage, INTERVAL_MS);
        }
    }

    public void stop() {
        handler.removeCallbacks(nextImage);
    }

    public void reset() {
        stop();
        images.clear();
        index = 0;
        imageView.setImageDrawable(null);
    }

    /**
     * Needs a non-empty list and an index in range; callers reach it only after checking.
     */
    public final void showCurrent() {
        ImageLoader.loadImage(getContext(), images.get(index), 0, imageView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing here restarts the cycle on reattach; a later setData does.
        stop();
    }
}

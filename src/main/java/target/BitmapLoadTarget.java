package target;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import transition.ImageTransition;

/**
 * A Glide target that hands the loaded image (a bitmap or a drawable) to the live and KTV rooms'
 * code: ImageLoader.loadBitmapWithOptions / loadDrawableWithOptions load into it.
 */
public abstract class BitmapLoadTarget<R> extends CustomTarget<R> {

    /** The loaded image, with Glide's transition (null when Glide gave none). */
    public abstract void onResourceReady(@NonNull R resource, @Nullable ImageTransition<? super R> transition);

    @Override
    public final void onResourceReady(@NonNull R resource, @Nullable final Transition<? super R> transition) {
        ImageTransition<? super R> imageTransition = null;
        if (transition != null) {
            imageTransition = (ImageTransition<R>) transition::transition;
        }
        onResourceReady(resource, imageTransition);
    }

    /** The image is no longer shown; nothing to release unless a subclass holds it. */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}

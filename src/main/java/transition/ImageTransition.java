package transition;

import com.bumptech.glide.request.transition.Transition;

/**
 * The transition handed to a BitmapLoadTarget with the loaded image: Glide's transition under
 * the name the live and KTV rooms use. No file holds this type; written from its callers.
 */
public interface ImageTransition<R> extends Transition<R> {
}

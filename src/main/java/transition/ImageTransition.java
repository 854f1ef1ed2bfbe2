package transition;

import com.bumptech.glide.request.transition.Transition;

/**
 * The transition handed to a BitmapLoadTarget with the loaded image: Glide's transition under
 * the name the live and KTV rooms use.
 */
public interface ImageTransition<R> extends Transition<R> {
}

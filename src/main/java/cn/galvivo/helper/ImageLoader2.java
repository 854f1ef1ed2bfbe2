package cn.galvivo.helper;

import android.widget.ImageView;

/**
 * The app's picture loading through ImageLoader.displayImage (a local copy under
 * PathConsts.BASE_DIR, else from the CDN).
 */
public class ImageLoader2 {

    /**
     * Shows defaultRes (when given) at once, then the picture at path (a cloud key or a URL);
     * reload fetches it again even when a local copy is kept.
     */
    public static void displayImage(ImageView view, String path, String etag, Integer defaultRes, boolean reload) {
        if (defaultRes != null) {
            view.setImageResource(defaultRes);
        }
        ImageLoader.displayImage(view, path, etag, null, reload);
    }

    /** The older screens' name for displayImage (CommentListActivity's avatars). */
    public static void load(ImageView view, String path, String etag, Integer defaultRes, boolean reload) {
        displayImage(view, path, etag, defaultRes, reload);
    }

    /** The older screens' other name for displayImage (VoteActivity's work logos). */
    public static void loadImage(ImageView view, String path, String etag, Integer defaultRes, boolean reload) {
        displayImage(view, path, etag, defaultRes, reload);
    }

    /**
     * The post bar screens start the loading with their screen (threads: how many at once) and
     * stop it when they leave; ImageLoader loads each picture as it is asked for and keeps no
     * queue, so there is nothing to start or stop.
     */
    public static void start(int threads) {
    }

    public static void stop() {
    }
}

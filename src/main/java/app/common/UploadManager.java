package app.common;

import android.content.Context;

/**
 * The size, in dp, a custom splash adapter asks its ad network for: the screen's width.
 */
public class UploadManager {

    public static int getAdSize(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }
}

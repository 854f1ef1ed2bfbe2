package gif;

import android.graphics.Bitmap;

/**
 * One frame of a GIF read by GifFrameSource: its image and how long it shows (ms).
 */
public class GifFrame {
    public Bitmap image;
    public int delay;

    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}

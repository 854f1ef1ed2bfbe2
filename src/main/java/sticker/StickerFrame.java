/*
 * One frame to draw: a bitmap and its integer x and y position.
 */
package sticker;

import android.graphics.Bitmap;

public interface StickerFrame {
    Bitmap getBitmap();

    int getX();

    int getY();
}

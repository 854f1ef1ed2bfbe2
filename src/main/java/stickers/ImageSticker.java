package stickers;

import android.graphics.drawable.Drawable;

/**
 * Written for the split-body editor: a pasted sticker (one of the sticker list's images), known
 * by the list's sticker id.
 */
public class ImageSticker extends BaseSticker {
    private final Drawable drawable;
    private int stickerId;

    public ImageSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }
}

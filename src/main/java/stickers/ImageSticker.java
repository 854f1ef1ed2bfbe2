package stickers;

import android.graphics.drawable.Drawable;

/**
 * A sticker pasted in the split-body editor (one of the sticker list's images), known by the
 * list's sticker id.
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

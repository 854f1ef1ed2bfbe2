/*
 * Mutable builder: callers set the public fields, then build fills any unset ones with defaults
 * and returns a Sticker.
 */
package sticker;

import android.content.Context;

import androidx.annotation.DrawableRes;

public class StickerBuilder {

    @DrawableRes
    public int[] frames;

    @DrawableRes
    public int[] icons;

    @DrawableRes
    public int[] textures;

    public String[] texts;

    public int size;

    public float padding;

    public Context context;

    public StickerBuilder(Context context) {
        this.context = context;
    }

    public StickerConfig build() {
        if (size == 0) {
            size = 32;
        }

        if (frames == null || frames.length == 0) {
            frames = new int[]{2131234984};
        }

        // The default texts apply only when neither textures nor texts were given.
        if (textures == null && texts == null) {
            texts = new String[]{"鼓励!", "加油!!", "太棒了!!!"};
        }

        // Any padding below 24, including the unset 0, is replaced by a dimension resource's
        // value.
        if (padding < 24) {
            padding = context.getResources().getDimension(2131166223);
        }

        return new Sticker(context, size, frames, icons, textures, texts, padding);
    }

}

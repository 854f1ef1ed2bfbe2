/*
 * Holds a sticker's drawable resource arrays, text templates, padding and colours, plus an LRU
 * bitmap cache keyed by integer and sized by the size argument.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.DrawableRes;

public class Sticker implements StickerConfig {
    @DrawableRes
    public int[] frameRes;
    @DrawableRes
    public int[] iconRes;
    @DrawableRes
    public int[] textureRes;
    public String[] textTemplates;

    public Context context;

    public float padding;

    public int color = 0x70000000;

    public int shadowColor = 0x80000000;

    public LruCache<Integer, Bitmap> bitmapCache;

    public Sticker(Context context, int size, @DrawableRes int[] frameRes, @DrawableRes int[] iconRes, @DrawableRes int[] textureRes, String[] textTemplates, float padding) {
        // sizeOf is not overridden, so LruCache counts entries and size is the maximum number of
        // cached bitmaps.
        bitmapCache = new LruCache<Integer, Bitmap>(size);
        this.frameRes = frameRes;
        this.iconRes = iconRes;
        this.textureRes = textureRes;
        this.textTemplates = textTemplates;
        this.context = context;
        this.padding = padding;
    }
}

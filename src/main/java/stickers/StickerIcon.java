/*
 * Holds the drawable, the corner it belongs to, its touch action, and the position where the
 * owning view placed it. draw and contains both work around that centre with the same radius, so
 * setPosition has to be called before either gives a useful answer. Until then the centre is at
 * 0,0.
 */
package stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import cn.galvivo.view.sticker.StickerIconEvent;

/**
 * A button of the split-body editor drawn at one corner of the chosen sticker
 * (gravity 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) and what a touch on it does.
 */
public class StickerIcon {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;
    private float x;
    private float y;
    /**
     * Half the icon's side in pixels, used both for drawing and for hit tests.
     */
    private float radius = 30f;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean contains(float px, float py) {
        float dx = px - x;
        float dy = py - y;
        // The hit area is a circle with a squared radius of 30 × 30 × 1.5 = 1350, about 36.7
        // pixels, so it reaches slightly beyond the drawn icon.
        return dx * dx + dy * dy <= radius * radius * 1.5f;
    }

    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // The bounds are set again on every draw, so the icon follows the latest setPosition. The
        // edges are truncated to int, which makes the square 60 pixels wide.
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }
}

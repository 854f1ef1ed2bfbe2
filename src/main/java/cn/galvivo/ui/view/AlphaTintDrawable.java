/*
 * Wraps another drawable and draws it at this drawable's bounds. Its alpha is scaled by a factor
 * and a colour filter is set on the wrapped drawable. Sizes come from the wrapped drawable, and
 * the result always reports itself as translucent.
 */
package cn.galvivo.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable drawn through another at a fraction of its alpha and with a colour filter
 * (GroupManagerSettingListActivity's add icon).
 */
public class AlphaTintDrawable extends Drawable {
    private final Drawable drawable;
    private float alphaFactor = 1f;

    public AlphaTintDrawable(Drawable drawable) {
        // mutate gives this wrapper its own state, so alpha and filter changes do not reach other
        // drawables that share the same resource.
        this.drawable = drawable.mutate();
        // A drawable with no intrinsic size reports -1; clamping turns that into 0 so the starting
        // bounds are never negative.
        setBounds(0, 0, Math.max(drawable.getIntrinsicWidth(), 0), Math.max(drawable.getIntrinsicHeight(), 0));
    }

    public void setAlphaFactor(float alphaFactor) {
        this.alphaFactor = alphaFactor;
        // For example, a factor of 0.5 gives round(127.5) = 128. Any alpha set earlier through
        // setAlpha is replaced.
        drawable.setAlpha(Math.round(255 * alphaFactor));
    }

    public void setTintFilter(ColorFilter filter) {
        drawable.setColorFilter(filter);
    }

    @Override
    public void draw(Canvas canvas) {
        // The wrapped drawable's bounds are copied on every draw, so changes to this drawable's
        // bounds are always followed.
        drawable.setBounds(getBounds());
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // The incoming alpha is scaled by the factor; for example, 200 at a factor of 0.5 draws at
        // 100.
        drawable.setAlpha(Math.round(alpha * alphaFactor));
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }
}

// Stand-in for androidx.media3 effect.DrawableOverlay (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the drawable and settings it is given.
package androidx.media3.effect;

import android.graphics.drawable.Drawable;

public class DrawableOverlay extends TextureOverlay {
    public final Drawable drawable;
    private final OverlaySettings overlaySettings;

    private DrawableOverlay(Drawable drawable, OverlaySettings overlaySettings) {
        this.drawable = drawable;
        this.overlaySettings = overlaySettings;
    }

    public static DrawableOverlay createStaticDrawableOverlay(Drawable drawable, OverlaySettings overlaySettings) {
        return new DrawableOverlay(drawable, overlaySettings);
    }

    @Override
    public OverlaySettings getOverlaySettings(long presentationTimeUs) {
        return overlaySettings;
    }
}

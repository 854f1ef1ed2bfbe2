// Stand-in for androidx.media3 effect.TextureOverlay (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). An overlay drawn over each frame, with its settings per frame.
package androidx.media3.effect;

public abstract class TextureOverlay {
    public OverlaySettings getOverlaySettings(long presentationTimeUs) {
        return new OverlaySettings.Builder().build();
    }
}

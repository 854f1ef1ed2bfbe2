// Stand-in for androidx.media3 effect.OverlayEffect (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the overlays it is given.
package androidx.media3.effect;

import androidx.media3.common.Effect;

import java.util.List;

public final class OverlayEffect implements Effect {
    public final List<TextureOverlay> overlays;

    public OverlayEffect(List<TextureOverlay> textureOverlays) {
        this.overlays = textureOverlays;
    }
}

// Stand-in for androidx.media3 effect.Contrast (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the contrast it is given.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class Contrast implements Effect {
    public final float contrast;

    public Contrast(float contrast) {
        this.contrast = contrast;
    }
}

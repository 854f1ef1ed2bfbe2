// Stand-in for androidx.media3 effect.RgbMatrix (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). A per-frame colour matrix.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public interface RgbMatrix extends Effect {
    float[] getMatrix(long presentationTimeUs, boolean useHdr);
}

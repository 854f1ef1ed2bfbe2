// Stand-in for androidx.media3 effect.GlMatrixTransformation (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). A per-frame 4x4 matrix.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public interface GlMatrixTransformation extends Effect {
    float[] getGlMatrixArray(long presentationTimeUs);
}

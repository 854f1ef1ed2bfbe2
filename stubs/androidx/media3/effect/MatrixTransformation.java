// Stand-in for androidx.media3 effect.MatrixTransformation (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). A per-frame 3x3 matrix.
package androidx.media3.effect;

import android.graphics.Matrix;

public interface MatrixTransformation extends GlMatrixTransformation {
    Matrix getMatrix(long presentationTimeUs);

    @Override
    default float[] getGlMatrixArray(long presentationTimeUs) {
        float[] values = new float[9];
        getMatrix(presentationTimeUs).getValues(values);
        return values;
    }
}

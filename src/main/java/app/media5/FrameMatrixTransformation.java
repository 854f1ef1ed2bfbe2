/*
 * Media3 matrix effect that asks Transforms.orbitMatrix for the matrix at each frame's
 * presentation time.
 */
package app.media5;

import android.graphics.Matrix;

import androidx.media3.effect.MatrixTransformation;

public final class FrameMatrixTransformation implements MatrixTransformation {
    @Override
    public Matrix getMatrix(long presentationTimeUs) {
        return Transforms.orbitMatrix(presentationTimeUs);
    }
}

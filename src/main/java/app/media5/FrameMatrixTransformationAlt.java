/*
 * Media3 matrix effect that asks Transforms.scaleMatrix for the matrix at each frame's
 * presentation time.
 */
package app.media5;

import android.graphics.Matrix;

import androidx.media3.effect.MatrixTransformation;

public final class FrameMatrixTransformationAlt implements MatrixTransformation {
    @Override
    public Matrix getMatrix(long presentationTimeUs) {
        return Transforms.scaleMatrix(presentationTimeUs);
    }
}

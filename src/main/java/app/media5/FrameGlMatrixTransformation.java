/*
 * Media3 GL matrix effect that hands each frame's timestamp to Transforms.glMatrix.
 */
package app.media5;

import androidx.media3.effect.GlMatrixTransformation;

public final class FrameGlMatrixTransformation implements GlMatrixTransformation {
    @Override
    public float[] getGlMatrixArray(long timeUs) {
        return Transforms.glMatrix(timeUs);
    }
}

/*
 * Wraps a fixed 4x4 color matrix as an RgbMatrix. Every frame gets the same stored array, whatever
 * its timestamp or HDR flag.
 */
package app.media5;

import androidx.media3.effect.RgbMatrix;

public final class RgbMatrixFilter implements RgbMatrix {
  public final float[] matrix;

  public RgbMatrixFilter(float[] matrix) {
    this.matrix = matrix;
  }

  @Override
  public final float[] getMatrix(long presentationTimeUs, boolean useHdr) {
    return Media3Transcoder.frameMatrix(matrix, presentationTimeUs, useHdr);
  }
}

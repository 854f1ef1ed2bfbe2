/*
 * Supplies frame transformation matrices computed only from each frame's presentation time in
 * microseconds.
 */
package app.media5;

import android.graphics.Matrix;

import androidx.media3.common.util.Util;
import androidx.media3.effect.GlMatrixTransformation;
import androidx.media3.effect.MatrixTransformation;

public class Transforms {

  public static Matrix computeScaleMatrix(long presentationTimeUs) {
    Matrix postScale = new Matrix();
    // The scale grows linearly from 0 at the start to full size at half a second, then stays at 1.
    // For example, 250,000 µs gives 0.5.
    float scale = Math.min(1f, presentationTimeUs / 1_000_000f * 2f);
    postScale.postScale(scale, scale);
    return postScale;
  }

  public static Matrix computeOrbitMatrix(long presentationTimeUs) {
    // One full turn every 1.5 seconds. At 375,000 µs the angle is π/2, so the offset is (0, 0.5),
    // which the later scale doubles to (0, 1).
    double angle = 2L * presentationTimeUs * Math.PI / 1_500_000;
    float x = ((float) Math.cos(angle)) * 0.5f;
    float y = ((float) Math.sin(angle)) * 0.5f;
    Matrix postScale = new Matrix();
    postScale.postTranslate(x, y);
    postScale.postScale(2, 2);
    return postScale;
  }

  public static MatrixTransformation createScaleTransformation() {
    return new FrameMatrixTransformationAlt();
  }

  public static GlMatrixTransformation createRotateTransformation() {
    return new FrameGlMatrixTransformation();
  }

  public static MatrixTransformation createOrbitTransformation() {
    return new FrameMatrixTransformation();
  }

  public static float[] computeGlMatrix(long presentationTimeUs) {
    float[] mvpMatrix = new float[16];
    float near = 3;
    android.opengl.Matrix.frustumM(mvpMatrix, 0, -1, 1, -1, 1, near, 5);
    // Places the frame at depth 4, midway between the near plane at 3 and the far plane at 5. The
    // rotation then turns it about the y axis by one degree per 10 ms.
    android.opengl.Matrix.translateM(mvpMatrix, 0, 0, 0, -(near + 1));
    android.opengl.Matrix.rotateM(mvpMatrix, 0, Util.usToMs(presentationTimeUs) / 10f, 0f, 1f, 0f);
    return mvpMatrix;
  }

  public static Matrix scaleMatrix(long presentationTimeUs) {
    return computeScaleMatrix(presentationTimeUs);
  }

  public static Matrix orbitMatrix(long presentationTimeUs) {
    return computeOrbitMatrix(presentationTimeUs);
  }

  public static float[] glMatrix(long presentationTimeUs) {
    return computeGlMatrix(presentationTimeUs);
  }
}

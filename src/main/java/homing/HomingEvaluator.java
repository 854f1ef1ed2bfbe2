/*
 * Animates between two ImgHoming states by linear interpolation of x, y, scale and rotate.
 */
package homing;

import android.animation.TypeEvaluator;

public class HomingEvaluator implements TypeEvaluator<ImgHoming> {
    /**
     * Every evaluate call returns this same instance, so a kept result must be copied before the
     * next frame; fraction 0.5 from x 0 to 100 gives x 50.
     */
    public ImgHoming cached;

    @Override
    public ImgHoming evaluate(float fraction, ImgHoming start, ImgHoming end) {
        float newX = start.x + ((end.x - start.x) * fraction);
        float newY = start.y + ((end.y - start.y) * fraction);
        float newScale = start.scale + ((end.scale - start.scale) * fraction);
        float newRotate = start.rotate + ((end.rotate - start.rotate) * fraction);
        ImgHoming imgHoming = this.cached;
        if (imgHoming == null) {
            this.cached = new ImgHoming(newX, newY, newScale, newRotate);
        } else {
            imgHoming.setAll(newX, newY, newScale, newRotate);
        }
        return this.cached;
    }
}

// Stand-in for androidx.media3 effect.ScaleAndRotateTransformation (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the scale and rotation it is given.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class ScaleAndRotateTransformation implements Effect {
    public final float scaleX;
    public final float scaleY;
    public final float rotationDegrees;

    private ScaleAndRotateTransformation(float scaleX, float scaleY, float rotationDegrees) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotationDegrees = rotationDegrees;
    }

    public static final class Builder {
        private float scaleX = 1;
        private float scaleY = 1;
        private float rotationDegrees;

        public Builder setScale(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            return this;
        }

        public Builder setRotationDegrees(float rotationDegrees) {
            this.rotationDegrees = rotationDegrees;
            return this;
        }

        public ScaleAndRotateTransformation build() {
            return new ScaleAndRotateTransformation(scaleX, scaleY, rotationDegrees);
        }
    }
}

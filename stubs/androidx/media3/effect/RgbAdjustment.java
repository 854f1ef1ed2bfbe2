// Stand-in for androidx.media3 effect.RgbAdjustment (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the channel scales it is given.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class RgbAdjustment implements Effect {
    public final float redScale;
    public final float greenScale;
    public final float blueScale;

    private RgbAdjustment(float redScale, float greenScale, float blueScale) {
        this.redScale = redScale;
        this.greenScale = greenScale;
        this.blueScale = blueScale;
    }

    public static final class Builder {
        private float redScale = 1;
        private float greenScale = 1;
        private float blueScale = 1;

        public Builder setRedScale(float redScale) {
            this.redScale = redScale;
            return this;
        }

        public Builder setGreenScale(float greenScale) {
            this.greenScale = greenScale;
            return this;
        }

        public Builder setBlueScale(float blueScale) {
            this.blueScale = blueScale;
            return this;
        }

        public RgbAdjustment build() {
            return new RgbAdjustment(redScale, greenScale, blueScale);
        }
    }
}

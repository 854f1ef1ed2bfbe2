// Stand-in for androidx.media3 effect.HslAdjustment (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the hue, saturation and lightness shifts it is given.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class HslAdjustment implements Effect {
    public final float hueAdjustmentDegrees;
    public final float saturationAdjustment;
    public final float lightnessAdjustment;

    private HslAdjustment(float hue, float saturation, float lightness) {
        this.hueAdjustmentDegrees = hue;
        this.saturationAdjustment = saturation;
        this.lightnessAdjustment = lightness;
    }

    public static final class Builder {
        private float hue;
        private float saturation;
        private float lightness;

        public Builder adjustHue(float hueAdjustmentDegrees) {
            this.hue = hueAdjustmentDegrees;
            return this;
        }

        public Builder adjustSaturation(float saturationAdjustment) {
            this.saturation = saturationAdjustment;
            return this;
        }

        public Builder adjustLightness(float lightnessAdjustment) {
            this.lightness = lightnessAdjustment;
            return this;
        }

        public HslAdjustment build() {
            return new HslAdjustment(hue, saturation, lightness);
        }
    }
}

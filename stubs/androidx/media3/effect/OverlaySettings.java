// Stand-in for androidx.media3 effect.OverlaySettings (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds an overlay's anchor, matrix and alpha.
package androidx.media3.effect;

public final class OverlaySettings {
    public final float anchorX;
    public final float anchorY;
    public final float[] matrix;
    public final float alpha;

    private OverlaySettings(float anchorX, float anchorY, float[] matrix, float alpha) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.matrix = matrix;
        this.alpha = alpha;
    }

    public static final class Builder {
        private float anchorX;
        private float anchorY;
        private float[] matrix;
        private float alpha = 1f;

        public Builder setAnchor(float x, float y) {
            this.anchorX = x;
            this.anchorY = y;
            return this;
        }

        public Builder setMatrix(float[] matrix) {
            this.matrix = matrix;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public OverlaySettings build() {
            return new OverlaySettings(anchorX, anchorY, matrix, alpha);
        }
    }
}

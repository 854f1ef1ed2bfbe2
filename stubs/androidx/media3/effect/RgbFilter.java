// Stand-in for androidx.media3 effect.RgbFilter (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). The grey and inverted colour matrices.
package androidx.media3.effect;

public final class RgbFilter implements RgbMatrix {
    private final float[] matrix;

    private RgbFilter(float[] matrix) {
        this.matrix = matrix;
    }

    public static RgbFilter createGrayscaleFilter() {
        return new RgbFilter(new float[] {
            0.2126f, 0.2126f, 0.2126f, 0,
            0.7152f, 0.7152f, 0.7152f, 0,
            0.0722f, 0.0722f, 0.0722f, 0,
            0, 0, 0, 1});
    }

    public static RgbFilter createInvertedFilter() {
        return new RgbFilter(new float[] {
            -1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, -1, 0,
            1, 1, 1, 1});
    }

    @Override
    public float[] getMatrix(long presentationTimeUs, boolean useHdr) {
        return matrix;
    }
}

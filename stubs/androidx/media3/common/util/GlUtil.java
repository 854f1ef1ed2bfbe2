// Stand-in for androidx.media3 common.util.GlUtil (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Only the identity matrix the overlays start from.
package androidx.media3.common.util;

public final class GlUtil {
    private GlUtil() {
    }

    public static float[] create4x4IdentityMatrix() {
        float[] matrix = new float[16];
        android.opengl.Matrix.setIdentityM(matrix, 0);
        return matrix;
    }
}

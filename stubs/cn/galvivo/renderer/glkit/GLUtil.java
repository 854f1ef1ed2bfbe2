// Stands in for the project renderer's GL helpers (cn.galvivo.renderer.glkit.GLUtil): no GL here, so each does nothing.
package cn.galvivo.renderer.glkit;

public class GLUtil {
    public static void clearColor(int color) {
    }

    public static void clear() {
    }

    public static void enableBlend() {
    }
}

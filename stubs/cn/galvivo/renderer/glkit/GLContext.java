// Stands in for the project renderer's GL context (cn.galvivo.renderer.glkit.GLContext), part of the native
// render engine this host lacks: it keeps the surface it is given and which context is current; no GL
// work is done.
package cn.galvivo.renderer.glkit;

import android.graphics.SurfaceTexture;

public class GLContext {
    private static GLContext current;
    private SurfaceTexture surface;
    protected int width = 1;
    protected int height = 1;

    public static void setCurrent(GLContext context) {
        current = context;
    }

    public void makeCurrent() {
        current = this;
    }

    public void attachSurface(SurfaceTexture surface) {
        this.surface = surface;
    }

    public void detachSurface() {
        surface = null;
    }

    public void destroySurface() {
        surface = null;
    }
}

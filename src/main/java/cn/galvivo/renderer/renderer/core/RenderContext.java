/*
 * Native render context that AlbumRenderContext and FilmRenderContext both extend. It exposes
 * render and output sizes, ratio, frame rate, its ArgumentSet and an error flag. It also has calls
 * for text characters and atlas, the render strategy, and a framebuffer pool.
 */
package cn.galvivo.renderer.renderer.core;

import cn.galvivo.renderer.library.ucontext.Context;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;

public class RenderContext extends Context {
    public native int getRenderWidth();
    public native int getRenderHeight();
    public native ArgumentSet getArgumentSet();
    public native void clearChars();
    public native void updateTextAtlas();
    /**
     * Create and clear come as a pair for the render strategy.
     */
    public native void createRenderStrategy();
    public native void clearRenderStrategy();
    public native int getOutputWidth();
    public native int getOutputHeight();
    public native double getRatio();
    public native double getFrameRate();
    public native boolean hasError();
    public native void setHasError(boolean hasError);
    public native String getVersion();
    /**
     * Paired with releaseThreadLocalFramebufferPool below.
     */
    public native void createThreadLocalFramebufferPool();
    public native void releaseThreadLocalFramebufferPool();
}

package cn.galvivo.renderer.android;

import cn.galvivo.renderer.renderer.core.RenderContext;
import cn.galvivo.renderer.renderer.core.RendererWorkThread;

/**
 * Work thread that draws onto an Android on-screen drawable.
 */
public class AndroidRendererWorkThread extends RendererWorkThread {

    @Override
    public native AndroidRendererWorkThread init(RenderContext context, String name);

    public native void setSurface(AndroidGLDrawable drawable);
}

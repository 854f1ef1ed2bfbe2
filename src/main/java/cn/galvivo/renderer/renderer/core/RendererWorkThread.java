/*
 * Native worker thread bound to a RenderContext and a name. start, stop, restart and exit control
 * it, post and run hand it a Runnable, and getWorkCount and clear act on its work.
 */
package cn.galvivo.renderer.renderer.core;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class RendererWorkThread extends NativeObject {
    public native RendererWorkThread init(RenderContext context, String name);
    public native void start();
    public native void stop();
    public native void restart();
    public native int getWorkCount();
    public native void clear();
    public native void post(Runnable runnable);
    public native void run(Runnable runnable);
    public native void exit();
}

/*
 * Wraps a native context with a static current-context slot, read through getCurrentContext and
 * written through setCurrentContext. An instance can be bound to an AndroidSurface and marked
 * recordable, made current, and asked to swap buffers, which returns a boolean. destroy and the
 * two thread-release calls end its use.
 */
package cn.galvivo.renderer.library.ucontext;

import cn.galvivo.renderer.library.ecgl.AndroidSurface;
import cn.galvivo.renderer.library.foundation.NativeObject;

public class Context extends NativeObject {

    public native Context init();

    public native static Context getCurrentContext();

    public native static void setCurrentContext(Context context);

    public native void setNativeWindow(AndroidSurface nativeWindow);

    public native void setRecordable(boolean recordable);

    public native void makeCurrent();

    public native boolean swapBuffers();

    public native void destroy();

    public native void releaseThread();

    public native void glReleaseThread();
}

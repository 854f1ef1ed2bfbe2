// Stands in for the renderer's native library: the Android draw thread's init(context, name)
// answers the thread itself, as the library does (PreviewPlayer.setupDrawThread sets its surface next);
// its work runs as ShadowRendererWorkThread says.
package cn.galvivo.renderer.android;

import cn.galvivo.renderer.renderer.core.RenderContext;
import cn.galvivo.renderer.renderer.core.ShadowRendererWorkThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidRendererWorkThread.class)
public class ShadowAndroidRendererWorkThread extends ShadowRendererWorkThread {
    @RealObject
    private AndroidRendererWorkThread realObject;

    @Implementation
    protected AndroidRendererWorkThread init(RenderContext context, String name) {
        return realObject;
    }
}

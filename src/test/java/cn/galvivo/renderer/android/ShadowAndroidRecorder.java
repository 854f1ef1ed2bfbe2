// Stands in for the renderer's native recorder (see ShadowRecorder): init(renderContext) binds
// the recorder to the context and answers the recorder itself.
package cn.galvivo.renderer.android;

import cn.galvivo.renderer.renderer.core.RenderContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidRecorder.class)
public class ShadowAndroidRecorder extends ShadowRecorder {
    @RealObject
    private AndroidRecorder realObject;

    @Implementation
    protected AndroidRecorder init(RenderContext renderContext) {
        context = renderContext;
        return realObject;
    }
}

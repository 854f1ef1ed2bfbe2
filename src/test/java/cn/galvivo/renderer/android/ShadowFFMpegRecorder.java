// Stands in for the renderer's native recorder (see ShadowRecorder): init(renderContext) binds
// the recorder to the context and answers the recorder itself.
package cn.galvivo.renderer.android;

import cn.galvivo.renderer.renderer.core.RenderContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(FFMpegRecorder.class)
public class ShadowFFMpegRecorder extends ShadowRecorder {
    @RealObject
    private FFMpegRecorder realObject;

    @Implementation
    protected FFMpegRecorder init(RenderContext renderContext) {
        context = renderContext;
        return realObject;
    }
}

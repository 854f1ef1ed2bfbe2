// Stands in for the renderer's native library (libvideo_renderer, not in the sources; r8 film8): its
// TemplatePreviewer.init(context) binds the previewer to the context and answers the previewer itself
// (PreviewPlayer.setRenderContext sets its delegate next). Robolectric's default answer is null.
package cn.galvivo.renderer.renderer.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(TemplatePreviewer.class)
public class ShadowTemplatePreviewer {
    @RealObject
    private TemplatePreviewer realObject;

    @Implementation
    protected TemplatePreviewer init(RenderContext context) {
        return realObject;
    }
}

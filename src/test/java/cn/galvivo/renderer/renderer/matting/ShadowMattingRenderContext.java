// Stands in for the renderer's native library: the matting (split-body) context's
// init(argumentSet) binds the set and answers the context itself, as the library does.
package cn.galvivo.renderer.renderer.matting;

import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.ShadowRenderContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MattingRenderContext.class)
public class ShadowMattingRenderContext extends ShadowRenderContext {
    @RealObject
    private MattingRenderContext realObject;

    @Implementation
    protected MattingRenderContext init(ArgumentSet argumentSet) {
        this.argumentSet = argumentSet;
        return realObject;
    }
}

// Stands in for the renderer's native library: the story context's init(argumentSet) binds
// the set and answers the context itself, as the library does.
package cn.galvivo.renderer.renderer.story;

import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.ShadowRenderContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(StoryRenderContext.class)
public class ShadowStoryRenderContext extends ShadowRenderContext {
    @RealObject
    private StoryRenderContext realObject;

    @Implementation
    protected StoryRenderContext init(ArgumentSet argumentSet) {
        this.argumentSet = argumentSet;
        return realObject;
    }
}

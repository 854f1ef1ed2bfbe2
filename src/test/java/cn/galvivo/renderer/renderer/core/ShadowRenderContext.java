// Stands in for the renderer's native library (libvideo_renderer, not in the sources; r9 makers9): a render
// context answers the argument set it was bound to (each context's init(argumentSet), see its subclasses'
// shadows), so a recorder of the context writes where the set names. Robolectric's default answer is null.
package cn.galvivo.renderer.renderer.core;

import cn.galvivo.renderer.renderer.argument.ArgumentSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RenderContext.class)
public class ShadowRenderContext {
    protected ArgumentSet argumentSet;

    @Implementation
    protected ArgumentSet getArgumentSet() {
        return argumentSet;
    }
}

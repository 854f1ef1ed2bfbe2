// Stands in for the renderer's native library (libvideo_renderer, not in the sources): a render
// context answers the argument set it was bound to (each context's init(argumentSet), see its subclasses'
// shadows), so a recorder of the context writes where the set names. Robolectric's default answer is null.
// It answers the library's frame rate (20 a second, the rate PreviewPlayer and the album
// editor count with) and, for the previewer (ShadowTemplatePreviewer), the frames of each of its segments,
// from what the context was given (ShadowAlbumRenderContext); a context that keeps none has no frames.
package cn.galvivo.renderer.renderer.core;

import cn.galvivo.renderer.renderer.argument.ArgumentSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RenderContext.class)
public class ShadowRenderContext {
    public static final double FRAME_RATE = 20;

    protected ArgumentSet argumentSet;

    @Implementation
    protected ArgumentSet getArgumentSet() {
        return argumentSet;
    }

    @Implementation
    protected double getFrameRate() {
        return FRAME_RATE;
    }

    /** The frames of each segment the context renders, in order. */
    public int[] segmentFrames() {
        return new int[0];
    }
}

// Stands in for the renderer's native library (libvideo_renderer, not in the sources): its
// ArgumentSet.init() creates the native argument set and answers the object itself, so the setters can
// follow the call (FilmRenderManager, AlbumRenderSession, MattingSession). Robolectric's default answer
// for an instrumented native method is null; this answers the object, as the library does.
package cn.galvivo.renderer.renderer.argument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ArgumentSet.class)
public class ShadowArgumentSet {
    @RealObject
    private ArgumentSet realObject;

    @Implementation
    protected ArgumentSet init() {
        return realObject;
    }

    // The file a recorder of a context bound to this set writes (ShadowRecorder)
    String output;

    @Implementation
    protected void setOutput(String output) {
        this.output = output;
    }

    public String output() {
        return output;
    }
}

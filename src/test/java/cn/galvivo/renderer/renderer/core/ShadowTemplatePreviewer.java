// Stands in for the renderer's native library (libvideo_renderer, not in the sources): its
// TemplatePreviewer.init(context) binds the previewer to the context and answers the previewer itself
// (PreviewPlayer.setRenderContext sets its delegate next). Robolectric's default answer is null.
// The rest of the previewer, as the library does it, without drawing: it keeps its delegate;
// setup() loads the context's template and reports onReady(previewer) to the delegate (PreviewPlayer then
// tells its listener onPrepareReady); the frame counts are the context's segments' frames
// (ShadowRenderContext.segmentFrames); start(frame) or start(startSegment, endSegment, frame) seeks, and
// each renderNextVideoFrame/skipNextVideoFrame moves one frame on (1) until the end (-1: no frame left).
package cn.galvivo.renderer.renderer.core;

import cn.galvivo.renderer.library.glkit.GLDrawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(TemplatePreviewer.class)
public class ShadowTemplatePreviewer {
    @RealObject
    private TemplatePreviewer realObject;
    private RenderContext context;
    private TemplatePreviewerDelegate delegate;
    private int frame;
    private int end;

    @Implementation
    protected TemplatePreviewer init(RenderContext context) {
        this.context = context;
        return realObject;
    }

    @Implementation
    protected void setDelegate(TemplatePreviewerDelegate delegate) {
        this.delegate = delegate;
    }

    @Implementation
    protected TemplatePreviewerDelegate getDelegate() {
        return delegate;
    }

    @Implementation
    protected void setup() {
        frame = 0;
        end = getFrameCount();
        if (delegate != null) {
            delegate.onReady(realObject);
        }
    }

    private int[] frames() {
        return context == null ? new int[0] : ((ShadowRenderContext) Shadow.extract(context)).segmentFrames();
    }

    @Implementation
    protected int getFrameCount() {
        return getSegmentFrameCount(0, Integer.MAX_VALUE);
    }

    @Implementation
    protected int getStartFrameIndex(int segmentIndex) {
        return getSegmentFrameCount(0, segmentIndex - 1);
    }

    /** The frames of the segments from startSegment to endSegment, both included. */
    @Implementation
    protected int getSegmentFrameCount(int startSegment, int endSegment) {
        int[] frames = frames();
        int count = 0;
        for (int i = Math.max(startSegment, 0); i <= endSegment && i < frames.length; i++) {
            count += frames[i];
        }
        return count;
    }

    @Implementation
    protected void start(int frame) {
        this.frame = frame;
        end = getFrameCount();
    }

    @Implementation
    protected void start(int startSegment, int endSegment, int frame) {
        int first = getStartFrameIndex(startSegment);
        this.frame = first + frame;
        end = first + getSegmentFrameCount(startSegment, endSegment);
    }

    @Implementation
    protected int renderNextVideoFrame(GLDrawable drawable) {
        return nextFrame();
    }

    @Implementation
    protected int skipNextVideoFrame(GLDrawable drawable) {
        return nextFrame();
    }

    private int nextFrame() {
        if (frame >= end) {
            return -1;
        }
        frame++;
        return 1;
    }
}

// Stand-in for androidx.media3 common.VideoFrameProcessingException (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Thrown by effects that build shader programs.
package androidx.media3.common;

public final class VideoFrameProcessingException extends Exception {
    public VideoFrameProcessingException(String message) {
        super(message);
    }
}

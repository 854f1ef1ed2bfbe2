package cn.galvivo.renderer.android;

import cn.galvivo.renderer.renderer.core.RenderContext;

/**
 * A Recorder that encodes in software (FFmpeg).
 */
public class FFMpegRecorder extends Recorder {
    /**
     * Binds the recorder to the context whose output it records and returns the recorder itself.
     */
    public native FFMpegRecorder init(RenderContext renderContext);
}

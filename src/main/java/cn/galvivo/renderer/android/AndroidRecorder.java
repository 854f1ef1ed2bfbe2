package cn.galvivo.renderer.android;

import cn.galvivo.renderer.renderer.core.RenderContext;

/**
 * A Recorder that encodes with the device's codecs.
 */
public class AndroidRecorder extends Recorder {
    /**
     * Binds the recorder to the context whose output it records and returns the recorder itself.
     */
    public native AndroidRecorder init(RenderContext renderContext);
}

package cn.galvivo.modules.short_film.trans_video;

import android.content.Context;

import androidx.media3.common.GlTextureInfo;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.effect.GlShaderProgram;

/**
 * Base of the frame-rate shaders: hands frames on to the next program at the times its subclass
 * picks, and tells the producer (inputListener) when an input frame is done with. Holds up to capacity frames.
 */
public class FrameCacheGlShaderProgram implements GlShaderProgram {
    public final int capacity;
    public final boolean useHdr;
    public GlShaderProgram.InputListener inputListener = new GlShaderProgram.InputListener() {
    };
    public GlShaderProgram.OutputListener outputListener = new GlShaderProgram.OutputListener() {
    };

    public FrameCacheGlShaderProgram(Context context, int capacity, boolean useHdr) throws VideoFrameProcessingException {
        this.capacity = capacity;
        this.useHdr = useHdr;
    }

    /**
     * Hands the frame on at presentationTimeUs; when release is true the input frame goes back to
     * its producer, which may then send the next one.
     */
    public void emitFrame(GlTextureInfo inputTexture, long presentationTimeUs, boolean release) {
        outputListener.onOutputFrameAvailable(inputTexture, presentationTimeUs);
        if (release) {
            inputListener.onInputFrameProcessed(inputTexture);
            inputListener.onReadyToAcceptInputFrame();
        }
    }

    @Override
    public void queueInputFrame(GlTextureInfo inputTexture, long presentationTimeUs) {
        emitFrame(inputTexture, presentationTimeUs, true);
    }

    @Override
    public void flush() {
    }
}

package app.media5;

import android.content.Context;

import androidx.media3.common.GlTextureInfo;
import androidx.media3.common.VideoFrameProcessingException;

import cn.galvivo.modules.short_film.trans_video.FrameCacheGlShaderProgram;

/**
 * Converts a constant input frame rate to an output rate by repeating or skipping frames.
 * Timestamps come from frame counts, not from presentationTimeUs.
 */
public final class FrameRateShader extends FrameCacheGlShaderProgram {

    public float inputFrameRate;
    public float outputFrameRate;
    public long frameCount = 0;
    public long nextFrameIndex = 0;

    public FrameRateShader(Context context, boolean useHdr, float inputFrameRate, float outputFrameRate) throws VideoFrameProcessingException {
        super(context, 2, useHdr);
        this.inputFrameRate = inputFrameRate;
        this.outputFrameRate = outputFrameRate;
    }

    @Override
    public void queueInputFrame(GlTextureInfo inputTexture, long presentationTimeUs) {

        // Emits every output frame whose timestamp is at or before the current input frame's time.
        frameCount++;
        boolean shouldUse = true;
        // Example at 25 fps input: the third frame sits at (3-1)*40000 = 80000 us.
        double currTime = (frameCount - 1) * (1e6 / inputFrameRate);
        // the timestamp of the next output frame
        double nextFrameTime = nextFrameIndex * (1e6 / outputFrameRate);
        // At 25 to 50 fps, input frame 2 (40000 us) emits outputs at 20000 and 40000, so one input
        // can produce several outputs.
        while (nextFrameTime <= currTime) {
            nextFrameTime = nextFrameIndex * (1e6 / outputFrameRate);
            if (nextFrameTime <= currTime) {
                ++nextFrameIndex;
                // the last flag tells whether no further output frame will use this input
                super.emitFrame(inputTexture, (long) nextFrameTime, !(nextFrameIndex * (1e6 / outputFrameRate) <= currTime));
                shouldUse = false;
            }
        }

        // An input that produced no output slot is released unused.
        if (shouldUse) {
            inputListener.onInputFrameProcessed(inputTexture);
            inputListener.onReadyToAcceptInputFrame();
        }
    }
}

/*
 * Drops input frames to approach a target frame rate. It holds one frame back, and when the next
 * frame arrives it decides whether the held frame is the better match for the next output slot.
 * Kept frames go to the parent program's queueInputFrame, and discarded ones are handed back to
 * the input listener.
 */
package app.media5;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.GlTextureInfo;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.util.Assertions;

import cn.galvivo.modules.short_film.trans_video.FrameCacheGlShaderProgram;

public final class ThrottledFrameShader extends FrameCacheGlShaderProgram {
    public final long frameIntervalUs;
    public long lastInputUs;
    public long lastOutputUs;
    public boolean skipNext;
    @Nullable
    public GlTextureInfo lastTexture;

    public ThrottledFrameShader(Context context, boolean useHdr, float targetFrameRate) throws VideoFrameProcessingException {
        super(context, 1, useHdr);
        // Output spacing in microseconds, truncated. For example, 30 fps gives 33333.
        this.frameIntervalUs = (long)(1_000_000f / targetFrameRate);
        this.lastOutputUs = C.TIME_UNSET;
        this.lastInputUs = C.TIME_UNSET;
    }

    @Override
    public void flush() {
        super.flush();
        this.lastOutputUs = C.TIME_UNSET;
        this.lastInputUs = C.TIME_UNSET;
        this.lastTexture = null;
    }

    // true when the held frame lies closer to the next wanted output time than the incoming one
    public final boolean shouldEmitPrevious(long incomingTimeUs) {
        // The first frame sets skipNext, so on the following call the held frame is handed back to
        // the listener instead of being queued again.
        if (this.skipNext) {
            this.skipNext = false;
            return false;
        } else {
            // Example with an interval of 33333 and a last output at 0: a held frame at 33000
            // against an incoming one at 66000 gives 333 < 32667, so the held frame is queued.
            return Math.abs(this.lastInputUs - this.lastOutputUs - this.frameIntervalUs) < Math.abs(incomingTimeUs - this.lastOutputUs - this.frameIntervalUs);
        }
    }

    @Override
    public void queueInputFrame(GlTextureInfo inputTexture, long presentationTimeUs) {
        if (this.lastTexture == null) {
            super.queueInputFrame(inputTexture, presentationTimeUs);
            this.lastOutputUs = presentationTimeUs;
            this.skipNext = true;
        } else if (this.shouldEmitPrevious(presentationTimeUs)) {
            super.queueInputFrame(Assertions.checkNotNull(this.lastTexture), this.lastInputUs);
            this.lastOutputUs = this.lastInputUs;
        } else {
            this.inputListener.onInputFrameProcessed(Assertions.checkNotNull(this.lastTexture));
            this.inputListener.onReadyToAcceptInputFrame();
        }

        // The incoming frame always becomes the held one, and its fate is decided only when a
        // later frame arrives.
        this.lastTexture = inputTexture;
        this.lastInputUs = presentationTimeUs;
    }
}

/*
 * Base class for the encoders. configure creates and configures a MediaCodec for the subclass's
 * MIME type, startCodec starts it, drain moves finished output into the shared MediaMuxerWrapper,
 * and release stops the codec. The muxer must be set through setMuxer, which the wrapper's
 * addEncoder does, before the first drain that meets a format change. On that first format change,
 * drain registers the track and then calls the muxer's start. With two encoders, that call blocks
 * one encoder's drain until the other encoder has also added its track.
 */
package app.media4;

import android.media.MediaCodec;
import android.media.MediaFormat;

import cn.galvivo.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaEncoder {

    public MediaCodec.BufferInfo bufferInfo;

    public MediaCodec codec;

    public int trackIndex;

    public MediaMuxerWrapper muxer;

    /**
     * With isLastFrame false, returns as soon as no output is ready. With true, it first signals
     * end of input, then keeps polling every 10 ms until a buffer flagged end-of-stream has been
     * written.
     */
    public void drain(boolean isLastFrame) {
        if (isLastFrame) signalEndOfStream();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        while (true) {
            int encoderOutputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000L);
            if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isLastFrame)
                    break;
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxer == null) {
                    throw new RuntimeException("Should Add to a Muxer");
                }
                // The track index is stored before the muxer is started so that writeSample can
                // use it for the buffers that follow.
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (encoderOutputBufferIndex < 0) {
                // other negative status codes are ignored
            } else {
                ByteBuffer encoderOutputBuffer = outputBuffers[encoderOutputBufferIndex];
                muxer.writeSample(this, encoderOutputBuffer);
                codec.releaseOutputBuffer(encoderOutputBufferIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void configure(MediaFormat format) {
        bufferInfo = new MediaCodec.BufferInfo();
        try {
            codec = MediaCodec.createEncoderByType(getMimeType());
        } catch (IOException e) {
            LogUtil.e(e);
        }
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            LogUtil.e(e);
            onConfigureFailed();
        }
        // -1 marks that no muxer track has been added yet; drain sets the real index.
        trackIndex = -1;
    }

    public void setMuxer(MediaMuxerWrapper muxer) {
        this.muxer = muxer;
    }

    public void startCodec() {
        codec.start();
    }

    public void release() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }


    public abstract String getMimeType();

    public abstract void onConfigureFailed();

    public abstract void signalEndOfStream();
}

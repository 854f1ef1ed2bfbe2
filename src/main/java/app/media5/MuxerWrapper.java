/*
 * Wraps a MediaMuxer so that every call becomes a no-op once release has cleared it, and so that
 * start and stop failures are printed instead of thrown. The wrapper object itself is the monitor
 * that the encode threads and transcode jobs lock and wait on while the muxer is being started.
 */
package app.media5;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class MuxerWrapper {

    public MediaMuxer muxer;

    public MuxerWrapper(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    public int addTrack(MediaFormat format) {
        if (muxer != null) {
            return muxer.addTrack(format);
        }
        // -1 means there is no muxer left to add to.
        return -1;
    }

    public void release() {
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    public void start() {

        if (muxer != null) {
            try {
                muxer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void writeSample(int audioTrackIndex, ByteBuffer encoderOutputBuffer, MediaCodec.BufferInfo mBufferInfo) {
        if (muxer != null) {
            muxer.writeSampleData(audioTrackIndex, encoderOutputBuffer, mBufferInfo);
        }
    }
}

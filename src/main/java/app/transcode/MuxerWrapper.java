/*
 * Null-guarded front for a MediaMuxer: once release clears the field, every call becomes a no-op
 * and addTrack returns -1. The same object is the monitor the encoder threads wait and notify on
 * while pairing their tracks.
 */
package app.transcode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class MuxerWrapper {

    public MediaMuxer muxer;

    public MuxerWrapper(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    public int addTrack(MediaFormat mediaFormat) {
        int trackIndex = -1;
        if (muxer != null) {
            trackIndex = muxer.addTrack(mediaFormat);
        }
        return trackIndex;
    }

    public void release() {
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    /**
     * Exceptions from the platform start and stop are printed and not rethrown.
     */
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

    public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (muxer != null) {
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }

}

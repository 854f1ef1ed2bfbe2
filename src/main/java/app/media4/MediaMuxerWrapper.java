/*
 * Shares one MP4 MediaMuxer among several encoders and holds back writes until every encoder has a
 * track. addEncoder counts the expected tracks and addTrack counts the added ones. In start, only
 * the call that completes the count starts the muxer; earlier callers block on the muxer's monitor
 * until that happens or until stop. writeSample then writes each encoded buffer into the file
 * under the encoder's track index.
 */
package app.media4;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import cn.galvivo.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMuxerWrapper {

    /**
     * Number of encoders attached through addEncoder; start compares the count of added tracks
     * against it.
     */
    public int trackCount = 0;

    public int startedTrackCount = 0;

    public boolean started = false;

    public boolean stopped = false;

    public MediaMuxer muxer;

    public MediaMuxerWrapper(File output) {
        try {
            muxer = new MediaMuxer(output.getAbsolutePath(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            LogUtil.e(e);
            throw new RuntimeException(e);
        }
    }

    public void addEncoder(MediaEncoder encoder) {
        synchronized (muxer) {
            encoder.setMuxer(this);
            trackCount++;
        }
    }

    public int addTrack(final MediaFormat format) {
        synchronized (muxer) {
            startedTrackCount++;
            return muxer.addTrack(format);
        }
    }

    public void start() {
        synchronized (muxer) {
            if (stopped) return;
            // Waits until every encoder has added its track; the last one starts the muxer.
            if (startedTrackCount < trackCount) {
                try {
                    // Rechecks after every wakeup until the muxer has started or been stopped.
                    while (!started && !stopped) {
                        muxer.wait();
                    }
                } catch (InterruptedException e) {
                    LogUtil.e(e);
                }
            } else if (!started) {
                muxer.start();
                started = true;
                muxer.notifyAll();
            }
        }
    }

    public void stop() {
        synchronized (muxer) {
            muxer.notifyAll();
            stopped = true;
            muxer.stop();
            muxer = null;
        }
    }

    public void writeSample(MediaEncoder encoder, ByteBuffer encoderOutputBuffer) {
        if (encoderOutputBuffer == null) {
            throw new RuntimeException("encoderOutputBuffer was null");
        }
        MediaCodec.BufferInfo bufferInfo = encoder.getBufferInfo();
        // Codec-config buffers are not written as samples; setting size to zero makes the check
        // below skip them.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
            bufferInfo.size = 0;
        if (bufferInfo.size != 0) {
            if (!started)
                throw new RuntimeException("muxer hasn't started");

            encoderOutputBuffer.position(bufferInfo.offset);
            encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);

            muxer.writeSampleData(encoder.getTrackIndex(), encoderOutputBuffer, bufferInfo);
        }
    }
}

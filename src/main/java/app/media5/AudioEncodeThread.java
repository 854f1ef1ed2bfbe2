/*
 * Transcodes an input file's audio to AAC and writes it into a MuxerWrapper shared with a video
 * encoder. run sets up a native AudioDecoder resampled to 44100 Hz stereo and seeked to startTime,
 * and configures a MediaCodec AAC encoder. decodeLoop then stamps each decoded frame from a
 * running sample count and passes it to encodeFrame, which also drains encoder output into the
 * muxer. The muxer starts only when info.currentTrackCount reaches 2, so this thread may block on
 * the muxer monitor until the other track is added. Completion goes to TranscodeCallback: onDone
 * if a track was added, otherwise onError with "no audio stream".
 */
package app.media5;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import cn.galvivo.modules.short_film.bean.TransVideoInfo;
import cn.galvivo.renderer.library.video.AudioDecoder;
import cn.galvivo.renderer.library.video.AudioFrame;
import cn.galvivo.util.LogUtil;

import java.nio.ByteBuffer;

public class AudioEncodeThread extends Thread {
    public MediaCodec encoder;

    public TransVideoInfo info;
    public AudioDecoder decoder;

    public boolean decodeFinished;
    /**
     * Volatile because setStopRequested is called from other threads. decodeLoop checks it before
     * each frame.
     */
    public volatile boolean stopRequested;

    public MuxerWrapper muxer;
    /**
     * Stays -1 until the encoder reports its output format and the muxer accepts the track. run
     * uses it to tell whether any audio was produced.
     */
    public int audioTrackIndex = -1;

    public MediaCodec.BufferInfo bufferInfo;
    public TranscodeCallback callback;

    public float startTime;
    public float endTime;
    public float length;

    public AudioEncodeThread(TransVideoInfo info, MuxerWrapper muxer) {
        this.info = info;
        this.startTime = info.startTime;
        this.endTime = info.endTime;
        this.length = info.length;
        this.muxer = muxer;

        bufferInfo = new MediaCodec.BufferInfo();
    }

    public final void decodeLoop() {

        encoder.start();
        long encodePosUs = 0;
        // The stop point is measured from the seek position. It is length seconds when positive,
        // otherwise the whole decoded duration. For example, a length of 5.0 gives 5,000,000 us.
        long endPosUs = (long) ((length > 0 ? length : decoder.getAudioDuration().getSeconds()) * 1000.0 * 1000.0);

        while (!decodeFinished && !stopRequested) {
            AudioFrame frame = decoder.getNextFrame();
            // A frame whose native handle is 0 marks the end of decoder output.
            if (frame.getNativeHandler() == 0) {
                decodeFinished = true;
                break;
            }
            int sampleRate = 44100;
            int sampleCount = frame.getSampleCount();
            // The rate is fixed at 44100 to match setOutSampleRate. For example, 1024 samples give
            // round(1024e6 / 44100) = 23220 us. The position is advanced before encoding, so the
            // first frame is stamped 23220 rather than 0.
            long increaseUs = Math.round(sampleCount * 1000L * 1000L / (double) sampleRate);
            encodePosUs += increaseUs;

            // A frame that would pass endPosUs is destroyed without being encoded.
            if (encodePosUs > endPosUs) {
                decodeFinished = true;
                frame.__destroy__();
                break;
            }

            ByteBuffer audioData = frame.getData().get(0);
            encodeFrame(audioData, encodePosUs, false);

            frame.__destroy__();

            if (callback != null) {
                callback.onProgress(endPosUs, encodePosUs);
            }
        }

        // End of stream is queued only when decoding finished on its own. After a stop request,
        // the encoder gets no EOS flag, and release follows directly.
        if (decodeFinished && !stopRequested) {
            encodeFrame(null, encodePosUs, true);
        }
    }

    public final void encodeFrame(ByteBuffer encoderInputBuffer, long presentationTimeUs, boolean isEndOfStream) {

        // Blocks with no timeout until an input buffer is free.
        int inputBufIndex = encoder.dequeueInputBuffer(-1);
        if (inputBufIndex >= 0) {
            ByteBuffer inputBuf = encoder.getInputBuffer(inputBufIndex);

            if (inputBuf != null) {
                inputBuf.clear();
            }

            int bytesRead = 0;
            if (encoderInputBuffer != null) {
                // The whole capacity of the source buffer is taken as its length. A null source
                // leaves 0, which queues the end-of-stream flag instead of data.
                bytesRead = encoderInputBuffer.capacity();
                encoderInputBuffer.position(0);
                if (inputBuf != null)
                    inputBuf.put(encoderInputBuffer);
            }

            if (bytesRead <= 0) {
                encoder.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                encoder.queueInputBuffer(inputBufIndex, 0, bytesRead, presentationTimeUs, 0);
            }
        }


        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            ByteBuffer encoderOutputBuffer = null;
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {

                // Mid-stream, the drain stops as soon as no output is ready, so the caller can
                // feed the next frame. After end of stream, it keeps polling in 10 ms steps until
                // the EOS-flagged buffer arrives.
                if (!isEndOfStream) {
                    break;      // out of while
                } else {
                    continue;
                }

            } // if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                encoderOutputBuffers = encoder.getOutputBuffers();

            } // encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                if (muxer == null) {
                    throw new RuntimeException("Should Add to a Muxer");
                }

                // the muxer starts once both tracks are added; the first track waits for the second
                synchronized (muxer) {
                    // addTrack returns -1 when the wrapper's muxer is gone, and that leaves
                    // audioTrackIndex negative.
                    audioTrackIndex = muxer.addTrack(encoder.getOutputFormat());
                    info.currentTrackCount++;

                    if (info.currentTrackCount == 2) {
                        muxer.start();
                        muxer.notifyAll();
                    } else {
                        try {
                            // Woken by the thread that adds the second track, or by a transcode
                            // job's releaseMuxer. An interrupt is only logged, and draining
                            // continues.
                            muxer.wait();
                        } catch (InterruptedException e) {
                            LogUtil.e(e);
                        }
                    }
                }

            } // encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
            else if (encoderStatus < 0) {

                // Other negative statuses are skipped, and the codec is asked again.
                continue;

            } // encoderStatus < 0
            else {
                encoderOutputBuffer = encoderOutputBuffers[encoderStatus];

                writeSample(audioTrackIndex, encoderOutputBuffer, bufferInfo);

                encoder.releaseOutputBuffer(encoderStatus, false);

                // check for end of stream
                boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (endOfStream) {
                    break;      // out of while
                }
            } //  encoderStatus >= 0
        } // while true loop;
    }

    public final void setupEncoder() throws Exception {

        MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);

        outputFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO);
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC); //LC_AAC

        outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 100);
        outputFormat.setInteger(MediaFormat.KEY_AAC_SBR_MODE, 2);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Reset so that run's final check reflects only a track added by this encoder.
        this.audioTrackIndex = -1;
    }

    public boolean getDecodeFinished() {
        return decodeFinished;
    }

    public final void setupDecoder() {
        decoder = new AudioDecoder();
        decoder.init(info.inputPath);
        decoder.setOutSampleFormat(1);
        decoder.setOutSampleRate(44100);
        decoder.setOutChannels(2);
        decoder.prepare();
        // Seeking here makes decodeLoop's positions count from startTime, so endPosUs limits the
        // span after it.
        decoder.seek(startTime);
    }

    /**
     * Normal path after decodeLoop; it expects both the decoder and the encoder to exist.
     */
    public final void release() {
        decoder.__destroy__();
        decoder = null;
        encoder.stop();
        encoder.release();
        encoder = null;
    }

    /**
     * Failure path. It tolerates either object being null and ignores an IllegalStateException
     * from stop, so the encoder is still released.
     */
    private void releaseQuietly() {
        if (decoder != null) {
            decoder.__destroy__();
            decoder = null;
        }
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (IllegalStateException ignored) {
            }
            encoder.release();
            encoder = null;
        }
    }

    public void setDecodeFinished(boolean decodeFinished) {
        this.decodeFinished = decodeFinished;
    }

    public void setCallback(TranscodeCallback callback) {
        this.callback = callback;
    }

    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    public final void notifyDone(String outputPath) {
        if (callback != null) {
            callback.onDone(outputPath);
        }
    }

    public final void notifyError(String desc) {
        // The stop flag is set first so that a running decodeLoop ends at its next check.
        stopRequested = true;
        if (callback != null) {
            callback.onError(desc);
        }
    }

    public final void writeSample(int trackIndex, ByteBuffer encoderOutputBuffer, MediaCodec.BufferInfo bufferInfo) {

        if (encoderOutputBuffer == null) {
            throw new RuntimeException("encoderOutputBuffer was null");
        }

        // codec config data is not written as a sample
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Zeroing the size makes the next check skip the write. The format already reaches the
            // muxer through addTrack.
            bufferInfo.size = 0;
        }

        if (bufferInfo.size != 0) {
            // adjust the ByteBuffer values to match BufferInfo
            encoderOutputBuffer.position(bufferInfo.offset);
            encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSample(trackIndex, encoderOutputBuffer, bufferInfo);
        }
    }

    @Override
    public void run() {
        super.run();

        try {

            setupDecoder();
            setupEncoder();
            decodeLoop();
            release();

        } catch (Exception e) {
            LogUtil.e(e);
            try {
                releaseQuietly();
            } catch (Exception releaseError) {
                LogUtil.e(releaseError);
            }
            notifyError(e.toString());
            return;
        }

        // Reached only when no exception occurred. A missing track means the encoder never
        // reported a format, and the job callbacks recognise that case by the message text.
        if (audioTrackIndex >= 0) {
            notifyDone(info.outputPath);
        } else {
            notifyError("no audio stream");
        }

    }
}

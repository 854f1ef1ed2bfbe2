/*
 * Transcodes the audio of info.inputPath between info.start and info.end into AAC and writes it as
 * one track of a muxer shared with a video thread. run opens the decoder, configures the encoder,
 * then loops: each decoded PCM frame is fed to the encoder and its output drained into the muxer,
 * until the decoder runs dry, the clip length is passed or cancelled is set. When the encoder
 * first reports its output format, the track is added and the thread pairs with the other encoder
 * thread on the muxer's monitor, counting in info.currentTrackCount. Codecs are released in
 * finally and the outcome goes to the listener.
 */
package app.transcode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import cn.galvivo.module_publish.model.bean.TransVideoInfo;
import cn.galvivo.renderer.library.video.AudioDecoder;
import cn.galvivo.renderer.library.video.AudioFrame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioTranscodeThread extends Thread {

    /**
     * Volatile because other threads can set these flags, for example through setCancelled, while
     * runEncodeLoop reads them.
     */
    public volatile boolean finished = false;
    public volatile boolean cancelled = false;
    public AudioDecoder decoder;
    public MediaCodec encoder;
    public MuxerWrapper muxerWrapper;
    public TransVideoInfo info;
    public double startSeconds;
    public double endSeconds;
    /**
     * Length of the requested clip in seconds; zero or less makes runEncodeLoop use the decoder's
     * full audio duration instead.
     */
    public double durationSeconds;
    public TranscodeListener listener;
    /**
     * Stays -1 until the encoder's output format arrives and the track is added; run treats -1 as
     * no audio stream.
     */
    public int audioTrackIndex = -1;
    public MediaCodec.BufferInfo bufferInfo;

    public AudioTranscodeThread(TransVideoInfo info, MuxerWrapper muxerWrapper) {
        this.info = info;
        startSeconds = info.start;
        endSeconds = info.end;
        durationSeconds = endSeconds - startSeconds;
        this.muxerWrapper = muxerWrapper;
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * The encoder takes 44100 Hz stereo, the same rate and channel count openDecoder sets on the
     * decoder, so decoded frames are copied in without conversion here.
     */
    public final void configureEncoder() throws Exception {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                44100,
                2);
        mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_OUT_STEREO);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);
        mediaFormat.setInteger("aac-sbr-mode", 2);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioTrackIndex = -1;
    }

    public final void runEncodeLoop() {
        encoder.start();
        // The limit in microseconds: a 5.0 second clip gives 5,000,000; with no clip length the
        // decoder's whole audio duration is used.
        long duration = durationSeconds > 0 ? (long) (durationSeconds * 1000 * 1000)
                : (long) (decoder.getAudioDuration().getSeconds() * 1000 * 1000);
        long calcDuration = 0;
        while (!finished && !cancelled) {
            AudioFrame audioFrame = decoder.getNextFrame();
            // A frame with a zero native handle is treated as the end of the decoder's data.
            if (audioFrame.getNativeHandler() == 0) {
                finished = true;
                break;
            } else {
                // calcDuration counts microseconds of audio fed so far; at 44100 Hz a frame of
                // 1024 samples adds round(1024 * 1,000,000 / 44100) = 23220.
                calcDuration += Math.round(audioFrame.getSampleCount() * 1000L * 1000L / 44100.0);
                // The frame that would cross the limit is dropped without being encoded, but it is
                // still destroyed.
                if (calcDuration > duration) {
                    finished = true;
                    audioFrame.__destroy__();
                    break;
                }
                encodeBuffer((ByteBuffer) audioFrame.getData().get(0), calcDuration, false);
                audioFrame.__destroy__();
            }
            if (listener != null) {
                listener.onProgress(duration, calcDuration);
            }
        }
        // A cancelled run skips the end-of-stream step, so the encoder is not drained to its final
        // buffer.
        if (!cancelled) {
            encodeBuffer(null, calcDuration, true);
        }
    }

    /**
     * Queues one input buffer, then drains output. With isEncodeEnd false it stops at the first
     * poll with no output ready; with it true it keeps polling until the end-of-stream buffer
     * comes out. The input dequeue uses timeout -1, so it blocks until a buffer is free.
     */
    public final void encodeBuffer(ByteBuffer temp, long usePts, boolean isEncodeEnd) {
        int inputBufferIndex = encoder.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = encoder.getInputBuffer(inputBufferIndex);
            if (inputBuffer != null) {
                ((Buffer) inputBuffer).clear();
            }
            int length = 0;
            if (temp != null) {
                length = temp.capacity();
                ((Buffer) temp).position(0);
                if (inputBuffer != null) {
                    inputBuffer.put(temp);
                }
            }
            // A null buffer, or one of capacity 0, is queued as the end-of-stream marker carrying
            // no data.
            if (length <= 0) {
                encoder.queueInputBuffer(inputBufferIndex, 0, 0, usePts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                encoder.queueInputBuffer(inputBufferIndex, 0, length, usePts, 0);
            }
        }
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 1000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isEncodeEnd) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerWrapper == null) {
                    throw new RuntimeException("Should Add to a Muxer");
                }

                // the muxer is started only once both tracks have been added
                synchronized (muxerWrapper) {
                    audioTrackIndex = muxerWrapper.addTrack(encoder.getOutputFormat());
                    info.currentTrackCount++;
                    // Whichever encoder thread adds its track second starts the muxer and wakes
                    // the first, which waits here; wait releases the monitor so the second thread
                    // can enter.
                    if (info.currentTrackCount == 2) {
                        muxerWrapper.start();
                        muxerWrapper.notifyAll();
                    } else {
                        try {
                            muxerWrapper.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (encoderStatus < 0) {
                continue;
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                writeOutputSample(audioTrackIndex, encodedData, bufferInfo);
                encoder.releaseOutputBuffer(encoderStatus, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    public final void writeOutputSample(int trackIndex, ByteBuffer encoderOutputBuffer,
                                        MediaCodec.BufferInfo bufferInfo) {
        if (encoderOutputBuffer == null) {
            throw new RuntimeException("encoderOutputBuffer was null");
        }
        // Codec config data is not written as a sample; setting size to 0 makes the check below
        // skip it.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }
        if (bufferInfo.size != 0) {
            ((Buffer) encoderOutputBuffer).position(bufferInfo.offset);
            ((Buffer) encoderOutputBuffer).limit(bufferInfo.offset + bufferInfo.size);
            muxerWrapper.writeSampleData(trackIndex, encoderOutputBuffer, bufferInfo);
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public final void openDecoder() {
        decoder = new AudioDecoder();
        decoder.init(info.inputPath);
        decoder.setOutSampleFormat(1);
        decoder.setOutSampleRate(44100);
        decoder.setOutChannels(2);
        decoder.prepare();
        decoder.seek(startSeconds);
    }

    /**
     * stop can throw IllegalStateException when the encoder was created but never started, for
     * example if configure failed; it is caught so release still runs.
     */
    public final void releaseCodecs() {
        if (decoder != null) {
            decoder.__destroy__();
            decoder = null;
        }
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            encoder.release();
            encoder = null;
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void run() {
        super.run();
        try {
            openDecoder();
            configureEncoder();
            runEncodeLoop();
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyError(ex.toString());
            return;
        } finally {
            releaseCodecs();
        }

        // An index of 0 or more means the encoder reached its output format and joined the muxer.
        // TranscodeTask matches the "no audio stream" text to let video finish alone.
        if (audioTrackIndex >= 0) {
            notifySuccess(info.outputPath);
        } else {
            String msg = "no audio stream";
            notifyError(msg);
        }
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final void notifySuccess(String output) {
        if (listener != null) {
            listener.onSuccess(output);
        }
    }

    public final void notifyError(String error) {
        cancelled = true;
        if (listener != null) {
            listener.onError(error);
        }
    }
}

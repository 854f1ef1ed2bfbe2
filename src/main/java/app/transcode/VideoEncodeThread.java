/*
 * Renders the video of info.inputPath through OpenGL into an H.264 encoder's input surface and
 * writes the encoded frames as one track of a muxer shared with an audio thread. run configures
 * and starts the encoder, builds an EGL context on its input surface, then renderFrames pulls
 * textures from the reader, draws each with a presentation time and drains whatever output is
 * ready. After the last frame drainEncoder(true) closes input and drains to the final buffer. The
 * track joins the muxer through the same handshake on info.currentTrackCount as the audio thread,
 * and resources are released in finally.
 */
package app.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import app.media5.MuxerWrapper;
import app.media5.TranscodeCallback;

import cn.galvivo.modules.short_film.bean.TransVideoInfo;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.renderer.library.glkit.Texture;

import gl.ConfigChooser;
import gl.ContextFactory;
import gl.EglHelper;
import gl.GlRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoEncodeThread extends Thread {

    public VideoReader reader;
    public EglHelper eglHelper;
    public Texture currentTexture;
    public GlRenderer glRenderer;
    public MediaCodec encoder;
    public MuxerWrapper muxerWrapper;
    public MediaCodec.BufferInfo bufferInfo;
    public TransVideoInfo info;
    /**
     * Set only by renderFrames, once the reader runs out or the clip length is passed; running is
     * the loop's own stop flag and cancelled the external one.
     */
    public boolean finished;
    public boolean cancelled;
    public boolean running;
    public Surface inputSurface;
    public TranscodeCallback listener;
    /**
     * Stays -1 until the encoder's output format arrives; run reports no video stream if it never
     * does.
     */
    public int videoTrackIndex = -1;
    /** The output's frame rate and bit rate: the targets asked for, else the source's. */
    public int outputFramerate;
    public int outputBitrate;

    public VideoEncodeThread(TransVideoInfo info, MuxerWrapper muxerWrapper) {
        this.info = info;
        eglHelper = new EglHelper();
        bufferInfo = new MediaCodec.BufferInfo();
        reader = new VideoReader(info.inputPath);
        this.muxerWrapper = muxerWrapper;
        // A target of 0 or less falls back to the source value, for frame rate and bit rate alike.
        outputFramerate = (int) (info.targetFrameRate > 0 ? info.targetFrameRate : info.sourceFrameRate);
        outputBitrate = (int) (info.targetBitRate > 0 ? info.targetBitRate : info.sourceBitRate);
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Tears down in order: renderer, EGL surface and context, the encoder's input surface, the
     * reader, then the encoder. The EGL surface was created on inputSurface, so it goes before
     * that Surface is released. An encoder configured but never started throws
     * IllegalStateException on stop, which is caught.
     */
    public final void release() {
        if (glRenderer != null) {
            glRenderer.destroy();
        }
        if (eglHelper != null) {
            eglHelper.destroy(eglHelper.getEglSurface(), eglHelper.getEglContext());
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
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

    public final void configureEncoder() throws Exception {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                info.videoWidth, info.videoHeight);
        // Surface color format means frames arrive through the Surface from createInputSurface,
        // which MediaCodec only allows between configure and start.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, outputBitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, outputFramerate);
        // A key frame every 2 seconds, as the other version's default outputFrameInterval.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();

        Bundle parms = new Bundle();
        parms.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, outputBitrate);
        encoder.setParameters(parms);
        videoTrackIndex = -1;
    }

    /**
     * Without endOfStream it only drains output already available and returns on the first empty
     * poll; with it, input is closed first and polling goes on until the end-of-stream buffer is
     * written.
     */
    public final void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 1000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // output buffers are fetched by index, nothing to refresh
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerWrapper == null) {
                    throw new RuntimeException("Should Add to a Muxer");
                }
                // the muxer is started only once both tracks have been added
                synchronized (muxerWrapper) {
                    videoTrackIndex = muxerWrapper.addTrack(encoder.getOutputFormat());
                    info.currentTrackCount++;
                    // The second thread to add a track starts the muxer and wakes the first; the
                    // first waits here, and wait gives up the monitor so the second can enter.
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
                // other negative statuses are ignored
            } else {
                ByteBuffer encodedData = encoder.getOutputBuffer(encoderStatus);
                writeOutputSample(videoTrackIndex, encodedData, bufferInfo);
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
        // Codec config buffers are not written as samples; size 0 makes the check below skip them,
        // and written data is narrowed to offset through offset plus size.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }
        if (bufferInfo.size != 0) {
            ((Buffer) encoderOutputBuffer).position(bufferInfo.offset);
            ((Buffer) encoderOutputBuffer).limit(bufferInfo.offset + bufferInfo.size);
            muxerWrapper.writeSample(trackIndex, encoderOutputBuffer, bufferInfo);
        }
    }

    /**
     * Sets up the renderer's rotation and output size, seeks the reader to info.startTime, then
     * renders one frame per pass until a texture is missing, the clip length is passed or a flag
     * stops it.
     */
    public final void renderFrames() {
        running = true;
        glRenderer = new GlRenderer();
        glRenderer.create();
        double videoDegree = reader.getVideoDegree();
        // Checked largest first, so 0 and 360 give 360, 270 gives 270, 180 gives 180 and 90 gives
        // 90; an angle that is no multiple of 90, such as 45, leaves the rotation unset.
        if (videoDegree % (double) 360 == 0.0f) {
            glRenderer.setRotation(360);
        } else if (videoDegree % (double) 270 == 0.0f) {
            glRenderer.setRotation(270);
        } else if (videoDegree % (double) 180 == 0.0f) {
            glRenderer.setRotation(180);
        } else if (videoDegree % (double) 90 == 0.0f) {
            glRenderer.setRotation(90);
        }
        glRenderer.setOutputSize(info.videoWidth, info.videoHeight);
        reader.seekToTime(info.startTime);
        reader.setTargetFrameRate(outputFramerate);
        // As the audio side: the length asked for, else the whole source from the start time.
        double duration = info.length > 0 ? info.length : reader.getDuration() - info.startTime;
        int frameCount = 0;
        while (running && !cancelled) {
            currentTexture = reader.nextTexture();
            // Timestamps come from the frame count, not the decoder: at 30 fps frame 3 gets 3 *
            // 1e9 / 30 = 100,000,000. The limit below is scaled by the same 1e9, so both compare
            // in one unit.
            long decodePTSUs = (long) (frameCount * 1f * 1000 * 1000 * 1000 / outputFramerate);
            long duratUs = (long) (duration * 1000 * 1000 * 1000);
            // A null texture or a timestamp past the clip ends the loop; a 10 second clip at 30
            // fps stops around frame 300.
            if (currentTexture != null && decodePTSUs <= duratUs) {
                glRenderer.drawTexture(currentTexture.getObjectId());
                long filterTimeStamp = decodePTSUs;
                // The timestamp is attached to the EGL surface before swapBuffers hands the drawn
                // frame to the encoder.
                eglHelper.setPresentationTime(eglHelper.getEglSurface(), filterTimeStamp);
                eglHelper.swapBuffers(eglHelper.getEglSurface());
                frameCount++;
                // Drains only output already available, without waiting for more, so rendering
                // goes on between frames.
                drainEncoder(false);
                currentTexture.__destroy__();
                currentTexture = null;
                if (listener != null) {
                    listener.onProgress(duratUs, decodePTSUs);
                }
            } else {
                finished = true;
                running = false;
            }
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            configureEncoder();
            encoder.start();
            ConfigChooser configChooser = new ConfigChooser();
            ContextFactory contextFactory = new ContextFactory();
            // If EGL cannot be set up on the input surface, the error is reported and the return
            // still passes through finally.
            if (!eglHelper.createWithSurface(configChooser, contextFactory, inputSurface)) {
                String msg = "createGLESWithSurface failed";
                notifyError(msg);
                return;
            }
            renderFrames();
            // Reached whenever the render loop ends, cancel included; closes input and drains the
            // rest.
            drainEncoder(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyError(ex.toString());
        } finally {
            release();
        }

        // Also reached after a caught exception or a cancel. Neither reports an outcome here; an
        // error was already reported, and a cancel was asked for.
        if (cancelled) {
            return;
        }
        if (videoTrackIndex >= 0) {
            notifySuccess(info.outputPath);
        } else {
            String msg = "no video stream";
            notifyError(msg);
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setListener(TranscodeCallback listener) {
        this.listener = listener;
    }

    public final void notifySuccess(String output) {
        if (listener != null) {
            listener.onDone(output);
        }
    }

    public final void notifyError(String error) {
        cancelled = true;
        if (listener != null) {
            listener.onError(error);
        }
    }
}

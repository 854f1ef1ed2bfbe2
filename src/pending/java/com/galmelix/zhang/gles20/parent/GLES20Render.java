/*
 * Plays a procedure, which is a list of sections, on a GLSurfaceView renderer: each section's
 * decoder supplies frame content, the subclass draws it, and when encoding is on, the drawn pixels
 * are read back and passed to a FrameEncoder. preview or play calls startPlayback, then
 * prepareSection, which prepares the current decoder, starts asynchronous preparation of the next
 * one and switches the view to continuous rendering. Each onDrawFrame then draws one frame, hands
 * off to the next section at a section's last frame and calls stopPlayback after the last section.
 * Other threads ask for pause or stop through the volatile playOption, which the draw path handles
 * and resets to idle while the caller polls. encodeProcedure calls onDrawFrame itself in a loop on
 * the calling thread instead of waiting for the view.
 */
package com.galmelix.zhang.gles20.parent;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.galmelix.zhang.gles20.encoder.FrameEncoder;
import com.galmelix.zhang.gles20.listener.EncodeListener;
import com.galmelix.zhang.gles20.listener.SectionListener;
import com.galmelix.zhang.gles20.transation.Transation;
import com.galmelix.zhang.gles20.transation.TransationTask;
import com.galmelix.zhang.gles20.utils.FrameTimer;
import com.galmelix.zhang.gles20.utils.GLErrorChecker;
import com.galmelix.zhang.gles20.utils.GLESException;
import com.galmelix.zhang.gles20.utils.GLLog;
import com.galmelix.zhang.gles20.utils.ListUtils;
import com.galmelix.zhang.gles20.utils.ProcedureUtils;
import com.galmelix.zhang.gles20.utils.RenderConst;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The type parameters tie together one procedure family: its sections, their frame content, the
 * per-section decoder, the procedure decoder and the drawer.
 */
public abstract class GLES20Render<Procedure extends BaseProcedure<FrameContent, Section>, FrameContent extends BaseFrameContent,
        Section extends BaseSection<FrameContent>, Decoder extends GLES20Decoder<FrameContent>,
        PDecoder extends ProcedureDecoder<FrameContent, Procedure>, Drawer extends BaseDrawer>
        implements GLSurfaceView.Renderer {

    protected Context appContext;
    protected GLSurfaceView glSurfaceView;
    /**
     * Set in onSurfaceChanged and used to size the read buffer and the glReadPixels area, so
     * encoding needs it to be set first.
     */
    protected Rect surfaceRect;
    protected PDecoder procedureDecoder;
    /**
     * currentDecoder supplies frames for currentSection; nextDecoder is prepared in the background
     * for the following section and becomes currentDecoder at the hand-off.
     */
    protected Decoder currentDecoder, nextDecoder;
    protected TransationTask transationTask;
    protected Transation transation;
    /**
     * Running frame count across all sections; it starts at the start section's offset, grows by
     * one after each successful render, and is passed to every decodeFrame call.
     */
    protected int frameOffset;
    protected Procedure procedure;
    protected List<Section> sections;
    protected Drawer drawer;
    protected Section currentSection;
    protected Section nextSection;
    protected int sectionIndex;
    protected int frameRate;
    private int totalFrame;
    /**
     * Gates onDrawFrame: only a prepared section is drawn, and encodeProcedure keeps looping while
     * this is true.
     */
    private boolean prepared = false;
    private int startSection = 0;
    private RenderConst.PLAY_STATUS playStatus = RenderConst.PLAY_STATUS.idle;
    /**
     * Written by caller threads and read and cleared by the render thread, so it is volatile;
     * going back to idle tells the waiting caller that its request was handled.
     */
    private volatile PLAY_OPTION playOption = PLAY_OPTION.idle;
    protected boolean encoding = false;

    public enum PLAY_OPTION {
        idle,
        pause,
        stop
    }

    private FrameTimer frameTimer;
    private ByteBuffer readBuffer;
    private FrameEncoder frameEncoder;
    private SectionListener<Section> sectionListener;
    private EncodeListener encodeListener;

    public RenderConst.PLAY_STATUS getPlayStatus() {
        return playStatus;
    }

    public void setSectionListener(SectionListener<Section> sectionListener) {
        this.sectionListener = sectionListener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Rendering stays on demand until a section is prepared, so no frames are drawn before
        // playback starts.
        setSurfaceRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        // A GL error here is only printed, and surface creation goes on.
        try {
            GLErrorChecker.checkError("glEnable type= " + GLES20.GL_TEXTURE_2D, GLES20.GL_INVALID_ENUM);
        } catch (GLESException e) {
            e.printStackTrace();
        }
    }

    private void setSurfaceRenderMode(int renderMode) {
        // With no view assigned, the mode change is skipped.
        if (glSurfaceView != null) {
            glSurfaceView.setRenderMode(renderMode);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int i, int i1) {
        // The viewport covers the whole surface, which is i wide and i1 high.
        GLES20.glViewport(0, 0, i, i1);
        surfaceRect = new Rect(0, 0, i, i1);
    }

    /**
     * Called once per accepted start, after the counters are set and before the frame timer is
     * built from frameRate.
     */
    protected abstract void prepareProcedure(Procedure procedure);

    public void preview(Procedure procedure, int startSection, boolean encoding) {
        startPlayback(procedure, startSection, encoding, true);
    }

    public void play(Procedure procedure, int startSection, boolean encoding) {
        startPlayback(procedure, startSection, encoding, false);
    }

    // singleFrame: stop after the first drawn frame and do not prepare the following section
    private void startPlayback(Procedure procedure, int startSection, boolean encoding, boolean singleFrame) {
        this.encoding = encoding;
        this.procedure = procedure;
        this.sections = procedure.getSections();
        this.startSection = startSection;
        // A start is ignored unless there are sections, startSection is below their count and the
        // status is idle; the fields assigned above are overwritten even when the start is
        // ignored.
        if (ListUtils.isNotEmpty(sections) && startSection < sections.size() && playStatus == RenderConst.PLAY_STATUS.idle) {
            if (singleFrame) {
                // A pending stop is handled right after the first drawn frame, so preview shows
                // one frame and then ends.
                this.playOption = PLAY_OPTION.stop;
            } else {
                this.playOption = PLAY_OPTION.idle;
            }
            this.totalFrame = ProcedureUtils.INS.getTotalFrame(procedure);
            // Frame numbering continues from the offset of startSection rather than from zero, so
            // progress is reported against totalFrame.
            this.frameOffset = ProcedureUtils.INS.getOffsetFrame(procedure, startSection);
            this.sectionIndex = startSection;
            this.playStatus = RenderConst.PLAY_STATUS.prepare;
            prepareProcedure(procedure);
            // frameRate must be positive by this point; the integer division gives the frame
            // interval, for example 1000 / 30 = 33 ms.
            this.frameTimer = new FrameTimer(1000 / this.frameRate);
            // The start section is prepared synchronously on the calling thread.
            prepareSection(singleFrame);
        }
    }

    /**
     * Called for the start section and, one section ahead, for each following section.
     */
    protected abstract Decoder createDecoder(Section section);

    /**
     * Runs once per frame after syncFrameTiming; a GLESException is printed, frameOffset is then
     * not advanced, and the frame is still encoded.
     */
    protected abstract void renderFrame() throws GLESException;

    /**
     * Releasing on a new thread keeps the render thread from blocking; a null decoder is ignored.
     */
    private void startDecoderThread(final Decoder decoder) {
        if (decoder != null) {
            new Thread() {
                @Override
                public void run() {
                    decoder.release();
                }
            }.start();
        }
    }

    private void startProcedureDecoderThread(final PDecoder procedureDecoder) {
        new Thread() {
            @Override
            public void run() {
                procedureDecoder.release();
            }
        }.start();
    }

    private void startTransationThread(final TransationTask transationTask) {
        if (transationTask != null) {
            new Thread() {
                @Override
                public void run() {
                    transationTask.release();
                }
            }.start();
        }
    }

    /**
     * At the start section the decoder is created and prepared synchronously; at later sections
     * the nextDecoder that was prepared asynchronously is reused and only checked.
     */
    private void prepareSection(boolean singleFrame) {

        // Running past the last section ends playback.
        if (sectionIndex >= sections.size()) {

            stopPlayback();

        } else {

            currentSection = sections.get(sectionIndex);

            boolean report = false;
            // report marks the start section, which has no earlier prefetched decoder to reuse.
            if (sectionIndex == startSection) {
                report = true;
            }

            if (report) {
                currentDecoder = createDecoder(currentSection);
            } else {
                currentDecoder = nextDecoder;
            }

            // One section of lookahead: with three sections and start 0, section 1 is created
            // while 0 plays and none while 2 plays; a single-frame start creates no lookahead.
            if (!singleFrame && sectionIndex < sections.size() - 1) {
                nextSection = sections.get(sectionIndex + 1);
                nextDecoder = createDecoder(nextSection);
            } else {
                nextSection = null;
                nextDecoder = null;
            }

            if (report) {
                GLLog.log("prepare: " + sectionIndex);
                // Synchronous prepare; the result decides whether playback goes on.
                prepared = currentDecoder.prepare(10);
            } else {
                GLLog.log("check async prepare: " + sectionIndex);
                // If the asynchronous preparation has not finished by the hand-off, the whole
                // playback stops below.
                prepared = currentDecoder.isPrepared();
            }

            if (prepared) {
                GLLog.log("prepared: " + sectionIndex);
                if (sectionListener != null) {
                    sectionListener.onSectionPrepared(sections, sectionIndex);
                }
                // Continuous mode makes the view call onDrawFrame repeatedly from now on.
                setSurfaceRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                this.playStatus = RenderConst.PLAY_STATUS.playing;
                if (nextSection != null) {
                    GLLog.log("prepare next section: " + (sectionIndex + 1));
                    nextDecoder.prepareAsync();
                }
                // onPlayStart fires only for the start section and not for preview.
                if (report) {
                    if (sectionListener != null && !singleFrame) {
                        sectionListener.onPlayStart();
                    }
                }
            } else {
                GLLog.log("not prepare: " + sectionIndex);
                stopPlayback();
            }
        }
    }

    /**
     * The status is set to stop first and prepared is cleared, so onDrawFrame and the encode loop
     * stop drawing; decoders, the transition task and the drawer are released; then the status
     * returns to idle so a new start is accepted.
     */
    private void stopPlayback() {
        this.playStatus = RenderConst.PLAY_STATUS.stop;
        prepared = false;
        startProcedureDecoderThread(procedureDecoder);
        startDecoderThread(currentDecoder);
        startDecoderThread(nextDecoder);
        startTransationThread(transationTask);
        transationTask = null;
        transation = null;
        if (drawer != null) {
            drawer.release();
        }
        setSurfaceRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        if (sectionListener != null) {
            sectionListener.onPlayStop();
        }
        System.gc();
        this.playStatus = RenderConst.PLAY_STATUS.idle;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // There are three cases: draw a frame, skip a prepared section with no frames, or call
        // onDrawExtra when nothing is prepared; when frameIndex has reached frameCount, the draw
        // does nothing.
        if (prepared && currentSection.getFrameCount() > 0) {
            if (currentSection.getFrameIndex() < currentSection.getFrameCount()) {

                // Content prefetched at the end of the previous draw is used once and cleared, so
                // it is not decoded again.
                if (currentSection.getNextFrameContent() != null) {
                    currentSection.setFrameContent(currentSection.getNextFrameContent());
                    currentSection.setNextFrameContent(null);
                } else {
                    currentSection.setFrameContent(currentDecoder.decodeFrame(10, frameOffset));
                }

                // Null content skips rendering and leaves frameOffset unchanged, but the frame
                // index still advances below.
                if (currentSection.getFrameContent() != null) {
                    try {
                        if (sectionListener != null) {
                            sectionListener.onFrameProgress(sectionIndex, currentSection.getFrameIndex(), frameOffset, totalFrame);
                        }
                        syncFrameTiming();
                        renderFrame();
                        frameOffset++;
                    } catch (GLESException e) {
                        e.printStackTrace();
                    }
                } else {
                    GLLog.log("frameContent invalid");
                }

                // Encoding runs even when rendering was skipped or failed, so the encoder receives
                // one buffer per draw.
                encodeFrame();

                // A stop request takes precedence over the end-of-section and advance checks.
                if (playOption == PLAY_OPTION.stop) {
                    stopPlayback();
                    playOption = PLAY_OPTION.idle;
                } else {
                    if (playOption == PLAY_OPTION.pause) {
                        playStatus = RenderConst.PLAY_STATUS.pause;
                        setSurfaceRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                        playOption = PLAY_OPTION.idle;
                        frameTimer.pause();
                    } else if (currentSection.getFrameIndex() == currentSection.getFrameCount() - 1) {
                        GLLog.log("section: " + sectionIndex + " finish");
                        startDecoderThread(currentDecoder);
                        if (nextSection != null) {
                            sectionIndex++;
                            prepareSection(false);
                        } else {
                            GLLog.log("section all finish");
                            stopPlayback();
                        }
                    } else {
                        // The index moves first, then the next frame is prefetched at the already
                        // advanced frameOffset, so the next draw can use it without decoding.
                        currentSection.setFrameIndex(currentSection.getFrameIndex() + 1);
                        currentSection.setNextFrameContent(currentDecoder.decodeFrame(5, frameOffset));
                    }
                }
            }
        } else if (prepared) {
            // A prepared section without frames is skipped.
            startDecoderThread(currentDecoder);
            if (nextSection != null) {
                sectionIndex++;
                prepareSection(false);
            } else {
                stopPlayback();
            }
        } else {
            try {
                onDrawExtra();
            } catch (GLESException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onDrawExtra() throws GLESException {
    }

    /**
     * A negative timeout counts as time remaining in the interval; a non-negative one is only
     * logged. While encoding there is no sleep, so encoding runs as fast as frames can be drawn.
     */
    protected void syncFrameTiming() {
        long timeout = frameTimer.getTimeout();
        if (timeout >= 0) {
            GLLog.log("section: " + sectionIndex + ",frame: " + currentSection.getFrameIndex() + " timeout: " + timeout + " ms");
        } else {
            long timeIn = -timeout;
            if (encoding) {
                GLLog.log("section: " + sectionIndex + ",frame: " + currentSection.getFrameIndex() + " timein: " + timeIn + " ms");
            } else {
                long sleepTime = frameTimer.getSleepTime(timeIn);
                // For example, with timeIn 25 ms and a sleep of 20 ms, the log shows a stoppage of
                // 5 ms.
                long stopTime = timeIn - sleepTime;
                GLLog.log("section: " + sectionIndex + ",frame: " + currentSection.getFrameIndex() + " timein: " + timeIn + " ms" + ", sleep: " + sleepTime + " ms, stoppage: " + stopTime + " ms");
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Resetting here measures the next interval from the end of this frame's wait.
        frameTimer.reset();
    }

    /**
     * It waits for the render thread to handle the request and reset playOption.
     */
    public void stop() {
        if (playStatus == RenderConst.PLAY_STATUS.playing) {
            playOption = PLAY_OPTION.stop;
            // While playing, it polls every 100 ms and gives up after 10 polls, about one second.
            int i = 0;
            while (playOption != PLAY_OPTION.idle) {
                try {
                    i++;
                    Thread.sleep(100);
                    if (i == 10) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (playStatus == RenderConst.PLAY_STATUS.pause) {
            playOption = PLAY_OPTION.stop;
            // A paused view draws only on demand, so continuous mode is turned back on to get a
            // draw that handles the stop; this wait has no poll limit.
            setSurfaceRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            while (playOption != PLAY_OPTION.idle) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks until the next draw sets the status to pause, switches to on-demand rendering and
     * pauses the frame timer.
     */
    public void pausePlayback() {
        if (playStatus == RenderConst.PLAY_STATUS.playing) {
            playOption = PLAY_OPTION.pause;
            while (playOption != PLAY_OPTION.idle) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Continuous mode restarts the draws, and the draw path continues from the saved frame index.
     */
    public void resumePlayback() {
        if (playStatus == RenderConst.PLAY_STATUS.pause) {
            playStatus = RenderConst.PLAY_STATUS.playing;
            setSurfaceRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    /**
     * For example, a 1280x720 surface needs 1280 * 720 * 4 = 3,686,400 bytes; a heap buffer is
     * used so array() in encodeFrame has a backing array.
     */
    private ByteBuffer getReadBuffer() {
        if (readBuffer == null || readBuffer.capacity() != surfaceRect.width() * surfaceRect.height() * 4) {
            // The buffer is sized for RGBA at the surface size, for example 4 bytes per
            // pixel. It is reallocated when the surface size changes.
            readBuffer = ByteBuffer.allocate(surfaceRect.width() * surfaceRect.height() * 4);
            ((Buffer) readBuffer).position(0);
        }
        ((Buffer) readBuffer).clear();
        return readBuffer;
    }

    private void encodeFrame() {
        if (encoding) {
            try {
                long time = System.currentTimeMillis();
                ByteBuffer byteBuffer = getReadBuffer();
                // glReadPixels reads the framebuffer that was just drawn, bottom row first as GL
                // defines it, into the reused buffer.
                GLES20.glReadPixels(0, 0, surfaceRect.width(), surfaceRect.height(),
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
                frameEncoder.encode(byteBuffer.array());
                GLLog.log("section: " + sectionIndex + ",frame: " + currentSection.getFrameIndex() + " encode cost: " + (System.currentTimeMillis() - time) + " ms");
            } catch (GLESException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                if (encodeListener!=null){
                    encodeListener.onEncodeError(e);
                }
                // After an encoder failure the status is set to stop and a stop is requested, so
                // this draw ends playback and the encode loop.
                this.playStatus = RenderConst.PLAY_STATUS.stop;
                playOption = PLAY_OPTION.stop;
            }
        }
    }

    /**
     * Runs entirely on the calling thread, which therefore needs the current GL context: play
     * prepares the start section, the encoder starts, and then each frame is drawn and encoded
     * directly.
     */
    public void encodeProcedure(Procedure procedure, int startSection, FrameEncoder frameEncoder, EncodeListener encodeListener) {
        this.frameEncoder = frameEncoder;
        this.encodeListener = encodeListener;
        play(procedure, startSection, true);
        try {
            frameEncoder.start();
            long time = System.currentTimeMillis();
            // The loop ends once stopPlayback clears prepared, either after the last section or
            // after a stop set by an encode error; if play did not start, the loop is skipped.
            while (prepared) {
                if (encodeListener != null) {
                    List<Section> sections = procedure.getSections();
                    int s = sections.get(sectionIndex).getFrameIndex();
                    // Progress is reported before each draw, so readBuffer holds the previous
                    // frame's pixels, or null before the first one.
                    encodeListener.onEncodeProgress(readBuffer, sectionIndex, s, frameOffset, totalFrame);
                }
                onDrawFrame(null);
            }
            frameEncoder.finish();
            GLLog.log("encode total cost: " + (System.currentTimeMillis() - time) + " ms");
        } catch (Exception e) {
            e.printStackTrace();
            if (encodeListener != null) {
                encodeListener.onEncodeError(e);
            }
            // Playback is stopped only if an exception left it still running.
            if (prepared) {
                stopPlayback();
            }
        }
        // onEncodeFinish is called after both success and failure.
        if (encodeListener != null) {
            encodeListener.onEncodeFinish();
        }
    }

}

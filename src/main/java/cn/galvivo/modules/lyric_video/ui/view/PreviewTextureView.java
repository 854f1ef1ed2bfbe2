/*
 * Plays a VideoRenderer preview on a GLView, paced by Choreographer callbacks on a dedicated draw
 * thread. onSurfaceTextureAvailable attaches the surface, starts the thread and posts the first
 * callback. Each doFrame reposts itself, draws at most one frame per 50 ms, and re-prepares the
 * renderer when the clip loops or a redraw is requested. The synchronized blocks keep rendering,
 * surface teardown and flag changes from overlapping. release stops the chain and frees the
 * renderer on the draw thread.
 */
package cn.galvivo.modules.lyric_video.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Choreographer;

import cn.galvivo.renderer.glkit.GLContext;
import cn.galvivo.renderer.glkit.GLView;

public class PreviewTextureView extends GLView implements Choreographer.FrameCallback {

    private PreviewListener listener;

    private VideoRenderer renderer;
    /**
     * Index of the last rendered frame since prepare; 0 is the first render after it.
     */
    private int frameIndex; //第x+1帧

    public PreviewTextureView(Context context) {
        super(context);
    }

    public PreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmPriviewCallback(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the draw thread, because the chain was first posted there and Choreographer
     * callbacks run on the thread that posted them. Every path reposts, so the chain continues
     * until release removes it.
     */
    @Override
    public void doFrame(long nanos) {
        synchronized (this) {
            if (!surfaceReady) {
                Choreographer.getInstance().postFrameCallback(this);
                return;
            }
            long now = System.nanoTime();
            // A gap of 50,000,000 ns caps drawing at 20 frames per second, the rate VideoRenderer
            // decodes at.
            if (lastFrameTime > 0 && now - lastFrameTime < 50000000) {
                Choreographer.getInstance().postFrameCallback(this);
                return;
            }
            lastFrameTime = now;
            if (renderer == null) {
                Choreographer.getInstance().postFrameCallback(this);
                return;
            }
            // With frameCount 100, renders use indexes 0 to 99. When the index is 99, this pass
            // resets it to 0 and prepares again instead of advancing. requestRedraw forces the
            // same reset at any index.
            if (frameIndex == renderer.getFrameCount() - 1) {
                redrawPending = true;
            }
            if (redrawPending) {
                frameIndex = 0;
                renderer.prepare();
                if (listener != null) {
                    listener.onFrameLooped(this);
                }
                redrawPending = false;
            } else {
                frameIndex++;
            }
            // Rendering happens inside the lock, so the surface cannot be destroyed while a frame
            // is being drawn.
            render();
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void render() {
        super.render();
        // Index 1 is the second render after prepare, so this fires once per loop or redraw.
        if (frameIndex == 1 && listener != null) {
            listener.onFirstFrame();
        }
    }

    @Override
    public void onDrawFrame() {
        bind();
        if (renderer != null) {
            renderer.render(this);
        }
    }

    public void requestRedraw() {
        synchronized (this) {
            redrawPending = true;
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            surfaceReady = false;
        }
        // The thread is captured because the fields are nulled right after posting. Teardown runs
        // on the draw thread, whose Choreographer holds the callback, and the thread quits last.
        final HandlerThread thread = drawThread;
        drawHandler.post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().removeFrameCallback(PreviewTextureView.this);
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                PreviewTextureView.super.release();
                thread.quit();
            }
        });
        drawHandler = null;
        drawThread = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        synchronized (this) {
            getECGLContext().attachSurface(surface);
            surfaceReady = true;
            // Makes the first doFrame prepare the renderer.
            redrawPending = true;
            if (drawThread == null) {
                drawThread = new HandlerThread("Draw Thread");
                drawThread.setPriority(Thread.MAX_PRIORITY);
                drawThread.start();
                drawHandler = new Handler(drawThread.getLooper());
            }
            drawHandler.post(new Runnable() {
                @Override
                public void run() {
                    Choreographer.getInstance().postFrameCallback(PreviewTextureView.this);
                }
            });
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        super.onSurfaceTextureDestroyed(surface);
        synchronized (this) {
            surfaceReady = false;
            getECGLContext().detachSurface();
            getECGLContext().destroySurface();
            GLContext.setCurrent((GLContext) null);
            // Returning true lets TextureView release the SurfaceTexture.
            return true;
        }
    }

    private volatile boolean surfaceReady = false;
    private volatile boolean redrawPending = false;
    private long lastFrameTime = -1;
    private Handler drawHandler;
    private HandlerThread drawThread;

    /**
     * Only toggles surfaceReady: doFrame keeps reposting but skips drawing while it is false.
     */
    public synchronized void pause() {
        surfaceReady = false;
    }

    public synchronized void resume() {
        surfaceReady = true;
    }

    public VideoRenderer getVideoRenderer() {
        return renderer;
    }

    @Override
    public void setECGLContext(GLContext ctx) {
        super.setECGLContext(ctx);
        renderer = new VideoRenderer(ctx);
    }

    public interface PreviewListener {
        void onFrameLooped(PreviewTextureView preview);
        void onFirstFrame();
    }
}

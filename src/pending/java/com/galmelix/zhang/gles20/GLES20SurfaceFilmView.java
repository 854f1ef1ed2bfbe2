/*
 * Landscape 852x480 view that drives a FilmRenderer. Effects and overlays are queued onto the GL
 * thread and become layers through addLayer. Text is handed to the renderer on the caller's
 * thread, and only the redraw request is queued. Playback state queries and reset call the
 * renderer directly.
 */
package com.galmelix.zhang.gles20;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.galmelix.zhang.gles20.effect.Effect;
import com.galmelix.zhang.gles20.handler.FramePreviewHandler;
import com.galmelix.zhang.gles20.parent.Element;
import com.galmelix.zhang.gles20.parent.Layer;
import com.galmelix.zhang.gles20.parent.film.FilmRenderer;
import com.galmelix.zhang.gles20.utils.Logger;
import com.galmelix.zhang.gles20.utils.RenderConst;

/**
 * 使用 FilmRenderer 渲染的横屏视图
 */
public class GLES20SurfaceFilmView extends GLES20SurfaceView {

    public GLES20SurfaceFilmView(Context context) {
        super(context);
    }

    public GLES20SurfaceFilmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Add one effect at index 0
     *
     * @param effect Effect
     * @param layer Layer that would apply to
     * @param duration Duration
     */
    public void addEffect(final Effect effect, final Layer layer, final int duration) {
        // Same as addEffectAt with index 0.
        addEffectAt(effect, layer, duration, 0);
    }

    /**
     * Add one effect at the given index
     * @param effect Effect
     * @param layer Layer that would apply to
     * @param duration Duration
     * @param index index's position
     */
    public void addEffectAt(final Effect effect, final Layer layer, final int duration, final int index) {
        // Queued onto the GL thread; the layer is added with both boolean flags false.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ((FilmRenderer)renderer).addLayer(effect, layer, duration, false, false, index);
            }
        });
    }

    /**
     * Called directly on the caller's thread, not queued.
     */
    public void reset() {
        ((FilmRenderer)renderer).reset();
    }

    @Override
    protected Renderer getRender() {
        return new FilmRenderer(context, this, 15);
    }

    @Override
    public Rect getSize() {
        return RenderConst.sizeLandscape;
    }

    public void pause() {
       ((FilmRenderer)renderer).pause();
    }
    public void resume() {
       ((FilmRenderer)renderer).resume();
    }

    /**
     * Set the given layer as overlay
     * @param effect overlay layer
     */
    public void setOverlay(final Layer effect) {
        // Unlike addEffectAt, this passes a null effect, zero duration, true for the fifth
        // argument and index 0.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ((FilmRenderer)renderer).addLayer(null, effect, 0, false, true, 0);
            }
        });
    }

    /**
     * The text is added immediately on the caller's thread. Only the redraw is queued, and it
     * happens when force is true or the renderer is not empty.
     */
    public void addText(final String text, final float duration, final Element element, final boolean force) {
        ((FilmRenderer)renderer).addText(text, duration, element);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (force || ! ((FilmRenderer)renderer).isEmpty())
                   requestRender();
            }
        });
    }

    public boolean isPlaying() {
        return ((FilmRenderer)renderer).isPlaying();
    }

    public boolean isReady() {
        return ((FilmRenderer)renderer).isReady();
    }

    public boolean isEmpty() {
        return ((FilmRenderer)renderer).isEmpty();
    }

    /**
     * The grabber is closed on the GL thread after any events queued before it.
     */
    public void stopPreview() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Logger.log("close grabber");
                FramePreviewHandler.INS.closeGrabber();
            }
        });
    }
}

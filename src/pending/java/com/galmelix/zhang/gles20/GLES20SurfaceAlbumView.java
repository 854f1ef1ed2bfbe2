/*
 * Square 480x480 view that passes playback, source and effect calls to the AlbumRenderer created
 * by getRender. Only applyEffect is queued onto the GL thread. The other methods call the renderer
 * directly on the caller's thread.
 */
package com.galmelix.zhang.gles20;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.galmelix.zhang.gles20.album.AlbumRenderer;
import com.galmelix.zhang.gles20.effect.Effect;
import com.galmelix.zhang.gles20.parent.Layer;
import com.galmelix.zhang.gles20.utils.RenderConst;

/**
 * 使用 AlbumRenderer 渲染的正方形视图
 */
public class GLES20SurfaceAlbumView extends GLES20SurfaceView {
    public GLES20SurfaceAlbumView(Context context) {
        super(context);
    }

    public GLES20SurfaceAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyEffect(final Effect effect, final Layer layer, final int index) {
        // Runs on the GL thread so the effect is applied where the renderer's GL context is
        // current.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ((AlbumRenderer)renderer).applyEffect(effect, layer, index);
            }
        });
    }

    /**
     * start, pause, resume, setSource, isReady and isPlaying call the renderer on the caller's
     * thread, unlike applyEffect.
     */
    public void start(){
        ((AlbumRenderer)renderer).start();
    }

    @Override
    protected Renderer getRender() {
        // The cast to AlbumRenderer elsewhere in this class holds because this is the only
        // renderer the view installs.
        return new AlbumRenderer(context, this, 15);
    }

    @Override
    public Rect getSize() {
        return RenderConst.sizeSquare480;
    }

    public void pause() {
        ((AlbumRenderer)renderer).pause();
    }

    public void resume() {
        ((AlbumRenderer)renderer).resume();
    }

    public void setSource(Layer layer) {
        ((AlbumRenderer)renderer).setSource(layer);

    }

    public boolean isReady() {
        return ((AlbumRenderer)renderer).isReady();
    }

    public boolean isPlaying() {
        return ((AlbumRenderer)renderer).isPlaying();
    }

}

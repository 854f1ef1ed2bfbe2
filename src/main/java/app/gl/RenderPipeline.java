/*
 * Builds the filter set against one Android context, clears frames, and draws a sticker surface
 * texture. The constructor creates every filter up front, but drawFrame uses only the sticker
 * filter. Mirroring is done by flipping the sticker texture coordinates before drawing. clearColor
 * issues GL calls directly, so it needs a current GL context. The remaining release and buffer
 * helpers forward to the sticker and vignette filters.
 */
package app.gl;

import app.draw.Quad;
import app.filter.BeautyFilter;
import app.filter.BeautyTextureFilter;
import app.filter.CoverFilter;
import app.filter.GaussianBlurFilter;
import app.filter.LuminanceFilter;
import app.filter.LuminanceFilter2;
import app.filter.SurfaceTextureFilter;
import app.filter.TextureFilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

public class RenderPipeline
{
    public Context context;

    public LuminanceFilter2 maskFilter;
    public GaussianBlurFilter mosaicFilter;
    public LuminanceFilter blurFilter;
    public CoverFilter grayFilter;
    public SurfaceTextureFilter stickerFilter;
    public TextureFilter vignetteFilter;
    public BeautyFilter beautyFilter;
    public boolean mirrored;
    public BeautyTextureFilter lutFilter;

    public RenderPipeline(Context context)
    {
        mirrored = false;

        this.context = context;
        this.vignetteFilter = new TextureFilter(context);
        this.stickerFilter = new SurfaceTextureFilter(context);
        this.beautyFilter = new BeautyFilter(context);

        this.lutFilter = new BeautyTextureFilter(context);
        this.mosaicFilter = new GaussianBlurFilter(context);

        this.maskFilter = new LuminanceFilter2(context);

        this.blurFilter = new LuminanceFilter(context);
        this.grayFilter = new CoverFilter(context);
    }

    public void clearColor(float red, float green, float blue, float alpha)
    {
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void clearWithColor(int color)
    {
        // Each Color component is an int from 0 to 255, and dividing by 255f maps it to 0..1. For
        // example, 0xFF808080 becomes about (0.502, 0.502, 0.502, 1.0).
        clearColor(
                Color.red(color) / 255.f, Color.green(color) / 255.f,
                Color.blue(color) / 255.f, Color.alpha(color) / 255.f);
    }

    public void releaseStickerFilter()
    {
        stickerFilter.release();
    }

    public void releaseVignetteFilter()
    {
        vignetteFilter.release();
    }

    public void drawFrame(
            SurfaceTexture stickerSurfaceTexture,
            int stickerTexture,
            Quad stickerVertices,
            Quad stickerTexCoords)
    {
        Quad texCoords = stickerTexCoords;
        if (this.mirrored)
        {
            // mirrored is read on every call, so toggling it changes the very next frame.
            texCoords = texCoords.flipVertical();
        }

        stickerFilter.drawSurfaceTexture(stickerSurfaceTexture, stickerTexture, stickerVertices, texCoords);
    }

    public void releaseStickerBuffers()
    {
        // This calls prepare() on the sticker filter; releaseStickerFilter is the method that
        // calls release().
        stickerFilter.prepare();
    }

    public void releaseVignetteBuffers()
    {
        vignetteFilter.prepare();
    }
}

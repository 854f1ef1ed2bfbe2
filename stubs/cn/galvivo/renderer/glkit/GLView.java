// Stands in for the project renderer's GL view (cn.galvivo.renderer.glkit.GLView): a TextureView that, once its
// surface is there, calls onDrawFrame on render(); with no GL here nothing is drawn on it.
package cn.galvivo.renderer.glkit;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLView extends TextureView implements TextureView.SurfaceTextureListener, RenderTarget {
    private GLContext context;
    private boolean hasSurface;

    public GLView(Context context) {
        this(context, null);
    }

    public GLView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setECGLContext(GLContext ctx) {
        context = ctx;
    }

    public GLContext getECGLContext() {
        return context;
    }

    public void render() {
        if (hasSurface && context != null) {
            context.makeCurrent();
            onDrawFrame();
        }
    }

    public void onDrawFrame() {
    }

    @Override
    public void bind() {
    }

    public void release() {
        context = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        hasSurface = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        hasSurface = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

/*
 * Base GL view that asks for an OpenGL ES 2.0 context and installs the renderer supplied by the
 * subclass during construction. getSize gives the aspect ratio used to fit the view to the screen
 * width.
 */
package com.galmelix.zhang.gles20;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class GLES20SurfaceView extends GLSurfaceView {
    protected Context context;
    protected Renderer renderer;

    public GLES20SurfaceView(Context context) {
        super(context);
        init(context);
    }

    public GLES20SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion(2);
        // Called from the constructor, so a subclass's getRender runs before that subclass's own
        // field initializers.
        renderer = getRender();
        setRenderer(renderer);
    }

    public abstract Rect getSize();

    // 宽度铺满屏幕，高度按 getSize() 的宽高比计算
    public void fitAspectRatio() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        // Layout params must already be set. A screen 1080 px wide with a size of 852x480 gives
        // 1080*480/852 = 608.45, truncated to 608.
        params.height = (int) (1.0F * params.width * getSize().height() / getSize().width());
        setLayoutParams(params);
    }

    protected abstract Renderer getRender();
}

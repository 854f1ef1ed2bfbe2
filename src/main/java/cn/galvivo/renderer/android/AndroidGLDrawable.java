package cn.galvivo.renderer.android;

import android.view.Surface;

import cn.galvivo.renderer.library.foundation.NativeObject;
import cn.galvivo.renderer.library.glkit.GLDrawable;

/**
 * On-screen render target over an Android Surface (GLView's), sized to the view.
 */
public class AndroidGLDrawable extends NativeObject implements GLDrawable {

    public native AndroidGLDrawable init(Surface surface, int width, int height);

    public native void updateSize(int width, int height);

    @Override
    public native void bind();
}

/*
 * Creates and destroys the OpenGL ES 2 context EglHelper renders with.
 */
package gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * Makes and frees EglHelper's OpenGL ES 2 context.
 */
public class ContextFactory {

    public EGLContext createContext(EGLDisplay display, EGLConfig config) {
        int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // No share context, so its objects are its own; failure returns EGL_NO_CONTEXT.
        return EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, attributes, 0);
    }

    public void destroyContext(EGLDisplay display, EGLContext context) {
        EGL14.eglDestroyContext(display, context);
    }
}

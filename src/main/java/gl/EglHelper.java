package gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL display, context and window surface over an Android Surface (a video encoder's input
 * surface), made current on the calling thread; frames drawn there reach the surface on
 * swapBuffers, stamped with setPresentationTime.
 */
public class EglHelper {

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private ContextFactory contextFactory;

    /** False when any EGL step fails; what was made before the failure is kept for destroy. */
    public boolean createWithSurface(ConfigChooser configChooser, ContextFactory contextFactory, Surface surface) {
        this.contextFactory = contextFactory;
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return false;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            return false;
        }
        EGLConfig config = configChooser.chooseConfig(eglDisplay);
        if (config == null) {
            return false;
        }
        eglContext = contextFactory.createContext(eglDisplay, config);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            return false;
        }
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        return EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    public EGLSurface getEglSurface() {
        return eglSurface;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    /** The time (nanoseconds) the next swapped frame carries to the encoder. */
    public void setPresentationTime(EGLSurface surface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(eglDisplay, surface, nsecs);
    }

    public boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(eglDisplay, surface);
    }

    /** Frees the surface and context and lets the display go; safe after a partial create. */
    public void destroy(EGLSurface surface, EGLContext context) {
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, surface);
        }
        if (context != null && context != EGL14.EGL_NO_CONTEXT && contextFactory != null) {
            contextFactory.destroyContext(eglDisplay, context);
        }
        EGL14.eglTerminate(eglDisplay);
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}

package gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

/**
 * Chooses the EGL config EglHelper draws with: RGBA 8888 for OpenGL ES 2, recordable, so its
 * window surface can wrap a video encoder's input surface.
 */
public class ConfigChooser {

    /** EGLExt.EGL_RECORDABLE_ANDROID. */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /** The first matching config, or null when the display has none. */
    public EGLConfig chooseConfig(EGLDisplay display) {
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            return null;
        }
        return configs[0];
    }
}

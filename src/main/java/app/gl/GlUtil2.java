/*
 * Checks the GL error flag after the operation named by op, and logs and throws if it is set, so a
 * failure surfaces at that call.
 */
package app.gl;

import android.opengl.GLES20;

import cn.galvivo.util.LogUtil;

public class GlUtil2
{
    public static String tag = "GLUtil";

    public static void checkGlError(String op)
    {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR)
        {
            LogUtil.error(tag, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}

/*
 * Wraps one GL framebuffer name. create() generates it, bind() and unbind() switch between it and
 * the default framebuffer 0, and release() deletes it and resets the field to 0.
 * TextureFrameBuffer attaches a color texture to it.
 */
package app.gl;

import android.opengl.GLES20;

public abstract class FrameBuffer
{
    public int framebuffer;

    public static int createFramebuffer()
    {
        int frameBuffers[] = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        int frameBuffer = frameBuffers[0];
        // Name 0 is the default framebuffer, so getting 0 back means generation failed.
        if (frameBuffer == 0)
        {
            throw new RuntimeException("Error creating frameBuffer.");
        }
        return frameBuffer;
    }

    public static void deleteFramebuffer(int framebuffer)
    {
        GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
    }

    public void bind()
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffer);
    }

    public void create()
    {
        this.framebuffer = createFramebuffer();
    }

    public void release()
    {
        deleteFramebuffer(framebuffer);
        this.framebuffer = 0;
    }

    public void unbind()
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}

/*
 * Creates a framebuffer whose color attachment 0 is a new width-by-height texture in the given
 * format, RGBA by default, so drawing while it is bound fills that texture. allocate needs a
 * current GL context. release2 deletes both the framebuffer and the texture.
 */
package app.gl;

import android.opengl.GLES20;

public class TextureFrameBuffer extends FrameBuffer
{
    public int format;
    public Texture2 texture;

    public TextureFrameBuffer()
    {
        this.format = GLES20.GL_RGBA;
    }

    public void allocate(int width, int height)
    {
        this.create();
        int tex = Texture2.createTexture();
        this.texture = new Texture2(tex, width, height);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        // Null data allocates storage without uploading pixels, so the contents start undefined.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE,
                null);
        Texture2.configureTexture(tex);
        this.bind();
        // Only the framebuffer must be bound to attach; configureTexture has already unbound the
        // texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        this.unbind();
    }

    public void release2()
    {
        this.release();
        // texture is null until allocate runs, so release2 must come after it.
        this.texture.release();
        this.texture = null;
    }
}

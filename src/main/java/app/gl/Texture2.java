/*
 * Pairs a GL texture name with its width, height and a mipmapped flag. Static helpers generate a
 * name, set linear filtering with clamp-to-edge wrapping, and delete a name. The instance only
 * records the dimensions the caller allocated and never checks them.
 */
package app.gl;

import android.opengl.GLES20;

public class Texture2
{
    public int id;
    public int width;
    public int height;
    public boolean mipmapped;

    public Texture2(int id, int width, int height)
    {
        this(id, width, height, false);
    }

    public Texture2(int id, int width, int height, boolean mipmapped)
    {
        this.id = id;
        this.width = width;
        this.height = height;
        this.mipmapped = mipmapped;
    }

    public static int createTexture()
    {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int texture = textures[0];
        if (texture == 0)
        {
            throw new RuntimeException("Error creating texture.");
        }
        return texture;
    }

    public static void configureTexture(int texture)
    {
        setTextureParams(GLES20.GL_TEXTURE_2D, texture);
    }

    public static void setTextureParams(int target, int texture)
    {
        // Name 0 is the default texture, so it is left untouched.
        if (texture == 0)
        {
            return;
        }

        GLES20.glBindTexture(target, texture);
        // Set filtering
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Set wrapping mode
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The target is left bound to 0 afterwards; any earlier binding is not restored.
        GLES20.glBindTexture(target, 0);
    }


    public static void delete(int texture)
    {
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    public void release()
    {
        // The id field is not zeroed, so this object still reports the deleted name.
        GLES20.glDeleteTextures(1, new int[]{this.id}, 0);
    }
}

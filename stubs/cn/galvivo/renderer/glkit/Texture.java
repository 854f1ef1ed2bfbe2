// Stands in for the project renderer's texture (cn.galvivo.renderer.glkit.Texture): a picture file's size, read
// with BitmapFactory's bounds; nothing is uploaded.
package cn.galvivo.renderer.glkit;

import android.graphics.BitmapFactory;

public class Texture {
    protected int width;
    protected int height;

    public static Texture fromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Texture texture = new Texture();
        texture.width = Math.max(0, options.outWidth);
        texture.height = Math.max(0, options.outHeight);
        return texture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
    }
}

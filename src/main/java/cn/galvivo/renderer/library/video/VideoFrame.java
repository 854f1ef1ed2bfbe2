/*
 * A decoded video frame readable as an Android Bitmap, a Texture or a raw ByteBuffer, along with
 * its width and height. It has an explicit destroy call.
 */
package cn.galvivo.renderer.library.video;

import android.graphics.Bitmap;

import cn.galvivo.renderer.library.foundation.NativeObject;
import cn.galvivo.renderer.library.glkit.Texture;

import java.nio.ByteBuffer;

public class VideoFrame extends NativeObject {


    public native Bitmap getImage();

    public native Texture getTexture();

    public native ByteBuffer getData();

    public native int getWidth();

    public native int getHeight();

    public native void destroy();

}

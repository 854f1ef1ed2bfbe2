/*
 * Native conversions between I420 YUV and RGBA, writing width-by-height pixels into a
 * caller-supplied ByteBuffer.
 */
package cn.galvivo.renderer.library.libyuv;

import java.nio.ByteBuffer;

public class Libyuv {

    public static native void i420ToRgba(ByteBuffer i420Data, int width, int height, ByteBuffer rgbaData);

    public static native void rgbaToI420(ByteBuffer rgbaData, int width, int height, ByteBuffer i420Data);

}

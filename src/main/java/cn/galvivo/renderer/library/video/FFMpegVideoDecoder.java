/*
 * A VideoDecoder opened from a file path alone. It adds a format read and a seek to the closest
 * sync point.
 */
package cn.galvivo.renderer.library.video;

public class FFMpegVideoDecoder extends VideoDecoder {

    public native FFMpegVideoDecoder init(String filePath);

    public native void readVideoFormat();

    public native void seekToClosestSync(double seconds);
}

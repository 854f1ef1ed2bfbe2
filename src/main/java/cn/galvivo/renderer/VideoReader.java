package cn.galvivo.renderer;

import android.graphics.Bitmap;

import cn.galvivo.renderer.library.foundation.NativeObject;
import cn.galvivo.renderer.library.glkit.Texture;

import org.json.JSONObject;

/**
 * Reads a video file natively: its size, rotation, length, frame rate, bit rate and metadata, and
 * its frames in order as bitmaps (whole or scaled) or textures, from a seek point on.
 * prepareSuccess tells whether the file could be opened; a reader made with prepareDecoder false
 * only reads the file's information.
 */
public class VideoReader extends NativeObject {

    public boolean prepareSuccess;

    public VideoReader(String filePath) {
        this(filePath, true);
    }

    public VideoReader(String filePath, boolean prepareDecoder) {
        prepareSuccess = init(filePath, prepareDecoder);
    }

    private native boolean init(String filePath, boolean prepareDecoder);

    public native int getVideoWidth();

    public native int getVideoHeight();

    /**
     * Rotation in degrees; the rotate count is how many quarter turns that is.
     */
    public native int getVideoDegree();

    public native int getRotateCount();

    /**
     * Length in seconds.
     */
    public native double getDuration();

    public native double getSourceFrameRate();

    public native void setTargetFrameRate(double frameRate);

    public native int getSourceFrameIndex();

    public native int getBitRate();

    public native JSONObject getMetadata();

    /**
     * Seeks to the key frame closest to the given seconds, or to the exact time.
     */
    public native void seekToCloset(double seconds);

    public native void seekToTime(double seconds);

    public native Bitmap nextFrame();

    public native Bitmap nextFrameScale(float scaleX, float scaleY);

    public native Texture nextTexture();

    /**
     * Frees the native reader; it should not be used afterwards.
     */
    public native void close();
}

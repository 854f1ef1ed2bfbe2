/*
 * Sets up an H.264 video encoder that takes its frames from a Surface instead of byte buffers.
 * Once configure has created the codec, it asks the codec for an input surface, which callers get
 * through getInputSurface and render frames into. release drains the codec to its end of stream
 * before stopping it, then frees the surface.
 */
package app.media4;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

public class AvcEncoder extends MediaEncoder {

    public Surface inputSurface;

    public int width;

    public int height;

    public AvcEncoder(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    @Override
    public String getMimeType() {
        return "video/avc";
    }

    @Override
    public void configure(MediaFormat format) {
        super.configure(format);
        // This has to happen after configure and before startCodec, because MediaCodec hands out
        // an input surface only in that state.
        inputSurface = codec.createInputSurface();
    }

    @Override
    public void onConfigureFailed() {
    }

    @Override
    public void signalEndOfStream() {
        codec.signalEndOfInputStream();
    }

    @Override
    public void release() {
        drain(true);
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    public MediaFormat createFormat() {

        MediaFormat videoFormat = MediaFormat.createVideoFormat(getMimeType(), width, height);
        // Uses the Surface color format, 6 Mbit/s, 15 fps and one key frame per second.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 6000000);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return videoFormat;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

}

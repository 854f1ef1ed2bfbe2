// Stands in for the project renderer's video source (cn.galvivo.renderer.video.VideoSource): the clip's size,
// rotation and length come from the decoder stand-in; each readFrame gives the next frame at the rate
// set, over the stretch set, and null at its end unless it loops.
package cn.galvivo.renderer.video;

import cn.galvivo.renderer.VideoDecoder;
import cn.galvivo.renderer.glkit.GLContext;

public class VideoSource {
    private final VideoDecoder decoder;
    private final String path;
    private double startTime;
    private double duration;
    private double frameRate = 25;
    private boolean looping;
    private int frame;

    private VideoSource(String path) {
        this.path = path;
        decoder = new VideoDecoder(path);
    }

    public static VideoSource create(int type, String path, GLContext context) {
        return new VideoSource(path);
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void prepare() {
        decoder.init();
        double rest = decoder.getDuration() - startTime;
        if (duration <= 0 || duration > rest) {
            duration = Math.max(0, rest);
        }
        frame = 0;
    }

    public double getDuration() {
        return duration;
    }

    public int getRotation() {
        return app.media3.VideoRotationUtil.getVideoRotation(path);
    }

    public VideoFrame readFrame() {
        int count = (int) (duration * frameRate);
        if (count <= 0) {
            return null;
        }
        if (frame >= count) {
            if (!looping) {
                return null;
            }
            frame = 0;
        }
        frame++;
        return new VideoFrame(decoder.getWidth(), decoder.getHeight());
    }

    public void release() {
        decoder.release();
    }
}

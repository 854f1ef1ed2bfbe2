// Stands in for the project renderer's decoded video frame (cn.galvivo.renderer.video.VideoFrame): its size.
package cn.galvivo.renderer.video;

public class VideoFrame {
    public final int width;
    public final int height;

    public VideoFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

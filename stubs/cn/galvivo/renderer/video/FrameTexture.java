// Stands in for the project renderer's frame texture (cn.galvivo.renderer.video.FrameTexture): a texture of a
// decoded frame's size.
package cn.galvivo.renderer.video;

import cn.galvivo.renderer.glkit.Texture;

public class FrameTexture extends Texture {
    public FrameTexture(VideoFrame frame) {
        width = frame.width;
        height = frame.height;
    }
}

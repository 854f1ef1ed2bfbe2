// Stands in for the project renderer's image filter (cn.galvivo.renderer.filter.ImageFilter): it keeps its input,
// output size and frame; with no GL here draw does nothing.
package cn.galvivo.renderer.filter;

import cn.galvivo.renderer.geometry.Rect;
import cn.galvivo.renderer.geometry.Size;
import cn.galvivo.renderer.glkit.RenderTarget;

public class ImageFilter {
    protected TextureInput input;
    protected Size outputSize;
    protected Rect frame;

    public void setInput(TextureInput input) {
        this.input = input;
    }

    public void setOutputSize(Size size) {
        outputSize = size;
    }

    public void setFrame(Rect frame) {
        this.frame = frame;
    }

    public void init() {
    }

    public void draw(RenderTarget target) {
    }

    public void release() {
        input = null;
    }
}

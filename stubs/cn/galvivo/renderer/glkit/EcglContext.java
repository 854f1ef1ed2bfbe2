// Stands in for the project renderer's shared EGL context (cn.galvivo.renderer.glkit.EcglContext): a GLContext
// with a size; no GL work is done.
package cn.galvivo.renderer.glkit;

public class EcglContext extends GLContext {
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

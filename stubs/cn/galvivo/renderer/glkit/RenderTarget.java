// Stands in for the project renderer's render target (cn.galvivo.renderer.glkit.RenderTarget): what a filter
// draws into; binding it does nothing here.
package cn.galvivo.renderer.glkit;

public interface RenderTarget {
    void bind();
}

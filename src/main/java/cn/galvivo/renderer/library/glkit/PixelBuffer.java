/*
 * GL object subclass that adds nothing to GLObject.
 */
package cn.galvivo.renderer.library.glkit;

public class PixelBuffer extends GLObject {
}

/*
 * Empty marker interface that GLContext, GLDrawable and OffScreenDrawableDelegate extend.
 */
package cn.galvivo.renderer.library.foundation;

public interface NativeInterface {
}

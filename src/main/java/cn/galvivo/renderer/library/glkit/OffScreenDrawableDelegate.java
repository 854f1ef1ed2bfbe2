/*
 * Callback type passed to OffScreenDrawable.setDelegate, with one draw method that takes the
 * drawable.
 */
package cn.galvivo.renderer.library.glkit;

import cn.galvivo.renderer.library.foundation.NativeInterface;

public interface OffScreenDrawableDelegate extends NativeInterface {

	void draw(OffScreenDrawable drawable);
}

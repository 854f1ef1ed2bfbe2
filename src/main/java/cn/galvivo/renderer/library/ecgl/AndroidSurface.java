/*
 * Native-backed holder for an android.view.Surface, which the ECGL window-surface factories take
 * as input.
 */
package cn.galvivo.renderer.library.ecgl;

import android.view.Surface;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class AndroidSurface extends NativeObject {

	public native AndroidSurface init(Surface surface);
}

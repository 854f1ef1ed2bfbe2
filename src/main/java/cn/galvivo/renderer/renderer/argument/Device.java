/*
 * Native device built from a description string and read back as an int type and an index; CPU and
 * GPU match ArgumentSet's codes.
 */
package cn.galvivo.renderer.renderer.argument;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class Device extends NativeObject {
    public static final int CPU = 0;
    public static final int GPU = 1;

    public native Device init(String description);
    public native int getType();
    public native int getIndex();
}

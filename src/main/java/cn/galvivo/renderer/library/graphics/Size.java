/*
 * Width and height held natively. Native factories create zero and explicit sizes, and static
 * helpers scale a size per axis by a Point and test two sizes for equality.
 */
package cn.galvivo.renderer.library.graphics;

import cn.galvivo.renderer.library.foundation.NativeStruct;

public class Size extends NativeStruct {

    public Size() {
    }

    /**
     * Wraps an existing native value by passing its long handle to NativeStruct.
     */
    public Size(long object) {
        super(object);
    }

    public native double getWidth();

    public native void setWidth(double width);

    public native double getHeight();

    public native void setHeight(double height);

    public native static Size zero();

    public native static Size make(double width, double height);

    public native static Size scale(Size s1, Point s);

    public native static boolean equalTo(Size s1, Size s2);
}

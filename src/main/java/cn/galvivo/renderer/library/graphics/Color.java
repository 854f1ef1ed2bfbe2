/*
 * Color held as a NativeStruct with red, green, blue and alpha doubles, each read and written
 * through native accessors. Static native factories build colors from explicit components, a
 * packed int, a hex string, or fixed presets such as black, white and clear.
 */
package cn.galvivo.renderer.library.graphics;

import cn.galvivo.renderer.library.foundation.NativeStruct;

public class Color extends NativeStruct {

    public Color() {
    }

    /**
     * Wraps an existing native value by passing its long handle to the NativeStruct constructor.
     */
    public Color(long object) {
        super(object);
    }

    public native double getR();
    public native void setR(double value);

    public native double getG();
    public native void setG(double value);

    public native double getB();
    public native void setB(double value);

    public native double getA();
    public native void setA(double value);

    public native static Color zero();

    public native static Color make(double r, double g, double b, double a);

    public native static Color hex(int hex);

    public native static Color hexString(String hexString);

    public native static Color black();

    public native static Color white();

    public native static Color red();

    public native static Color green();

    public native static Color blue();

    public native static Color clear();

}

/*
 * A two-component double vector stored natively. It has x and y accessors and factories that take
 * either two doubles or an array, and Point builds on it.
 */
package cn.galvivo.renderer.library.math;

import cn.galvivo.renderer.library.foundation.NativeStruct;

public class Vector2 extends NativeStruct {

    public Vector2() {
    }

    public Vector2(long object) {
        super(object);
    }

    public native static Vector2 make(double[] v);

    public native static Vector2 make(double x, double y);

    public native double getX();

    public native void setX(double x);

    public native double getY();

    public native void setY(double y);

}

/*
 * A three-component double vector stored natively. It has x, y and z accessors and factories that
 * take either three doubles or an array.
 */
package cn.galvivo.renderer.library.math;

import cn.galvivo.renderer.library.foundation.NativeStruct;

public class Vector3 extends NativeStruct {

    public Vector3() {
    }

    /**
     * Wraps an existing native value by passing its long handle to NativeStruct.
     */
    public Vector3(long object) {
        super(object);
    }

    public native static Vector3 make(double[] x);

    public native static Vector3 make(double x, double y, double z);

    public native double getX();

    public native void setX(double x);

    public native double getY();

    public native void setY(double y);

    public native double getZ();

    public native void setZ(double z);

}

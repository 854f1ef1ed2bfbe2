/*
 * A rational number with an integer numerator and denominator stored natively. AVTime and the
 * decoders use it as a time base.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeStruct;

public class AVRational extends NativeStruct {

    public AVRational() {
    }

    public AVRational(long object) {
        super(object);
    }


    public native int getNum();

    public native void setNum(int num);

    public native int getDen();

    public native void setDen(int den);


}

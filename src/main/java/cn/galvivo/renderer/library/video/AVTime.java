/*
 * A timestamp held natively as a long tick count with an AVRational time base, also readable and
 * writable as seconds. compare orders two times, and convertTime re-expresses this time in another
 * base.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class AVTime extends NativeObject {

    public native long getTime();

    public native void setTime(long time);

    public native double getSeconds();

    public native void setSeconds(double seconds);

    public native AVRational getTimeBase();

    public native void setTimeBase(AVRational timeBase);

    public native AVTime init(long time, AVRational timeBase);

    public native static int compare(AVTime t1, AVTime t2);

    public native AVTime convertTime(AVRational timeBase);
}

/*
 * A rectangle stored natively as an origin Point and a Size. Static native helpers build, compare,
 * center and scale rectangles.
 */
package cn.galvivo.renderer.library.graphics;

import cn.galvivo.renderer.library.foundation.NativeStruct;

public class Rect extends NativeStruct {

    public Rect() {
    }

    public Rect(long object) {
        super(object);
    }

    public native Point getOrigin();

    public native void setOrigin(Point p1);

    public native Size getSize();

    /**
     * Takes a Point rather than the Size that getSize returns.
     */
    public native void setSize(Point p1);

    public native static Rect zero();

    public native static Rect make(double x, double y, double width, double height);

    public native static boolean equalTo(Rect r1, Rect r2);

    public native static Point center(Rect r1);

    /**
     * The scale factor s and the origin o are both Points, the same shape as Point.scale and
     * Region.scale.
     */
    public native static Rect scale(Rect r1, Point s, Point o);

}

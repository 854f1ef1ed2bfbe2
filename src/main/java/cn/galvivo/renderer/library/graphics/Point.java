/*
 * A Vector2 subtype that adds static native transforms. It maps a point into draw or texture
 * coordinates for a given Size, and rotates or scales it about a given origin point.
 */
package cn.galvivo.renderer.library.graphics;

import cn.galvivo.renderer.library.math.Vector2;

public class Point extends Vector2 {

    public Point() {
    }

    public Point(long object) {
        super(object);
    }

    public native static Point getDrawPoint(Point point, Size size);

    public native static Point getTexturePoint(Point point, Size size);

    public native static Point rotate(Point point, double rotation, Point originalPoint);

    public native static Point scale(Point point, Point scale, Point originalPoint);


}

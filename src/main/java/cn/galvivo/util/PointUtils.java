package cn.galvivo.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Point helpers for the crop views (PhotoCropView): the four corners mapped through a matrix, then
 * their bounds.
 */
public class PointUtils {

    /** The points mapped through the matrix, as new points in the same order. */
    public static PointF[] mapPoints(PointF[] points, Matrix matrix) {
        float[] pts = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            pts[i * 2] = points[i].x;
            pts[i * 2 + 1] = points[i].y;
        }
        matrix.mapPoints(pts);
        PointF[] mapped = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            mapped[i] = new PointF(pts[i * 2], pts[i * 2 + 1]);
        }
        return mapped;
    }

    /** The smallest axis-aligned rectangle holding all the points. */
    public static RectF boundingRect(PointF[] points) {
        RectF rect = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF p : points) {
            rect.union(p.x, p.y);
        }
        return rect;
    }
}

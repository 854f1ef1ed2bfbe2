/*
 * Serializable keyframe for one image or text project: over the frame span start to end, both
 * frames included, rotation, scale and translation each move linearly from their start point to
 * their end point. MotionTemplateHandler reads it from an XML motion element that must contain all
 * three pairs, and expands it into per-frame PhotoMotion values.
 */
package cn.galvivo.adapter.motion;

import com.galmelix.zhang.gles20.motion.Point3D;

import java.io.Serializable;

public class Motion implements Serializable{

    /**
     * Absolute frame indexes with end included; both must lie below the template's frame count
     * when converted.
     */
    private int start;
    private int end;

    /**
     * Rotation and scale keep their template values, and only the translate pair is mapped into
     * half-width units.
     */
    private Point3D scaleStart;
    private Point3D scaleEnd;
    private Point3D translateStart;
    private Point3D translateEnd;
    private Point3D rotateStart;
    private Point3D rotateEnd;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public Point3D getScaleStart() {
        return scaleStart;
    }

    public void setScaleStart(Point3D scaleStart) {
        this.scaleStart = scaleStart;
    }

    public Point3D getScaleEnd() {
        return scaleEnd;
    }

    public void setScaleEnd(Point3D scaleEnd) {
        this.scaleEnd = scaleEnd;
    }

    public Point3D getTranslateStart() {
        return translateStart;
    }

    public void setTranslateStart(Point3D translateStart) {
        this.translateStart = translateStart;
    }

    public Point3D getTranslateEnd() {
        return translateEnd;
    }

    public void setTranslateEnd(Point3D translateEnd) {
        this.translateEnd = translateEnd;
    }

    public Point3D getRotateStart() {
        return rotateStart;
    }

    public void setRotateStart(Point3D rotateStart) {
        this.rotateStart = rotateStart;
    }

    public Point3D getRotateEnd() {
        return rotateEnd;
    }

    public void setRotateEnd(Point3D rotateEnd) {
        this.rotateEnd = rotateEnd;
    }
}

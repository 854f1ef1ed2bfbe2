/*
 * Serializable keyframe for the camera: over the frame span start to end, both frames included,
 * the eye moves from eyeStart to eyeEnd and the observed point moves from observeStart to
 * observeEnd. MotionTemplateHandler fills it from an XML motion element and then interpolates both
 * pairs linearly into per-frame CameraFrame values.
 */
package cn.galvivo.adapter.motion;

import com.galmelix.zhang.gles20.motion.Point3D;

import java.io.Serializable;

public class CameraMotion implements Serializable {

    /**
     * Absolute frame indexes with end included, so end - start + 1 frames are written.
     */
    private int start;
    private int end;
    private Point3D eyeStart;
    private Point3D eyeEnd;
    private Point3D observeStart;
    private Point3D observeEnd;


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

    public Point3D getEyeStart() {
        return eyeStart;
    }

    public void setEyeStart(Point3D eyeStart) {
        this.eyeStart = eyeStart;
    }

    public Point3D getEyeEnd() {
        return eyeEnd;
    }

    public void setEyeEnd(Point3D eyeEnd) {
        this.eyeEnd = eyeEnd;
    }

    public Point3D getObserveStart() {
        return observeStart;
    }

    public void setObserveStart(Point3D observeStart) {
        this.observeStart = observeStart;
    }

    public Point3D getObserveEnd() {
        return observeEnd;
    }

    public void setObserveEnd(Point3D observeEnd) {
        this.observeEnd = observeEnd;
    }
}

package com.galmelix.zhang.gles20.motion;

import java.io.Serializable;

/**
 * A point in space (x, y, z): the start and end of a motion's scale, move and turn (Motion,
 * CameraMotion).
 */
public class Point3D implements Serializable {
    public float x;
    public float y;
    public float z;
}

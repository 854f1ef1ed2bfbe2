package com.galmelix.zhang.gles20.motion;

import java.io.Serializable;

/**
 * A point in space (x, y, z): the start and end of a motion's scale, move and turn (Motion,
 * CameraMotion). No file holds this class; written from its callers.
 */
public class Point3D implements Serializable {
    public float x;
    public float y;
    public float z;
}

/*
 * Represents a four-cornered shape as four Point2 corners and converts it between coordinate
 * spaces and into vertex data. Each transform calls the matching Point2 method on every corner and
 * builds a new Quad, leaving this one unchanged. toFloatBuffer builds on toFloatArray, so both
 * emit corners in the same fixed order: bottom-right, top-right, top-left, bottom-left. equals and
 * hashCode compare corners pairwise in that order, so two quads holding the same points under
 * different corner names are not equal.
 */
package app.draw;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Quad implements Cloneable {

    public Point2 bottomRight;
    public Point2 topRight;
    public Point2 topLeft;
    public Point2 bottomLeft;

    public Quad(Point2 bottomRight, Point2 topRight, Point2 topLeft, Point2 bottomLeft) {
        this.bottomRight = bottomRight;
        this.topRight = topRight;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
    }

    /*
     * Normally, bitmap contains its origin at top-left corner, and y axis point downward.
     * Mesh/quad, however, use an origin corner at bottom-left and y axis point upward as our habit for math.
     */
    public Quad flipVertical() {
        // Only y is negated and each corner keeps its label, so a topLeft at (10, 20) becomes a
        // topLeft at (10, -20).
        Point2 bottomRight = new Point2(this.bottomRight.x, -this.bottomRight.y);
        Point2 topRight = new Point2(this.topRight.x, -this.topRight.y);
        Point2 topLeft = new Point2(this.topLeft.x, -this.topLeft.y);
        Point2 bottomLeft = new Point2(this.bottomLeft.x, -this.bottomLeft.y);
        return new Quad(bottomRight, topRight, topLeft, bottomLeft);
    }

    public Quad toClipSpace(Size2 windowSize) {
        Point2 bottomRight = this.bottomRight.toClipSpace(windowSize);
        Point2 topRight = this.topRight.toClipSpace(windowSize);
        Point2 topLeft = this.topLeft.toClipSpace(windowSize);
        Point2 bottomLeft = this.bottomLeft.toClipSpace(windowSize);
        return new Quad(bottomRight, topRight, topLeft, bottomLeft);
    }

    public Quad toUnitSpace(Size2 windowSize) {
        Point2 bottomRight = this.bottomRight.toUnitSpace(windowSize);
        Point2 topRight = this.topRight.toUnitSpace(windowSize);
        Point2 topLeft = this.topLeft.toUnitSpace(windowSize);
        Point2 bottomLeft = this.bottomLeft.toUnitSpace(windowSize);
        return new Quad(bottomRight, topRight, topLeft, bottomLeft);
    }

    /**
     * Returns a copy of this Quad with each corner point cloned as well.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the corner references, so without replacing them the copy would share
        // the same Point2 objects, and moving a corner on one quad would move it on the other.
        Quad cloned = (Quad) super.clone();
        cloned.bottomRight = (Point2) bottomRight.clone();
        cloned.topRight = (Point2) topRight.clone();
        cloned.topLeft = (Point2) topLeft.clone();
        cloned.bottomLeft = (Point2) bottomLeft.clone();
        return cloned;
    }
    
    public float[] toFloatArray() {
        // Two floats per corner, x then y, narrowed from double, in the order the constructor
        // takes the corners.
        float[] vertices = new float[8];
        vertices[0] = (float) bottomRight.x;
        vertices[1] = (float) bottomRight.y;
        vertices[2] = (float) topRight.x;
        vertices[3] = (float) topRight.y;
        vertices[4] = (float) topLeft.x;
        vertices[5] = (float) topLeft.y;
        vertices[6] = (float) bottomLeft.x;
        vertices[7] = (float) bottomLeft.y;
        return vertices;
    }

    public FloatBuffer toFloatBuffer() {
        float[] vertices = toFloatArray();
        // Four bytes per float, so 8 floats need 32 bytes; the direct buffer uses native byte
        // order.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = vbb.asFloatBuffer();
        // put advances the position to 8, so it is reset to 0 before returning, letting readers
        // start at the first vertex.
        buffer.put(vertices);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (!(obj instanceof Quad)) {
            return false;
        }
        boolean result = false;
        Quad to = (Quad) obj;
        result = bottomRight.equals(to.bottomRight) &&
                topRight.equals(to.topRight) &&
                topLeft.equals(to.topLeft) &&
                bottomLeft.equals(to.bottomLeft);
        return result;
    }

    @Override
    public int hashCode() {
        int hash = bottomRight.hashCode();
        hash = hash * 31 + topRight.hashCode();
        hash = hash * 31 + topLeft.hashCode();
        hash = hash * 31 + bottomLeft.hashCode();
        return hash;
    }
}

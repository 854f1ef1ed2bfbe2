/*
 * Holds eight corner coordinates fixed at construction. The fields are private, set only by the
 * constructor and exposed through getters, and the class is serializable with a fixed
 * serialVersionUID.
 */
package cn.galvivo.server.bean.film;

import java.io.Serializable;

/** A quadrilateral in render coordinates: its four corners (top-left, top-right, bottom-left, bottom-right). */
public class Position implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each coordinate is a Float, so null is accepted, and a getter's result must be checked
     * before it is unboxed to float.
     */
    private Float topLeftX;
    private Float topLeftY;
    private Float topRightX;
    private Float topRightY;
    private Float bottomLeftX;
    private Float bottomLeftY;
    private Float bottomRightX;
    private Float bottomRightY;

    /**
     * Arguments come as x then y for top-left, top-right, bottom-left, then bottom-right, so the
     * corners are not in clockwise order. An axis-aligned rectangle is Position(x0, yTop, x1,
     * yTop, x0, yBottom, x1, yBottom).
     */
    public Position(Float topLeftX, Float topLeftY, Float topRightX, Float topRightY,
                    Float bottomLeftX, Float bottomLeftY, Float bottomRightX, Float bottomRightY) {
        this.topLeftX = topLeftX;
        this.topLeftY = topLeftY;
        this.topRightX = topRightX;
        this.topRightY = topRightY;
        this.bottomLeftX = bottomLeftX;
        this.bottomLeftY = bottomLeftY;
        this.bottomRightX = bottomRightX;
        this.bottomRightY = bottomRightY;
    }

    public Float getTopLeftX() {
        return topLeftX;
    }

    public Float getTopLeftY() {
        return topLeftY;
    }

    public Float getTopRightX() {
        return topRightX;
    }

    public Float getTopRightY() {
        return topRightY;
    }

    public Float getBottomLeftX() {
        return bottomLeftX;
    }

    public Float getBottomLeftY() {
        return bottomLeftY;
    }

    public Float getBottomRightX() {
        return bottomRightX;
    }

    public Float getBottomRightY() {
        return bottomRightY;
    }
}

/*
 * Holds an axis-aligned rectangle as a top-left origin and a size, with y growing downward, so the
 * bottom edge is origin.y + height. Corner getters build new points on each call.
 */
package app.draw;

public class Rect2 implements Cloneable {
	public Point2 origin;
	public Size2 size;

	public Rect2(double x, double y, double width, double height) {
		origin = new Point2(x, y);
		size = new Size2(width, height);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Origin and size are cloned so the copy can be changed without changing this rectangle.
		Rect2 cloned = (Rect2) super.clone();
		cloned.origin = (Point2) origin.clone();
		cloned.size = (Size2) size.clone();
		return cloned;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (!(obj instanceof Rect2)) {
			return false;
		}
		boolean result = false;
		Rect2 to = (Rect2) obj;
		result = origin.equals(to.origin) && size.equals(to.size);
		return result;
	}

	public double getBottom() {
		return origin.y + size.height;
	}

	public Point2 getBottomLeft() {
		return new Point2(getLeft(), getBottom());
	}

	public Point2 getBottomRight() {
		return new Point2(getRight(), getBottom());
	}

	public double getLeft() {
		return origin.x;
	}

    /**
     * Corners follow Quad's constructor order; Rect2(10, 20, 30, 40) yields bottomRight (40, 60),
     * topRight (40, 20), topLeft (10, 20), bottomLeft (10, 60), still in y-down coordinates.
     */
    public Quad toQuad() {
        return new Quad(getBottomRight(), getTopRight(), getTopLeft(), getBottomLeft());
    }

	public double getRight() {
		return origin.x + size.width;
	}

	public double getTop() {
		return origin.y;
	}

	public Point2 getTopLeft() {
		return new Point2(getLeft(), getTop());
	}

	public Point2 getTopRight() {
		return new Point2(getRight(), getTop());
	}

	@Override
	public int hashCode() {
		int hash = origin.hashCode();
		hash = hash * 31 + size.hashCode();
		return hash;
	}
}

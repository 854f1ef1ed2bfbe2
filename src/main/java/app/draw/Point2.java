/*
 * Holds a mutable 2D point with value-based equality and maps window pixel coordinates into other
 * spaces, always returning new points.
 */
package app.draw;

public class Point2 implements Cloneable {
	public double x;

	public double y;

	public Point2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Maps pixels to the -1..1 range and flips y so the top edge becomes 1; in an 800x600 window,
	 * (200, 150) becomes (-0.5, 0.5).
	 */
	public Point2 toClipSpace(Size2 windowSize) {
		double x1 = x / windowSize.width * 2 - 1;
		double y1 = 1 - y / windowSize.height * 2;
		return new Point2(x1, y1);
	}

	/**
	 * Like toClipSpace but onto 0..1, still with y flipped: (200, 150) in an 800x600 window gives
	 * (0.25, 0.75).
	 */
	public Point2 toUnitSpace(Size2 windowSize) {
        double x1 = x / windowSize.width;
        double y1 = 1 - y / windowSize.height;
        return new Point2(x1, y1);
    }

	@Override
	public Object clone() throws CloneNotSupportedException {
		Point2 cloned = (Point2) super.clone();
		cloned.x = x;
		cloned.y = y;
		return cloned;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (!(obj instanceof Point2)) {
			return false;
		}
		boolean result = false;
		Point2 to = (Point2) obj;
		result = Double.valueOf(x).equals(to.x) && Double.valueOf(y).equals(to.y);
		return result;
	}

	@Override
	public int hashCode() {
		int hash = Double.valueOf(x).hashCode();
		hash = hash * 31 + Double.valueOf(y).hashCode();
		return hash;
	}
}

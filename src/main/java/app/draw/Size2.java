package app.draw;

/*
 * This is a size structure for width-height pair. Origin is at top-left, x to right and y to bottom.
 */
public class Size2 implements Cloneable {
	/* horizontal dimension */
	public double width;
	/* vertical dimension */
	public double height;

	public Size2(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Size2 cloned = (Size2) super.clone();
		cloned.width = width;
		cloned.height = height;
		return cloned;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (!(obj instanceof Size2)) {
			return false;
		}
		boolean result = false;
		Size2 to = (Size2) obj;
		// Exact bitwise double comparison, consistent with hashCode; 0.0 and -0.0 widths count as
		// different.
		result = Double.valueOf(width).equals(to.width) && Double.valueOf(height).equals(to.height);
		return result;
	}

	@Override
	public int hashCode() {
		int hash = Double.valueOf(width).hashCode();
		hash = hash * 31 + Double.valueOf(height).hashCode();
		return hash;
	}
}

package geometry;

/**
 * A vector in the plane with double components.
 * unit(), multiply() and add() change the vector itself.
 */
public class DoubleVector {
	private double x;
	private double y;
	
	public DoubleVector(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * The vector going from the point from to the point to.
	 */
	public DoubleVector(DoublePoint from, DoublePoint to) {
		this(to.getX() - from.getX(), to.getY() - from.getY());
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	public double length() {
		return Math.hypot(x, y);
	}
	
	public double dot(DoubleVector v) {
		return x * v.getX() + y * v.getY();
	}
	
	/**
	 * Returns a new vector perpendicular to this one (turned 90 degrees counter clockwise).
	 */
	public DoubleVector perp() {
		return new DoubleVector(-y, x);
	}
	
	/**
	 * Scales this vector to length 1; a zero vector stays as it is.
	 */
	public void unit() {
		double length = length();
		if (length > 0) {
			x /= length;
			y /= length;
		}
	}
	
	public void multiply(double s) {
		x *= s;
		y *= s;
	}
	
	public void add(DoubleVector v) {
		x += v.getX();
		y += v.getY();
	}
}

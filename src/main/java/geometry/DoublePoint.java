package geometry;

/**
 * A point in the plane with double coordinates.
 * Two points are equal when their coordinates are equal.
 */
public class DoublePoint {
	private double x;
	private double y;
	
	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	public double distanceTo(DoublePoint p) {
		return Math.hypot(x - p.getX(), y - p.getY());
	}
	
	/**
	 * Returns a new point, the sum of this point and p.
	 */
	public DoublePoint add(DoublePoint p) {
		return new DoublePoint(x + p.getX(), y + p.getY());
	}
	
	/**
	 * Returns a new point, this point minus p.
	 */
	public DoublePoint subtract(DoublePoint p) {
		return new DoublePoint(x - p.getX(), y - p.getY());
	}
	
	/**
	 * Returns a new point, this point scaled by s.
	 */
	public DoublePoint multiply(double s) {
		return new DoublePoint(x * s, y * s);
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof DoublePoint)) return false;
		DoublePoint p = (DoublePoint) o;
		return Double.compare(x, p.getX()) == 0 && Double.compare(y, p.getY()) == 0;
	}
	
	public int hashCode() {
		return 31 * Double.hashCode(x) + Double.hashCode(y);
	}
}

package geometry;

import java.awt.geom.GeneralPath;

public abstract class Segment {
	private DoublePoint startPoint;
	private DoublePoint endPoint;

	protected Segment(DoublePoint start, DoublePoint end) {
		this.startPoint = start;
		this.endPoint = end;
	}

	/**
	 * Returns the point on this segment at the given parameter.
	 * 
	 * @param t
	 * @return a point on this segment
	 */
	public abstract DoublePoint getPointAt(double t);

	/**
	 * Add the path of this segment to the given {@link GeneralPath}
	 * 
	 * @param path
	 */
	public abstract void appendToPath(GeneralPath path);

}

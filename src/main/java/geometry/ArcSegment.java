/*
 * Models an arc of a circle running from a start point to an end point, traversed toward either
 * increasing or decreasing angle. The constructor takes each endpoint's angle from the underlying
 * circle and derives the swept angle size from the two angles and the direction.
 */
package geometry;

import java.awt.geom.GeneralPath;

public class ArcSegment extends Segment {

	Circle underlyingCircle;
	double startPointAnglePosition;
	double endPointAnglePosition;
	double angleSize;
	boolean movingInPositiveDirection;
	
	public ArcSegment(DoublePoint startPoint, DoublePoint endPoint, Circle underlyingCircle, boolean movingPositiveDir) {
		super(startPoint, endPoint);
		this.underlyingCircle = underlyingCircle;
		movingInPositiveDirection = movingPositiveDir;
		startPointAnglePosition = underlyingCircle.anglePosition(startPoint.getX(), startPoint.getY());
		endPointAnglePosition = underlyingCircle.anglePosition(endPoint.getX(), endPoint.getY());
		// normalize angles into [0, 360)
		if (startPointAnglePosition < 0) startPointAnglePosition += 360;
		if (endPointAnglePosition < 0) endPointAnglePosition += 360;
		// Equal start and end angles fail both strict comparisons, so they give a full 360 sweep
		// rather than zero.
		if (movingInPositiveDirection) {
			if (endPointAnglePosition > startPointAnglePosition) {
				angleSize = endPointAnglePosition - startPointAnglePosition;
			} else {
				// Crossing zero: start 300, end 30 gives 360 + 30 - 300 = 90.
				angleSize = 360 + endPointAnglePosition - startPointAnglePosition;
			}
		} else {
			if (endPointAnglePosition < startPointAnglePosition) {
				angleSize = startPointAnglePosition - endPointAnglePosition;
			} else {
				angleSize = 360 + startPointAnglePosition - endPointAnglePosition;
			}
		}
		
	}
	
	public DoublePoint getPointAt(double t) {
		return null; //TODO
	}
	
	public void appendToPath(GeneralPath p) { //TODO
		
	}
}

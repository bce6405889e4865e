package geometry;

import Jama.Matrix;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;

import predictor.LinearPredictor;
import predictor.PointPredictor;

/**
 * Raw and render positions are parallel lists: every accepted point adds one entry to each, so
 * index i in both refers to the same input point.
 */
public class PenStroke {

	// y positions are stored in graphics space, where positive y goes
	// down; they are negated wherever coordinate space, with y going up,
	// is needed.
	ArrayList<Integer> xPosits = new ArrayList<Integer>();
	ArrayList<Integer> yPosits = new ArrayList<Integer>();

	// positions used for actual rendering of the stroke to the screen,
	// y is positive going down.
	ArrayList<Integer> xRenderPosits;
	ArrayList<Integer> yRenderPosits;

	ArrayList<Circle> curvatureCircles;
	ArrayList<Circle> oldCurvatureCircles;

	PointPredictor predictor;

	/**
	 * Window size for the heading fit, the predictor error check and the curvature circles.
	 */
	private final static int NUM_POINTS_RENDERING_HINTS = 50;

	public final static boolean DRAW_LINE_VERTICES = false;

	public PenStroke(int startX, int startY) {
		xRenderPosits = new ArrayList<Integer>();
		yRenderPosits = new ArrayList<Integer>();
		curvatureCircles = new ArrayList<Circle>();
		oldCurvatureCircles = new ArrayList<Circle>();
		xPosits.add(new Integer(startX));
		yPosits.add(new Integer(startY));
		xRenderPosits.add(new Integer(startX));
		yRenderPosits.add(new Integer(startY));

	}

	/**
	 * Copies raw and render positions into new lists; the predictor is null and curvature circles
	 * start empty.
	 */
	public PenStroke(PenStroke s) {
		xRenderPosits = new ArrayList<Integer>();
		yRenderPosits = new ArrayList<Integer>();
		curvatureCircles = new ArrayList<Circle>();
		oldCurvatureCircles = new ArrayList<Circle>();
		Iterator<Integer> xIter = s.getxPosits().iterator();
		Iterator<Integer> yIter = s.getyPosits().iterator();
		while (xIter.hasNext()) {
			xPosits.add(xIter.next());
			yPosits.add(yIter.next());
		}
		xIter = s.getxRenderPosits().iterator();
		yIter = s.getyRenderPosits().iterator();
		while (xIter.hasNext()) {
			xRenderPosits.add(xIter.next());
			yRenderPosits.add(yIter.next());
		}
	}

	/**
	 * The point being added in this method is in graphics space, where y
	 * increases as the point moves toward the bottom of the screen.
	 * 
	 * @param x
	 * @param y
	 */

	public void addPoint(int x, int y) {
		Integer iX = new Integer(x);
		Integer iY = new Integer(y);
		int index = 0;
		// An earlier point with the same coordinates anywhere in the stroke, not only the last
		// one, makes this call a no-op, so raw and render lists keep the same length.
		for (Integer i : xPosits) {
			if (i.equals(iX) && yPosits.get(index).equals(iY))
				return;
			index++;
		}
		
		xPosits.add(iX);
		yPosits.add(iY);

		int numPoints = xRenderPosits.size();
		// The point actually used for drawing lines.
		DoubleVector mostLikely = null;

		if (predictor != null) {
			// The predictor set by the previous call is used here, before this call replaces or
			// drops it below.
			mostLikely = predictor.getMostLikelyPoint(x, -y);
		} else {
			mostLikely = new DoubleVector(x, y);
		}

		// we want to check if the heading direction and the direction
		// that the stroke is trending in are the same, this will be the
		// likelyPoint predictor.

		DoubleVector headingDirection = this.getHeadingDirection();

		if (headingDirection != null) {
			PointPredictor p = new LinearPredictor(new DoubleVector(
					headingDirection.getX(), -headingDirection.getY()),
					new DoubleVector(xRenderPosits.get(numPoints - 1),
							-yRenderPosits.get(numPoints - 1)));

			double[] xUsed = new double[NUM_POINTS_RENDERING_HINTS];
			double[] yUsed = new double[NUM_POINTS_RENDERING_HINTS];
			int j = 0;
			// the last NUM_POINTS_RENDERING_HINTS points are used to
			// measure the error of the prediction.
			for (int i = xPosits.size() - 1; i > xPosits.size() - 1
					- NUM_POINTS_RENDERING_HINTS; i--) {
				xUsed[j] = xPosits.get(i);
				yUsed[j] = -yPosits.get(i);
				j++;
			}
			double err = p.getError(xUsed, yUsed);
			// A straight-line predictor from the last render point along the heading is kept only
			// while the last NUM_POINTS_RENDERING_HINTS raw points lie within error 5 of it;
			// otherwise later points render as drawn.
			if (err < 5) {
				predictor = p;
			} else {
				predictor = null;
			}
		}

		xRenderPosits.add((int) Math.round(mostLikely.getX()));
		yRenderPosits.add((int) Math.round(mostLikely.getY()));
		if (xPosits.size() > NUM_POINTS_RENDERING_HINTS) {
			// numPoints - 1 is the point before the one just added; with more than
			// NUM_POINTS_RENDERING_HINTS points its window back to index numPoints -
			// NUM_POINTS_RENDERING_HINTS stays in range.
			addCurvatureCircle(numPoints - 1);
		}
	}

	/**
	 * Seeds a circle through the first, middle and last of a NUM_POINTS_RENDERING_HINTS-point
	 * window ending at startIndex, then fits it to the whole window; startIndex must be at least
	 * NUM_POINTS_RENDERING_HINTS - 1.
	 */
	private void addCurvatureCircle(int startIndex) {

		int x1 = xPosits.get(startIndex);
		int y1 = -yPosits.get(startIndex);
		int x2 = xPosits.get(startIndex - (NUM_POINTS_RENDERING_HINTS / 2));
		int y2 = -yPosits.get(startIndex - (NUM_POINTS_RENDERING_HINTS / 2));
		int x3 = xPosits.get(startIndex - NUM_POINTS_RENDERING_HINTS + 1);
		int y3 = -yPosits.get(startIndex - NUM_POINTS_RENDERING_HINTS + 1);
		Circle initCircle = null;
		try {
			initCircle = new Circle(x1, y1, x2, y2, x3, y3);
		} catch (NotACircleException e) {
			e.printStackTrace();
			return; // points on a line give no circle to fit
		}

		double[] xUsed = new double[NUM_POINTS_RENDERING_HINTS];
		double[] yUsed = new double[NUM_POINTS_RENDERING_HINTS];
		int j = 0;
		for (int k = 0; k < NUM_POINTS_RENDERING_HINTS; k++) {
			xUsed[j] = xPosits.get(startIndex - k);
			yUsed[j] = -yPosits.get(startIndex - k);
			j++;
		}

		Circle goodCircle = new Circle(xUsed, yUsed, initCircle);
		curvatureCircles.add(goodCircle);
		oldCurvatureCircles.add(initCircle);
	}

	public void appendStroke(PenStroke s) {
		Iterator<Integer> xIter = s.getxPosits().iterator();
		Iterator<Integer> yIter = s.getyPosits().iterator();
		// the appended stroke is moved so that it continues from the last
		// point of this stroke
		int moveX = xPosits.get(xPosits.size() - 1) - xIter.next();
		int moveY = yPosits.get(yPosits.size() - 1) - yIter.next();
		while (xIter.hasNext()) {
			int nextX = xIter.next() + moveX;
			int nextY = yIter.next() + moveY;
			addPoint(nextX, nextY);
		}

	}

	/**
	 * Turns by rot radians counterclockwise on screen, since y is flipped to coordinate space
	 * first. Start (0,0), point (10,0) and rot = pi/2 give (0,-10), above the start in graphics
	 * space. Points are rounded to integers and re-added through addPoint, so points that round
	 * together merge and render positions and predictor are rebuilt.
	 */
	public void rotateAboutStartPoint(double rot) {
		int[] xPos = new int[xPosits.size()];
		int[] yPos = new int[yPosits.size()];
		Iterator<Integer> xIter = xPosits.iterator();
		Iterator<Integer> yIter = yPosits.iterator();
		int index = 0;
		while (xIter.hasNext()) {
			xPos[index] = xIter.next();
			yPos[index] = yIter.next();
			index++;
		}

		for (int i = 0; i < yPos.length; i++) {
			yPos[i] *= -1;
		}
		int transX = xPos[0];
		int transY = yPos[0];

		// first translate such that the start point is located
		// at the origin
		for (int i = 0; i < xPos.length; i++) {
			xPos[i] -= transX;
			yPos[i] -= transY;
		}

		int[] rotXPos = new int[xPos.length];
		int[] rotYPos = new int[yPos.length];

		for (int i = 0; i < xPos.length; i++) {
			rotXPos[i] = (int) (Math.round(xPos[i] * Math.cos(rot) - yPos[i]
					* Math.sin(rot)));
			rotYPos[i] = (int) (Math.round(yPos[i] * Math.cos(rot) + xPos[i]
					* Math.sin(rot)));
		}

		for (int i = 0; i < xPos.length; i++) {
			rotXPos[i] += transX;
			rotYPos[i] += transY;
		}

		for (int i = 0; i < rotYPos.length; i++) {
			rotYPos[i] *= -1;
		}
		xPosits.clear();
		yPosits.clear();
		xRenderPosits.clear();
		yRenderPosits.clear();
		predictor = null;
		for (int i = 0; i < rotXPos.length; i++) {
			addPoint(rotXPos[i], rotYPos[i]);
		}
	}

	/**
	 * Needs at least one point. Flipping y does not change distances, so graphics space is used as
	 * is.
	 */
	public float length() {
		float length = 0;

		Iterator<Integer> xIter = xPosits.iterator();
		Iterator<Integer> yIter = yPosits.iterator();

		int curX = xIter.next();
		int curY = yIter.next();
		while (xIter.hasNext()) {
			int nextX = xIter.next();
			int nextY = yIter.next();

			length += Math.sqrt((nextX - curX) * (nextX - curX) + (nextY - curY)
					* (nextY - curY));
			curX = nextX;
			curY = nextY;
		}

		return length;
	}

	public void calculateCurvatureCircles() {

		int i;
		// Each window seeds with points i-1, i-NUM_POINTS_RENDERING_HINTS/2 and
		// i-NUM_POINTS_RENDERING_HINTS, and fits points i down to i-NUM_POINTS_RENDERING_HINTS+1;
		// results are added to the circles already held.
		for (i = NUM_POINTS_RENDERING_HINTS; i < xPosits.size(); i++) {
			int x1 = xPosits.get(i - 1);
			int y1 = -yPosits.get(i - 1);
			int x2 = xPosits.get(i - (NUM_POINTS_RENDERING_HINTS / 2));
			int y2 = -yPosits.get(i - (NUM_POINTS_RENDERING_HINTS / 2));
			int x3 = xPosits.get(i - NUM_POINTS_RENDERING_HINTS);
			int y3 = -yPosits.get(i - NUM_POINTS_RENDERING_HINTS);
			Circle initCircle = null;
			try {
				initCircle = new Circle(x1, y1, x2, y2, x3, y3);
			} catch (NotACircleException e) {
				e.printStackTrace();
				continue; // points on a line give no circle to fit
			}

			double[] xUsed = new double[NUM_POINTS_RENDERING_HINTS];
			double[] yUsed = new double[NUM_POINTS_RENDERING_HINTS];
			int j = 0;
			for (int k = 0; k < NUM_POINTS_RENDERING_HINTS; k++) {
				xUsed[j] = xPosits.get(i - k);
				yUsed[j] = -yPosits.get(i - k);
				j++;
			}

			Circle goodCircle = new Circle(xUsed, yUsed, initCircle);
			curvatureCircles.add(goodCircle);

			oldCurvatureCircles.add(initCircle);
		}
	}

	/**
	 * Returns null when numPoints is not positive; indices must be in range, and repeated points
	 * in the range are dropped.
	 */
	public PenStroke getSubStroke(int firstPoint, int numPoints) {
		PenStroke result = null;
		for (int i = firstPoint; i < firstPoint + numPoints; i++) {
			if (result == null) {
				result = new PenStroke(xPosits.get(i), yPosits.get(i));
			} else {
				result.addPoint(xPosits.get(i), yPosits.get(i));
			}
		}
		return result;
	}

	public PenStroke getCurvatureHint(float length) {

		int SIZE = 6;
		if (xPosits.size() < SIZE)
			return null;
		PenStroke subStroke = this.getSubStroke(xPosits.size() - SIZE, SIZE);
		float sLength = subStroke.length();
		PenStroke fullStroke = null;
		float fullLength = 0;
		do {
			if (fullStroke == null) {
				fullStroke = new PenStroke(subStroke);
			} else {
				fullStroke.appendStroke(subStroke);
			}
			fullLength += sLength;
		} while (fullLength + sLength < length);

		ArrayList<Integer> fullStrokeX = fullStroke.getxPosits();
		ArrayList<Integer> fullStrokeY = fullStroke.getyPosits();

		// The hint needs at least two points; its first segment gives its direction.
		int extX = fullStrokeX.get(1);
		int extY = fullStrokeY.get(1);

		int oriX = fullStrokeX.get(0);
		int oriY = fullStrokeY.get(0);

		DoubleVector headingDir = this.getHeadingDirection();

		DoubleVector fullStrokeDir = new DoubleVector(extX - oriX, extY - oriY);
		fullStrokeDir.unit();

		// turn the hint by the angle from its own direction to the heading
		// direction, measured with y going up as rotateAboutStartPoint
		// turns; with too few points for a heading direction the hint is
		// not turned
		if (headingDir != null) {
			double rot = Math.atan2(fullStrokeDir.getY() * headingDir.getX()
					- fullStrokeDir.getX() * headingDir.getY(), headingDir.dot(fullStrokeDir));
			fullStroke.rotateAboutStartPoint(rot);
		}

		return fullStroke;
	}

	public DoubleVector getHeadingDirection() {

		// find the weighted best fit line through the last
		// NUM_POINTS_RENDERING_HINTS points
		// the line is y = mx + c
		// error = sum from 1 to N (yi - (mxi + c))^2
		// which is
		// yi^2 - yimxi - yic +
		// mxi^2yi - m^2xi^2 - mxic +
		// cyi -cmxi - c^2
		//
		// A00 = sum(xi^2)
		// A01 = sum(xi)
		// A10 = sum(xi)
		// A11 = sum(1)
		// x = m, y = c.
		// B10 = sum(yi)
		// B00 = sum(yi*xi)

		if (xPosits.size() < NUM_POINTS_RENDERING_HINTS)
			return null;

		int[] xUsed = new int[NUM_POINTS_RENDERING_HINTS];
		int[] yUsed = new int[NUM_POINTS_RENDERING_HINTS];
		int j = 0;
		// we use the last NUM_POINTS_RENDERING_HINTS points
		for (int i = xPosits.size() - 1; i > xPosits.size() - 1
				- NUM_POINTS_RENDERING_HINTS; i--) {
			xUsed[j] = xPosits.get(i);
			yUsed[j] = -yPosits.get(i);
			j++;
		}

		// points further back along the stroke get less weight
		double length = 0;
		double weight = 0;
		double B10 = 0, B00 = 0, A11 = 0, A01 = 0, A10 = 0, A00 = 0; // sum of
																		// all
																		// the x
																		// Y's.
		for (int i = 0; i < xUsed.length; i++) {
			if (i == 0)
				length = 0;
			else {
				DoubleVector v2 = new DoubleVector(xUsed[i] - xUsed[i - 1],
						yUsed[i] - yUsed[i - 1]);
				length += v2.length();
			}
			// Weight falls with path length walked back from the newest point. The newest point
			// gets 1, and a point 3 units back along the stroke gets 1/(1+9) = 0.1, so the fit
			// follows the latest trend.
			weight = 1.0 / ((1 + length * length));
			A00 += weight * xUsed[i] * xUsed[i];
			A01 += weight * xUsed[i];
			A10 += weight * xUsed[i];
			A11 += weight;
			B00 += weight * xUsed[i] * yUsed[i];
			B10 += weight * yUsed[i];

		}
		double[][] aCoeffs = { { A00, A01 }, { A10, A11 } };
		double[][] bCoeffs = { { B00 }, { B10 } };
		Matrix A = new Matrix(aCoeffs);
		Matrix B = new Matrix(bCoeffs);

		float avgX = 0;
		float avgY = 0;
		for (int i = 0; i < NUM_POINTS_RENDERING_HINTS; i++) {
			avgX += xUsed[i];
			avgY += yUsed[i];
		}
		avgX /= NUM_POINTS_RENDERING_HINTS;
		avgY /= NUM_POINTS_RENDERING_HINTS;

		int y1 = yPosits.get(yPosits.size() - 2);
		int x2 = xPosits.get(xPosits.size() - 1);
		int y2 = yPosits.get(yPosits.size() - 1);

		// The determinant is sum(w)*sum(w*x^2) - sum(w*x)^2, which is zero when all sampled x are
		// equal; a near-vertical stroke takes the vertical branch instead of an unbounded slope.
		if (Math.abs(A.det()) > 0.01) {
			Matrix X = A.solve(B);
			double slope = X.get(0, 0);
			// The fit ran with y going up; negating the slope makes the returned direction
			// graphics space, y down, which is why addPoint negates its y again for the predictor.
			slope *= -1;
			// the heading direction points from the average of the
			// points towards the last point.
			if (x2 > avgX) {
				DoubleVector dir = new DoubleVector(1.0, slope);
				dir.unit();
				return dir;
			} else {
				DoubleVector dir = new DoubleVector(-1.0, -slope);
				dir.unit();
				return dir;
			}
		} else {
			// Compared in graphics space, where a smaller y for the last point means the stroke
			// moves up the screen.
			if (y2 < y1) {
				return new DoubleVector(0, -1);
			} else {
				return new DoubleVector(0, 1);
			}
		}
	}

	public void renderStroke(Graphics g, Color c, boolean renderHints) {

		Iterator<Integer> xIter = xRenderPosits.iterator();
		Iterator<Integer> yIter = yRenderPosits.iterator();

		// Needs at least one render point.
		int curX = xIter.next();
		int curY = yIter.next();
		while (xIter.hasNext()) {
			int nextX = xIter.next();
			int nextY = yIter.next();
			g.setColor(c);
			g.drawLine(curX, curY, nextX, nextY);
			curX = nextX;
			curY = nextY;
		}

		if (predictor != null) {
			predictor.render(g, Color.RED);
		}
		int numPoints = xPosits.size();
		if (numPoints > NUM_POINTS_RENDERING_HINTS && renderHints) {
			renderDrawingHints(g, NUM_POINTS_RENDERING_HINTS);
		}
	}

	/**
	 * Samples the last point and the points size/2 and size back; y is flipped for the circle math
	 * and flipped back when drawing.
	 */
	private void renderDrawingHints(Graphics g, int size) {

		int numPoints = xPosits.size();
		int x1 = xPosits.get(numPoints - 1);
		int y1 = -yPosits.get(numPoints - 1);
		int x2 = xPosits.get(numPoints - size / 2);
		int y2 = -yPosits.get(numPoints - size / 2);
		int x3 = xPosits.get(numPoints - size);
		int y3 = -yPosits.get(numPoints - size);

		// draw the three sample points
		g.setColor(Color.RED);
		int radius = 4;
		g.fillOval(x1 - radius, -y1 - radius, 2 * radius, 2 * radius);
		g.fillOval(x2 - radius, -y2 - radius, 2 * radius, 2 * radius);
		g.fillOval(x3 - radius, -y3 - radius, 2 * radius, 2 * radius);

		Circle initCircle = null;
		try {
			initCircle = new Circle(x1, y1, x2, y2, x3, y3);
		} catch (NotACircleException e) {
			e.printStackTrace();
			return; // points on a line give no circle to fit
		}

		double[] xUsed = new double[NUM_POINTS_RENDERING_HINTS];
		double[] yUsed = new double[NUM_POINTS_RENDERING_HINTS];
		int j = 0;
		for (int k = 0; k < NUM_POINTS_RENDERING_HINTS; k++) {
			xUsed[j] = xPosits.get(numPoints - 1 - k);
			yUsed[j] = -yPosits.get(numPoints - 1 - k);
			j++;
		}

		Circle circle = new Circle(xUsed, yUsed, initCircle);

		int startPos = (int) Math.round(circle.anglePosition(x1, y1));
		int prevPos = (int) Math.round(circle.anglePosition(x2, y2));
		int arcNeeded = circle.getAngleNeedForArcLength(100);
		boolean posDir;

		//
		// The drawing direction follows from the angular positions of the
		// last point and the middle point, handling the wrap at 0/360.
		//
		if (prevPos <= 90 && prevPos >= 0 && startPos >= 270
				&& startPos <= 360) {
			posDir = false;
		} else if (startPos <= 90 && startPos >= 0 && prevPos >= 270
				&& prevPos <= 360) {
			posDir = true;
		} else {
			if (prevPos < startPos) {
				posDir = true;
			} else {
				posDir = false;
			}
		}

		double r = circle.getRadius();
		double oldCenterX = circle.getCenterX();
		double oldCenterY = circle.getCenterY();
		// The fitted center, as the second point of a two-point stroke from the last point, is
		// turned 30 degrees about that point; the green arc uses the turned center with the same
		// radius.
		PenStroke p = new PenStroke(x1, -y1);
		p.addPoint((int) Math.round(oldCenterX), -(int) (Math
				.round(oldCenterY)));
		p.rotateAboutStartPoint(Math.PI / 6);
		double newCenterX = p.getxPosits().get(1);
		double newCenterY = p.getyPosits().get(1);

		circle = new Circle(newCenterX, -newCenterY, r);

		int cx = (int) circle.getCenterX();
		int cy = -(int) circle.getCenterY();
		int cr = (int) circle.getRadius();
		startPos = (int) Math.round(circle.anglePosition(x1, y1));

		g.setColor(Color.GREEN);
		// drawArc takes degrees with positive angles counterclockwise, so posDir picks the sign of
		// the sweep.
		if (posDir)
			g.drawArc(cx - cr, cy - cr, 2 * cr, 2 * cr, startPos, arcNeeded);
		else
			g.drawArc(cx - cr, cy - cr, 2 * cr, 2 * cr, startPos, -arcNeeded);

		// Turning by -60 degrees from the +30 position puts the center 30 degrees the other way
		// for the red arc.
		p.rotateAboutStartPoint(-Math.PI / 3);
		newCenterX = p.getxPosits().get(1);
		newCenterY = p.getyPosits().get(1);

		circle = new Circle(newCenterX, -newCenterY, r);

		cx = (int) circle.getCenterX();
		cy = -(int) circle.getCenterY();
		cr = (int) circle.getRadius();
		startPos = (int) Math.round(circle.anglePosition(x1, y1));

		g.setColor(Color.RED);
		if (posDir)
			g.drawArc(cx - cr, cy - cr, 2 * cr, 2 * cr, startPos, arcNeeded);
		else
			g.drawArc(cx - cr, cy - cr, 2 * cr, 2 * cr, startPos, -arcNeeded);

	}

	public ArrayList<Integer> getxPosits() {
		return xPosits;
	}

	public ArrayList<Integer> getyPosits() {
		return yPosits;
	}

	public ArrayList<Integer> getxRenderPosits() {
		return xRenderPosits;
	}

	public ArrayList<Integer> getyRenderPosits() {
		return yRenderPosits;
	}
}

package geometry;

import Jama.Matrix;

import java.awt.Color;
import java.awt.Graphics;

import main.MathHelper;
import main.NoIntersectionException;

public class Circle {
	private double centerX;
	private double centerY;
	private double radius;
	
	public Circle(double x, double y, double r) {
		centerX = x;
		centerY = y;
		radius = r;
	}
	
	/**
	 * Iteratively refits center and radius by weighted least squares, starting from initGuess.
	 * With no points all sums stay zero and initGuess is returned.
	 */
	public Circle(double[] pointsX, double[] pointsY, Circle initGuess) {
		boolean passedOnce = false;
		double lastError = 0;
		double curError = getError(pointsX, pointsY, initGuess);
		double length = 0;
		Circle curCircle = initGuess;
		// This runs at least once, then stops when the weighted error changes by no more than
		// 0.0001.
		while (!passedOnce || Math.abs(curError-lastError) > 0.0001) {
			passedOnce = true;
			lastError = curError;
			double A22 = 0;
			double A21 = 0;
			double A20 = 0;
			double A12 = 0;
			double A11 = 0;
			double A10 = 0;
			double A02 = 0;
			double A01 = 0;
			double A00 = 0;
			double B20 = 0;
			double B10 = 0;
			double B00 = 0;
			//compute sums
			for (int i = 0; i < pointsX.length; i++) {
				if (i == 0) length = 0;
				else {
					DoubleVector v2 = new DoubleVector(pointsX[i]-pointsX[i-1],pointsY[i]-pointsY[i-1]);
					length += v2.length();
				}
				// The weight falls with path length walked from the first point; for example, 3
				// units along gives 1/(1+9) = 0.1.
				double weight = 1.0/(1.0+ (length*length));
				DoubleVector v1 = new DoubleVector(pointsX[i]-curCircle.getCenterX(),pointsY[i]-curCircle.getCenterY());
				DoubleVector v2 = new DoubleVector(pointsX[i], pointsY[i]);
				v1.unit();
				// With u the unit vector from the current center, each point gives u·p = u·c + r.
				// The first row sums these equations, and the next two weight them by ux and uy.
				A00 += weight*(v1.getX());
				A01 += weight*(v1.getY());
				A02 += weight*(1);
				A10 += weight*(v1.getX()*v1.getX());
				A11 += weight*(v1.getY()*v1.getX());
				A12 += weight*(v1.getX());
				A20 += weight*(v1.getX()*v1.getY());
				A21 += weight*(v1.getY()*v1.getY());
				A22 += weight*(v1.getY());
				B00 += weight*(v1.dot(v2));
				B10 += weight*(v1.getX()*v1.dot(v2));
				B20 += weight*(v1.getY()*v1.dot(v2));
			}
			
			//convert sums to matrices
			double[][] Aarray = {{A00,A01,A02},{A10,A11,A12},{A20,A21,A22}};
			double[][] Barray = {{B00},{B10},{B20}};
			Matrix A = new Matrix(Aarray);
			Matrix B = new Matrix(Barray);
			
			
			// Below this determinant the system is treated as unsolvable, and the last circle
			// found is kept.
			if (A.det() < 0.0001) {
				break;
			}
			
			//solve for X
			Matrix X = A.solve(B);
			
			//convert X to new circle
			curCircle = new Circle(X.get(0,0),X.get(1,0),X.get(2,0));
			// recompute error. 
			curError = getError(pointsX, pointsY,curCircle);
		}
		
		//set this equal to optimal circle found
		centerX = curCircle.getCenterX();
		centerY = curCircle.getCenterY();
		radius = curCircle.getRadius();
		
	}
	
	/**
	 * The center lies where the perpendicular bisector of p1p2 meets the normal to the tangent at
	 * p1. If they do not meet, no circle is built.
	 */
	public Circle(DoublePoint p1, DoublePoint p2, DoubleVector p1Tangent) throws NotACircleException {
		//set up circle from Two points and tangent
		DoublePoint midPoint = new DoublePoint((p1.getX()+p2.getX())/2,(p1.getY()+p2.getY())/2);
		DoubleVector v1 = new DoubleVector(p1,p2);
		DoubleVector dir1 = v1.perp();
		dir1.unit();
		DoubleVector dir2 = p1Tangent.perp();
		dir2.unit();
		DoublePoint circleCenter = new DoublePoint(0,0);
		try {
			circleCenter = MathHelper.lineIntersect(midPoint, dir1, p1, dir2);
		} catch (NoIntersectionException e) {
			centerX = 0;
			centerY =  0;
			radius = 0;
			throw new NotACircleException();
		}
		
		centerX = circleCenter.getX();
		centerY = circleCenter.getY();
		radius = p1.distanceTo(circleCenter);
	}
	
	/**
	 * Circle through three points by determinants. For example, (0,0),(2,0),(0,2) give dM11=4,
	 * dM12=8, dM13=-8 and dM14=0, so the center is (1,1) and the radius √2.
	 */
	public Circle(double x1, double y1, double x2, double y2, double x3, double y3) throws NotACircleException {
		double sq1 = x1*x1+y1*y1;
		double sq2 = x2*x2+y2*y2;
		double sq3 = x3*x3+y3*y3;
		double[][] m11Vals = {{x1,y1,1},{x2,y2,1},{x3,y3,1}};
		double[][] m12Vals = {{sq1,y1,1},{sq2,y2,1},{sq3,y3,1}};
		double[][] m13Vals = {{sq1,x1,1},{sq2,x2,1},{sq3,x3,1}};
		double[][] m14Vals = {{sq1,x1,y1},{sq2,x2,y2},{sq3,x3,y3}};
		Matrix M11 = new Matrix(m11Vals);
		Matrix M12 = new Matrix(m12Vals);
		Matrix M13 = new Matrix(m13Vals);
		Matrix M14 = new Matrix(m14Vals);
		double dM11 = M11.det();
		double dM12 = M12.det();
		double dM13 = M13.det();
		double dM14 = M14.det();
		
		
		// dM11 is twice the signed triangle area, so collinear or nearly collinear points are
		// rejected.
		if (Math.abs(dM11) < 0.01) {
			centerX = 0;
			centerY =  0;
			radius = 0;
			throw new NotACircleException();
		}
		
		double x0 = 0.5*(dM12/dM11);
		double y0 = -0.5*(dM13/dM11);
		double r0 = Math.sqrt((x0*x0)+(y0*y0)+(dM14/dM11));
		
		centerX = x0;
		centerY = y0;
		radius = r0;
	}
	
	/**
	 * Sums the squared gaps between each point's distance from the center and the radius, weighted
	 * by 1/(1+path length), so a point 3 units along counts 0.25.
	 */
	private double getError(double[] pointsX, double[] pointsY, Circle c) {
		double totalError = 0;
		double length = 0;
		for (int i = 0; i < pointsX.length; i++) {
			DoubleVector v1 = new DoubleVector(pointsX[i] - c.getCenterX(), pointsY[i] - c.getCenterY());
			DoubleVector v2 = new DoubleVector(pointsX[i] - c.getCenterX(), pointsY[i] - c.getCenterY());
			v1.unit();
			double estRad = v1.dot(v2);
			double curError = ((estRad - c.getRadius())*(estRad - c.getRadius()));
			if (i == 0) length = 0;
			else {
				DoubleVector v3 = new DoubleVector(pointsX[i]-pointsX[i-1],pointsY[i]-pointsY[i-1]);
				length += v3.length();
			}

			double weight = 1.0/(1.0+length);
			totalError += weight*curError;
		}
		return totalError;
	}
	
	
	/**
	 * Returns the circumference for the circle.
	 * @return The circumference for the circle.
	 */
	public double circumference() {
		return radius*2*Math.PI;
	}
	
	/**
	 * Returns whether a given point is contained by this circle.
	 * @param p The point to test whether or not contained by this circle.
	 * @return Whether or not the point is contained by the circle.
	 */
	public boolean contains(DoublePoint p) {
		// The comparison is strict, so points exactly on the circle are not contained.
		if (this.getCenter().distanceTo(p) < this.getRadius()) return true;
		else return false;
	}
	
	/**
	 *  Given a position in degrees along the circle, return
	 *  the corresponding point on the circle.
	 *  @param angle the position along the circle in degrees, measured from the positive x axis towards the positive y axis
	 *  @return the point on the circle corresponding to the degree measure passed in.
	 */
	public DoublePoint pointPosition(double angle) {
		double resultAngle = (angle*2*Math.PI)/360;
		double resultX = this.getCenterX() + this.getRadius() * Math.cos(resultAngle);
		double resultY = this.getCenterY() + this.getRadius() * Math.sin(resultAngle);
		return new DoublePoint(resultX, resultY);
	}
	
	/**
	 *  Given a point, return the angle in degrees of the direction
	 *  from the center of the circle to that point.
	 *  @param x the x coordinate of the point
	 *  @param y the y coordinate of the point
	 *  @return the angle in degrees between -180 and 180, measured from the positive x axis towards the positive y axis
	 */
	public double anglePosition(double x, double y) {
		double radAngle = Math.atan2(y-centerY, x-centerX);
		double degAngle = radAngle*360/(2*Math.PI);
		return degAngle;
	}
	/**
	 * Pass in the arc length and have the number of degrees needed to cover that arc
	 * return from this circle. (Rounded to nearest whole number)
	 * @param length The length of the arc we need to cover.
	 * @return Rounded integer number of degrees needed to cover length as arc of this circle.
	 */
	public int getAngleNeedForArcLength(double length) {
		double diameter = radius*2;
		// For example, radius 10 and length 10π give 180. Results above 360 are capped at 360.
		double angle = (length*360)/(diameter*Math.PI);
		int finalAngle = (int) Math.round(angle);
		if (finalAngle > 360) return 360;
		else return finalAngle;
	}
	
	public void renderCircle(Graphics g, Color c) {
		int cX = (int) Math.round(centerX);
		// Y is negated so that positive y draws upward on screen.
		int cY = -1*((int) Math.round(centerY));
		int rad = (int) Math.round(radius);
		g.setColor(c);
		g.drawArc(cX-rad,cY-rad,2*rad,2*rad, 0 , 360);
	}
	
	public DoublePoint getCenter() {
		return new DoublePoint(centerX, centerY);
	}
	
	public double getCenterX() {
		return centerX;
	}
	
	public double getCenterY() {
		return centerY;
	}
	
	public double getRadius() {
		return radius;
	}
}

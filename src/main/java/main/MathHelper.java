package main;

import Jama.Matrix;

import geometry.DoublePoint;
import geometry.DoubleVector;

import quavilio.LinearQuaviLio;

/**
 * A static helper class for doing funcky math. From Collision detection
 * formulas to quadratic equation solvers
 *
 */
public class MathHelper {

    /**
     * Function for solving a quadratic equation with given coeffecients
     * (a,b,c).  Returns null when there is no solution
     *
     * @param a
     * @param b
     * @param c
     * @return double[] with contains polynomial roots. OR returns null if there
     * are no solutions
     */
    static public double[] quadraticSolve(double a, double b, double c) {
        // in the form ax^2 + bx + c = 0

        // check discriminant
        double discriminant = b*b  - 4*a*c;

        // if discriminant < 0 the there are no real solutions
        if(discriminant < 0) {
            System.out.println("No Solution to : " + a + "x^2 + " + b + "x + " + c + " = 0");
            return null;
        }

        // if discriminant is close to 0 then there is one real solution
        if(discriminant < LinearQuaviLio.DISTANCE_THRESHOLD) {
            double[] result = new double[1];
            result[0] = -b/(2*a);
            return result;
        }

        // Solutions result
        double[] result = new double[2];

        result[0] = (-b + Math.sqrt(discriminant))/(2 * a);
        result[1] = (-b - Math.sqrt(discriminant))/(2 * a);

        return result;
    }

    /**
     * Finds the distance from a segment with endpoints (p1,p2),
     * and a point (p3).
     *
     * @param p1
     * @param p2
     * @param p3
     * @return the separation between p3 and segments p1 -> p2
     */
    static public double segmentDistance(DoublePoint p1,DoublePoint p2, DoublePoint p3) {
        double dX = p2.getX() - p1.getX();
        double dY = p2.getY() - p1.getY();

        if (dX == 0 && dY == 0) {
            // It's a point not a line segment.
            throw new IllegalArgumentException("p1 and p2 cannot be the same point");
        }

        double u = ((p3.getX() - p1.getX()) * dX + (p3.getY() - p1.getY()) * dY) / (dX * dX + dY * dY);

        DoublePoint closestPoint = null;

        if (u < 0) {
            //point projects before the start of the segment, use point-point distance
            closestPoint = p1;
        } else if (u > 1) {
            //point does not project onto segment, use point-point distance
            closestPoint = p2;
        } else {
            //point does project onto segment, find perpendicular distance
            closestPoint = new DoublePoint(p1.getX() + u * dX, p1.getY() + u * dY);
        }

        return closestPoint.distanceTo(p3);
    }

    /**
     * Function for finding the intersection point of two
     * line segments p1->p2, p3->p4
     *
     * Uses JAMA Matrix manipulator package
     *
     * @param p1
     * @param p2
     * @param p3
     * @param p4
     * @return DoublePoint where intersection occured (If it did)
     * @throws NoIntersectionException if the lines are parallel
     */
    static public DoublePoint lineIntersect(DoublePoint p1,DoublePoint p2, DoublePoint p3, DoublePoint p4) throws NoIntersectionException {

        // create vectors for each line
        DoubleVector d1 = new DoubleVector(p2.getX() - p1.getX(), p2.getY() - p1.getY());
        DoubleVector d2 = new DoubleVector(p4.getX() - p3.getX(), p4.getY() - p3.getY());

        return lineIntersect(p1,d1,p3,d2);
    }

    /**
     * Function for finding the intersection point of two lines
     * through p1 and p3, with directions d1 and d2 respectively.
     *
     * @param p1
     * @param d1
     * @param p3
     * @param d2
     * @return the intersection point of these two lines
     * @throws NoIntersectionException if the lines are parallel
     */
    static public DoublePoint lineIntersect(DoublePoint p1,DoubleVector d1, DoublePoint p3, DoubleVector d2) throws NoIntersectionException {
        double dX = p1.getX() - p3.getX();
        double dY = p1.getY() - p3.getY();

        // create points
        DoublePoint intersectionPoint = null;

        // Create linear algebra system
        double[][] dataVector = { {dX},{dY} };
        double[][] linearSystem = { {d2.getX(),-d1.getX()},{d2.getY(),-d1.getY()} };

        Matrix a = new Matrix(linearSystem);
        Matrix b = new Matrix(dataVector);

        // check for consistancy. If the determinant is about 0.0 there is NO Solution
        if(Math.abs(a.det()) < 0.0001)
            throw new NoIntersectionException();

        // solve matrix. Solutions are in x.
        Matrix x = a.solve(b);

        double t = x.get(1,0);

        // Set intersection point
        double iPX = p1.getX() + t * d1.getX();
        double iPY = p1.getY() + t * d1.getY();
        intersectionPoint = new DoublePoint(iPX,iPY);

        return intersectionPoint;
    }

}

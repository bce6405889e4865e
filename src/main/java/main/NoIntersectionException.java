package main;

/**
 * Exception fired when the two line segments requested
 * for an intersection point have no intersection point
 *
 */
public class NoIntersectionException extends Exception {

    public NoIntersectionException() {
        super("No intersection");
    }

}

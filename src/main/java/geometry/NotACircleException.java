/*
 * Checked exception whose only constructor sets a fixed message.
 */
package geometry;

public class NotACircleException extends Exception {
	public NotACircleException() {
		super ("Not a circle !!!");
	}
}

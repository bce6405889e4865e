/*
 * Checked exception whose only constructor always supplies the same fixed message about parallel
 * lines.
 */
package main;

public class ParallelLineException extends Exception {
    public ParallelLineException() {
        super("Line are parallel");
    }

}

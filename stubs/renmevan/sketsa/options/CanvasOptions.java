/*
 * Stand-in for the host editor's canvas preferences: a single instance with a fixed handle size.
 */
package renmevan.sketsa.options;

public class CanvasOptions {
    private static final CanvasOptions INSTANCE = new CanvasOptions();

    public static CanvasOptions getInstance() {
        return INSTANCE;
    }

    public int getHandleSize() {
        return 6;
    }
}

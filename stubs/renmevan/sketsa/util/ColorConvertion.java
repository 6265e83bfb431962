/*
 * Stand-in for the host editor's colour helper: writes a colour as an SVG hex string.
 */
package renmevan.sketsa.util;

import java.awt.Color;

public class ColorConvertion {

    /** The colour as "#rrggbb"; alpha is dropped. */
    public static String toHexString(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}

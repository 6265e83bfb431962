/*
 * Stand-in for the host editor's geometry helper: SVG path data to a Java shape, parsed by
 * Batik's path parser.
 */
package renmevan.sketsa.util;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.StringReader;

import org.apache.batik.parser.AWTPathProducer;

public class GeomUtilities {

    public static Shape createShape(String pathData) {
        try {
            return AWTPathProducer.createShape(new StringReader(pathData), PathIterator.WIND_NON_ZERO);
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}

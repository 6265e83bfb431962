/*
 * Drives the spiral tool and checks the path element it appends to the document root. A drag
 * defines a box from the press point to the dragged corner, and the spiral's outline is expected
 * to fill that box. assertSpans parses the path's d attribute into a Java shape with GeomUtilities
 * and compares its bounds within 0.001. Besides the inserted path, undo step and selection, the
 * tests check two more cases. A zero-width box inserts nothing, and ending the tool mid-drag
 * leaves no preview, which is shown by rendering the tool into an image and looking for any
 * non-zero pixel.
 */
package renmevan.sketsa.modules.extratool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegList;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.AbstractTool;
import renmevan.sketsa.host.ExtraToolExample;
import renmevan.sketsa.util.GeomUtilities;

public class SpiralToolTest {
    private final VectorCanvas canvas = ExtraToolExample.createCanvas();
    private final List<String> messages = new ArrayList<>();

    private AbstractTool install() {
        return ExtraToolExample.install(new SpiralToolAction(), canvas, (type, message) -> messages.add(message));
    }

    private SVGPathElement draw(String... gesture) {
        install();
        ExtraToolExample.replay(canvas, Arrays.asList(gesture));
        return (SVGPathElement) canvas.getModel().getSVGDocument().getRootElement().getFirstChild();
    }

    private static void assertSpans(double x, double y, double width, double height, SVGPathElement path) {
        // Only the extent of the parsed outline is compared, not individual segment points.
        Rectangle2D box = GeomUtilities.createShape(path.getAttribute("d")).getBounds2D();
        assertEquals(x, box.getX(), 1e-3);
        assertEquals(y, box.getY(), 1e-3);
        assertEquals(width, box.getWidth(), 1e-3);
        assertEquals(height, box.getHeight(), 1e-3);
    }

    @Test
    public void drawsSpiralScaledFromPressToDraggedCorner() {
        SVGPathElement path = draw("150,100", "250,200");

        SVGPathSegList segments = path.getPathSegList();
        // One moveto followed by thirteen cubic curves.
        assertEquals(14, segments.getNumberOfItems());
        assertEquals(SVGPathSeg.PATHSEG_MOVETO_ABS, segments.getItem(0).getPathSegType());
        for (int i = 1; i < 14; i++) {
            assertEquals(SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS, segments.getItem(i).getPathSegType());
        }
        // the end point comes last in the outline and first in the DOM segment
        SVGPathSegCurvetoCubicAbs first = (SVGPathSegCurvetoCubicAbs) segments.getItem(1);
        assertEquals(198.451, first.getX(), 1e-3);
        assertEquals(157.803, first.getY(), 1e-3);
        // The 100 by 100 drag from 150,100 gives an outline spanning exactly that box.
        assertSpans(150, 100, 100, 100, path);
        assertEquals("stroke:#000000;fill:none", path.getAttribute("style"));
        assertEquals(Arrays.asList("Insert Spiral"), canvas.getUndoManager().getStepNames());
        assertEquals(Arrays.asList(path), canvas.getCanvasSelection().getSelectionList());
        assertEquals(Arrays.asList("Press and drag mouse to draw spiral", "Press and drag mouse to draw spiral"), messages);
    }

    @Test
    public void shiftMakesTheBoxSquare() {
        // Shift turns the 100 by 30 drag into a 100 by 100 square anchored at the press point.
        assertSpans(20, 20, 100, 100, draw("20,20", "120,50", "shift"));
    }

    @Test
    public void zeroSizeBoxInsertsNothing() {
        // The box has height 70 but width 0, which is enough to insert nothing. draw then casts a
        // null first child.
        assertEquals(null, draw("50,50", "50,120"));
        assertTrue(canvas.getUndoManager().getStepNames().isEmpty());
    }

    @Test
    public void endToolClearsThePreview() {
        AbstractTool tool = install();
        // Press and drag are sent directly with no release, so the tool is left mid-drag with a
        // preview to paint.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                20, 20, 1, false, MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK,
                120, 120, 0, false, MouseEvent.NOBUTTON));
        assertTrue(paintsSomething(tool));

        // Ending the tool mid-drag must discard the preview so that paint draws nothing.
        tool.endTool();
        assertFalse(paintsSomething(tool));
    }

    private static boolean paintsSomething(AbstractTool tool) {
        // A new ARGB image starts with every pixel 0, fully transparent, so any drawn pixel reads
        // non-zero. At 150 by 150 the image covers the 20 to 120 preview box.
        BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        tool.paint(g2d);
        g2d.dispose();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}

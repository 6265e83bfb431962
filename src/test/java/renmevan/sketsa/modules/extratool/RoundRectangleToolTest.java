/*
 * Drives the round rectangle tool through one press, drag and release and checks the rect element
 * it appends as the root's first child. box() joins x, y, width and height into one string so each
 * case's geometry is compared at once. The tests cover corner ordering, Shift squaring, grid
 * snapping and an empty click. They also cover the canvas view transform and how fill and stroke
 * paints are written into the style attribute.
 */
package renmevan.sketsa.modules.extratool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.AbstractTool;
import renmevan.sketsa.host.ExtraToolExample;

public class RoundRectangleToolTest {
    private final VectorCanvas canvas = ExtraToolExample.createCanvas();
    private final List<String> messages = new ArrayList<>();

    private AbstractTool install() {
        return ExtraToolExample.install(new RoundRectangleToolAction(), canvas, (type, message) -> messages.add(message));
    }

    private Element draw(String... gesture) {
        install();
        ExtraToolExample.replay(canvas, Arrays.asList(gesture));
        // Returns null when nothing was inserted, since rect() casts the root's first child.
        return rect();
    }

    private Element rect() {
        return (Element) canvas.getModel().getSVGDocument().getRootElement().getFirstChild();
    }

    /** x, y, width, height of the rect. */
    private static String box(Element rect) {
        return rect.getAttribute("x") + " " + rect.getAttribute("y") + " "
                + rect.getAttribute("width") + " " + rect.getAttribute("height");
    }

    @Test
    public void drawsRoundRectangleFromOneDrag() {
        Element rect = draw("20,20", "120,80");

        assertEquals("rect", rect.getTagName());
        assertEquals("20.0 20.0 100.0 60.0", box(rect));
        // rx and ry are equal. The scaled test shows this 10 is measured in canvas pixels.
        assertEquals("10.0", rect.getAttribute("rx"));
        assertEquals("10.0", rect.getAttribute("ry"));
        assertEquals("stroke:#000000;fill:none", rect.getAttribute("style"));
        assertEquals(Arrays.asList("Insert Rectangle"), canvas.getUndoManager().getStepNames());
        assertEquals(Arrays.asList(rect), canvas.getCanvasSelection().getSelectionList());
        // The prompt is sent once when the tool starts and again when it restarts after inserting.
        assertEquals(Arrays.asList("Press and drag mouse to draw round rectangle",
                "Press and drag mouse to draw round rectangle"), messages);
    }

    @Test
    public void upLeftDragOrdersTheCorners() {
        // Dragging from 120,80 to 20,20 gives the same box as the reverse drag: x and y take the
        // smaller coordinates, and width and height the absolute differences.
        assertEquals("20.0 20.0 100.0 60.0", box(draw("120,80", "20,20")));
    }

    @Test
    public void shiftMakesASquareOfTheLongerSide() {
        // The 100 by 30 drag grows to 100 by 100, keeping the press corner at 20,20.
        assertEquals("20.0 20.0 100.0 100.0", box(draw("20,20", "120,50", "shift")));
    }

    @Test
    public void snapsCornersToGrid() {
        canvas.setSnapToGrid(true);
        canvas.getCanvasGrid().setGridSize(10);
        // The corners snap to 10,10 and 90,70, giving 80 by 60.
        assertEquals("10.0 10.0 80.0 60.0", box(draw("12,13", "87,66")));
    }

    @Test
    public void clickWithoutDragInsertsNothing() {
        // A click has no drag, so the root has no child and draw returns null.
        assertNull(draw("30,30"));
        assertTrue(canvas.getUndoManager().getStepNames().isEmpty());
    }

    @Test
    public void mapsRectThroughInverseCanvasTransform() {
        canvas.setTransform(AffineTransform.getScaleInstance(2, 2));
        Element rect = draw("40,40", "240,160");
        // At 2x scale the corners map to 20,20 and 120,80 in document units, and the 10 px radius
        // becomes 5.
        assertEquals("20.0 20.0 100.0 60.0", box(rect));
        assertEquals("5.0", rect.getAttribute("rx"));
        assertEquals("5.0", rect.getAttribute("ry"));
    }

    @Test
    public void writesFillColourAsHexAndNullStrokeAsNone() {
        AbstractTool tool = install();
        tool.setFillPaint(new Color(255, 128, 0));
        tool.setStrokePaint(null);
        ExtraToolExample.replay(canvas, Arrays.asList("20,20", "120,80"));
        // The colour 255, 128, 0 is written as lowercase hex ff8000, and the null stroke becomes
        // none.
        assertEquals("stroke:none;fill:#ff8000", rect().getAttribute("style"));
    }
}

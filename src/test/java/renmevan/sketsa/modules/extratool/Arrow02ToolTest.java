/*
 * Drives the Arrow 02 tool, which turns one drag into an elbow arrow, and checks the group it
 * appends to the document root. The body polyline has four points: the start, the start x at the
 * middle y, the end x at the middle y, and the end. A triangular head follows at the end point.
 * groups() reads the root's children, so tests that draw several arrows can index each group and
 * reach its body as child 0 or its head as child 1.
 */
package renmevan.sketsa.modules.extratool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.host.ExtraToolExample;

public class Arrow02ToolTest {
    private final VectorCanvas canvas = ExtraToolExample.createCanvas();
    private final List<String> messages = new ArrayList<>();

    private void draw(String... gesture) {
        ExtraToolExample.install(new Arrow02ToolAction(), canvas, (type, message) -> messages.add(message));
        ExtraToolExample.replay(canvas, Arrays.asList(gesture));
    }

    private NodeList groups() {
        return canvas.getModel().getSVGDocument().getRootElement().getChildNodes();
    }

    private String points(int group, int child) {
        return ((Element) groups().item(group).getChildNodes().item(child)).getAttribute("points");
    }

    @Test
    public void drawsElbowArrowFromOneDrag() {
        draw("40,20", "100,80");

        Element g = (Element) groups().item(0);
        assertTrue(g.getAttribute("id").startsWith("arrow"));
        // The middle y is (20 + 80) / 2 = 50. The head's back corners sit 8 px above the tip and 8
        // px to each side of it.
        assertEquals("40.0,20.0 40.0,50.0 100.0,50.0 100.0,80.0", points(0, 0));
        assertEquals("100.0,80.0 92.0,72.0 108.0,72.0", points(0, 1));
        assertEquals(Arrays.asList("Draw Arrow"), canvas.getUndoManager().getStepNames());
        // Unlike Arrow 01, the selection holds the group itself.
        assertEquals(Arrays.asList(g), canvas.getCanvasSelection().getSelectionList());
        // the tool restarts after inserting the arrow
        assertEquals(Arrays.asList("Click and drag to draw arrow.", "Click and drag to draw arrow."), messages);
    }

    @Test
    public void shiftStraightensEndWithinEightPixelsOfStartAxis() {
        draw("100,20", "105,80", "shift");
        // The end x differs from the start x by 5, which is within 8, so it becomes 100 and both
        // middle points coincide. The duplicate point is kept.
        assertEquals("100.0,20.0 100.0,50.0 100.0,50.0 100.0,80.0", points(0, 0));
    }

    @Test
    public void snapsStartAndEndToGrid() {
        canvas.setSnapToGrid(true);
        canvas.getCanvasGrid().setGridSize(10);
        draw("12,13", "87,66");
        // 12,13 snaps to 10,10 and 87,66 to 90,70 before the middle y (10 + 70) / 2 = 40 is taken.
        assertEquals("10.0,10.0 10.0,40.0 90.0,40.0 90.0,70.0", points(0, 0));
    }

    @Test
    public void gestureEndingAtItsStartInsertsNothing() {
        draw("30,30", "30,30");
        assertEquals(0, groups().getLength());
        assertTrue(canvas.getUndoManager().getStepNames().isEmpty());
    }

    @Test
    public void headPointsAlongTheLastLeg() {
        // right, then left, then up: three arrows, each starting where the last ended
        draw("10,50", "90,50", "20,50", "20,10");
        // Both ends lie at y 50, so the vertical legs have zero length, yet the head still points
        // right along the horizontal leg.
        assertEquals("90.0,50.0 82.0,58.0 82.0,42.0", points(0, 1));
        assertEquals("20.0,50.0 28.0,58.0 28.0,42.0", points(1, 1));
        assertEquals("20.0,10.0 28.0,18.0 12.0,18.0", points(2, 1));
    }

    @Test
    public void mapsBodyAndHeadThroughInverseCanvasTransform() {
        canvas.setTransform(AffineTransform.getScaleInstance(2, 2));
        draw("40,20", "100,80");
        assertEquals("20.0,10.0 20.0,25.0 50.0,25.0 50.0,40.0", points(0, 0));
        // The head is halved too, 4 instead of 8 units back and aside, so its size is fixed in
        // canvas pixels.
        assertEquals("50.0,40.0 46.0,36.0 54.0,36.0", points(0, 1));
    }
}

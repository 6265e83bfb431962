/*
 * Drives the Arrow 01 tool with replayed mouse gestures on a fresh canvas and checks the SVG it
 * leaves in the document. Each test installs the tool's action through ExtraToolExample.install
 * and replays point tokens. Each point after the first becomes a press at the previous point, two
 * drags and a release. The arrow is read back as the root's first child: a group whose first child
 * carries the body's points and whose last child is the head polygon. Status messages are
 * collected in a list so the prompt text can be checked.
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
import org.w3c.dom.svg.SVGElement;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.AbstractTool;
import renmevan.sketsa.host.ExtraToolExample;

public class Arrow01ToolTest {
    /**
     * JUnit creates one instance per test method, so each test gets its own document, undo steps
     * and selection.
     */
    private final VectorCanvas canvas = ExtraToolExample.createCanvas();
    private final List<String> messages = new ArrayList<>();

    private void draw(String... gesture) {
        ExtraToolExample.install(new Arrow01ToolAction(), canvas, (type, message) -> messages.add(message));
        ExtraToolExample.replay(canvas, Arrays.asList(gesture));
    }

    private Element group() {
        // The cast is applied to getFirstChild, so an empty document yields null rather than an
        // exception, which the click test relies on.
        return (Element) canvas.getModel().getSVGDocument().getRootElement().getFirstChild();
    }

    private String points() {
        return ((Element) group().getFirstChild()).getAttribute("points");
    }

    @Test
    public void drawsMultiSegmentArrowWithHeadOnDoubleClick() {
        draw("10,10", "60,10", "60,60", "dbl");

        Element g = group();
        assertTrue(g.getAttribute("id").startsWith("arrow"));
        // Without Shift or a grid, the three pressed points are kept exactly and written as
        // doubles.
        assertEquals("10.0,10.0 60.0,10.0 60.0,60.0", points());
        Element head = (Element) g.getLastChild();
        assertEquals("polygon", head.getTagName());
        // last segment points down: both back corners lie above the tip
        assertEquals("60.0,60.0 68.0,52.0 52.0,52.0", head.getAttribute("points"));
        // The head's fill takes the stroke colour.
        assertEquals("stroke:#000000;fill:#000000", head.getAttribute("style"));
        // Three segments and a double click still make a single undo step.
        assertEquals(Arrays.asList("Draw Arrow"), canvas.getUndoManager().getStepNames());
        List<SVGElement> selection = canvas.getCanvasSelection().getSelectionList();
        assertEquals(1, selection.size());
        // The selection holds the body polyline, not the enclosing group.
        assertEquals(g.getFirstChild(), selection.get(0));
        assertEquals("Click and drag to draw arrow.", messages.get(0));
    }

    @Test
    public void shiftConstrainsSegmentToNearest45Degrees() {
        // The second segment is pressed at 60,14 but starts from the constrained vertex 60,10, and
        // keeping its 40 px run at 45 degrees puts its end at 100,50.
        draw("10,10", "60,14", "100,46", "shift");
        // 4.6 degrees becomes horizontal; 38.7 degrees becomes the diagonal
        assertEquals("10.0,10.0 60.0,10.0 100.0,50.0", points());
    }

    @Test
    public void snapsVerticesToGrid() {
        canvas.setSnapToGrid(true);
        canvas.getCanvasGrid().setGridSize(10);
        // With a 10 px grid each vertex rounds to the nearest multiple: 12,13 to 10,10, 58,9 to
        // 60,10 and 61,57 to 60,60. No double click is needed for the body to be in the document.
        draw("12,13", "58,9", "61,57");
        assertEquals("10.0,10.0 60.0,10.0 60.0,60.0", points());
    }

    @Test
    public void clickOrZeroLengthSegmentAddsNothing() {
        draw("30,30");
        assertEquals(null, group());

        // Replays on the tool still installed by draw. The middle drag from 60,30 to 60,30 has
        // zero length and leaves no extra vertex.
        ExtraToolExample.replay(canvas, Arrays.asList("30,30", "60,30", "60,30", "60,60"));
        assertEquals("30.0,30.0 60.0,30.0 60.0,60.0", points());
        // The earlier click and the zero-length segment add no undo step of their own.
        assertEquals(1, canvas.getUndoManager().getStepNames().size());
    }

    @Test
    public void nullStrokePaintWritesStrokeNone() {
        AbstractTool tool = ExtraToolExample.install(new Arrow01ToolAction(), canvas, (type, message) -> { });
        tool.setStrokePaint(null);
        ExtraToolExample.replay(canvas, Arrays.asList("10,10", "60,10", "dbl"));
        assertEquals("stroke:none;fill:none", ((Element) group().getFirstChild()).getAttribute("style"));
        // With no stroke paint the head gets only stroke:none and no fill declaration, since its
        // fill follows the stroke.
        assertEquals("stroke:none", ((Element) group().getLastChild()).getAttribute("style"));
    }

    @Test
    public void mapsPointsThroughInverseCanvasTransform() {
        canvas.setTransform(AffineTransform.getScaleInstance(2, 2));
        draw("20,20", "120,20", "120,100");
        // A 2x view scale halves each canvas point, so 120,100 becomes 60,50 in document units.
        assertEquals("10.0,10.0 60.0,10.0 60.0,50.0", points());
    }
}

/*
 * Draws a multi-segment arrow on the vector canvas and stores it in the SVG document as a group
 * holding a polyline body and, once finished, a triangular head. The first left press marks the
 * start with a handle square. Each later press starts a segment at the previous end, dragging
 * moves that end, and each release appends it to the polyline. The first non-empty release also
 * inserts the group in one undo step. A double click or endTool adds the head from the last two
 * vertices, then reset clears the state for a new arrow.
 */
package renmevan.sketsa.modules.extratool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.AbstractTool;
import renmevan.sketsa.options.CanvasOptions;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.svg.SVGStylable;

public class Arrow01Tool extends AbstractTool {
    protected VectorCanvas canvas;
    /**
     * Preview of the segment being drawn, in screen coordinates: X1/Y1 is the previous vertex and
     * X2/Y2 follows the pointer.
     */
    protected Line2D line;
    /**
     * Scratch rectangle for the dirty region repainted while dragging.
     */
    protected Rectangle2D bounds = new Rectangle2D.Double();
    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Stroke stroke;
    protected float strokeWidth = 1;
    /**
     * Latest pointer position after the Shift constraint and grid snapping; lastX/lastY hold the
     * value before it, and dragging moves the segment end by their difference.
     */
    private int x;
    private int y;
    private int lastX;
    private int lastY;
    
    /**
     * Null means no arrow has been started, which is how mousePressed tells the first press from
     * later ones.
     */
    protected Rectangle2D initHandle;
    
    /**
     * The polyline inside the arrow group, set on the first release that yields a non-zero
     * segment; while null, addPoint and addArrowHead do nothing.
     */
    private SVGElement element;

    /**
     * Creates a new instance of Arrow01Tool
     */
    public Arrow01Tool() {
        this.stroke = new BasicStroke(strokeWidth);
        this.strokePaint = Color.BLACK;
        this.fillPaint = null;
        reset();
    }
    
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(strokePaint);
        g2d.setStroke(stroke);
        
        if (initHandle != null) {
            g2d.fill(initHandle);
        }
        // Only the current segment is previewed; earlier segments are already polyline points in
        // the document.
        g2d.draw(line);
        
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke); // restore
    }
    
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }
    
    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }
    
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }
    
    @Override
    public void endTool() {
        // The head must be added before reset, because reset clears element, which addArrowHead
        // reads.
        addArrowHead();
        reset();
    }
    
    public void startTool() {
        reset();
        canvas.getCanvasSelection().setEnabledVisible(false, true, false);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Click and drag to draw arrow.");
    }
    
    /**
     * Dropping element makes the next release create a fresh group instead of extending the
     * finished arrow.
     */
    private void reset() {
        initHandle = null;
        line = new Line2D.Float();
        element = null;
    }

    public void mouseClicked(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        
        // When the pointer has not moved, the first click's press and release already added the
        // final vertex, and the second press yields a zero-length segment that mouseReleased
        // skips.
        if (evt.getClickCount() >= 2) { // double click finishes the arrow
            endTool();
            startTool();
            canvas.refresh();
        }
    }

    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        
        lastX = x;
        lastY = y;
        x = evt.getX();
        y = evt.getY();
        
        // Rounds to the nearest grid multiple, e.g. grid 10: 17 becomes 20, 14 becomes 10, 15
        // becomes 20 because Math.round rounds halves up.
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            x = gridSize * Math.round((float)x / gridSize);
            y = gridSize * Math.round((float)y / gridSize);
        }
        
        if (initHandle == null) {
            CanvasOptions prefs = CanvasOptions.getInstance();
            // Integer half of the handle size, e.g. 6 gives 3 and a 6x6 square centred on the
            // press; 7 also gives 3.
            int halfHandleSize = prefs.getHandleSize() / 2;

            initHandle = new Rectangle2D.Float();
            initHandle.setFrameFromCenter(x, y, x - halfHandleSize, y - halfHandleSize);
            // Starts degenerate, so a click without a drag is ignored on release.
            line.setLine(x, y, x, y);

            canvas.getCanvasSelection().setVisible(false, false);
        } else {
            // Segments chain: the new one starts where the previous one ended, so consecutive
            // segments share a vertex.
            line.setLine(line.getX2(), line.getY2(), x, y);
        }
        
        canvas.repaint();
    }

    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        
        // A zero-length segment (click without drag, or a drag snapped back to its start) adds no
        // point.
        if (line.getP1().equals(line.getP2())) {
            return;
        }
        
        if (element == null) {
            SVGElement gElt = createSVGElement();
            // Relies on createSVGElement returning the group with the polyline as its first child.
            element = (SVGElement)gElt.getFirstChild();
            // The start vertex is added only once, with the first segment; later releases add only
            // end points.
            addPoint((float)line.getX1(), (float)line.getY1());
            
            CanvasModel model = canvas.getModel();
            DOMUndoManager undoManager = canvas.getUndoManager();
            
            // The undo step covers appending the group; the end point on this release and those of
            // later releases are appended after it ends.
            undoManager.start("Draw Arrow");
            try {
                model.appendChild(gElt);
            } finally {
                undoManager.end();
            }
        }
        
        addPoint((float)line.getX2(), (float)line.getY2());
        
        if (element != null) {
            List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
            selectionList.add(element);
            canvas.getCanvasSelection().setSelectionList(selectionList);
        }
        
        canvas.refresh();
    }

    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        
        lastX = x;
        lastY = y;
        x = evt.getX();
        y = evt.getY();
        
        // Shift snaps the segment to the nearest multiple of 45° around its start; atan2 uses
        // screen coordinates with y pointing down, so positive angles lie below the start.
        if ((evt.getModifiersEx()&MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            
            int startX = (int)line.getX1();
            int startY = (int)line.getY1();
            
            int dx = x - startX;
            int dy = y - startY;
            
            double angle = Math.atan2(y - startY, x - startX);
            angle = Math.toDegrees(angle);
            
            // fix the x,y respectively
            if (angle >= -22.5 && angle < 22.5) { // y
                // Within 22.5° of rightward: y is flattened, e.g. start (0,0), pointer (10,3) at
                // 16.7° becomes (10,0).
                y = startY;
            } else if (angle >= 22.5 && angle < 67.5) { // x, y
                // Diagonal cases make both offsets equal, taking dx or dy by the side of 45°:
                // (10,8) at 38.7° and (8,10) at 51.3° both become (10,10).
                if (angle <= 45) {
                    x = startX + dx;
                    y = startY + dx;
                } else {
                    x = startX + dy;
                    y = startY + dy;
                }
            } else if (angle >= 67.5 && angle < 112.5) { // x
                x = startX;
            } else if (angle >= 112.5 && angle < 157.5) { // x, y
                if (angle <= 135) {
                    x = startX - dy;
                    y = startY + dy;
                } else {
                    // Offsets get opposite signs here, e.g. (-10,8) at 141.3° becomes (-10,10).
                    x = startX + dx;
                    y = startY - dx;
                }
            } else if (angle >= 157.5 && angle <= 180 || angle >= -180 && angle < -157.5) { // y
                // Near leftward: y is flattened and x keeps its value, since startX + dx equals x.
                x = startX + dx;
                y = startY;
            } else if (angle >= -157.5 && angle < -112.5) { // x, y
                if (angle <= -135) {
                    x = startX + dx;
                    y = startY + dx;
                } else {
                    x = startX + dy;
                    y = startY + dy;
                }
            } else if (angle >= -112.5 && angle < -67.5) { // x
                x = startX;
            } else if (angle >= -67.5 && angle < -22.5) { // x, y
                if (angle <= -45) {
                    x = startX - dy;
                    y = startY + dy;
                } else {
                    x = startX + dx;
                    y = startY - dx;
                    }
                }
        }
        
        // Snapping runs after the Shift constraint, so the final point lies on the grid.
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            x = gridSize * Math.round((float)x / gridSize);
            y = gridSize * Math.round((float)y / gridSize);
        }
        
        bounds.setRect(line.getBounds());
        // The end moves by the pointer's change since the last event; because the press left the
        // end and x,y at the same point, the end keeps tracking x,y.
        line.setLine(line.getX1(), line.getY1(), line.getX2() + x - lastX, line.getY2() + y - lastY);
        bounds = bounds.createUnion(line.getBounds());  // for setclip
        // Repaints the union of old and new bounds plus a 1-pixel margin, so the old preview is
        // erased and the new one drawn.
        canvas.repaint((int)bounds.getX() - 1, (int)bounds.getY() - 1, (int)bounds.getWidth() + 2, (int)bounds.getHeight() + 2);
    }
    
    protected SVGElement createSVGElement() {
        // create shape
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        String svgNS = "http://www.w3.org/2000/svg";
        
        // Only the body is built here; addPoint fills its points and addArrowHead adds the head
        // later.
        SVGElement arrowBody = (SVGElement)svgDocument.createElementNS(svgNS, "polyline");
        SVGStylable stylable = (SVGStylable)arrowBody;
        
        if (strokePaint != null) {
            // Only Color paints are written, as hex; any other non-null paint leaves the property
            // unset. Fill follows the same rule.
            if (strokePaint instanceof Color) {
                String str = ColorConvertion.toHexString((Color) strokePaint);
                DOMUtilities.updateProperty(stylable, null, "stroke", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "stroke", "none");
        } // stroke
        
        if (fillPaint != null) {
            if (fillPaint instanceof Color) {
                String str = ColorConvertion.toHexString((Color) fillPaint);
                DOMUtilities.updateProperty(stylable, null, "fill", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "fill", "none");
        } // fill

        // create g
        SVGElement arrow = (SVGElement)svgDocument.createElementNS(svgNS, "g");
        arrow.setId("arrow" + System.currentTimeMillis());
        
        arrow.appendChild(arrowBody);

        return arrow;
    }
    
    private void addPoint(float x, float y) {
        if (element == null) return ;
        
        SVGPointList svgPointList = ((SVGPolylineElement)element).getPoints();
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        SVGSVGElement svgElement = svgDocument.getRootElement();
        
        double[] srcPts = new double[2];
        double[] dstPts = new double[2];
        
        srcPts[0] = x;
        srcPts[1] = y;
        
        // Inverting the canvas transform maps the screen point into document space; if there is no
        // inverse, the exception is ignored and the forward transform is applied.
        AffineTransform at = canvas.getTransform(true);
        try {
            // inverse transform
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {
            ;
        }
        
        at.transform(srcPts, 0, dstPts, 0, 1);
        
        SVGPoint svgPoint = svgElement.createSVGPoint();
        
        svgPoint.setX((float)dstPts[0]);
        svgPoint.setY((float)dstPts[1]);
        // Appends to the live element's point list, so the document shape grows with each call.
        svgPointList.appendItem(svgPoint);
    }
    
    private void addArrowHead() {
        if (element == null) return ;
        
        SVGPointList svgPointList = ((SVGPolylineElement)element).getPoints();
        // A direction needs a last segment, so an empty or single-point polyline gets no head.
        if (svgPointList.getNumberOfItems() < 2) {
            return ;
        }
        
        SVGPoint svgPoint1 = svgPointList.getItem(svgPointList.getNumberOfItems() - 2);
        SVGPoint svgPoint2 = svgPointList.getItem(svgPointList.getNumberOfItems() - 1);
        
        float arrowX = svgPoint2.getX(); // arrow head
        float arrowY = svgPoint2.getY();
        
        int size = 8; // the length
        // The direction of the last segment, measured in the document coordinates the polyline
        // points are stored in.
        double angle = Math.atan2(svgPoint2.getY() - svgPoint1.getY(), svgPoint2.getX() - svgPoint1.getX());
        angle = Math.toDegrees(angle);

        // The angle goes through degrees and a float cast before turning back into radians; the
        // rotation is about the tip.
        AffineTransform rotateTx = AffineTransform.getRotateInstance(Math.toRadians((float) angle), arrowX, arrowY);

        // The tip is at the last vertex, with the back corners 8 units behind it and 8 to each
        // side; for a downward segment (90°), (X-8,Y-8) and (X-8,Y+8) become (X+8,Y-8) and
        // (X-8,Y-8), both above the tip.
        float[] pts = new float[6];
        pts[0] = arrowX;
        pts[1] = arrowY;
        pts[2] = arrowX - size; // head pointing to the right, then rotated along the last segment
        pts[3] = arrowY - size;
        pts[4] = arrowX - size;
        pts[5] = arrowY + size;

        // Rotates all three points in place.
        rotateTx.transform(pts, 0, pts, 0, 3);
        
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        String svgNS = "http://www.w3.org/2000/svg";
        SVGSVGElement svgElement = svgDocument.getRootElement();
        
        SVGPolygonElement arrowHead = (SVGPolygonElement)svgDocument.createElementNS(svgNS, "polygon");
        svgPointList = arrowHead.getPoints();
        
        // fill out the arrow head shape
        for (int i = 2; i <= 6; i += 2){
            // i steps over 2, 4 and 6, reading pairs (i-2, i-1): the tip, then the two corners.
            SVGPoint svgPoint = svgElement.createSVGPoint();
            svgPoint.setX(pts[i - 2]);
            svgPoint.setY(pts[i - 1]);

            svgPointList.appendItem(svgPoint);
        }
        
        SVGStylable stylable = arrowHead;
        if (strokePaint != null) {
            if (strokePaint instanceof Color) {
                String str = ColorConvertion.toHexString((Color) strokePaint);
                DOMUtilities.updateProperty(stylable, null, "stroke", str);
                // The head is filled with the stroke colour so it appears solid; with a null
                // strokePaint only the stroke is set to none and fill stays unset.
                DOMUtilities.updateProperty(stylable, null, "fill", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "stroke", "none");
        } // stroke
        
        // add
        SVGElement arrow = (SVGElement)element.getParentNode();
        arrow.appendChild(arrowHead);
    }
}

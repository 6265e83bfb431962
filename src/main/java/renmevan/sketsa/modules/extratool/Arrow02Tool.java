/*
 * Draws an elbow-shaped arrow with one press-drag-release gesture: a vertical leg from the start
 * to the middle height, a horizontal leg, then a vertical leg to the end, topped by a triangular
 * head. Press records the snapped start and shows a handle. Drag and release adjust the end point
 * the same way and rebuild the shared preview path. On release the path becomes an SVG group of
 * polyline and polygon, appended in one undo step and selected. startTool then resets the preview
 * so the next press begins a new arrow.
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
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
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

public class Arrow02Tool extends AbstractTool {
    protected VectorCanvas canvas;
    /**
     * Scratch rectangle for the dirty region repainted while dragging.
     */
    protected Rectangle2D bounds = new Rectangle2D.Double();
    /**
     * Preview path in screen coordinates, reused for every arrow: reset empties it and createShape
     * rebuilds it.
     */
    protected GeneralPath path;
    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Stroke stroke;
    protected float strokeWidth = 1;
    /**
     * x,y is the snapped start taken at press; lastX/lastY is the end from the latest drag or
     * release after Shift and grid adjustment.
     */
    private int x;
    private int y;
    private int lastX;
    private int lastY;
    
    protected Rectangle2D initHandle;

    /**
     * Creates a new instance of Arrow02Tool
     */
    public Arrow02Tool() {
        this.stroke = new BasicStroke(strokeWidth);
        this.strokePaint = Color.BLACK;
        this.fillPaint = null;
        this.path = new GeneralPath();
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
        // The path is empty between reset and the first drag, so only the handle shows.
        if (path != null) {
            g2d.draw(path);
        }
        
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
        // Nothing to finish, since each arrow is inserted on release; ending only clears the
        // preview.
        reset();
    }
    
    public void startTool() {
        reset();
        canvas.getCanvasSelection().setEnabledVisible(false, true, false);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Click and drag to draw arrow.");
    }
    
    private void reset() {
        initHandle = null;
        // The path is emptied rather than replaced, so paint and createShape keep working on the
        // same object.
        path.reset();
    }

    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        
        x = evt.getX();
        y = evt.getY();
        
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            x = gridSize * Math.round((float)x / gridSize);
            y = gridSize * Math.round((float)y / gridSize);
        }
        
        if (initHandle == null) {
            CanvasOptions prefs = CanvasOptions.getInstance();
            int halfHandleSize = prefs.getHandleSize() / 2;

            initHandle = new Rectangle2D.Float();
            initHandle.setFrameFromCenter(x, y, x - halfHandleSize, y - halfHandleSize);
        }
        
        canvas.repaint();
    }

    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        
        lastX = evt.getX();
        lastY = evt.getY();
        
        // Shift straightens the arrow when the end is within 8 pixels of the start on an axis,
        // e.g. start x 100 and end x 105 give lastX 100, a straight vertical arrow; if both axes
        // are within 8, the end equals the start and nothing is drawn.
        if ((evt.getModifiersEx()&MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            // snap to a vertical or horizontal line
            int size = 8;
            // x
            if (x >= lastX - size && x <= lastX + size) {
                lastX = x;
            }
            // y
            if (y >= lastY - size && y <= lastY + size) {
                lastY = y;
            }
        }
        
        // Snapping runs after straightening, so the end lies on the grid.
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            lastX = gridSize * Math.round((float)lastX / gridSize);
            lastY = gridSize * Math.round((float)lastY / gridSize);
        }
        
        // A zero-length gesture inserts nothing, and the start handle stays shown.
        if (x == lastX && y == lastY) {
            return ;
        }
        
        // Rebuilt from the final values, so the committed shape matches the release point even
        // when no drag event came.
        createShape();
        
        // add
        SVGElement element = createSVGElement();
        CanvasModel model = canvas.getModel();
        DOMUndoManager undoManager = canvas.getUndoManager();
        
        undoManager.start("Draw Arrow");
        try {
            model.appendChild(element);
        } finally {
            undoManager.end();
        }
        
        List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
        selectionList.add(element);
        canvas.getCanvasSelection().setSelectionList(selectionList);
        
        // Resets the path and handle so the next press starts a new arrow.
        startTool();
        canvas.refresh();
    }

    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        
        lastX = evt.getX();
        lastY = evt.getY();
        
        // Same adjustments as mouseReleased, so the preview matches what will be committed.
        if ((evt.getModifiersEx()&MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            // snap to a vertical or horizontal line
            int size = 8;
            // x
            if (x >= lastX - size && x <= lastX + size) {
                lastX = x;
            }
            // y
            if (y >= lastY - size && y <= lastY + size) {
                lastY = y;
            }
        }
        
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            lastX = gridSize * Math.round((float)lastX / gridSize);
            lastY = gridSize * Math.round((float)lastY / gridSize);
        }
        
        if (x == lastX && y == lastY) {
            return ;
        }
        
        // Captures the old bounds before the rebuild; the union with the new bounds plus a 1-pixel
        // margin erases the old preview.
        bounds.setRect(path.getBounds());
        createShape();
        bounds = bounds.createUnion(path.getBounds());  // for setclip
        canvas.repaint((int)bounds.getX() - 1, (int)bounds.getY() - 1, (int)bounds.getWidth() + 2, (int)bounds.getHeight() + 2);
    }
    
    protected void createShape() {
        path.reset();
        // Start (0,0) and end (40,20) give points (0,0), (0,10), (40,10), (40,20).
        path.moveTo(x, y);
        
        // middle
        // The cast truncates the middle height: 0 and 5 give 2.
        int middleY = (int)((y + lastY) / 2.0);
        
        path.lineTo(x, middleY);
        
        path.lineTo(lastX, middleY);
        
        path.lineTo(lastX, lastY);
    }
    
    protected SVGElement createSVGElement() {
        // create shape
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        SVGSVGElement rootElement = svgDocument.getRootElement();
        String svgNS = "http://www.w3.org/2000/svg";
        
        // The inverse transform is applied while iterating the path, so body points go into
        // document space; if there is no inverse, the exception is ignored and the forward
        // transform is used.
        AffineTransform at = canvas.getTransform(true);
        try {
            // inverse transform
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {
            ;
        }
        
        // body
        SVGPolylineElement arrowBody = (SVGPolylineElement)svgDocument.createElementNS(svgNS, "polyline");
        SVGPointList svgPointList = arrowBody.getPoints();
        float[] coords = new float[6];

        // Each segment contributes its first coordinate pair; the path holds one moveTo and three
        // lineTo segments, so the polyline gets four points.
        PathIterator pi = path.getPathIterator(at);
        while (!pi.isDone()) {
            pi.currentSegment(coords);
            SVGPoint svgPoint = rootElement.createSVGPoint();
            svgPoint.setX(coords[0]);
            svgPoint.setY(coords[1]);

            svgPointList.appendItem(svgPoint);
            pi.next();
        }

        SVGStylable stylable = arrowBody;
        if (strokePaint != null) {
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
        
        // head
        SVGPolygonElement arrowHead = (SVGPolygonElement)svgDocument.createElementNS(svgNS, "polygon");
        int size = 8;
        float[] pts = new float[6];
        // The head tip is the end point, with corners 8 units back from it.
        pts[0] = lastX;
        pts[1] = lastY;
        
        // lastX >= x picks this branch, but the choice only matters for horizontal arrows, since
        // both branches build the same vertical heads. E.g. (0,0) to (40,20) points down: (40,20),
        // (32,12), (48,12).
        if (Math.max(x, lastX) == lastX) { // end point to the right of the start
            // y == lastY only when the whole path is horizontal (the middle height equals y);
            // otherwise the last leg is vertical.
            if (y == lastY) { // horizontal
                pts[2] = lastX - size;
                pts[3] = lastY + size;
                pts[4] = lastX - size;
                pts[5] = lastY - size;
            } else if (Math.max(y, lastY) == lastY) { // pointing down
                pts[2] = lastX - size;
                pts[3] = lastY - size;
                pts[4] = lastX + size;
                pts[5] = lastY - size;
            } else { // pointing up
                pts[2] = lastX + size;
                pts[3] = lastY + size;
                pts[4] = lastX - size;
                pts[5] = lastY + size;
            }
        } else { // end point to the left of the start
            if (y == lastY) { // horizontal
                // A leftward head puts both corners to the right of the tip.
                pts[2] = lastX + size;
                pts[3] = lastY + size;
                pts[4] = lastX + size;
                pts[5] = lastY - size;
            } else if (Math.max(y, lastY) == lastY) { // pointing down
                pts[2] = lastX - size;
                pts[3] = lastY - size;
                pts[4] = lastX + size;
                pts[5] = lastY - size;
            } else { // pointing up
                pts[2] = lastX + size;
                pts[3] = lastY + size;
                pts[4] = lastX - size;
                pts[5] = lastY + size;
            }
        }
        // The head goes into document space like the body.
        at.transform(pts, 0, pts, 0, 3);
        svgPointList = arrowHead.getPoints();
        
        // fill out the arrow head shape
        for (int i = 2; i <= 6; i += 2){
            // Appends the tip, then the two corners.
            SVGPoint svgPoint = rootElement.createSVGPoint();
            svgPoint.setX(pts[i - 2]);
            svgPoint.setY(pts[i - 1]);
            svgPointList.appendItem(svgPoint);
        }
        
        stylable = arrowHead;
        if (strokePaint != null) {
            if (strokePaint instanceof Color) {
                String str = ColorConvertion.toHexString((Color) strokePaint);
                DOMUtilities.updateProperty(stylable, null, "stroke", str);
                // The head is filled with the stroke colour so it appears solid; with a null
                // strokePaint, fill stays unset.
                DOMUtilities.updateProperty(stylable, null, "fill", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "stroke", "none");
        } // stroke

        // create g
        SVGElement arrow = (SVGElement)svgDocument.createElementNS(svgNS, "g");
        arrow.setId("arrow" + System.currentTimeMillis());
        
        arrow.appendChild(arrowBody);
        // The head is appended after the body, so it is painted on top of it.
        arrow.appendChild(arrowHead);

        return arrow;
    }
}

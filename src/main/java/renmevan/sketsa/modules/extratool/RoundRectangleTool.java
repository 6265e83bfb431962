/*
 * Lets the user draw a round rectangle on a VectorCanvas by pressing and dragging, then inserts it
 * into the SVG document as a rect element. mousePressed fixes one corner, mouseDragged moves the
 * opposite corner and repaints only the changed area, and mouseReleased turns the preview into a
 * document element inside one undo step, selects it and restarts the tool. The int fields startX,
 * startY, newX and newY carry the corners between these handlers, and updateRect rebuilds the
 * preview shape from them, so a press must come before the drags and the release. The preview is
 * drawn in canvas pixels and is mapped to document coordinates only when the element is built.
 */
package renmevan.sketsa.modules.extratool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.AbstractTool;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

public class RoundRectangleTool extends AbstractTool {
    /** Tool VectorCanvas */
    private VectorCanvas canvas;
    /** round rectangle shape */
    private RoundRectangle2D rect = new RoundRectangle2D.Float();
    /**
     * Dirty area for a drag: the preview's bounds before the update, unioned with its bounds after
     * it.
     */
    private Rectangle2D bounds = new java.awt.geom.Rectangle2D.Double();
    /** Current arc with */
    private int arcWidth = 20;
    /** Current arc height */
    private int arcHeight = arcWidth;
    /** current stroke color */
    private Paint strokePaint;
    /** current fill color */
    private Paint fillPaint;
    /** current stroke for the shape */
    private Stroke stroke;
    /** default stroke with */
    private float strokeWidth = 1.0f;
    /**
     * Moving corner that follows the mouse, after the Shift constraint and grid snapping are
     * applied.
     */
    private int newX, newY;
    /**
     * Corner fixed at the press, snapped to the grid when snapping is on.
     */
    private int startX, startY;//used origin
    
    /** Creates a new instance of RoundRectangleTool */
    public RoundRectangleTool() {
        // Defaults are a black 1-pixel stroke and no fill; a null fill means only the outline is
        // painted and the element gets fill none.
        stroke = new BasicStroke(strokeWidth);
        strokePaint = java.awt.Color.BLACK;
        fillPaint = null;
    }
    
    /**
     * Draws the live preview; the graphics paint and stroke are saved first and restored at the
     * end so later canvas drawing is not affected.
     */
    public void paint(Graphics2D g2) {
        Paint oldPaint =  g2.getPaint();
        Stroke oldStroke =  g2.getStroke();
        if (fillPaint != null) {
            g2.setPaint(fillPaint);
            g2.fill(rect);
        }
        g2.setPaint(strokePaint);
        g2.setStroke(stroke);
        g2.draw(rect);
        g2.setPaint(oldPaint);
        g2.setStroke(oldStroke);
    }
    
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     * Set current stroke color 
     * @param strokePaint  current stroke paint
     */
    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }
    
    /**
     * Set current fill color
     * @param fillPaint  current fill paint
     */
    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }
    
    /**
     * Set current stroke style 
     * @param stroke  current stroke
     */
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }
    
 // Listeners
    /**
     * Startup tool
     */ 
    public void startTool() {
        canvas.getCanvasSelection().setEnabledVisible(false, true, false);
        // A negative size makes the preview an empty shape, so nothing from the previous drawing
        // stays on screen.
        rect.setRoundRect(-1,-1,-1,-1, arcWidth, arcHeight);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Press and drag mouse to draw round rectangle");
    }
    
    public void mouseDragged(MouseEvent e) {
        // Only the left button draws; drags with other buttons leave the corners as they are.
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        newX = e.getX();
        newY = e.getY();
        // With Shift held the moving corner is pushed out to a square of side max(|dx|, |dy|),
        // keeping each sign; from a start of (10,10), a mouse at (40,25) gives d 30 and corner
        // (40,40), and a mouse at (-20,15) gives (-20,40).
        if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
            int dx = newX - startX;
            int dy = newY - startY;
            int d = Math.max(Math.abs(dx), Math.abs(dy));
            if (dx < 0) {
                newX = startX + (d * -1);
            } else {
                newX = startX + d;
            }
            if (dy < 0) {
                newY = startY + (d * -1);
            } else {
                newY = startY + d;
            }            
        }
        
        // Rounds to the nearest grid line; with a grid of 10, x 37 gives 3.7, rounded to 4, so 40.
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            newX = gridSize * Math.round((float) newX / gridSize);
            newY = gridSize * Math.round((float) newY / gridSize);
        }
        
        // The old bounds are read before updateRect so the repaint also erases where the previous
        // frame was drawn.
        bounds.setRect(rect.getBounds());
        updateRect();
        bounds = bounds.createUnion(rect.getBounds());
        
        // Padded by one pixel on each side so the stroke drawn along the edge is included.
        canvas.repaint((int) bounds.getX()-1,(int) bounds.getY()-1,
                (int) bounds.getWidth()+2, (int) bounds.getHeight()+2);
    }
    
    public void mousePressed(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        
        startX = e.getX();
        startY = e.getY();
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            startX = gridSize * Math.round((float) startX / gridSize);
            startY = gridSize * Math.round((float) startY / gridSize);
        }
        // A zero-size rectangle at the press point, so a release without any drag leaves an empty
        // shape.
        newX = startX;
        newY = startY;
        rect.setRoundRect(startX, startY, 0, 0, arcWidth, arcHeight);
        canvas.repaint();
    }
    
    public void mouseReleased(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        
        // Rebuilds from the last dragged corner; the release position itself is not read.
        updateRect();

        // Zero width or height, as after a plain click, inserts nothing.
        if (rect.isEmpty()) {
            return;
        }
        
        SVGElement element = createSVGElement();
        CanvasModel model = canvas.getModel();
        DOMUndoManager undoManager = canvas.getUndoManager();
        // start and end bracket the append so the insertion undoes as one step.
        undoManager.start("Insert Rectangle");
        model.appendChild(element);
        undoManager.end();

        // The new element becomes the only selection.
        List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
        selectionList.add(element);
        canvas.getCanvasSelection().setSelectionList(selectionList);
        // Restarting resets the preview for the next rectangle.
        startTool();
        canvas.refresh();
    }
    
    private SVGElement createSVGElement() {
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        
        String svgNS = "http://www.w3.org/2000/svg";
        SVGElement element = (SVGElement) svgDocument.createElementNS(svgNS, "rect");
        
        // The inverse maps canvas pixels back to document coordinates; if the transform cannot be
        // inverted the exception is ignored and the forward transform is used as is.
        AffineTransform at = canvas.getTransform(true);
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {}
        // The bounding box of the mapped shape supplies x, y, width and height, so the result
        // stays axis-aligned.
        Rectangle2D r = at.createTransformedShape(rect).getBounds2D();

        element.setAttributeNS(null, "x", Float.toString((float) r.getX()));
        element.setAttributeNS(null, "y", Float.toString((float) r.getY()));
        element.setAttributeNS(null, "width", Float.toString((float) r.getWidth()));
        element.setAttributeNS(null, "height", Float.toString((float) r.getHeight()));
        element.setAttributeNS(null, "rx", Float.toString((float) (rect.getArcWidth() / 2 * at.getScaleX())));
        element.setAttributeNS(null, "ry", Float.toString((float) (rect.getArcHeight() / 2 * at.getScaleY())));
       
        SVGStylable stylable = (SVGStylable) element;
        // Only a Color is written, as a hex string; any other non-null Paint leaves the property
        // unset, and a null paint writes none.
        if (strokePaint != null) {
            if (strokePaint instanceof java.awt.Color) {
                String str = ColorConvertion.toHexString((java.awt.Color) strokePaint);
                DOMUtilities.updateProperty(stylable, null, "stroke", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "stroke", "none");
        }
        
        if (fillPaint != null) {
            if (fillPaint instanceof java.awt.Color) {
                String str = ColorConvertion.toHexString((java.awt.Color) fillPaint);
                DOMUtilities.updateProperty(stylable, null, "fill", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "fill", "none");
        }
        
        return element;
    }
    
    /**
     * Orders the corners so width and height are never negative; start (50,50) and corner (20,80)
     * give x 20, width 30, y 50, height 30, with the current arc size reapplied.
     */
    protected void updateRect() {
        double rX;
        double rW;
        if (newX >= startX) {
            rX = startX;
            rW = newX - startX;
        } else {
            rX = newX;
            rW = startX - newX;
        }        
        
        double rY;
        double rH;
        if (newY >= startY) {
            rY = startY;
            rH = newY - startY;
        } else {
            rY = newY;
            rH = startY - newY;
        }
        
        rect.setRoundRect(rX, rY, rW, rH, arcWidth, arcHeight);
    }
}

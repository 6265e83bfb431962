/*
 * Lets the user place a spiral on a VectorCanvas by pressing and dragging, then inserts it into
 * the SVG document as a path element. mousePressed builds a fixed template spiral whose bounding
 * box starts at the press point, mouseDragged scales that template so its bounding box stretches
 * to the mouse, and mouseReleased converts the scaled outline into path segments in document
 * coordinates inside one undo step, selects it and restarts the tool. spiral holds the unscaled
 * template for the current gesture and outline the scaled copy that is painted and saved;
 * startTool and endTool clear both. The int corner fields shared by the handlers follow the same
 * Shift and grid rules as a rectangle drag.
 */
package renmevan.sketsa.modules.extratool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.AbstractTool;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.GeomUtilities;

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSegClosePath;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGStylable;

public class SpiralTool extends AbstractTool {
    /** Tool VectorCanvas */
    private VectorCanvas canvas;
    /** shape for spiral */
    private Shape spiral;
    /** shape for spiral outline */
    private Shape outline;
    /**
     * Dirty area for a drag: the outline's previous bounds unioned with its new bounds.
     */
    private Rectangle2D bounds = new java.awt.geom.Rectangle2D.Double();
    /** current stroke color */
    private Paint strokePaint;
    /** current fill color */
    private Paint fillPaint;
    /** current stroke for the shape */
    private Stroke stroke;
    /** default stroke with */
    private float strokeWidth = 1.0f;
    /**
     * Moving corner under the mouse, after the Shift constraint and grid snapping.
     */
    private int newX, newY;
    /**
     * Press point, snapped to the grid when snapping is on; the template's top-left corner is
     * placed here.
     */
    private int startX, startY;//used origin
    
    
    /** Creates a new instance of SpiralTool */
    public SpiralTool() {
        // Defaults are a black 1-pixel stroke and no fill; a null fill paints only the outline and
        // writes fill none.
        stroke = new BasicStroke(strokeWidth);
        strokePaint = java.awt.Color.BLACK;
        fillPaint = null;
    }
    
    public void paint(Graphics2D g2d) {
        // Nothing is drawn until a drag has produced an outline; pressing alone shows no preview.
        if (outline == null) {
            return;
        }
        
        // Paint and stroke are saved and restored so the canvas's own drawing keeps its settings.
        Paint oldPaint =  g2d.getPaint();
        Stroke oldStroke =  g2d.getStroke();
        if (fillPaint != null) {
            g2d.setPaint(fillPaint);
            g2d.fill(outline);
        }
        g2d.setPaint(strokePaint);
        g2d.setStroke(stroke);
        g2d.draw(outline);
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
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

    /**
     * Startup tool
     */
    public void startTool() {
        // Clearing both shapes stops paint from drawing the last spiral.
        spiral = null;
        outline = null;
        canvas.getCanvasSelection().setEnabledVisible(false, true, false);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Press and drag mouse to draw spiral");
    }

   /**
     * Stops tool
    */ 
    @Override
    public void endTool() {
        // The shapes are cleared after the superclass ends the tool, so no preview remains when
        // another tool takes over.
        super.endTool();
        spiral = null;
        outline = null;
    }
    
    public void mousePressed(MouseEvent e) {
        // Only the left button draws.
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
        newX = startX;
        newY = startY;
        // The template is placed at the press; outline stays as it was until the first drag scales
        // it.
        spiral = createShape(startX, startY);
        canvas.repaint();
    }
    
    public void mouseDragged(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        newX = e.getX();
        newY = e.getY();
        // With Shift held the box is made square with side max(|dx|, |dy|), signs kept; from (0,0)
        // a mouse at (12,-30) gives d 30 and corner (30,-30).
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
        
        // Rounds each coordinate to the nearest multiple of the grid size.
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            newX = gridSize * Math.round((float) newX / gridSize);
            newY = gridSize * Math.round((float) newY / gridSize);
        }
        
        // While outline is still null, bounds keeps whatever area it held before.
        if (outline != null) {
            bounds.setRect(outline.getBounds());
        }
        updateOutline();
        bounds = bounds.createUnion(outline.getBounds());
        // One pixel of padding on each side covers the stroke drawn on the edge.
        canvas.repaint((int) bounds.getX()-1, (int) bounds.getY()-1,(int) bounds.getWidth()+2, (int) bounds.getHeight()+2);
    }
    
    public void mouseReleased(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        
        // Rebuilds the outline from the last dragged corner; the release position is not read.
        updateOutline();

        // An outline with zero width or height, for example when the drag ends on the start
        // column, inserts nothing.
        if (outline.getBounds2D().isEmpty()) {
            return;
        }

        SVGElement element = createSVGElement();
        CanvasModel model = canvas.getModel();
       
        DOMUndoManager undoManager = canvas.getUndoManager();
        // start and end bracket the append so the insertion undoes as one step.
        undoManager.start("Insert Spiral");
        model.appendChild(element);
        undoManager.end();

        List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
        selectionList.add( element);
        canvas.getCanvasSelection().setSelectionList(selectionList);
        // Restarting clears both shapes and the preview.
        startTool();
        canvas.refresh();
    }
    
    /**
     * Builds a detached path element whose segments copy the outline in document coordinates,
     * styled from the current paints.
     */
    protected SVGElement createSVGElement() {
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        SVGPathElement element;
        SVGStylable stylable;

        String svgNS = "http://www.w3.org/2000/svg";
        
        // The inverse maps canvas pixels to document coordinates and is applied by the path
        // iterator to each point; if it cannot be inverted the exception is ignored and the
        // forward transform is used.
        AffineTransform at = canvas.getTransform(true);
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {}
        PathIterator pi = outline.getPathIterator(at);
        
        element = (SVGPathElement) svgDocument.createElementNS(svgNS, "path");
        float [] coords = new float[6];
        
        // Walks the outline one segment at a time, appending each as an absolute SVG segment in
        // the same order.
        while (!pi.isDone()) {
            int segment = pi.currentSegment(coords);
            if (segment == PathIterator.SEG_MOVETO) {
                SVGPathSegMovetoAbs svgPathSeg = element.createSVGPathSegMovetoAbs(coords[0], coords[1]);
                element.getPathSegList().appendItem(svgPathSeg);
            } else if (segment == PathIterator.SEG_CLOSE) {
                SVGPathSegClosePath svgPathSeg = element.createSVGPathSegClosePath();
                element.getPathSegList().appendItem(svgPathSeg);
            } else if (segment == PathIterator.SEG_LINETO) {
                SVGPathSegLinetoAbs svgPathSeg = element.createSVGPathSegLinetoAbs(coords[0], coords[1]);
                element.getPathSegList().appendItem(svgPathSeg);
            } else if (segment == PathIterator.SEG_CUBICTO) {
                // PathIterator reports both control points first and the end point last in
                // coords[4] and coords[5], while the DOM factory takes the end point before the
                // two control points.
                SVGPathSegCurvetoCubicAbs svgPathSeg = element.createSVGPathSegCurvetoCubicAbs(coords[4], coords[5], coords[0], coords[1], coords[2], coords[3]);
                element.getPathSegList().appendItem(svgPathSeg);
            }
            pi.next();
        }
        
        stylable = element;
        // Only a Color is written as hex; another non-null Paint leaves the property unset, and a
        // null paint writes none.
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
     * Turns a fixed path of cubic segments into a Shape, then shifts it so the top-left of its
     * bounding box lands on (x,y); bounds starting at (2.5,1.0) with a press at (100,60) give a
     * shift of (97.5,59).
     */
    protected Shape createShape(int x, int y) {
        String pathString =
        "M 23.526352 27.19297 " + 
        "C 24.383507 26.27047 25.089615 27.997765 24.93245 28.746468 " + 
        "C 24.506508 30.77539 22.117805 31.084969 20.677063 30.259483 " + 
        "C 18.0999 28.782898 17.819717 24.994354 19.308083 22.532494 " + 
        "C 21.492317 18.91961 26.177742 18.616196 29.22493 21.059944 " + 
        "C 33.286377 24.317062 33.559647 30.787315 30.556808 34.960426 " + 
        "C 26.778015 40.21187 19.58062 40.502785 14.9784775 36.392517 " + 
        "C 9.404663 31.414436 9.145134 22.17929 13.683731 16.318527 " + 
        "C 19.032303 9.411808 28.777931 9.137165 34.923523 14.92691 " + 
        "C 42.018845 21.611397 42.262787 33.63356 36.181168 41.1744 " + 
        "C 29.270813 49.742783 16.964348 50.0 9.279892 42.52555 " + 
        "C 0.65909576 34.140343 0.43136597 19.321999 8.059364 10.104553 " + 
        "C 16.527893 -0.12855148 31.401077 -0.36790466 40.6221 8.793877 " + 
        "C 49.72838 17.841637 51.0 33.25872 44.099747 44.242897 ";
        
        Shape shape = GeomUtilities.createShape(pathString);
        Rectangle2D bounds = shape.getBounds2D();
        double tx = x - bounds.getX();
        double ty = y - bounds.getY();
        AffineTransform at = AffineTransform.getTranslateInstance(tx, ty);
        shape = at.createTransformedShape(shape);
        return shape;
    }

    
    /**
     * Scales the template so its bottom-right corner moves to (newX,newY) while its top-left stays
     * put; with bounds at (100,100) sized 50 by 50 and corner (200,125), sx is (50+50)/50 = 2 and
     * sy is (50-25)/50 = 0.5. A corner left of or above the start gives a negative factor and
     * mirrors the spiral, and a corner on the start line gives 0 and an empty outline.
     */
    protected void updateOutline() {
        Rectangle2D rect = spiral.getBounds2D();
        double tx = rect.getX();
        double ty = rect.getY();
        double w = rect.getWidth();
        double h = rect.getHeight();

        // A zero width or height would divide by zero below, so the outline is left as it was.
        if (w == 0d) {
            return;
        }
        
        if (h == 0d) {
            return;
        }
        
        // scale the spiral about its top-left corner so its bottom-right corner follows the mouse
        double wx = tx + w;
        double hy = ty + h;
        double sx = (w + (newX - wx)) / w;
        double sy = (h + (newY - hy)) / h;
        
        AffineTransform at = new AffineTransform();
        // The three steps move the top-left corner to the origin, scale, and move it back, so that
        // corner stays fixed.
        at.translate(tx, ty);
        at.scale(sx, sy);
        at.translate(-tx, -ty);
        outline = at.createTransformedShape(spiral);
    }
}

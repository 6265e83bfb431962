/*
 * Stand-in for the host editor's canvas (the editor is not part of this module): a plain
 * JComponent holding the document model, undo manager, selection and grid, with a settable
 * snap-to-grid flag and view transform. It draws nothing.
 */
package renmevan.sketsa.canvas;

import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGDocument;

public class VectorCanvas extends JComponent {
    private final CanvasModel model;
    private final DOMUndoManager undoManager = new DOMUndoManager();
    private final CanvasSelection canvasSelection = new CanvasSelection();
    private final CanvasGrid canvasGrid = new CanvasGrid();
    private boolean snapToGrid;
    private AffineTransform transform = new AffineTransform();

    public VectorCanvas(SVGDocument svgDocument) {
        this.model = new CanvasModel(svgDocument);
    }

    public CanvasModel getModel() {
        return model;
    }

    public DOMUndoManager getUndoManager() {
        return undoManager;
    }

    public CanvasSelection getCanvasSelection() {
        return canvasSelection;
    }

    public CanvasGrid getCanvasGrid() {
        return canvasGrid;
    }

    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    /**
     * The view transform from document to canvas coordinates, as a copy; the flag is accepted
     * for the module's calls and makes no difference here.
     */
    public AffineTransform getTransform(boolean flag) {
        return new AffineTransform(transform);
    }

    public void setTransform(AffineTransform transform) {
        this.transform = new AffineTransform(transform);
    }

    public void refresh() {
        repaint();
    }
}
